package unnamed;

import android.content.Context;

/** Pages kept for offline use, in the local database's cache table. */
public class OfflineStore {
    private static OfflineStore instance;
    private final Context context;

    private OfflineStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OfflineStore getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineStore(context);
        }
        return instance;
    }

    public void reset() {
        LocalDatabase.getInstance(context).clearTable("cached");
    }

    public void release() {
        instance = null;
    }
}
