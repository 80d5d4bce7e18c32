/*
 * Holds one process-wide analytics object. init stores the given FirebaseAnalytics and logs the
 * standard app-open event with no parameters, so nothing is reported until init runs.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Reports the app's start to analytics. */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private FirebaseAnalytics analytics;

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void init(FirebaseAnalytics analytics) {
        this.analytics = analytics;
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }
}
