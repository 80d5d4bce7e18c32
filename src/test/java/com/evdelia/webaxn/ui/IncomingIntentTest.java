/*
 * Checks how intents from notifications, geofences and links change the page. Passed to launch,
 * they act at start; passed to send, they reach the running activity as a new intent. Notification
 * intents carry the notification id in "id", and the tests expect the app to cancel that
 * notification.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evdelia.webaxn.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Page;

/** Notifications, geofences and deep links reaching the app, at start and while it runs. */
@RunWith(RobolectricTestRunner.class)
public class IncomingIntentTest extends AppTestBase {
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Posts a bare notification on channel "c" and checks that the shadow manager holds it, so the
     * later null check proves a cancel.
     */
    private void post(int id) {
        notifications.notify(id, new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        assertNotNull(shadowOf(notifications).getNotification(id));
    }

    private void send(Intent intent) {
        controller.newIntent(intent);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void notificationAtStartCancelsItAndItsActionIsTheFirstPage() {
        post(7);
        // The extra named after the action holds the page action to load first.
        launch(new Intent("com.notify.lskaction").putExtra("push_lskaction", "Next_Req").putExtra("id", 7));
        waitForPage("next");
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void notificationWhileRunningCancelsItAndShowsItsActionsPage() {
        launch(launcherIntent());
        waitForPage("home");
        post(8);
        send(new Intent("com.notify.rskaction").putExtra("push_rskaction", "Next_Req?member=Ann").putExtra("id", 8));
        // The action's query value "Ann" reaches the text of the loaded page.
        assertTrue(texts(waitForPage("next").view).contains("Ann"));
        assertNull(shadowOf(notifications).getNotification(8));
    }

    @Test
    public void geofenceRunsALocalActionAndALinkThenGoesToTheAwaitingAction() {
        launch(launcherIntent());
        waitForPage("home");
        // The geofence's local action waits for a link; the link that follows loads Link_Req, and
        // its host "abc" appears in the title.
        send(new Intent("com.geofence.action").putExtra("geofence_action", "app?onlink=Link_Req"));
        send(link("webaxn://abc"));
        waitForPage("link");
        assertEquals("Link abc", activity.getTitle().toString());
    }

    @Test
    public void schemeLinkIsDecodedWithThePagesConfigAndRuns() {
        launch(launcherIntent());
        Page home = waitForPage("home");
        send(link("webaxn://YWN0aW9uPVN0YXJ0QXBwbG5fUmVxP3g9MiZzY2hlbWVOYW1lPWxhc3Q="));
        // Waits for any new page, then checks the scheme name that the link carried.
        waitFor(() -> page() != home);
        assertEquals("last", AppUtils.schemeName);
        send(link("webaxn://YWN0aW9uPU5leHRfUmVxP3NjaGVtZU5hbWU9d2ViYXhuJng9MQ=="));
        waitForPage("next");
        assertEquals("webaxn", AppUtils.schemeName);
        // schemeQuery is kept percent-encoded, so it is decoded before the comparison.
        assertEquals("&schemeName=webaxn&x=1", Uri.decode(AppUtils.schemeQuery));
    }

    @Test
    public void schemeLinkAtStartIsTheStartAction() {
        launch(link("webaxn://action=Next_Req?x=1"));
        waitForPage("next");
    }

    @Test
    public void targetLinkRunsTheActionInItsQuery() {
        launch(launcherIntent());
        waitForPage("home");
        // The value of target_url is "x?Next_Req", and the action after its question mark runs;
        // "&y=1" becomes a separate query parameter of the link.
        send(link("webaxnlink://open?target_url=x?Next_Req&y=1"));
        waitForPage("next");
    }

    @Test
    public void notificationWithoutActionAndEmptyLinkChangeNothing() throws Exception {
        launch(launcherIntent());
        Page home = waitForPage("home");
        send(new Intent("com.notify.action").putExtra("id", 9));
        send(link("webaxn://"));
        // There is nothing to wait for, so a fixed 300 ms lets any wrongly started request reach
        // the server and answer before the looper is idled and the page compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, page());
    }
}
