/*
 * Stand-in for DJ Native Swing's NativeInterface, which the player uses only
 * for video on Windows. It keeps whether the native interface is open.
 */
package chrriis.dj.nativeswing.swtimpl;

public final class NativeInterface {

    private static boolean open = false;

    private NativeInterface() {
    }

    public static void open() {
        open = true;
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }
}
