package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Takes a form picker's answer (request 10): its extras go with the page's next request. */
public class FormPickerHandler {
    private static FormPickerHandler instance;
    private Context context;

    public static synchronized FormPickerHandler getInstance(Context context) {
        if (instance == null) {
            instance = new FormPickerHandler();
        }
        instance.context = context;
        return instance;
    }

    public void handleResult(int source, int resultCode, Intent data, Object extra, boolean runAction) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            PickerResultHandler.getInstance(context).onResult(IntentResultParser.parse(context, data));
        }
    }

    public void release() {
        instance = null;
    }
}
