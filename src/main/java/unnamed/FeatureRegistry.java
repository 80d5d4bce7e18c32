package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureRegistry {
    private static FeatureRegistry instance;

    public static synchronized FeatureRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRegistry();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
