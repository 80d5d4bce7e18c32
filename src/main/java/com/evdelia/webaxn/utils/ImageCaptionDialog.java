/*
 * Launches the camera with request 1503 after storing the widget in MediaHolder.selfieTarget. show
 * later decodes the picture at a path and shows it with its caption in a dialog. Only OK copies
 * the bitmap to the widget's image view and stores the caption as the widget's value; Cancel
 * leaves the widget unchanged. show builds its views and dialog with the context from the latest
 * getInstance call.
 */
package com.evdelia.webaxn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.PageManager;
import unnamed.WidgetModel;

/** Captures an image with a caption (request 1503) and shows both for the user to accept. */
public class ImageCaptionDialog {
    private static ImageCaptionDialog instance;
    private Context context;

    public static synchronized ImageCaptionDialog getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCaptionDialog();
        }
        // Overwritten on each call, so the dialog is built with the most recent context.
        instance.context = context;
        return instance;
    }

    public void capture(PageManager pm, WidgetModel widget) {
        MediaHolder.selfieTarget = widget;
        AppUtils.externalScreenOpen = true;
        AppUtils.skipResumeCheck = true;
        pm.getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1503);
    }

    public void show(final WidgetModel widget, String path, final String caption) {
        // decodeFile returns null when the file cannot be decoded; the dialog then shows no
        // picture.
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        layout.addView(image);
        TextView text = new TextView(context);
        text.setText(caption);
        layout.addView(text);
        new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caption is stored even when the widget has no image view to update.
                        if (widget.widget != null && widget.widget.getImageView() != null) {
                            widget.widget.getImageView().setImageBitmap(bitmap);
                        }
                        widget.value = caption;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void release() {
        instance = null;
    }
}
