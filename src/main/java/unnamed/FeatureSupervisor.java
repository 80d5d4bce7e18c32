package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureSupervisor {
    private static FeatureSupervisor instance;

    public static synchronized FeatureSupervisor getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureSupervisor();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
