/*
 * Lazily creates a single instance under the class lock; after release() the following getInstance
 * call builds a new one.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureBroker {
    private static FeatureBroker instance;

    public static synchronized FeatureBroker getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureBroker();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
