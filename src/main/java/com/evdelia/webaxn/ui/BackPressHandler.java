/*
 * Builds a full-width text box, centred in the page manager's container, as soon as it is
 * constructed, and registers itself as the manager's active overlay and, when a page is showing,
 * as that page's active handler. A tap or onBack takes the box out of the container and clears the
 * manager's overlay, while pause only stops its animation.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.PageManager;

/** A message box laid over the page; back or a tap removes it. */
public class BackPressHandler {
    private final PageManager manager;
    private final TextView view;

    public BackPressHandler(Context context, PageManager manager, String message) {
        this.manager = manager;
        view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        // Black at alpha 0xCC, about 80% opaque, so the page stays faintly visible behind the box.
        view.setBackgroundColor(0xCC000000);
        view.setGravity(Gravity.CENTER);
        view.setPadding(48, 48, 48, 48);
        view.setOnClickListener(v -> onBack());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        manager.getContainer().addView(view, lp);
        manager.setActiveOverlay(this);
        if (manager.getCurrentPage() != null) {
            manager.getCurrentPage().setActiveHandler(this);
        }
    }

    public View getView() {
        return view;
    }

    /** Removes the box. */
    public boolean onBack() {
        manager.getContainer().removeView(view);
        manager.setActiveOverlay(null);
        return true;
    }

    /** Stops any animation of the box while the app is away. */
    public void pause() {
        view.clearAnimation();
    }
}
