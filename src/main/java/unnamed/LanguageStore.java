package unnamed;

import android.content.Context;

/** Gives the language settings, held by AppPreferences. */
public class LanguageStore {
    private static LanguageStore instance;
    private final Context context;

    private LanguageStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LanguageStore getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageStore(context);
        }
        return instance;
    }

    public AppPreferences getSettings() {
        return AppPreferences.getInstance(context);
    }
}
