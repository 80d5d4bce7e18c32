/*
 * Keeps one process-wide instance that launches the camera for request 1500 and remembers what the
 * camera result needs: the action properties, the triggering widget and item, the action context
 * and the page data. The picture is written to capture.jpg in the cache's images folder. The
 * bitmap field is what CropActivity reads and then replaces with its square crop. release drops
 * the instance, so the next getInstance starts with every field null.
 */
package com.evdelia.webaxn.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Hashtable;

import unnamed.ActionContext;
import unnamed.PageData;
import unnamed.PageManager;
import unnamed.PermissionHelper;
import unnamed.WidgetModel;

/** Starts the camera (request 1500) and keeps what its result needs. */
public class ActionDataHolder {
    private static ActionDataHolder instance;
    private Hashtable<String, String> properties;
    private WidgetModel triggerWidget;
    private WidgetModel triggerItem;
    private ActionContext actionContext;
    private PageData pageData;
    private Bitmap bitmap;

    /**
     * The context is not used. The first call creates the instance, and synchronization keeps two
     * threads from creating two.
     */
    public static synchronized ActionDataHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ActionDataHolder();
        }
        return instance;
    }

    public void capture(final PageManager pm, final Hashtable<String, String> props, final WidgetModel widget,
                        final WidgetModel item, final ActionContext context, final PageData data) {
        final Activity activity = pm.getActivity();
        final String[] perms = {Manifest.permission.CAMERA};
        // Without the camera permission nothing is stored. A callback is handed to the page
        // manager's permission listener before the request (code 2) goes out; a grant calls
        // capture again with the same arguments, while a refusal ends the attempt.
        if (!PermissionHelper.hasPermissions(activity, perms)) {
            pm.getPermissionListener().onPermissionRequested(new AppUtils.PermissionResultCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        capture(pm, props, widget, item, context, data);
                    }
                }
            });
            AppUtils.permissionRequestPending = true;
            PermissionHelper.requestPermissions(activity, perms, 2);
            return;
        }
        properties = props;
        triggerWidget = widget;
        triggerItem = item;
        actionContext = context;
        pageData = data;
        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        // The file name is fixed, so each capture overwrites the last.
        MediaHolder.tempImageFile = new File(dir, "capture.jpg");
        MediaHolder.captureUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.example.mobilepay.fileprovider", MediaHolder.tempImageFile)
                : Uri.fromFile(MediaHolder.tempImageFile);
        MediaHolder.captureTarget = widget != null ? widget : item;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to that Uri, and the grant flags let
        // it write there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaHolder.captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppUtils.externalScreenOpen = true;
        AppUtils.skipResumeCheck = true;
        activity.startActivityForResult(intent, 1500);
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    public WidgetModel getTriggerWidget() {
        return triggerWidget;
    }

    public WidgetModel getTriggerItem() {
        return triggerItem;
    }

    public ActionContext getActionContext() {
        return actionContext;
    }

    public PageData getPageData() {
        return pageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean shouldRemoveTempImage() {
        return true;
    }

    public int getSourceType() {
        return 0;
    }

    public void release() {
        instance = null;
    }
}
