/*
 * Stand-in for DJ Native Swing's NativeInterfaceAppletHandler, which the player
 * uses only for video on Windows. It keeps whether applet mode is active and
 * the last step of each applet's life that it was told of.
 */
package chrriis.dj.nativeswing.swtimpl;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

public final class NativeInterfaceAppletHandler {

    private static boolean appletMode = false;
    private static final Map<Applet, String> appletStates = new WeakHashMap<Applet, String>();

    private NativeInterfaceAppletHandler() {
    }

    public static void activateAppletMode() {
        appletMode = true;
    }

    public static void init(Applet applet) {
        appletStates.put(applet, "init");
    }

    public static void start(Applet applet) {
        appletStates.put(applet, "start");
    }

    public static void stop(Applet applet) {
        appletStates.put(applet, "stop");
    }

    public static void destroy(Applet applet) {
        appletStates.remove(applet);
    }
}
