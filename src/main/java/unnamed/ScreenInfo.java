package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size, status bar, display top and action bar height. */
public class ScreenInfo {
    private static ScreenInfo instance;
    private final Context context;
    private final Metrics metrics = new Metrics();

    private ScreenInfo(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    public static synchronized ScreenInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenInfo(context);
        }
        return instance;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public void refresh() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        metrics.width = dm.widthPixels;
        metrics.height = dm.heightPixels;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        metrics.statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static class Metrics {
        private int width;
        private int height;
        private int statusBarHeight;
        private int displayTop;
        private int actionBarHeight;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public void setDisplayTop(int displayTop) {
            this.displayTop = displayTop;
        }

        public void setActionBarHeight(int actionBarHeight) {
            this.actionBarHeight = actionBarHeight;
        }
    }
}
