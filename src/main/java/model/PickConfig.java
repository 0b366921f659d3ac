/*
 * Sets out a pick rule: bet style, title, a primary and secondary count, and their two limits.
 * MatrixInfo reads these to describe a bet and to test whether it is compound.
 */
package model;

import app.lottery.types.BetStyle;
import app.lottery.types.SelectionType;

import java.io.Serializable;

public class PickConfig implements Serializable {
    public BetStyle styleType;
    public String title;
    public int primaryCount;
    public int secondaryCount;
    public int primaryLimit;
    public int secondaryLimit;
    public int optionCount;
    public int[] optionIds;
    public SelectionType selectionType;

    /**
     * The title starts as "" rather than null, so MatrixPanel can append slot sizes to it.
     */
    public PickConfig() {
        title = "";
    }

    /**
     * Leaves optionCount, optionIds and selectionType at their defaults.
     */
    public PickConfig(BetStyle styleType, String title, int primaryCount, int secondaryCount, int primaryLimit,
            int secondaryLimit) {
        this.styleType = styleType;
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.primaryLimit = primaryLimit;
        this.secondaryLimit = secondaryLimit;
        this.title = title;
    }

    public int getStyleCode() {
        // Any style other than XZJZ, null included, maps to 1.
        return styleType == BetStyle.XZJZ ? 0 : 1;
    }
}
