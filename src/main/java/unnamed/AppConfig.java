/*
 * Static, mutable settings read across the app. Only serverUrl is computed, from the system
 * property "webaxn.server", with a loopback fallback. The private constructor keeps the class from
 * being instantiated.
 */
package unnamed;

/** Build settings of the app, and the address of its page server. */
public final class AppConfig {
    public static String serverUrl = System.getProperty("webaxn.server", "http://127.0.0.1:8765/");
    public static int statusBarColor = 0xFF3F51B5;
    public static boolean splashDelayEnabled = false;
    public static long defaultSplashDelay = 1500;
    public static int analyticsEnabled = 0;
    public static int legacySetupEnabled = 1;
    public static boolean lottieSplash = false;
    public static boolean showStartupMessage = true;
    public static boolean gprsMode = false;
    public static int usageTrackingId = 0;
    public static String usageTrackingTag = "webaxn";

    private AppConfig() {
    }
}
