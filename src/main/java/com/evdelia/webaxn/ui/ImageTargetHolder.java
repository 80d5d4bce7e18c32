/*
 * Adds nothing to ImageViewHolder; Renderer builds it for widget type 8 instead of type 3.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;

import unnamed.WidgetModel;

/** An image widget that receives pictures from other screens. */
public class ImageTargetHolder extends ImageViewHolder {
    public ImageTargetHolder(Context context, WidgetModel model) {
        super(context, model);
    }
}
