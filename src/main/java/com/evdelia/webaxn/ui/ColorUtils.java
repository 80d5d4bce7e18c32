/*
 * Holds what every page widget shares: the Renderer that receives its actions, the AbsoluteLayout
 * it sits in, its size and its background. Subclasses supply the model and the view. Renderer sets
 * dispatcher and parentView, then calls applyLayoutParams, applyBackground, the text setters and
 * addToParent in that order, so both fields must be set before the view is added or an action
 * runs. Text colour and size reach only views that are TextViews.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelia.webaxn.utils.AppUtils;

import unnamed.AppPreferences;
import unnamed.WidgetModel;

/** The base of every page widget: its view, size, place, colours and action. */
public abstract class ColorUtils {
    public Renderer dispatcher;
    public boolean isRtl;
    public Drawable backgroundDrawable;
    public int backgroundColor;
    public AbsoluteLayout parentView;
    public int width;
    public int height;

    public ColorUtils(Context context) {
        // Right-to-left is decided once, at construction, from the stored language being "fa", so
        // a later language change does not reach existing widgets.
        isRtl = "fa".equals(AppPreferences.getInstance(context).getLanguage());
    }

    /** An RGB colour with full alpha. */
    public static int toColor(int rgb) {
        // Forces the alpha byte to FF: 0x336699 becomes 0xFF336699, and any alpha already in the
        // value is overwritten.
        return 0xFF000000 | rgb;
    }

    /** A page style (0 normal, 1 bold, 2 italic, 3 both) as a Typeface style. */
    public static int toTypefaceStyle(int style) {
        // Keeps only the two low bits, so 5 becomes 1 (bold) and 7 becomes 3 (bold italic).
        return style & Typeface.BOLD_ITALIC;
    }

    public abstract WidgetModel getWidgetModel();

    public abstract View getView();

    public ImageView getImageView() {
        return null;
    }

    public void executeAction(String action) {
        dispatcher.runAction(action, getWidgetModel());
    }

    public int applyLayoutParams(AbsoluteLayout.LayoutParams layoutParams, LayoutContext renderingInstance) {
        width = layoutParams.width;
        height = layoutParams.height;
        getView().setLayoutParams(layoutParams);
        return height;
    }

    public void applyBackground(byte[] backgroundChunk) {
        WidgetModel model = getWidgetModel();
        // The colour is always computed and stored, but it is painted only when the model has
        // background info (as a rounded, stroked drawable) or says it has a background colour;
        // otherwise the view keeps its own background.
        backgroundColor = toColor(model.style.getBackgroundColor());
        if (model.backgroundInfo != null) {
            backgroundDrawable = AppUtils.createBackgroundDrawable(model.backgroundInfo, backgroundColor);
            getView().setBackground(backgroundDrawable);
        } else if (model.style.hasBackgroundColor()) {
            getView().setBackgroundColor(backgroundColor);
        }
    }

    public void setTextColor(int color) {
        if (getView() instanceof TextView) {
            ((TextView) getView()).setTextColor(toColor(color));
        }
    }

    public void setTextSize(float size) {
        if (getView() instanceof TextView) {
            ((TextView) getView()).setTextSize(size);
        }
    }

    public void addToParent() {
        parentView.addView(getView());
    }

    public void removeView() {
        parentView.removeView(getView());
    }

    public void onRecycle() {
    }

    public void onModelChanged(WidgetModel model) {
        // Only the background is reapplied; size, place and text styling stay as they were.
        applyBackground(model.backgroundData);
    }

    public void onShow() {
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void updatePosition(AbsoluteLayout.LayoutParams lp) {
        getView().setLayoutParams(lp);
    }

    public void updateSize(AbsoluteLayout.LayoutParams lp) {
        width = lp.width;
        height = lp.height;
        getView().getLayoutParams().width = width;
        getView().getLayoutParams().height = height;
    }
}
