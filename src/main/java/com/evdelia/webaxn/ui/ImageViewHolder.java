/*
 * Builds a FIT_CENTER ImageView from the model once, at construction; the picture is not reloaded
 * if the model changes later.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import unnamed.WidgetModel;

/** An image widget: shows the picture taken or picked for it, else its base64 imageData; a tap runs its action. */
public class ImageViewHolder extends ColorUtils {
    private final WidgetModel model;
    private final ImageView view;

    public ImageViewHolder(Context context, WidgetModel model) {
        super(context);
        this.model = model;
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setContentDescription(model.contentDescription);
        // A captured bitmap wins over a picked one, and either wins over imageData, which is
        // decoded only when both are null.
        Bitmap bitmap = model.captureBitmap != null ? model.captureBitmap : model.pickBitmap;
        if (bitmap == null && !TextUtils.isEmpty(model.imageData)) {
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, and bytes that
            // are not an image make decodeByteArray return null, which leaves the view empty.
            byte[] bytes = Base64.decode(model.imageData, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        view.setImageBitmap(bitmap);
        if (!TextUtils.isEmpty(model.action)) {
            view.setOnClickListener(v -> executeAction(model.action));
        }
    }

    @Override
    public ImageView getImageView() {
        return view;
    }

    @Override
    public WidgetModel getWidgetModel() {
        return model;
    }

    @Override
    public View getView() {
        return view;
    }
}
