/*
 * Turns each WidgetModel of a page into a widget and places it in an AbsoluteLayout, then serves
 * as that widget's dispatcher. Focus marks this renderer as the content host's rendering instance,
 * search selections are written back to the model, and actions go to the PageManager. Models of
 * unknown type are skipped.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

import unnamed.ContentHost;
import unnamed.ImageCaptureWidget;
import unnamed.ImagePickWidget;
import unnamed.Page;
import unnamed.PageManager;
import unnamed.ScreenConfig;
import unnamed.WidgetModel;

/** Draws a page's widgets, each by its type, and passes their actions and values to the page. */
public class Renderer implements LayoutContext {
    private final Context context;
    private final PageManager manager;
    private final Page page;
    private final ScreenConfig screenConfig;

    public Renderer(Context context, PageManager manager, Page page, ScreenConfig screenConfig) {
        this.context = context;
        this.manager = manager;
        this.page = page;
        this.screenConfig = screenConfig;
    }

    public ContentHost getRenderingHost() {
        return manager.getContentHost();
    }

    @Override
    public float getScale() {
        return screenConfig.scale;
    }

    public void render(AbsoluteLayout layout) {
        for (WidgetModel model : page.pageData.widgets) {
            ColorUtils widget = create(model);
            // Stored even when null, so a model whose type has no widget ends with no widget
            // rather than a stale one.
            model.widget = widget;
            if (widget == null) {
                continue;
            }
            // dispatcher and parentView must be set before addToParent and before any tap can run
            // an action.
            widget.dispatcher = this;
            widget.parentView = layout;
            // Page units are multiplied by the scale and truncated: with scale 1.5, a width of 33
            // becomes 49 (49.5 cut down) and an x of 10 becomes 15.
            widget.applyLayoutParams(new AbsoluteLayout.LayoutParams((int) (model.width * getScale()),
                    (int) (model.height * getScale()), (int) (model.x * getScale()), (int) (model.y * getScale())), this);
            widget.applyBackground(model.backgroundData);
            widget.setTextColor(model.style.getTextColor());
            widget.setTextSize(model.style.getTextSize());
            widget.addToParent();
            // onShow runs last, once the view is in the layout.
            widget.onShow();
        }
    }

    private ColorUtils create(WidgetModel model) {
        // Types 1 to 8 map to the text, edit, image, ImageCaptureWidget, ImagePickWidget, search,
        // web and image-target widgets; any other type gives null.
        switch (model.type) {
            case 1:
                return new ViewTagHolder(context, model);
            case 2:
                return new EditTextWidgetMenugroup(context, model);
            case 3:
                return new ImageViewHolder(context, model);
            case 4:
                return new ImageCaptureWidget(context, model);
            case 5:
                return new ImagePickWidget(context, model);
            case 6:
                return new SearchViewMenuGroupWidget(context, model, screenConfig, this);
            case 7:
                return new FileChooserView(context, model, page);
            case 8:
                return new ImageTargetHolder(context, model);
            default:
                return null;
        }
    }

    /** A focused widget makes its page's renderer the one that has the input. */
    public void onFocused(WidgetModel model) {
        getRenderingHost().setRenderingInstance(this);
    }

    /** Keeps the widget's current value in its model, for later requests and redraws. */
    public void onValueChanged(ColorUtils widget) {
        if (widget instanceof SearchViewMenuGroupWidget) {
            // Only search widgets are handled here, with their selected value becoming the model's
            // value; other widgets are left as they are.
            widget.getWidgetModel().value = ((SearchViewMenuGroupWidget) widget).getSelectedValue();
        }
    }

    public void runAction(String action, WidgetModel trigger) {
        manager.runAction(action, trigger);
    }
}
