package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** The activity's root: the splash, then each page's AbsoluteLayout, under any message box. */
public class PageContainer extends FrameLayout {
    private int pageOrientation;

    public PageContainer(Context context) {
        super(context);
    }

    public int getPageOrientation() {
        return pageOrientation;
    }

    public void setPageOrientation(int orientation) {
        pageOrientation = orientation;
        requestLayout();
    }
}
