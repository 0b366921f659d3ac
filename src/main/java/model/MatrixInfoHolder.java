/*
 * Keeps one shared MatrixInfo for the process. setInstance must run first; until then, and after
 * reset, getInstance throws IllegalStateException. Writes happen under the class lock, and the
 * volatile field lets readers see them.
 */
package model;

public abstract class MatrixInfoHolder {

    private static volatile MatrixInfo instance;
    private static boolean initialized;

    public static MatrixInfo getInstance() {
        if (instance == null) {
            synchronized (MatrixInfoHolder.class) {
                if (instance == null) {
                    throw new IllegalStateException("MatrixInfo 尚未初始化，请先调用 setBean()");
                }
            }
        }
        return instance;
    }

    public static void reset() {
        synchronized (MatrixInfoHolder.class) {
            instance = null;
            initialized = false;
        }
    }

    public static void setInstance(MatrixInfo matrixInfo) {
        if (matrixInfo == null) {
            throw new IllegalArgumentException("MatrixInfo 参数不能为 null");
        }
        synchronized (MatrixInfoHolder.class) {
            instance = matrixInfo;
            initialized = true;
        }
    }
}
