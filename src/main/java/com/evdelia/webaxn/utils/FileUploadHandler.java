/*
 * Opens a content chooser for any file type, then uploads a chosen file and puts the server's
 * reply into the widget. choose records the widget in MediaHolder.captureTarget and sets the
 * external-screen and resume flags before launching request 1502. upload reads the whole file on a
 * new thread, Base64-encodes it into the URL with action Upload_Req, opens that URL through
 * UrlUtils with the stored connection settings and reads the reply as text. The outcome is posted
 * back to the main looper.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import unnamed.AppConfig;
import unnamed.PageManager;
import unnamed.SettingsStore;
import unnamed.UrlUtils;
import unnamed.WidgetModel;

/** Lets the user choose a file (request 1502) and sends it to the server; the answer goes into the widget. */
public class FileUploadHandler {
    private static FileUploadHandler instance;
    private Context context;

    public static synchronized FileUploadHandler getInstance(Context context) {
        if (instance == null) {
            instance = new FileUploadHandler();
        }
        // Replaced on every call, so upload uses whichever context was passed last.
        instance.context = context;
        return instance;
    }

    public void choose(PageManager pm, WidgetModel widget) {
        MediaHolder.captureTarget = widget;
        AppUtils.externalScreenOpen = true;
        AppUtils.skipResumeCheck = true;
        pm.getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 1502);
    }

    public void upload(final WidgetModel widget, final String path) {
        // Copied into a final local before the thread starts, so a later getInstance call cannot
        // change the context this upload uses.
        final Context ctx = context;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                File file = new File(path);
                try (InputStream data = new FileInputStream(file)) {
                    // Name and data both pass through Uri.encode so that Base64's '+', '/' and '='
                    // and spaces in names survive in the query. Example: "a b.png" becomes
                    // name=a%20b.png.
                    String url = AppConfig.serverUrl + "?action=Upload_Req&name=" + Uri.encode(file.getName())
                            + "&data=" + Uri.encode(Base64.encodeToString(AppUtils.readBytes(data), Base64.NO_WRAP));
                    HttpURLConnection conn = UrlUtils.openConnection(url, SettingsStore.getInstance(ctx).getConnectionConfig());
                    try (InputStream in = conn.getInputStream()) {
                        answer = AppUtils.readStream(in);
                    } finally {
                        // Runs after the reply is read and also when reading throws.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    answer = null;
                }
                final String text = answer;
                // The widget and its view are only touched on the main thread, through this
                // Handler.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null) {
                            Toast.makeText(ctx, "Upload failed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        widget.value = text;
                        if (widget.widget != null && widget.widget.getView() instanceof TextView) {
                            ((TextView) widget.widget.getView()).setText(text);
                        }
                    }
                });
            }
        }).start();
    }

    public void release() {
        instance = null;
    }
}
