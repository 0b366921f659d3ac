package model;

import java.util.ArrayList;

public class CellRegion {
    public int[][] matrixCells;
    public long rowCount;
    public long columnCount;
    public int rowStart;
    public int rowEnd;
    public int colStart;
    public int colEnd;
    public ArrayList rowList;
    public ArrayList colList;
    public byte[] rawBytes;
    public int[] bounds;

    /**
     * bounds needs at least 4 entries, in the order rowStart, rowEnd, colStart, colEnd. The array
     * is stored as the same reference.
     */
    public CellRegion(int[] bounds) {
        this.rowStart = bounds[0];
        this.rowEnd = bounds[1];
        this.colStart = bounds[2];
        this.colEnd = bounds[3];
        this.bounds = bounds;
        this.rowList = new ArrayList();
        this.colList = new ArrayList();
    }
}
