/*
 * Starts an external picker for an image or for any openable file, and remembers the page manager,
 * the page properties and the widget that asked, so that a later result can be turned into request
 * parameters. pickImage and pickFile both go through start, which stores that state and sets
 * AppUtils.skipResumeCheck before launching. setAttachment works only after one of them has run.
 * One shared instance holds this state until release clears the static reference.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Hashtable;

import unnamed.PageManager;
import unnamed.WidgetModel;

/** Starts the gallery (request 1501) or a file chooser (request 1504) and keeps what their results need. */
public class AttachmentHolder {
    /**
     * Created lazily under the class lock; getInstance ignores its context argument.
     */
    private static AttachmentHolder instance;
    private PageManager pm;
    private Hashtable<String, String> properties;
    private WidgetModel trigger;
    private Bitmap bitmap;

    public static synchronized AttachmentHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentHolder();
        }
        return instance;
    }

    public void pickImage(PageManager pm, Hashtable<String, String> props, WidgetModel widget) {
        // Only the image path records the widget in MediaHolder.pickTarget; pickFile does not.
        MediaHolder.pickTarget = widget;
        start(pm, props, widget, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1501);
    }

    public void pickFile(PageManager pm, Hashtable<String, String> props, WidgetModel widget) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        start(pm, props, widget, intent, 1504);
    }

    private void start(PageManager pm, Hashtable<String, String> props, WidgetModel widget, Intent intent, int code) {
        this.pm = pm;
        properties = props;
        trigger = widget;
        // Set before startActivityForResult, so the flag is already true when the activity pauses
        // for the picker.
        AppUtils.skipResumeCheck = true;
        pm.getActivity().startActivityForResult(intent, code);
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAttachment(String name, byte[] bytes) {
        // Nothing is sent until start has stored a manager and widget, or when the widget has no
        // name, because that name is the parameter key. Example: widget "photo" gets "photo" with
        // the Base64 bytes and "photo_name" with the file name.
        if (pm == null || bytes == null || trigger == null || TextUtils.isEmpty(trigger.name)) {
            return;
        }
        pm.addParam(trigger.name, Base64.encodeToString(bytes, Base64.NO_WRAP));
        pm.addParam(trigger.name + "_name", name);
        String action = properties.get("action");
        if (!TextUtils.isEmpty(action)) {
            pm.runAction(action, trigger);
        }
    }

    /**
     * The flag is inverted: passing true skips the refresh.
     */
    public void refresh(boolean needNotRefresh) {
        if (!needNotRefresh && pm != null) {
            pm.refresh();
        }
    }

    public void release() {
        instance = null;
    }
}
