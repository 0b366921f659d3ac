/*
 * Describes one matrix bet: the lottery type, the PickConfig, the picked numbers and the generated
 * rows. MatrixPanel fills redSelections and blueSelections and uses the ball-count methods to size
 * its ball arrays. Most methods read config.styleType, so config must be set first. Counts per
 * type come from the Constants maps, keyed by type.
 */
package model;

import app.lottery.LotteryUtils;
import app.lottery.types.BetStyle;
import app.lottery.types.DistributionMode;
import app.lottery.types.LotteryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class MatrixInfo implements Serializable {
    public LotteryType type;
    public boolean sumEnabled;
    public boolean sameTail;
    public int maxNumber;
    public int maxSelect;
    public int minSelect;
    public int offset;
    public boolean showTitle;
    public boolean showDetails;
    public String status;
    public float scale;
    public ArrayList redSelected;
    public ArrayList blueSelected;
    public ArrayList redSelections;
    public ArrayList blueSelections;
    public ArrayList selectedRows;
    public ArrayList spareRows;
    public String[] labelArray;
    public NumberGroups groups;
    public ArrayList extraGroups;
    public ArrayList blueNumbers;
    public ArrayList spare;
    public int groupSize;
    public DistributionMode distribution;
    public ArrayList redSorted;
    public int maxPickCount;
    public PickConfig config;
    public ArrayList redRows;
    public ArrayList blueRows;
    private int cachedTotal;
    private int cachedSlots;

    /**
     * Creates only the selection and row lists. config, groups, redSelected, blueSelected,
     * redSorted and blueNumbers stay null until a caller assigns them.
     */
    public MatrixInfo() {
        sumEnabled = false;
        maxNumber = 10;
        offset = 0;
        showTitle = true;
        showDetails = true;
        status = "ok";
        scale = 1.0F;
        maxPickCount = 10;
        redSelections = new ArrayList();
        blueSelections = new ArrayList();
        selectedRows = new ArrayList();
        spareRows = new ArrayList();
        redRows = new ArrayList();
        blueRows = new ArrayList();
    }

    public int getBlueSlots() {
        Integer count = (Integer) Constants.blueBallCounts.get(type);
        // A type missing from the blue map yields 0 instead of failing.
        return count == null ? 0 : count.intValue();
    }

    public boolean isSeriesType() {
        // Covers M_TY_2 through M_TY_10 only; M_TY_11 to M_TY_15 return false.
        return type == LotteryType.M_TY_2 || type == LotteryType.M_TY_3 || type == LotteryType.M_TY_4
                || type == LotteryType.M_TY_5 || type == LotteryType.M_TY_6 || type == LotteryType.M_TY_7
                || type == LotteryType.M_TY_8 || type == LotteryType.M_TY_9 || type == LotteryType.M_TY_10;
    }

    public boolean hasBlueBall() {
        return type == LotteryType.M_SSQ || type == LotteryType.M_DLT;
    }

    public boolean isCompound() {
        // True when the secondary count equals both limits. For example, (10,6,6,6) counts as
        // compound, and getDescription then prefixes "复式".
        return config.secondaryCount == config.primaryLimit
                && config.secondaryCount == config.secondaryLimit;
    }

    public boolean isDirectType() {
        return type == LotteryType.M_3D || type == LotteryType.M_P3 || type == LotteryType.M_P5
                || type == LotteryType.M_ZC || type == LotteryType.M_QXC;
    }

    public int getSelectionCount() {
        // XZJZ counts red selections only; other styles add the blue ones too. The result is also
        // cached in cachedTotal.
        if (config.styleType == BetStyle.XZJZ) {
            cachedTotal = redSelections.size();
        } else {
            cachedTotal = redSelections.size() + blueSelections.size();
        }
        return cachedTotal;
    }

    public String getDescription() {
        int pickCount = config.primaryCount;
        int bonusCount = config.secondaryCount;
        int winCount = config.primaryLimit;
        int bonusLimit = config.secondaryLimit;
        String title = (String) Constants.typeNames.get(type);
        // WSJZ shows the config title. For example, name "X", title "66" and limits 5/4 give
        // "X(66)中5保4". Other styles give "X-10选6中5保4" for the counts 10, 6, 5 and 4.
        if (config.styleType == BetStyle.WSJZ) {
            title = title + "(" + config.title + ")" + String.format("中%s保%s", winCount, bonusLimit);
        } else {
            title = title + String.format("-%s选%s中%s保%s", pickCount, bonusCount, winCount, bonusLimit);
        }
        // Appends the row count. For example, three compound rows add "(复式3注)"; three non-compound
        // rows add "(3注)".
        return title + String.format("(%s%d注)", isCompound() ? "复式" : "", selectedRows.size());
    }

    /**
     * Unboxing fails if the type has no highest-number entry.
     */
    public int getHighestNumber() {
        return ((Integer) Constants.highestNumbers.get(type)).intValue();
    }

    public int getTotalSlots() {
        if (config.styleType == BetStyle.XZJZ) {
            // Throws on unboxing if the type has no red-count entry. Non-XZJZ styles also need a
            // blue-count entry.
            cachedSlots = ((Integer) Constants.redBallCounts.get(type)).intValue();
        } else {
            cachedSlots = ((Integer) Constants.redBallCounts.get(type)).intValue()
                    + ((Integer) Constants.blueBallCounts.get(type)).intValue();
        }
        return cachedSlots;
    }

    public String getSummary() {
        String result = "";
        // XZJZ joins the flat sorted lists with commas; other styles join the per-slot groups
        // built by MatrixPanel.syncSelections.
        if (hasBlueBall()) {
            if (config.styleType == BetStyle.XZJZ) {
                result = LotteryUtils.joinStrings(",", redSorted);
                result = result + "\n蓝球：" + LotteryUtils.joinStrings(",", blueNumbers);
            } else {
                result = LotteryUtils.joinGroups(redSelected);
                result = result + "\n蓝球：" + LotteryUtils.joinGroups(blueSelected);
            }
        } else if (config.styleType == BetStyle.XZJZ) {
            result = LotteryUtils.joinStrings(",", redSorted);
        } else {
            result = LotteryUtils.joinGroups(redSelected);
        }
        return result;
    }

    public int getBlueBallCount() {
        if (config.styleType == BetStyle.XZJZ) {
            // XZJZ uses a single row, so MatrixPanel builds just one BallState per color.
            return 1;
        }
        Integer count = (Integer) Constants.blueBallCounts.get(type);
        return count == null ? 0 : count.intValue();
    }

    public int getRedBallCount() {
        if (config.styleType == BetStyle.XZJZ) {
            return 1;
        }
        Integer count = (Integer) Constants.redBallCounts.get(type);
        return count == null ? 0 : count.intValue();
    }

    public ArrayList sortedCopy(ArrayList data) {
        // Sorts a shallow clone, so the argument keeps its order. The elements must be mutually
        // comparable.
        ArrayList sorted = (ArrayList) data.clone();
        Collections.sort(sorted);
        return sorted;
    }
}
