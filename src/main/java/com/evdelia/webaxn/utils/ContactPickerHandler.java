/*
 * Opens the system contact picker for a widget, first asking for READ_CONTACTS if it is missing.
 * Without the permission, pick registers a callback with the page manager's permission listener,
 * marks a permission request as pending and asks with request code 4; on a grant the callback
 * calls pick again. With the permission, the widget's view id becomes the result code and the
 * widget is kept in requests. deliver later writes the chosen number into every kept widget and
 * then empties the list.
 */
package com.evdelia.webaxn.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.util.Vector;

import unnamed.PageManager;
import unnamed.PermissionHelper;
import unnamed.WidgetModel;

/** Starts the contact picker; the request code is the trigger widget's view id, or 2001 without a widget. */
public class ContactPickerHandler {
    private static ContactPickerHandler instance;
    private final Vector<WidgetModel> requests = new Vector<>();

    public static synchronized ContactPickerHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ContactPickerHandler();
        }
        return instance;
    }

    public void pick(final PageManager pm, final WidgetModel widget) {
        Activity activity = pm.getActivity();
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (!PermissionHelper.hasPermissions(activity, perms)) {
            pm.getPermissionListener().onPermissionRequested(new AppUtils.PermissionResultCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        pick(pm, widget);
                    }
                }
            });
            AppUtils.permissionRequestPending = true;
            PermissionHelper.requestPermissions(activity, perms, 4);
            return;
        }
        int code = 2001;
        // Only the latest pick is kept; a widget still waiting from an earlier pick is dropped
        // here.
        requests.clear();
        if (widget != null && widget.widget != null && widget.widget.getView() != null) {
            View view = widget.widget.getView();
            // A view without an id gets one offset by 0x4000, and that id is also the request
            // code. Example: generateViewId() returning 5 gives 0x4005.
            if (view.getId() == View.NO_ID) {
                view.setId(0x4000 + View.generateViewId());
            }
            code = view.getId();
            requests.add(widget);
        }
        AppUtils.skipResumeCheck = true;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), code);
    }

    public Vector<WidgetModel> getRequests() {
        return requests;
    }

    /**
     * The number goes into value for every kept widget, but into the view only when that view is a
     * TextView; with an empty list nothing changes.
     */
    public void deliver(String number, String name) {
        for (WidgetModel widget : requests) {
            widget.value = number;
            if (widget.widget != null && widget.widget.getView() instanceof TextView) {
                ((TextView) widget.widget.getView()).setText(number);
            }
        }
        requests.clear();
    }
}
