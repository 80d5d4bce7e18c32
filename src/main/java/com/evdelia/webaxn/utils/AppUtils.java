/*
 * Gathers static flags and references that screens share, such as the current activity, open
 * dialogs and whether an external screen or a permission request is under way. It also holds
 * helpers for views, colours, files, streams, notifications and deep-link schemes.
 */
package com.evdelia.webaxn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import unnamed.ActionEntry;
import unnamed.AppPreferences;
import unnamed.BitmapCache;
import unnamed.Page;
import unnamed.PageManager;
import unnamed.SchemeConfig;
import unnamed.WidgetModel;

/** The app's shared state and helpers. */
public final class AppUtils {
    public static Activity currentActivity;
    public static Object currentReference;
    public static PageManager cropPageManager;
    public static Dialog loadingDialog;
    public static Dialog messageDialog;
    public static boolean externalScreenOpen;
    public static boolean wasPaused;
    public static boolean activityDestroyed;
    public static boolean skipResumeCheck;
    public static boolean permissionRequestPending;
    public static boolean restartedFromBackground;
    public static boolean schemeActionEnabled = true;
    public static boolean hasSchemeQuery;
    public static String schemeQuery;
    public static String schemeName;

    private AppUtils() {
    }

    public static void initialize(Activity activity) {
        // Stores the activity and marks it live again; currentActivity is not set here.
        currentReference = activity;
        activityDestroyed = false;
    }

    public static void showKeyboard(Context context, WidgetModel model, EditText editText) {
        // Focus is taken first so the input method attaches to this field; SHOW_IMPLICIT lets the
        // system decline to show the keyboard.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Gravity from a page's alignment: horizontal L, C or R (leading, centre, trailing), vertical T, M or B. */
    public static int getGravity(String horizontal, String vertical, boolean rtl) {
        // Leading and trailing swap under right-to-left: L gives LEFT and R gives RIGHT when rtl
        // is false, and the reverse when it is true. Any other value, null included, is treated as
        // L. A vertical value other than T or B centres.
        int gravity = "C".equals(horizontal) ? Gravity.CENTER_HORIZONTAL
                : "R".equals(horizontal) == rtl ? Gravity.LEFT : Gravity.RIGHT;
        return gravity | ("T".equals(vertical) ? Gravity.TOP : "B".equals(vertical) ? Gravity.BOTTOM
                : Gravity.CENTER_VERTICAL);
    }

    public static ColorStateList toColorStateList(String color) {
        // Empty or null gives null; a string that Color.parseColor can't read throws
        // IllegalArgumentException.
        return TextUtils.isEmpty(color) ? null : ColorStateList.valueOf(Color.parseColor(color));
    }

    /** The first colour in the given state, the second when disabled, the third otherwise. */
    public static ColorStateList createColorStateList(int state, int stateColor, int disabledColor, int color) {
        // ColorStateList takes the first matching spec, so the empty spec, which matches every
        // state, must stay last; a disabled view in the given state still gets stateColor.
        return new ColorStateList(new int[][]{{state}, {-android.R.attr.state_enabled}, {}},
                new int[]{stateColor, disabledColor, color});
    }

    public static Drawable createBackgroundDrawable(WidgetModel.BackgroundInfo info, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(info.cornerRadius);
        if (info.strokeWidth > 0) {
            // Only a positive stroke width draws a border; its width is truncated to whole pixels
            // and its colour forced opaque.
            drawable.setStroke((int) info.strokeWidth, 0xFF000000 | info.strokeColor);
        }
        return drawable;
    }

    public static int getDrawableId(Context context, String name) {
        // Returns 0 when no drawable of that name exists in the app's package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String readStream(InputStream in) throws IOException {
        // Decodes the whole stream as UTF-8; invalid bytes become replacement characters.
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads up to 4 KB at a time until read returns -1; the stream is left open for the caller
        // to close.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String encodeImage(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; NO_WRAP keeps the Base64 on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes a deep link as the page's scheme says; with decode false, or when it can't, the link stays. */
    public static String decodeSchemeUri(Context context, SchemeConfig scheme, String uri, boolean decode,
                                         boolean strict, Page page) {
        // Only a scheme whose encoding is base64 is decoded. The URL-safe alphabet is used, and
        // malformed input falls back to the link as given.
        if (!decode || !"base64".equals(scheme.encoding)) {
            return uri;
        }
        try {
            return new String(Base64.decode(uri, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }

    /** A new entry for NAME?query, or null when the actions hold one of that name. */
    public static ActionEntry createActionEntry(String action, List<ActionEntry> actions) {
        // Everything before the first '?' is the name and the rest is the query: "pay?amount=5"
        // gives the name "pay" and the query "amount=5", "pay" gives a null query, and "pay?"
        // gives an empty one.
        int mark = action.indexOf('?');
        String name = mark < 0 ? action : action.substring(0, mark);
        for (ActionEntry entry : actions) {
            // Names are compared exactly, case included.
            if (entry.name.equals(name)) {
                return null;
            }
        }
        return new ActionEntry(name, mark < 0 ? null : action.substring(mark + 1));
    }

    public static void cancelNotification(Context context, int id, boolean all) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (all) {
            manager.cancelAll();
        } else {
            manager.cancel(id);
        }
    }

    /** The folder for media of the given kind (1 cache, else files), ending in a slash. */
    public static String getMediaPath(Context context, int kind, String folder) {
        // For kind 1 and folder "img", this is the cache directory's path plus "/img/"; the folder
        // itself is not created.
        return new File(kind == 1 ? context.getCacheDir() : context.getFilesDir(), folder).getPath() + "/";
    }

    public static boolean fileExists(String path) {
        // Gives false for directories as well as for missing paths.
        return new File(path).isFile();
    }

    public static String readFileContent(String path) {
        // The stream is closed by try-with-resources, and any read error gives null.
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).delete();
    }

    public static boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white; only colours above 0.5 count as
        // light.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** Tells that a permission was refused for good, with the server's message of that key when it gave one. */
    public static void showPermissionMessage(Context context, String key) {
        String message = AppPreferences.getInstance(context).getMessage(key);
        // The dialog is kept in messageDialog. With no stored message for the key, a fixed English
        // text is shown.
        messageDialog = new AlertDialog.Builder(context)
                .setMessage(message != null ? message : "Please allow this permission in the app's settings.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void resetSession() {
        // Puts the scheme fields back to their starting values, schemeActionEnabled included.
        schemeName = null;
        schemeQuery = null;
        hasSchemeQuery = false;
        schemeActionEnabled = true;
    }

    public static void releaseResources(Context context) {
        // Empties the shared bitmap cache and drops cropPageManager.
        BitmapCache.getInstance(context).evictAll();
        cropPageManager = null;
    }

    /** Asks for a permission; the listener gets the callback that the result is handed to. */
    public interface PermissionListener {
        void onPermissionRequested(PermissionResultCallback callback);
    }

    /** Gets whether a permission was granted. */
    public interface PermissionResultCallback {
        void onResult(boolean granted);
    }
}
