/*
 * Keeps one instance, built under the class lock on first use; release() clears it so the next
 * call rebuilds it.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureConnector {
    private static FeatureConnector instance;

    public static synchronized FeatureConnector getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureConnector();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
