/*
 * Launches the app from its launcher intent and checks that the home page replaces the splash: the
 * activity title, a welcome text, and a container holding exactly one child, which must be the
 * page's own view object.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Page;

@RunWith(RobolectricTestRunner.class)
public class WebAxnActivityTest extends AppTestBase {
    @Test
    public void launcherIntentShowsTheFirstPageInPlaceOfTheSplash() {
        launch(launcherIntent());
        Page page = waitForPage("home");
        assertEquals("Home", activity.getTitle().toString());
        assertTrue(texts(page.view).contains("Welcome "));
        assertEquals(1, page.manager.getContainer().getChildCount());
        assertTrue(page.manager.getContainer().getChildAt(0) == page.view);
    }
}
