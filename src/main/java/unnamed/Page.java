package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsoluteLayout;

import com.evdelia.webaxn.ui.Renderer;

import java.util.HashMap;
import java.util.Map;

/** A page on screen: its data, view, menu, handlers and the requests it waits for. */
public class Page {
    public final PageManager manager;
    public PageData pageData;
    public AbsoluteLayout view;
    public Renderer renderer;
    private LifecycleListener lifecycleListener;
    private Object activeHandler;
    private final Map<Integer, Long> requests = new HashMap<>();

    public Page(PageManager manager, PageData pageData) {
        this.manager = manager;
        this.pageData = pageData;
    }

    public PageData getSettings() {
        return pageData;
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public void setLifecycleListener(LifecycleListener listener) {
        lifecycleListener = listener;
    }

    public Object getActiveHandler() {
        return activeHandler;
    }

    public void setActiveHandler(Object handler) {
        activeHandler = handler;
    }

    public long getRequestId(int requestCode) {
        Long id = requests.get(requestCode);
        return id == null ? -1 : id;
    }

    public void addRequest(int requestCode, long id) {
        requests.put(requestCode, id);
    }

    public void removeRequest(int requestCode) {
        requests.remove(requestCode);
    }

    public WidgetModel findWidget(String name) {
        for (WidgetModel model : pageData.widgets) {
            if (name.equals(model.name)) {
                return model;
            }
        }
        return null;
    }

    public void onPrepareMenu(Menu menu) {
        menu.clear();
        for (int i = 0; i < pageData.menu.size(); i++) {
            menu.add(Menu.NONE, i, i, pageData.menu.get(i).text);
        }
    }

    public void onMenuItemSelected(MenuItem item) {
        if (item.getItemId() >= 0 && item.getItemId() < pageData.menu.size()) {
            WidgetModel entry = pageData.menu.get(item.getItemId());
            manager.runAction(entry.action, entry);
        }
    }

    /** Goes back to the previous page; false on the first. */
    public boolean handleBack() {
        return manager.back();
    }

    /** Told when the activity pauses, resumes or ends. */
    public interface LifecycleListener {
        void onPause();

        void onResume();

        void onDestroy();
    }
}
