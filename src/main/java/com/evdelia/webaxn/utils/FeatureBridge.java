/*
 * Lazily builds one instance under the class lock and ignores the context; after release() the
 * next getInstance call builds a new one.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureBridge {
    private static FeatureBridge instance;

    public static synchronized FeatureBridge getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureBridge();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
