/*
 * Creates one instance on demand under the class lock; release() drops it, and the next call
 * creates a new one.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeaturePool {
    private static FeaturePool instance;

    public static synchronized FeaturePool getInstance(Context context) {
        if (instance == null) {
            instance = new FeaturePool();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
