/*
 * Builds a named CursorWindow of the given size in bytes through its two-argument constructor.
 */
package app.db;

import android.database.CursorWindow;

public abstract class CursorWindowFactory
{
    public static CursorWindow create(String name, long windowSize)
    {
        return new CursorWindow(name, windowSize);
    }
}
