/*
 * Passes an accessibility importance straight to a view; the platform's default,
 * View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, is 0.
 */
package unnamed;

import android.view.View;

/** View helpers for page widgets. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Sets how accessibility services see the view (a View.IMPORTANT_FOR_ACCESSIBILITY_* value). */
    public static void applyAccessibility(View view, int importance) {
        view.setImportantForAccessibility(importance);
    }
}
