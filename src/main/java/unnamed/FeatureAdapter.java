/*
 * One instance is built lazily under the class lock, with the context unused; release() clears it
 * for the next getInstance call.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureAdapter {
    private static FeatureAdapter instance;

    public static synchronized FeatureAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureAdapter();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
