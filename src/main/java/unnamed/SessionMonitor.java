/*
 * Resets the session when a pause outlasts a limit given in minutes: onPause stamps the wall-clock
 * time and onResume compares the gap with the limit. A static field keeps the newest instance;
 * construction sets it and detach clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.evdelia.webaxn.utils.AppUtils;

/** Ends the session when the app stays in the background longer than allowed. */
public class SessionMonitor {
    private static SessionMonitor current;
    private long pausedAt;

    public SessionMonitor(Context context) {
        current = this;
    }

    public static SessionMonitor getCurrent() {
        return current;
    }

    public static boolean isEnabled(Context context) {
        return current != null;
    }

    public static void detach(Context context) {
        current = null;
    }

    public void onPause() {
        pausedAt = System.currentTimeMillis();
    }

    /** Resets the session when the pause lasted more than the given minutes. */
    public void onResume(Activity activity, int minutes) {
        // Example: with a limit of 1, a resume 61000 ms after the pause gives 61000 > 60000, so
        // the session resets. A pausedAt of 0 means no pause was seen. The long multiplication
        // keeps large minute counts from overflowing int.
        if (pausedAt > 0 && System.currentTimeMillis() - pausedAt > minutes * 60000L) {
            AppUtils.resetSession();
        }
        pausedAt = 0;
    }
}
