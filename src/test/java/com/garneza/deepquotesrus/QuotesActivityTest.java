/*
 * Tests QuotesActivity's three modes under Robolectric by starting it with the extras the list
 * screens send and pressing its buttons. The helpers start, shown and step read the quote text
 * view after each click, so every assertion compares displayed strings rather than ids.
 */
package com.garneza.deepquotesrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class QuotesActivityTest {

    private static QuotesActivity start(Intent intent) {
        return Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.quote_text)).getText().toString();
    }

    private static String step(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shown(activity);
    }

    @Test
    public void randomQuotesKeepABackAndForwardHistory() {
        // An intent with no request code gives random mode.
        QuotesActivity activity = start(new Intent());
        String first = shown(activity);
        String second = step(activity, R.id.next);
        step(activity, R.id.next);
        assertEquals(second, step(activity, R.id.previous));
        assertEquals(first, step(activity, R.id.previous));
        // The history has no earlier entry, so the first quote stays on screen.
        assertEquals(first, step(activity, R.id.previous));
        // Forward now replays the history instead of drawing a new quote.
        assertEquals(second, step(activity, R.id.next));
    }

    @Test
    public void aTagsQuotesStepInOrderAndStopAtTheEnds() {
        // Request code 101 with the friendship tag steps through that tag's quotes in list order.
        QuotesActivity activity = start(new Intent().putExtra("requestCode", 101).putExtra("tag", "friendship"));
        assertEquals("A friend is someone who knows all about you and still loves you.", shown(activity));
        assertEquals("friendship", ((TextView) activity.findViewById(R.id.quote_tag)).getText().toString());
        // At index 0, previous leaves the same quote on screen.
        assertEquals(shown(activity), step(activity, R.id.previous));
        step(activity, R.id.next);
        String last = step(activity, R.id.next);
        assertEquals("Walking with a friend in the dark is better than walking alone in the light.", last);
        // At the last index, next does nothing.
        assertEquals(last, step(activity, R.id.next));
    }

    @Test
    public void favouritesShowFromTheTappedIndexAndTheMarkIsStored() {
        // The test keeps its own open connection, both to set favourites and to read back what the
        // activity writes.
        SQLdatabase db = new SQLdatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.SetFavourite("13", true);
        db.SetFavourite("19", true);
        // Request code 103 with current 1 opens at the second favourite, quote 19.
        QuotesActivity activity = start(new Intent().putExtra("requestCode", 103).putExtra("current", 1));
        assertEquals("Well begun\nis half done.", shown(activity));
        CheckBox fav = (CheckBox) activity.findViewById(R.id.quote_fav);
        assertTrue(fav.isChecked());
        // Unticking must clear the stored mark for quote 19 at once.
        fav.performClick();
        assertFalse(db.fetchQuote("19").quote_fav);
        assertEquals("Friendship is a single soul dwelling in two bodies.", step(activity, R.id.previous));
        // Two clicks on quote 13 untick and retick it. With 19 already cleared, it is left as the
        // only favourite.
        fav.performClick();
        fav.performClick();
        assertEquals("13", db.fetchFavQuotesList().get(0).quote_id);
        assertEquals(1, db.fetchFavQuotesList().size());
        db.close();
    }

    @Test
    public void theMenuOpensTheTwoLists() {
        QuotesActivity activity = start(new Intent());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.tags));
        assertEquals(TagsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.favourites));
        assertEquals(FavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
