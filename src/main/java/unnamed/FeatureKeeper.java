/*
 * One instance, built on demand under the class lock and ignoring the context; release() lets the
 * next call build a new one.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureKeeper {
    private static FeatureKeeper instance;

    public static synchronized FeatureKeeper getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureKeeper();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
