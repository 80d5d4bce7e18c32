/*
 * Static slots shared between the code that opens camera, gallery and chooser screens and the code
 * that handles their results; each starter fills its own target field. clear() resets every slot
 * together.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.net.Uri;

import com.evdelia.webaxn.ui.BackPressHandler;

import java.io.File;

import unnamed.Page;
import unnamed.WidgetModel;

/** The widgets and files that pictures from other screens are meant for. */
public final class MediaHolder {
    public static WidgetModel captureTarget;
    public static WidgetModel pickTarget;
    public static WidgetModel selfieTarget;
    public static Uri captureUri;
    public static File tempImageFile;
    public static boolean imageUpdated;

    private MediaHolder() {
    }

    public static void clear() {
        captureTarget = null;
        pickTarget = null;
        selfieTarget = null;
        captureUri = null;
        tempImageFile = null;
        imageUpdated = false;
    }

    /** Lays a message box over the page, under an optional title. */
    public static void showMessage(Context context, String message, Page page, String title) {
        // A given title goes on its own line above the message; the BackPressHandler is
        // constructed and not kept.
        new BackPressHandler(context, page.manager, title == null ? message : title + "\n" + message);
    }
}
