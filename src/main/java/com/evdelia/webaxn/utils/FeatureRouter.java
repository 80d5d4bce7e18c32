/*
 * Builds its single instance on the first getInstance call, under the class lock; release() clears
 * it, so a later call builds another.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureRouter {
    private static FeatureRouter instance;

    public static synchronized FeatureRouter getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureRouter();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
