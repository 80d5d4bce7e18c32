/*
 * Robolectric tests that start the app from its launcher intent and check the
 * SearchViewMenuGroupWidget on the search and lists pages. They cover items given inline or
 * fetched in the background, the loading spinner, filtering as the user types, item selection,
 * Material box styling, the hint by language, backgrounds and sizes. search() and lists() each
 * launch the app and open one page, and widget(), view() and count() find a widget's views by
 * widget name and view id. Launching, page waits, polling and text collection come from
 * AppTestBase.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Page;

/** The search list widget on the pages Search_Req and Lists_Req of the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchWidgetTest extends AppTestBase {
    /**
     * Opens the search page by clicking the home page's "search" widget, so this path also tests
     * that widget's navigation.
     */
    private Page search() {
        launch(launcherIntent());
        waitForPage("home").findWidget("search").widget.getView().performClick();
        return waitForPage("search");
    }

    /**
     * Opens the lists page by calling loadAction on the home page's manager directly, without a
     * click.
     */
    private Page lists() {
        launch(launcherIntent());
        waitForPage("home").manager.loadAction("Lists_Req", false, false);
        return waitForPage("lists");
    }

    /**
     * The cast throws ClassCastException if the named widget is another type, so each name passed
     * must be a search widget on that page.
     */
    private static SearchViewMenuGroupWidget widget(Page page, String name) {
        return (SearchViewMenuGroupWidget) page.findWidget(name).widget;
    }

    /**
     * T is inferred from the caller's target type; an id missing from the widget's view gives null
     * from findViewById.
     */
    private static <T extends View> T view(Page page, String name, int id) {
        return widget(page, name).getView().findViewById(id);
    }

    /**
     * Reads the adapter's item count, meaning what the list holds after filtering, not how many
     * rows are drawn. The explicit type witness is needed because the result is used at once and
     * has no target type to infer from.
     */
    private static int count(Page page, String name) {
        return SearchWidgetTest.<RecyclerView>view(page, name, R.id.recyclerView).getAdapter().getItemCount();
    }

    @Test
    public void inlineItemsAreListedAndMalformedOnesLeaveTheListEmpty() {
        Page page = lists();
        // The order is checked as well as the names.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), texts(view(page, "pick", R.id.recyclerView)));
        assertEquals(0, count(page, "bad"));
    }

    @Test
    public void theSpinnerShowsWhileItemsAreFetchedAndAFailedFetchHidesIt() {
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued in fetches instead of running, so the test decides when each
        // fetch runs. The first queued task belongs to "pick" on the search page and the second to
        // "gone" on the lists page.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Page page = search();
        View spinner = view(page, "pick", R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(0, count(page, "pick"));
        // Runs the fetch on the test thread, so its result still has to be posted to the main
        // thread.
        fetches.remove(0).run();
        assertEquals(0, count(page, "pick")); // the fetched items reach the list on the main thread
        // Polls until the results are applied; only then is the spinner hidden and the list filled
        // with 4 items.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(4, count(page, "pick"));
        // Navigates from the search page instead of launching again, so the second queued task is
        // still waiting in fetches.
        page.manager.loadAction("Lists_Req", false, false);
        Page lists = waitForPage("lists");
        assertEquals(View.VISIBLE, view(lists, "gone", R.id.progressBar).getVisibility());
        fetches.remove(0).run();
        // A failed fetch hides the spinner too, and the list stays at 0 items.
        waitFor(() -> view(lists, "gone", R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, count(lists, "gone"));
    }

    @Test
    public void typingFiltersOnTheLabelAndTheEmptyTextShowsWhileTheFieldIsEmpty() {
        Page page = search();
        TextView field = view(page, "member", R.id.editText);
        View empty = view(page, "member", R.id.empty_view);
        View list = view(page, "member", R.id.recyclerView);
        // With the field empty, the empty view shows and the list is hidden.
        assertTrue(empty.isShown() && !list.isShown());
        // Uppercase "AL" still matches one label, so matching ignores case.
        field.setText("AL");
        waitFor(() -> count(page, "member") == 1);
        assertTrue(list.isShown() && !empty.isShown());
        field.setText("o");
        waitFor(() -> count(page, "member") == 2);
        field.setText("");
        waitFor(() -> count(page, "member") == 3);
        assertTrue(empty.isShown() && !list.isShown());
    }

    @Test
    public void tappedItemsAreSentUnderTheWidgetNameAndTheSelectActionRuns() {
        // Rows are picked with getChildAt, which matches the item position only while the list is
        // laid out and scrolled to the top.
        Page page = lists();
        ((RecyclerView) view(page, "pick", R.id.recyclerView)).getChildAt(1).performClick();
        // Row 1 of "pick" is shown as "Bob" on this page but yields "B2", so getSelectedValue
        // returns the item's value, not its label.
        assertEquals("B2", widget(page, "pick").getSelectedValue());
        ((RecyclerView) view(page, "member", R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals("Alice", widget(page, "member").getSelectedValue());
        // The "member" page shows both the "Alice" selection and the earlier "pick" value "B2", so
        // the request carries each widget's selection.
        assertEquals(Arrays.asList("Selected Alice", "B2"), texts(waitForPage("member").view));
    }

    /** Material 1.4.0's getters of the bottom corner radii are swapped. */
    @Test
    public void materialLayoutsTakeTheItemStyleAndThePlainOneItsHintAndArrowByLanguage() {
        // The search page's "member" widget is checked first: outline mode, its hint, colours, and
        // stroke widths of 2 when unfocused and 3 when focused.
        TextInputLayout one = view(search(), "member", R.id.input_layout);
        assertEquals(TextInputLayout.BOX_BACKGROUND_OUTLINE, one.getBoxBackgroundMode());
        assertEquals("Member", one.getHint().toString());
        assertEquals(0xFF3F51B5, one.getDefaultHintTextColor().getDefaultColor());
        assertEquals(0xFFFF4081, one.getBoxStrokeColor());
        assertEquals(Arrays.asList(2, 3), Arrays.asList(one.getBoxStrokeWidth(), one.getBoxStrokeWidthFocused()));
        assertEquals(0xFFD32F2F, one.getBoxStrokeErrorColor().getDefaultColor());
        // Navigates from the current page to the lists page, where "member" is set up differently.
        page().manager.loadAction("Lists_Req", false, false);
        Page page = waitForPage("lists");
        TextInputLayout two = view(page, "member", R.id.input_layout);
        assertEquals(TextInputLayout.BOX_BACKGROUND_FILLED, two.getBoxBackgroundMode());
        assertEquals("Who", two.getHint().toString());
        assertEquals(Arrays.asList(1f, 2f, 3f, 4f), Arrays.asList(two.getBoxCornerRadiusTopStart(),
                two.getBoxCornerRadiusTopEnd(), two.getBoxCornerRadiusBottomEnd(), two.getBoxCornerRadiusBottomStart()));
        // Only the end icon is shown, and it must have a drawable.
        assertTrue(two.isEndIconVisible() && !two.isStartIconVisible());
        assertNotNull(two.getEndIconDrawable());
        assertEquals(0xFF0000FF, two.getErrorCurrentTextColors());
        // The "bare" widget's plain field must be able to take focus.
        assertTrue(view(page, "bare", R.id.editText).requestFocus());
        // Each row holds a language code and the hint expected for "pick" in that language.
        for (String[] hint : new String[][]{{"en", "Search member"}, {"fa", "جستجوی عضو"}, {"fr", "Rechercher un membre"}}) {
            // commit() writes the language at once, so the next refresh reads the new value.
            activity.getSharedPreferences("webaxn", 0).edit().putString("language", hint[0]).commit();
            page.manager.refresh();
            // The field is looked up again after each refresh, not kept from an earlier pass.
            EditText plain = view(page, "pick", R.id.editText);
            assertEquals(hint[1], plain.getHint().toString());
            // getCompoundDrawables returns left, top, right, bottom, so the arrow must be at index
            // 2 (right) for "fa" and at index 0 (left) for the other languages.
            assertNotNull(plain.getCompoundDrawables()[hint[0].equals("fa") ? 2 : 0]);
        }
    }

    @Test
    public void backgroundsComeFromNameBytesInfoOrColourAndSizesDefaultTo240() {
        Page page = lists();
        // Only the top-left pixel of each bitmap background is compared.
        assertEquals(0xFFBBDEFB, ((BitmapDrawable) widget(page, "bad").getView().getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(0xFFFF0000, ((BitmapDrawable) widget(page, "gone").getView().getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(0xFF00FF00, ((ColorDrawable) widget(page, "pick").getView().getBackground()).getColor());
        page.manager.refresh();
        GradientDrawable info = (GradientDrawable) widget(page, "member").getView().getBackground();
        // The corner radius is 8 multiplied by the renderer's scale; for example, a scale of 2
        // gives 16 px. The 0.01 delta allows for float rounding.
        assertEquals(8 * page.renderer.getScale(), info.getCornerRadius(), 0.01);
        SearchViewMenuGroupWidget pick = widget(page, "pick");
        // No size was given for "pick", so both dimensions default to 240.
        assertEquals(Arrays.asList(240, 240), Arrays.asList(pick.getWidth(), pick.getHeight()));
        pick.updateSize(new AbsoluteLayout.LayoutParams(100, 0, 0, 0));
        pick.updatePosition(new AbsoluteLayout.LayoutParams(0, 50, 5, 6));
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pick.getView().getLayoutParams();
        // After updateSize(100, 0) and updatePosition(0, 50, 5, 6), the layout params read 100 ×
        // 50 at (5, 6). The position's zero width did not replace 100, and its height of 50
        // reached the layout params but not getHeight, which stays 240 because the size call's
        // height of 0 left it unchanged.
        assertEquals(Arrays.asList(100, 50, 5, 6, 100, 240), Arrays.asList(lp.width, lp.height, lp.x, lp.y, pick.getWidth(), pick.getHeight()));
    }
}
