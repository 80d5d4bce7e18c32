/*
 * Keeps one process-wide flag, starting true, that records whether the splash should show at the
 * next start; the context argument is not used.
 */
package unnamed;

import android.content.Context;

/** Whether the splash is shown at the next start. */
public class SplashController {
    private static SplashController instance;
    private boolean enabled = true;

    public static synchronized SplashController getInstance(Context context) {
        if (instance == null) {
            instance = new SplashController();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
