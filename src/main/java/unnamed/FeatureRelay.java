package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureRelay {
    private static FeatureRelay instance;

    public static synchronized FeatureRelay getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRelay();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
