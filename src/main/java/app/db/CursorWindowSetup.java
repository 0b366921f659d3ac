package app.db;

import java.lang.reflect.Field;

/**
 * Raises the framework's default cursor window size to 20M before a large matrix row is read.
 */
public abstract class CursorWindowSetup {
    public static void prepare() {
        try {
            Field field = android.database.CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 20971520);
        } catch (Exception ignored) {
            // Older or newer frameworks may not have the field; the window set by the caller still
            // applies.
        }
    }
}
