/*
 * Holds picks, totals and groups for up to three tiers. The constructor creates every list empty;
 * labels alone stays null until a caller sets it.
 */
package model;

import java.util.ArrayList;

public class BetSlip {
    public ArrayList primaryPicks;
    public ArrayList secondaryPicks;
    public String[] labels;
    public ArrayList primaryTotals;
    public ArrayList tertiaryPicks;
    public ArrayList primaryGroups;
    public ArrayList secondaryGroups;
    public ArrayList tertiaryGroups;

    public BetSlip() {
        primaryPicks = new ArrayList();
        secondaryPicks = new ArrayList();
        primaryTotals = new ArrayList();
        tertiaryPicks = new ArrayList();
        primaryGroups = new ArrayList();
        secondaryGroups = new ArrayList();
        tertiaryGroups = new ArrayList();
    }
}
