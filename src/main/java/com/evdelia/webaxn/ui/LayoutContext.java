/*
 * Gives widgets the factor that turns page units into pixels.
 */
package com.evdelia.webaxn.ui;

/** What a widget is laid out in: the renderer of its page. */
public interface LayoutContext {
    float getScale();
}
