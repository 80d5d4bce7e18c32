/*
 * Holds a single lazily built instance, created under the class lock; release() empties the slot
 * for the next call.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureDispatcher {
    private static FeatureDispatcher instance;

    public static synchronized FeatureDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureDispatcher();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
