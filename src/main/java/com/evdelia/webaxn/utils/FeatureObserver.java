/*
 * Keeps one lazily built instance under the class lock, ignoring the context; release() lets the
 * next getInstance call create a new one.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

/** A per-process feature instance; release() drops it. */
public class FeatureObserver {
    private static FeatureObserver instance;

    public static synchronized FeatureObserver getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureObserver();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
