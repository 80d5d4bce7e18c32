package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureTracker {
    private static FeatureTracker instance;

    public static synchronized FeatureTracker getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureTracker();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
