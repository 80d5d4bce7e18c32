/*
 * Shows the model's value in a TextView, or its text when the value is null. With an action the
 * text is centred and clickable; without one it is only vertically centred.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import unnamed.WidgetModel;

/** A text or button widget; with an action a tap runs it. Its view's tag is itself. */
public class ViewTagHolder extends ColorUtils {
    private final WidgetModel model;
    private final TextView view;

    public ViewTagHolder(Context context, WidgetModel model) {
        super(context);
        this.model = model;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(model.value != null ? model.value : model.text);
        view.setTag(this);
        if (!TextUtils.isEmpty(model.action)) {
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> executeAction(model.action));
        }
    }

    public void setValue(String value) {
        // Keeps model.value in step with the shown text, so the model and the view agree.
        model.value = value;
        view.setText(value);
    }

    public void showError(String message) {
        // TextView.setError shows an error icon and popup on the view.
        view.setError(message);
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
