/*
 * Wraps one private SharedPreferences file named "webaxn", opened from the application context so
 * that the long-lived singleton holds no activity. Each getter reads one key with a fixed default,
 * and each setter writes one key with apply(). The value is visible in memory at once and reaches
 * disk asynchronously. Permission states use the key "permission." followed by the permission
 * name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings; -1 stands for a value that was never set. */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("webaxn", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /** Counts the starts of the app since the counter was last set. */
    public void load() {
        // Reads, increments and writes the counter: a stored 3 becomes 4, and an absent counter
        // becomes 1.
        prefs.edit().putInt("startupCounter", prefs.getInt("startupCounter", 0) + 1).apply();
    }

    public void setStartupCounter(int count) {
        prefs.edit().putInt("startupCounter", count).apply();
    }

    public long getSplashDelay() {
        // Returns -1 when no delay was ever stored.
        return prefs.getLong("splashDelay", -1);
    }

    public void setSplashDelay(long delay) {
        prefs.edit().putLong("splashDelay", delay).apply();
    }

    public int getSplashDisplayMode() {
        return prefs.getInt("splashDisplayMode", -1);
    }

    public int getSplashBackgroundColor() {
        return prefs.getInt("splashBackgroundColor", -1);
    }

    public int getProgressBackgroundColor() {
        return prefs.getInt("progressBackgroundColor", -1);
    }

    public int getProgressColor() {
        return prefs.getInt("progressColor", -1);
    }

    public int getSplashFontColor() {
        return prefs.getInt("splashFontColor", -1);
    }

    public int getFontColor() {
        return prefs.getInt("fontColor", -1);
    }

    /** A message that the server gave under this key, or null. */
    public String getMessage(String key) {
        return prefs.getString(key, null);
    }

    public String getLanguage() {
        // Defaults to "en" when no language is stored.
        return prefs.getString("language", "en");
    }

    public long getLastAccessTime() {
        // Returns 0 when never set, unlike the -1 defaults of the other getters.
        return prefs.getLong("lastAccessTime", 0);
    }

    public void setLastAccessTime(long time) {
        prefs.edit().putLong("lastAccessTime", time).apply();
    }

    public int getPermissionState(String permission) {
        // Example: the state for android.permission.CAMERA lives under
        // "permission.android.permission.CAMERA"; it reads as -1 until saved.
        return prefs.getInt("permission." + permission, -1);
    }

    public void savePermissionState(String permission, int state) {
        prefs.edit().putInt("permission." + permission, state).apply();
    }

    public boolean isExternalLaunch() {
        return prefs.getBoolean("externalLaunch", false);
    }

    public void setExternalLaunch(boolean external) {
        prefs.edit().putBoolean("externalLaunch", external).apply();
    }

    public void setLaunchFlag(String flag) {
        prefs.edit().putString("launchFlag", flag).apply();
    }

    public void setSyncFlag(String flag) {
        prefs.edit().putString("syncFlag", flag).apply();
    }
}
