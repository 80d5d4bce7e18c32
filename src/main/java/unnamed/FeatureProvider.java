package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureProvider {
    private static FeatureProvider instance;

    public static synchronized FeatureProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureProvider();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
