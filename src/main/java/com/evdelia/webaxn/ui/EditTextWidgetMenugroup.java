/*
 * Wraps a single-line EditText whose hint is the model's text and whose starting text is its
 * value. Every edit is copied into model.value through afterTextChanged, and focus and edits are
 * reported to the dispatcher. setText and setValue can change the text without that report.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import unnamed.WidgetModel;

/** A text field; its value is its text, a long press runs its action. Its view's tag is itself. */
public class EditTextWidgetMenugroup extends ColorUtils implements TextWatcher {
    private final WidgetModel model;
    private final EditText view;
    /**
     * Read by afterTextChanged; it is true except during a setText call that asked for silence.
     */
    private boolean notify = true;

    public EditTextWidgetMenugroup(Context context, WidgetModel model) {
        super(context);
        this.model = model;
        view = new EditText(context);
        view.setHint(model.text);
        view.setText(model.value);
        view.setSingleLine();
        view.setTag(this);
        view.addTextChangedListener(this);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dispatcher.onFocused(model);
            }
        });
        if (!TextUtils.isEmpty(model.action)) {
            view.setOnLongClickListener(v -> {
                executeAction(model.action);
                return true;
            });
        }
    }

    /** Sets the text; with notify false the dispatcher is not told of the change. */
    public void setText(String text, boolean notify) {
        // This works because EditText.setText calls the watcher synchronously, so afterTextChanged
        // sees the flag before it is set back to true; model.value is still updated.
        this.notify = notify;
        view.setText(text);
        this.notify = true;
    }

    public void setValue(String value) {
        setText(value, false);
    }

    public void showError(String message) {
        view.setError(message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for typed and programmatic changes alike. The null check covers changes made before
        // Renderer has assigned the dispatcher.
        model.value = s.toString();
        if (notify && dispatcher != null) {
            dispatcher.onValueChanged(this);
        }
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
