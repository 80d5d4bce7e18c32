/*
 * Creates its only instance on first request under the class lock; release() drops it and a later
 * call creates another.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureAgent {
    private static FeatureAgent instance;

    public static synchronized FeatureAgent getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureAgent();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
