package unnamed;

import android.content.Context;

/** A report being prepared (request 404); the user may cancel it. */
public class ReportHandler {
    private static ReportHandler instance;
    private volatile boolean cancelled;

    public static synchronized ReportHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ReportHandler();
        }
        return instance;
    }

    public void cancel() {
        cancelled = true;
    }
}
