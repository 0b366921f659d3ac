package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds two number groups with their counts. getAllGroups merges them.
 */
public class NumberGroups implements Serializable {
    public ArrayList firstGroup;
    public ArrayList secondGroup;
    public int firstCount;
    public int secondCount;

    /**
     * Returns a new list with firstGroup's items first, then secondGroup's, skipping any group
     * that is null.
     */
    public ArrayList getAllGroups() {
        ArrayList result = new ArrayList();
        if (firstGroup != null) {
            result.addAll(firstGroup);
        }
        if (secondGroup != null) {
            result.addAll(secondGroup);
        }
        return result;
    }
}
