/*
 * Times one stretch of use: setup stores the id, start records the name, the log tag and a
 * monotonic start time, and stop logs the time since the last start, e.g. "7 App Usage
 * Transaction: 1200 ms".
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

/** Measures how long the app is used, under a tracking id. */
public class UsageTracker {
    private int trackingId;
    private String name;
    private String tag;
    private long startTime;

    public void setup(int trackingId) {
        this.trackingId = trackingId;
    }

    public void start(String name, String tag) {
        this.name = name;
        this.tag = tag;
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i(tag, trackingId + " " + name + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
