/*
 * await stores a page manager and an action name, and isPending stays true while that action is
 * set. handleLink needs await to have run first. It adds the link as parameter "link", runs the
 * action with the current page's data, or null when there is no page, and then clears the action
 * so that each await handles a single link.
 */
package unnamed;

import android.content.Context;

/** Waits for a deep link that an action expects back, e.g. from another app, and sends it with that action. */
public class DeepLinkHandler {
    private static DeepLinkHandler instance;
    private PageManager manager;
    private String action;

    public static synchronized DeepLinkHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    public void await(PageManager manager, String action) {
        this.manager = manager;
        this.action = action;
    }

    public boolean isPending() {
        return action != null;
    }

    public void handleLink(String link) {
        manager.addParam("link", link);
        Page page = manager.getCurrentPage();
        manager.processAction(action, false, false, null, false, false, null, page == null ? null : page.pageData);
        action = null;
    }

    public void release() {
        instance = null;
    }
}
