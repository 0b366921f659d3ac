package model;

import java.util.ArrayList;

public class CellRegion {
    public int[][] matrixCells;
    public long rowCount;
    public long columnCount;
    public int primaryCount;
    public int secondaryCount;
    public int primaryLimit;
    public int secondaryLimit;
    public ArrayList rowList;
    public ArrayList colList;
    public byte[] rawBytes;
    public int[] bounds;

    /**
     * bounds needs at least 4 entries, in the order primaryCount, secondaryCount, primaryLimit,
     * secondaryLimit, as in PickConfig. The array is stored as the same reference.
     */
    public CellRegion(int[] bounds) {
        this.primaryCount = bounds[0];
        this.secondaryCount = bounds[1];
        this.primaryLimit = bounds[2];
        this.secondaryLimit = bounds[3];
        this.bounds = bounds;
        this.rowList = new ArrayList();
        this.colList = new ArrayList();
    }
}
