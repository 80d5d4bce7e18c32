/*
 * Pairs the hosting activity, fixed at construction, with a renderer that setRenderingInstance can
 * replace at any time.
 */
package unnamed;

import android.app.Activity;

import com.evdelia.webaxn.ui.Renderer;

/** The activity that pages are rendered in, and the renderer that has the input. */
public class ContentHost {
    public final Activity activity;
    private Renderer renderingInstance;

    public ContentHost(Activity activity) {
        this.activity = activity;
    }

    public void setRenderingInstance(Renderer renderer) {
        renderingInstance = renderer;
    }
}
