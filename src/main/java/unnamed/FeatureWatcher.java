package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureWatcher {
    private static FeatureWatcher instance;

    public static synchronized FeatureWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureWatcher();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
