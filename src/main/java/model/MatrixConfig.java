/*
 * Holds label arrays, pools and group lists for a matrix. With no constructor, every list and
 * array starts null and every count starts at zero.
 */
package model;

import java.util.ArrayList;

public class MatrixConfig {
    public int blueCount;
    public int flagCount;
    public int groupCount;
    public ArrayList redGroups;
    public ArrayList blueGroups;
    public ArrayList groupItems;
    public String[] redLabels;
    public String[] blueLabels;
    public String[] extraLabels;
    public ArrayList redPool;
    public ArrayList bluePool;
    public ArrayList thirdPool;
    public ArrayList fourthPool;
    public ArrayList fifthPool;
    public int redCount;
}
