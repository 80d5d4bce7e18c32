package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.AppUtils;

import java.util.Hashtable;
import java.util.Map;

/** Puts a picker's answer into the page's next request and runs its "action". */
public class PickerResultHandler {
    private static PickerResultHandler instance;
    private Context context;

    public static synchronized PickerResultHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PickerResultHandler();
        }
        instance.context = context;
        return instance;
    }

    public void onResult(Hashtable<String, String> values) {
        PageManager pm = context instanceof WebAxnActivity ? ((WebAxnActivity) context).getPageManager()
                : AppUtils.cropPageManager;
        if (pm == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (!"action".equals(entry.getKey())) {
                pm.addParam(entry.getKey(), entry.getValue());
            }
        }
        String action = values.get("action");
        if (!TextUtils.isEmpty(action)) {
            pm.runAction(action, null);
        }
    }

    public void release() {
        instance = null;
    }
}
