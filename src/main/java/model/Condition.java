package model;

/**
 * One saved filter condition, a row of ConfigInfo.
 */
public class Condition {
    public int id;
    public String name;
    public int n;
    public String zjbj;
    public int maxNum;
    public String numInfo;
    public String coreInfo;
    public String filterInfo;
    public String addDate;
}
