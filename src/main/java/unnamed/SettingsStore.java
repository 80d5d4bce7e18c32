/*
 * Keeps one process-wide instance that resolves the theme's accent colour once, from the first
 * context passed in. It also hands out a fixed connection timeout and a client string built from
 * the platform release and the device model.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

/** Accent colour, connection settings and client information. */
public class SettingsStore {
    private static SettingsStore instance;
    private final int accentColor;

    private SettingsStore(Context context) {
        TypedValue value = new TypedValue();
        // Falls back to opaque 0xFFFF4081 when the theme doesn't resolve colorAccent.
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xFFFF4081;
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /** Connect and read timeout in milliseconds. */
    public int getConnectionConfig() {
        return 15000;
    }

    public String getClientInfo() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
