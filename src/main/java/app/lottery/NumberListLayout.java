/*
 * Builds the number-picking views for a MatrixPanel and turns its stored matrix into bets.
 * Positions are shown either as rows of balls (addRowViews) or as one picker box per position
 * (addBallRows, which randomizeSelection calls after picking numbers that do not repeat across
 * positions). Each layout pass first clears the panel's red or blue slot list, then adds every
 * position's slotLists to it, so calling a layout method again rebuilds the list instead of
 * appending to it. computeResult then reads the MatrixInfo, collects its numbers and passes them
 * to a Combiner, applies the filter conditions, and writes the label rows and a status back into
 * the same MatrixInfo.
 */
package app.lottery;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;
import app.ui.NumberSelectBox;

import model.BallState;
import model.Constants;
import model.MatrixInfo;
import model.MatrixPanel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays out a MatrixPanel's ball rows, and turns a filled MatrixInfo into its bets.
 */
public class NumberListLayout extends LinearLayout {
    /**
     * Kept for creating child views and the Combiner in computeResult.
     */
    Context context;

    public NumberListLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the panel's own array, so picks made through it change the panel's state.
     */
    private static BallState[] ballsOf(MatrixPanel panel, BallColor colorType) {
        return colorType == BallColor.RED ? panel.redBalls : panel.blueBalls;
    }

    /**
     * The list is cleared before it is returned, so each layout pass registers every position
     * exactly once; without the clear, repeated randomizeSelection calls would add duplicate
     * entries.
     */
    private static ArrayList slotsOf(MatrixPanel panel, BallColor colorType) {
        ArrayList slots = colorType == BallColor.RED ? panel.redSlots : panel.blueSlots;
        slots.clear();
        return slots;
    }

    // How many numbers the random pick takes at a position: the site mode's digit in WSJZ, the
    // count chosen for the whole row otherwise.
    private static int randomCount(MatrixPanel panel, BallColor colorType, int position) {
        MatrixInfo info = panel.matrixInfo;
        if (info.config.styleType == BetStyle.WSJZ) {
            int[] counts = LotteryUtils.digitsOf(info.config.title);
            // Blue positions come after all red ones in the digit list: with 5 red balls, blue
            // position 0 reads index 5.
            int index = colorType == BallColor.BLUE ? info.getRedBallCount() + position : position;
            // A position past the end of the digit list gets 0, so nothing is picked there.
            return index < counts.length ? counts[index] : 0;
        }
        return info.minSelect;
    }

    /**
     * Replaces the state's selection; available may be only part of state.labels.
     */
    private static void pickRandom(BallState state, int count, String[] available) {
        ArrayList picked = new ArrayList();
        // The count is capped at the number of available labels, so randomPick is never asked for
        // more than exist.
        LotteryUtils.randomPick(available, Math.min(count, available.length), picked);
        // Clears the previous flags before the new picks are marked.
        Arrays.fill(state.pickedIndexes, 0);
        state.slotLists.clear();
        for (Object label : picked) {
            // Each picked label is looked up in the full label list, not in available, so the flag
            // lands at the label's real index.
            state.pickedIndexes[LotteryUtils.indexOf(state.labels, (String) label)] = 1;
        }
        // Rebuilding slotLists from the flags puts it in label order rather than pick order: with
        // picks "07" then "03", slotLists becomes ["03", "07"].
        for (int i = 0; i < state.labels.length; i++) {
            if (state.pickedIndexes[i] == 1) state.slotLists.add(state.labels[i]);
        }
    }

    // One row of balls per position; for XZJZ that is one row for all numbers of the colour.
    // With isDataInit each row first gets a random pick.
    public void addRowViews(MatrixPanel panel, LinearLayout targetLayout, BallColor colorType, boolean isDataInit) {
        MatrixInfo info = panel.matrixInfo;
        BallState[] balls = ballsOf(panel, colorType);
        ArrayList slots = slotsOf(panel, colorType);
        // A type with no entry gives null, and then no title rows are added.
        String[] titles = (String[]) Constants.positionTitles.get(info.type);
        for (int i = 0; i < balls.length; i++) {
            if (isDataInit) {
                // This pick draws from all of the row's labels, so two positions may share a
                // number, unlike in randomizeSelection.
                pickRandom(balls[i], randomCount(panel, colorType, i), balls[i].labels);
            }
            // A title is added only for direct types and only while titles remain for the
            // position.
            if (info.isDirectType() && titles != null && i < titles.length) {
                TextView title = ViewUtils.createTextView(context);
                title.setText(titles[i]);
                targetLayout.addView(title);
            }
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            targetLayout.addView(row);
            ViewUtils.bindBallRow(context, balls[i], row);
            // Registers the same list the row is bound to, so the panel's slot list follows this
            // row's selection.
            slots.add(balls[i].slotLists);
        }
    }

    // One picker box per position, each opening its own ball dialog.
    public void addBallRows(MatrixPanel panel, LinearLayout targetLayout, BallColor colorType, boolean isDataInit) {
        BallState[] balls = ballsOf(panel, colorType);
        ArrayList slots = slotsOf(panel, colorType);
        // All positions are registered before any box is created.
        for (int i = 0; i < balls.length; i++) {
            slots.add(balls[i].slotLists);
        }
        for (int i = 0; i < balls.length; i++) {
            NumberSelectBox box = new NumberSelectBox(context);
            box.data = panel;
            box.selection = balls[i];
            box.position = i;
            box.title = (colorType == BallColor.RED ? "红球" : "蓝球") + "第" + (i + 1) + "位";
            targetLayout.addView(box);
            box.refresh();
            // A position with no selection shows no ball box.
            if (balls[i].slotLists.size() > 0) {
                box.showBallBox(balls[i].slotLists);
            }
        }
    }

    // Random picks for every position, no number at two positions, then the picker boxes.
    public void randomizeSelection(MatrixPanel panel, LinearLayout targetLayout, BallColor colorType) {
        // Only the red call clears the layout; a later blue call appends its boxes below the red
        // ones, so red must come first.
        if (colorType == BallColor.RED) {
            targetLayout.removeAllViews();
        }
        BallState[] balls = ballsOf(panel, colorType);
        ArrayList taken = new ArrayList();
        // taken grows position by position: if position 0 picks 03 and 07, position 1 picks from
        // its labels without 03 and 07.
        for (int i = 0; i < balls.length; i++) {
            ArrayList free = new ArrayList(Arrays.asList(balls[i].labels));
            free.removeAll(taken);
            pickRandom(balls[i], randomCount(panel, colorType, i), (String[]) free.toArray(new String[0]));
            taken.addAll(balls[i].slotLists);
        }
        addBallRows(panel, targetLayout, colorType, true);
    }

    private static int[] numbersOf(ArrayList labels) {
        return LotteryUtils.parseIntArray((String[]) labels.toArray(new String[0]));
    }

    private static ArrayList toLabels(ArrayList rows, boolean padded) {
        ArrayList result = new ArrayList();
        for (Object o : rows) {
            int[] row = (int[]) o;
            String[] labels = new String[row.length];
            for (int i = 0; i < row.length; i++) {
                // Padded labels go through padZero with width 2; unpadded ones are plain decimal
                // strings.
                labels[i] = padded ? LotteryUtils.padZero(row[i], 2) : String.valueOf(row[i]);
            }
            result.add(labels);
        }
        return result;
    }

    // Builds the bets from the stored matrix (off the UI thread): core numbers through
    // generateWithDan, otherwise buildSelections; then the filter conditions. Sets status to "ok"
    // or the message to show.
    public void computeResult(MatrixInfo info) {
        Combiner combiner = new Combiner(context);
        try {
            ArrayList rows = new ArrayList();
            ArrayList backs = new ArrayList();
            boolean xzjz = info.config.styleType == BetStyle.XZJZ;
            // The core-number path is used only for XZJZ with at least one group set.
            if (xzjz && info.groups != null && info.groups.getAllGroups().size() > 0) {
                int[] all = numbersOf(info.redSorted);
                int[] fixed = numbersOf(info.groups.firstGroup);
                int[] optional = numbersOf(info.groups.secondGroup);
                // Both bounds are inclusive and each k's rows are appended: firstCount 2 and
                // secondCount 3 give two generateWithDan calls; if firstCount exceeds secondCount
                // no rows are built and the empty-result message is set.
                for (int k = info.groups.firstCount; k <= info.groups.secondCount; k++) {
                    rows.addAll(combiner.generateWithDan(info.config, all, fixed, optional, k, info.scale));
                }
            } else {
                int[] numbers;
                if (xzjz) {
                    numbers = numbersOf(info.redSorted);
                } else {
                    // Red groups come first, then blue, all in one number array for
                    // buildSelections.
                    ArrayList concatenated = new ArrayList();
                    for (Object group : info.redSelected) concatenated.addAll(Arrays.asList((String[]) group));
                    if (info.blueSelected != null) {
                        for (Object group : info.blueSelected) concatenated.addAll(Arrays.asList((String[]) group));
                    }
                    numbers = numbersOf(concatenated);
                }
                combiner.buildSelections(info, numbers, rows, backs);
            }
            // rows must be non-empty here, since the draw size falls back to the length of the
            // first row.
            if (info.extraGroups != null && info.extraGroups.size() > 0 && rows.size() > 0) {
                // last is null when no labels are stored.
                int[] last = info.labelArray == null ? null : LotteryUtils.parseIntArray(info.labelArray);
                // maxSelect is the draw size SetFilterCondition's count spinner sets: a longer bet
                // passes when one of its draw-size subsets meets the conditions.
                int drawSize = info.maxSelect > 0 ? info.maxSelect : ((int[]) rows.get(0)).length;
                // The last argument is true only when there is one back row per bet; the
                // core-number path leaves backs empty, so it passes false there.
                combiner.filterByHistory(rows, backs, info.extraGroups, last, info.config.optionCount,
                        drawSize, false, backs.size() == rows.size());
            }
            // Direct types keep plain numbers and all others get two-digit labels.
            boolean padded = !info.isDirectType();
            info.selectedRows = toLabels(rows, padded);
            info.redRows = toLabels(backs, padded);
            info.status = rows.isEmpty() ? "没有符合条件的号码组合，请调整选号或过滤条件！" : "ok";
        } catch (Exception ex) {
            // Any failure is turned into the status message instead of being thrown to the caller.
            info.status = "生成矩阵出错！" + ex.getMessage();
        }
    }
}
