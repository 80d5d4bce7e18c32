/*
 * Lazily builds a single instance under the class lock; release() clears the reference so
 * getInstance builds it again.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureMonitor {
    private static FeatureMonitor instance;

    public static synchronized FeatureMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureMonitor();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
