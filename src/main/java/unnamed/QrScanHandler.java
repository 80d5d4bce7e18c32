package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.AppUtils;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.Hashtable;

/** Scans a QR code; its text goes into the trigger widget and, with an action, as request param "qrcode". */
public class QrScanHandler {
    private static QrScanHandler instance;
    private PageManager pm;
    private String mode;
    private String action;
    private WidgetModel trigger;

    public static synchronized QrScanHandler getInstance(Context context) {
        if (instance == null) {
            instance = new QrScanHandler();
        }
        return instance;
    }

    public void scan(PageManager pm, Hashtable<String, String> props, WidgetModel widget) {
        this.pm = pm;
        mode = props.get("mode");
        action = props.get("action");
        trigger = widget;
        AppUtils.skipResumeCheck = true;
        ((WebAxnActivity) pm.getActivity()).activityResultLauncher.launch(new ScanOptions());
    }

    public boolean isTrimmedMode() {
        return "trimmed".equals(mode);
    }

    public boolean isRawMode() {
        return "raw".equals(mode);
    }

    public void onTrimmedResult(String text) {
        onResult(text);
    }

    public void onRawResult(String text) {
        onResult(text);
    }

    public void onResult(String text) {
        if (trigger != null) {
            trigger.value = text;
            if (trigger.widget != null && trigger.widget.getView() instanceof TextView) {
                ((TextView) trigger.widget.getView()).setText(text);
            }
        }
        if (pm != null && !TextUtils.isEmpty(action)) {
            pm.addParam("qrcode", text);
            pm.runAction(action, trigger);
        }
    }

    public void release() {
        instance = null;
    }
}
