/*
 * Drives TagsActivity and FavActivity under Robolectric against the seeded quotes database. Rows
 * are read through the list adapter, and started activities are caught from the shadow. The
 * helpers row, rows and tap all look up the shared listview id, so each test first builds its
 * activity with setup. The tests check list contents, the intents that open QuotesActivity, search
 * filtering, the reload on return and the menu items the screens share.
 */
package com.garneza.deepquotesrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** TagsActivity and FavActivity, with their menus. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Builds a fresh row view from the adapter instead of reading laid-out children, so the
     * position need not be on screen.
     */
    private static String row(Activity activity, int position, int field) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /**
     * performItemClick fires the list's item listener. The intent it started is then taken from
     * the shadow's queue, which gives null if nothing was started.
     */
    private static Intent tap(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tagsShowTheirCountsOpenTheirQuotesAndReloadOnReturn() {
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class).setup().get();
        assertEquals("friendship", row(activity, 0, R.id.txt_name));
        assertEquals("3", row(activity, 0, R.id.txt_count));
        // Position 4 is the last of the five seeded tags, work, and the intent must carry it as
        // the "tag" extra with request code 101.
        Intent intent = tap(activity, 4);
        assertEquals(QuotesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("requestCode", 0));
        assertEquals("work", intent.getStringExtra("tag"));

        // A separate connection adds a quote under a tag not yet listed, so the row count only
        // grows if the activity queries again.
        SQLdatabase db = new SQLdatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.AddQuote("Anon", "new tag", "New.");
        db.close();
        // Even a cancelled result must trigger the reload: the 5 seeded tags plus the new one give
        // 6 rows.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(6, rows(activity));
    }

    @Test
    public void theTagSearchNarrowsAsTheUserTypes() {
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class).setup().get();
        // Runs the posted work so the toolbar menu and its search view exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // "OR" matches only work, so the filter ignores case and matches inside names. The empty
        // query below brings back all five.
        search.setQuery("OR", false);
        assertEquals(1, rows(activity));
        assertEquals("work", row(activity, 0, R.id.txt_name));
        // The tap uses filtered position 0, so the activity must map positions through the
        // filtered list, not the full one.
        assertEquals("work", tap(activity, 0).getStringExtra("tag"));
        search.setQuery("", false);
        assertEquals(5, rows(activity));
    }

    @Test
    public void favouritesShowWithLineBreaksAndOpenAtTheirIndex() {
        SQLdatabase db = new SQLdatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Two favourites give two rows, in id order, so row 1 is quote 19.
        db.SetFavourite("2", true);
        db.SetFavourite("19", true);
        db.close();
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        assertEquals(2, rows(activity));
        // A favourite row shows the text with its escape turned into a real line break, and an
        // empty count field.
        assertEquals("Well begun\nis half done.", row(activity, 1, R.id.txt_name));
        assertEquals("", row(activity, 1, R.id.txt_count));
        Intent intent = tap(activity, 1);
        assertEquals(QuotesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(103, intent.getIntExtra("requestCode", 0));
        // The extra carries the tapped position, so QuotesActivity opens the favourites at the
        // same index.
        assertEquals(1, intent.getIntExtra("current", -1));
    }

    @Test
    public void theMenusShowAboutOpenSettingsAndQuit() {
        // All three screens must handle about, preferences and quit the same way.
        Activity[] screens = {
                Robolectric.buildActivity(TagsActivity.class).setup().get(),
                Robolectric.buildActivity(FavActivity.class).setup().get(),
                Robolectric.buildActivity(QuotesActivity.class).setup().get() };
        for (Activity activity : screens) {
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.about)));
            // The dialog is dismissed before the next screen opens its own.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
            assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
            assertTrue(activity.isFinishing());
        }
    }
}
