/*
 * Builds one shared instance lazily under the class lock, ignoring the context; release() drops it
 * so a later getInstance creates another.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureCoordinator {
    private static FeatureCoordinator instance;

    public static synchronized FeatureCoordinator getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureCoordinator();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
