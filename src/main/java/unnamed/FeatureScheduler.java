package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureScheduler {
    private static FeatureScheduler instance;

    public static synchronized FeatureScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureScheduler();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
