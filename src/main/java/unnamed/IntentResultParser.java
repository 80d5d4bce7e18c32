package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

/** Reads the extras of a result intent as strings. */
public class IntentResultParser {

    public static Hashtable<String, String> parse(Context context, Intent data) {
        Hashtable<String, String> result = new Hashtable<>();
        Bundle extras = data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    result.put(key, String.valueOf(value));
                }
            }
        }
        return result;
    }
}
