/*
 * Groups the per-color number lists together with their sums, tails, spans and group sizes. The
 * constructor creates every list empty, so none starts out null.
 */
package model;

import java.util.ArrayList;

public class BetCollections {
    public ArrayList groupSizes;
    public ArrayList spanValues;
    public ArrayList redNumbers;
    public ArrayList blueNumbers;
    public ArrayList redSums;
    public ArrayList redTails;
    public ArrayList blueTails;
    public ArrayList sumValues;

    public BetCollections() {
        redNumbers = new ArrayList();
        blueNumbers = new ArrayList();
        redSums = new ArrayList();
        redTails = new ArrayList();
        blueTails = new ArrayList();
        groupSizes = new ArrayList();
        sumValues = new ArrayList();
        spanValues = new ArrayList();
    }
}
