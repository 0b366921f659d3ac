/*
 * Holds the display and selection state of one row of balls for one color. It starts from
 * SSQ-style defaults, and when a MatrixInfo is given it overrides them from that info's type and
 * config.
 */
package model;

import com.valnolix.main.R;

import app.lottery.types.BallColor;
import app.lottery.types.LotteryType;

import java.util.ArrayList;
import java.util.Map;

public class BallState {
    public int selectedBg;
    public int disabledBg;
    public int normalText;
    public int selectedText;
    public int disabledText;
    public LotteryType lotteryType;
    public int normalBg;
    public BallColor colorType;
    public boolean tailFlag;
    public ArrayList slotLists;
    public int[] pickedIndexes;
    public String[] labels;
    public boolean active;
    public int maxValue;
    public boolean selectable;
    public boolean sumFlag;
    public int maxPick = 10;

    /**
     * With a null matrixInfo the defaults stay: SSQ, maxValue 49, and pickedIndexes and labels
     * both null.
     */
    public BallState(MatrixInfo matrixInfo, BallColor colorType) {
        this.colorType = colorType;
        selectable = true;
        normalBg = R.color.ball_red_0;
        selectedBg = R.color.ball_red_1;
        disabledBg = R.color.ball_disabled;
        normalText = R.color.ballText_red_0;
        selectedText = R.color.ballText_red_1;
        disabledText = R.color.ballText_disabled;
        pickedIndexes = null;
        lotteryType = LotteryType.M_SSQ;
        labels = null;
        slotLists = new ArrayList();
        active = true;
        maxValue = 49;
        tailFlag = true;
        sumFlag = true;
        if (matrixInfo != null) {
            maxPick = matrixInfo.maxPickCount;
            // The map must hold an entry for matrixInfo.type, or labels.length below throws a
            // NullPointerException.
            Map sourceList = colorType == BallColor.RED ? Constants.redBallLabels : Constants.blueBallLabels;
            labels = (String[]) sourceList.get(matrixInfo.type);

            // Red rows of non-direct types are trimmed to the first optionCount plain number
            // labels whenever the counts differ. For example, optionCount 12 against a 33-label
            // set gives 12 labels from numberLabels[0..11]. numberLabels must therefore have at
            // least optionCount entries.
            if (!matrixInfo.isDirectType() && colorType == BallColor.RED) {
                int count = matrixInfo.config.optionCount;
                if (count != labels.length) {
                    labels = new String[count];
                    for (int i = 0; i < count; i++) {
                        labels[i] = Constants.numberLabels[i];
                    }
                }
            }
            // Sized to the final labels, so it has one slot per visible ball.
            pickedIndexes = new int[labels.length];
            lotteryType = matrixInfo.type;
            // Blue rows always get 80; red rows take the matrix's maxNumber.
            maxValue = colorType == BallColor.RED ? matrixInfo.maxNumber : 80;
            tailFlag = matrixInfo.sameTail;
            sumFlag = matrixInfo.sumEnabled;
        }
    }
}
