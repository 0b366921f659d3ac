/*
 * Ties a MatrixInfo to its ball rows. initBalls builds one BallState per row and color, and the
 * render methods draw those rows through NumberListLayout into a LinearLayout. syncSelections
 * copies each slot's chosen labels back into MatrixInfo as a flat list and as per-slot arrays.
 * refresh rebuilds the balls and clears the selections before redrawing.
 */
package model;

import android.content.Context;
import android.widget.LinearLayout;

import app.lottery.NumberListLayout;
import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class MatrixPanel implements Serializable {
    public MatrixInfo matrixInfo;
    public ArrayList redSlots;
    public ArrayList blueSlots;
    public BallState[] redBalls;
    public BallState[] blueBalls;
    /**
     * Needed to construct each NumberListLayout.
     */
    Context context;

    public MatrixPanel(Context context, MatrixInfo matrixInfo) {
        this.context = context;
        this.matrixInfo = matrixInfo;
        initBalls();
    }

    public void renderInto(LinearLayout parentLayout) {
        parentLayout.removeAllViews();
        renderRow(parentLayout, BallColor.RED, false);
        if (matrixInfo.hasBlueBall()) {
            renderRow(parentLayout, BallColor.BLUE, false);
        }
    }

    public void renderRow(LinearLayout targetLayout, BallColor colorType, boolean isDataInit) {
        NumberListLayout listLayout = new NumberListLayout(context);
        // XZJZ and the positional types (3D, P3, P5, QXC, ZC) get per-slot row views; the other
        // types get ball grids.
        if (matrixInfo.config.styleType == BetStyle.XZJZ || matrixInfo.type == LotteryType.M_3D
                || matrixInfo.type == LotteryType.M_P3 || matrixInfo.type == LotteryType.M_P5
                || matrixInfo.type == LotteryType.M_QXC || matrixInfo.type == LotteryType.M_ZC) {
            listLayout.addRowViews(this, targetLayout, colorType, isDataInit);
        } else {
            listLayout.addBallRows(this, targetLayout, colorType, isDataInit);
        }
    }

    public void refresh(LinearLayout scrollLayout) {
        // Rebuilds the slot lists and balls before clearing and redrawing, so no old picks stay on
        // screen.
        initBalls();
        matrixInfo.redSelections.clear();
        matrixInfo.blueSelections.clear();
        renderInto(scrollLayout);
    }

    /**
     * Each entry of the color's slot list must be an ArrayList of String. toArray into a String[]
     * throws ArrayStoreException for any other element type.
     */
    public void syncSelections(BallColor colorType) {
        boolean isWsjz = matrixInfo.config.styleType == BetStyle.WSJZ;
        boolean isUniformLimit = matrixInfo.config.secondaryCount == matrixInfo.config.primaryLimit
                && matrixInfo.config.secondaryCount == matrixInfo.config.secondaryLimit;
        ArrayList selectedList;
        ArrayList selectionsList;
        ArrayList slotsList;
        if (colorType == BallColor.RED) {
            // Replaces the snapshot list but keeps the same selections list object, which only
            // gets cleared.
            matrixInfo.redSelected = new ArrayList();
            selectedList = matrixInfo.redSelected;
            selectionsList = matrixInfo.redSelections;
            slotsList = redSlots;
        } else {
            matrixInfo.blueSelected = new ArrayList();
            selectedList = matrixInfo.blueSelected;
            selectionsList = matrixInfo.blueSelections;
            slotsList = blueSlots;
        }
        selectionsList.clear();
        for (int i = 0; i < slotsList.size(); i++) {
            selectionsList.addAll((Collection) slotsList.get(i));
            String[] snapshot = new String[((ArrayList) slotsList.get(i)).size()];
            ((ArrayList) slotsList.get(i)).toArray(snapshot);
            selectedList.add(snapshot);
        }
        // For WSJZ with uniform limits, the title becomes the concatenated slot sizes. Only the
        // red pass resets it, so blue sizes are appended: red slots of 6 and 6 give "66", and one
        // blue slot of 2 then makes "662".
        if (isWsjz && isUniformLimit) {
            if (colorType == BallColor.RED) {
                matrixInfo.config.title = "";
            }
            for (int i = 0; i < slotsList.size(); i++) {
                matrixInfo.config.title = matrixInfo.config.title + ((ArrayList) slotsList.get(i)).size();
            }
        }
    }

    public void initBalls() {
        redSlots = new ArrayList();
        int redCount = matrixInfo.getRedBallCount();
        redBalls = new BallState[redCount];
        for (int i = 0; i < redCount; i++) {
            redBalls[i] = new BallState(matrixInfo, BallColor.RED);
        }
        // Without a blue ball, blueSlots and blueBalls keep their previous values.
        if (!matrixInfo.hasBlueBall()) {
            return;
        }
        blueSlots = new ArrayList();
        int blueCount = matrixInfo.getBlueBallCount();
        blueBalls = new BallState[blueCount];
        for (int j = 0; j < blueCount; j++) {
            blueBalls[j] = new BallState(matrixInfo, BallColor.BLUE);
        }
    }

    public void renderAll(LinearLayout parentLayout) {
        renderColorRow(parentLayout, BallColor.RED);
        if (matrixInfo.hasBlueBall()) {
            renderColorRow(parentLayout, BallColor.BLUE);
        }
    }

    public void renderColorRow(LinearLayout targetLayout, BallColor colorType) {
        NumberListLayout listLayout = new NumberListLayout(context);
        if (matrixInfo.config.styleType == BetStyle.XZJZ || matrixInfo.type == LotteryType.M_3D
                || matrixInfo.type == LotteryType.M_P3 || matrixInfo.type == LotteryType.M_P5
                || matrixInfo.type == LotteryType.M_QXC || matrixInfo.type == LotteryType.M_ZC) {
            // Only the red pass clears the layout, so the blue row is drawn below the red one.
            if (colorType == BallColor.RED) {
                targetLayout.removeAllViews();
            }
            listLayout.addRowViews(this, targetLayout, colorType, true);
        } else {
            listLayout.randomizeSelection(this, targetLayout, colorType);
        }
        // Runs after drawing so that selections made by the layout are copied into MatrixInfo.
        syncSelections(colorType);
    }
}
