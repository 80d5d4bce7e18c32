/*
 * Gives each UI test a page server on a free loopback port and an activity built from a given
 * intent, then waits for pages by idling the main looper. tearDown puts static state back between
 * tests: it destroys the activity, clears static flags, nulls the listed singletons and empties
 * FileProvider's cache, so each test starts from a fresh app.
 */
package com.evdelia.webaxn.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evdelia.webaxn.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.Page;

/** Starts the stand-in server and the app from an intent, and waits for its pages. */
public abstract class AppTestBase {
    /**
     * Classes whose private static field "instance" is nulled after each test; each must declare
     * that field, or getDeclaredField throws NoSuchFieldException.
     */
    private static final String[] SINGLETONS = {"unnamed.AppPreferences", "unnamed.SettingsStore",
            "unnamed.ScreenInfo", "unnamed.LanguageStore", "unnamed.LocalDatabase", "unnamed.DeepLinkHandler",
            "unnamed.QrScanHandler", "com.evdelia.webaxn.utils.ActionDataHolder",
            "com.evdelia.webaxn.utils.AttachmentHolder", "com.evdelia.webaxn.utils.IntentResultHandler"};
    static HttpServer server;
    ActivityController<WebAxnActivity> controller;
    WebAxnActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Calls PageServer.start reflectively with port 0, which lets the system choose a free
        // port, and with the directory that holds the page files.
        server = (HttpServer) Class.forName("PageServer").getMethod("start", int.class, File.class)
                .invoke(null, 0, new File("stubs/pages"));
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void tearDown() throws Exception {
        // Tests that already destroyed the activity skip this step, so the lifecycle isn't driven
        // past destroy a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // A screen opened and never answered, or a permission never answered, leaves these set.
        AppUtils.skipResumeCheck = AppUtils.externalScreenOpen = AppUtils.permissionRequestPending = false;
        for (String name : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps path settings in a static map; clearing it makes the next test's
        // application build them afresh.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    WebAxnActivity launch(Intent intent) {
        // setup runs create, start, post-create and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(WebAxnActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each idle, so one that is already true returns at once.
        // The 20 ms sleep gives the page server's own threads time to answer, since idling runs
        // only main-thread work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Page waitForPage(String id) {
        // Matches on the page id alone, so a page that already has this id satisfies it at once;
        // tests compare page objects when a reload matters.
        waitFor(() -> page() != null && id.equals(page().pageData.id));
        return page();
    }

    Page page() {
        return activity.getPageManager().getCurrentPage();
    }

    /** The texts of the visible text views under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible and attached, so hidden or
        // removed texts drop out. Order is depth-first, parent before children.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
