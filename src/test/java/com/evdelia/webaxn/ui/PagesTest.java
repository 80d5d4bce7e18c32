/*
 * Drives one activity through its lifecycle against the page server. Covered are splash views,
 * actions that post page values, back handling and the options menu, session expiry and background
 * restarts, and web view pause and resume. So are configuration and status bar changes, usage
 * logging and the notification permission. Tests that change static AppConfig fields set them
 * back, and some destroy and relaunch the activity within one test.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.MediaHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.Page;
import unnamed.SessionMonitor;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppTestBase {
    @Test
    public void theSplashShowsTheLottieViewOrTheProgressBarWithTheMessageByLanguageAndNetwork() {
        String server = AppConfig.serverUrl;
        // A loopback port the page server doesn't listen on keeps the first page from arriving, so
        // the splash views stay up to be checked.
        AppConfig.serverUrl = "http://127.0.0.1:9/";
        AppConfig.lottieSplash = true;
        try {
            launch(launcherIntent());
            assertEquals(View.VISIBLE, activity.findViewById(2131296346).getVisibility());
            assertEquals(View.GONE, activity.findViewById(2131297041).getVisibility());
            // Destroys the first activity so that the second launch starts with the new splash
            // settings and the stored language.
            controller.pause().stop().destroy();
            AppConfig.lottieSplash = false;
            AppConfig.gprsMode = true;
            // Writes the language straight into the "webaxn" preferences file before launch, so it
            // is already stored when the app starts.
            RuntimeEnvironment.getApplication().getSharedPreferences("webaxn", 0).edit().putString("language", "fa").commit();
            launch(launcherIntent());
            assertEquals(View.VISIBLE, activity.findViewById(2131297041).getVisibility());
            assertEquals(activity.getString(2131821057), texts(activity.findViewById(2131296932)).get(0));
        } finally {
            // AppConfig fields are static and outlive this test, so they are put back whatever the
            // outcome.
            AppConfig.serverUrl = server;
            AppConfig.lottieSplash = false;
            AppConfig.gprsMode = false;
        }
    }

    @Test
    public void anActionSendsThePageValuesAndBackReturnsToThePreviousPage() {
        launch(launcherIntent());
        Page home = waitForPage("home");
        ((EditText) home.findWidget("phone").widget.getView()).setText("+98 912");
        home.findWidget("next").widget.getView().performClick();
        Page next = waitForPage("next");
        assertTrue(texts(next.view).contains("Got +98 912"));
        // onKeyDown returns true when back is handled within the app; back on the first page finds
        // no earlier page, so handleBack returns false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("home", page().pageData.id);
        assertFalse(page().handleBack());
    }

    @Test
    public void theMenuListsThePageItemsAndRunsTheChosenOne() {
        launch(launcherIntent());
        waitForPage("home");
        RoboMenu menu = new RoboMenu(activity);
        // onPrepareOptionsMenu fills the menu from the current page's items; index 1 is the page's
        // "Next" item.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Next", menu.getItem(1).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(1));
        waitForPage("next");
    }

    @Test
    public void backRemovesTheMessageBoxBeforeLeavingThePage() {
        launch(launcherIntent());
        Page home = waitForPage("home");
        MediaHolder.showMessage(activity, "Hello", home, null);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Hello"));
        // The first back only closes the message box overlay and stays on the same page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(home.manager.getActiveOverlay());
        assertFalse(texts(activity.getWindow().getDecorView()).contains("Hello"));
    }

    @Test
    public void aSessionTimeoutRestartsTheAppWithItsMessage() {
        launch(launcherIntent());
        Page home = waitForPage("home");
        controller.pause();
        // Backdates the last access by 61 seconds while the activity is paused, so resume sees a
        // long absence without the test having to wait.
        AppPreferences.getInstance(activity).setLastAccessTime(System.currentTimeMillis() - 61000);
        controller.resume();
        waitFor(() -> page() != home);
        assertEquals("home", page().pageData.id);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Your session has expired"));
    }

    @Test
    public void returningFromTheBackgroundResetsTheSessionAndRestarts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch(launcherIntent());
        Page home = waitForPage("home");
        AppUtils.schemeName = "webaxn";
        // A full stop and restart, unlike a pause alone, counts as a return from the background.
        // By the time resume returns, the flag is set and schemeName is cleared; the flag drops
        // once the restarted page is shown.
        controller.pause().stop().restart().start().resume();
        assertTrue(AppUtils.restartedFromBackground);
        assertNull(AppUtils.schemeName);
        waitFor(() -> page() != home);
        assertFalse(AppUtils.restartedFromBackground);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Welcome back"));
    }

    @Test
    public void pauseAndResumeReachThePageWebContent() {
        launch(launcherIntent());
        waitForPage("home");
        activity.getPageManager().loadAction("Search_Req", false, false);
        Page search = waitForPage("search");
        WebView web = (WebView) search.findWidget("web").widget.getView();
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void configurationStatusBarUsageTrackingAndDestroy() {
        // The id is read during launch, so resetting it at once keeps it out of other tests while
        // this activity still logs under id 7.
        AppConfig.usageTrackingId = 7;
        launch(launcherIntent());
        AppConfig.usageTrackingId = 0;
        Page home = waitForPage("home");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, home.manager.getContainer().getPageOrientation());
        assertEquals(AppConfig.statusBarColor, activity.getWindow().getStatusBarColor());
        // A white bar gets opaque 0xFFFFFFFF and the light-status-bar flag, which asks for dark
        // icons.
        activity.applyStatusBarColor("#FFFFFF");
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        controller.pause().stop().destroy();
        assertNull(SessionMonitor.getCurrent());
        assertNull(AppUtils.currentActivity);
        // The log is in the usage tracker's format, "<id> <name>: <ms> ms", and is present after
        // destroy.
        assertTrue(ShadowLog.getLogsForTag("webaxn").get(0).msg.startsWith("7 App Usage Transaction: "));
    }

    @Test
    public void theNotificationPermissionIsAskedOnceThenExplained() {
        launch(launcherIntent());
        // The first launch asks for POST_NOTIFICATIONS. A denial answered with request code 12 is
        // stored as state 12, and the next launch shows a dialog.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(12, AppPreferences.getInstance(activity).getPermissionState(Manifest.permission.POST_NOTIFICATIONS));
        controller.pause().stop().destroy();
        launch(launcherIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
