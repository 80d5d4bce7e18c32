/*
 * Makes its sole instance on the first getInstance call under the class lock; release() clears it
 * so another can be made.
 */
package unnamed;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureGateway {
    private static FeatureGateway instance;

    public static synchronized FeatureGateway getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureGateway();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
