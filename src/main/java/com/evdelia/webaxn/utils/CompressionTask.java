/*
 * A Thread subclass whose cancel() only interrupts it and whose notifyCancelled() only logs the
 * thread's name.
 */
package com.evdelia.webaxn.utils;

import android.util.Log;

/** A background compression bound to a request; stopped when its request is cancelled. */
public class CompressionTask extends Thread {

    public void notifyCancelled() {
        Log.i("CompressionTask", getName() + " cancelled by the user");
    }

    public void cancel() {
        interrupt();
    }
}
