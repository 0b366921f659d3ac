/*
 * Holds red and blue numbers, created empty. enabled starts false.
 */
package model;

import java.util.ArrayList;

public class NumberSelection {
    public ArrayList redNumbers;
    public ArrayList blueNumbers;
    public boolean enabled;

    public NumberSelection() {
        redNumbers = new ArrayList();
        blueNumbers = new ArrayList();
    }
}
