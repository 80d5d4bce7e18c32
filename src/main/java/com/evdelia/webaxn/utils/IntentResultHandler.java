/*
 * Opens another app, chosen by package name or else by a URI, and remembers the page's "ok" and
 * "cancel" actions so that the result that comes back runs the matching one through the page
 * manager. launch stores the manager and both actions first, so a failed start can still reach the
 * cancel action. Before any launch the manager is null and the result methods do nothing.
 */
package com.evdelia.webaxn.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Hashtable;

import unnamed.PageManager;

/** Starts another app (request 3001) and runs the page's ok or cancel action when it returns. */
public class IntentResultHandler {
    private static IntentResultHandler instance;
    private PageManager pm;
    private String okAction;
    private String cancelAction;

    public static synchronized IntentResultHandler getInstance(Context context) {
        if (instance == null) {
            instance = new IntentResultHandler();
        }
        return instance;
    }

    public void launch(PageManager pm, Hashtable<String, String> props) {
        this.pm = pm;
        okAction = props.get("ok");
        cancelAction = props.get("cancel");
        Intent intent = null;
        // The package wins; the uri is tried only when no package is given or no launch intent
        // exists for it.
        if (!TextUtils.isEmpty(props.get("package"))) {
            intent = pm.getActivity().getPackageManager().getLaunchIntentForPackage(props.get("package"));
        }
        if (intent == null && !TextUtils.isEmpty(props.get("uri"))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(props.get("uri")));
        }
        // With neither usable, the cancel action runs at once, as if the other app had returned
        // cancelled.
        if (intent == null) {
            onResultCanceled(false);
            return;
        }
        try {
            AppUtils.skipResumeCheck = true;
            pm.getActivity().startActivityForResult(intent, 3001);
        } catch (ActivityNotFoundException e) {
            onResultCanceled(false);
        }
    }

    public void onResultOk(boolean fromUser) {
        run(okAction);
    }

    public void onResultCanceled(boolean fromUser) {
        run(cancelAction);
    }

    private void run(String action) {
        if (pm != null && !TextUtils.isEmpty(action)) {
            pm.runAction(action, null);
        }
    }

    public void release() {
        instance = null;
    }
}
