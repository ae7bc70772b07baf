/*
 * Checks SQLdatabase's queries and writes under Robolectric against the seeded quotes: twenty
 * quotes, ten authors and five tags. Each test opens a connection in open and closes it in close.
 * Several checks read back the counts that adds, edits and deletes must keep in step in the author
 * and tag rows and in DeepQuotesApplication.
 */
package com.garneza.deepquotesrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The database jobs, through SQLdatabase opened as the screens open it. */
@RunWith(RobolectricTestRunner.class)
public class SQLdatabaseTest {

    SQLdatabase db;

    @Before
    public void open() {
        db = new SQLdatabase(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Returns -1 when the tag is absent; the tests use this to check that a tag row was removed.
     */
    private int num(List<Tag> tags, String name) {
        for (Tag tag : tags) if (tag.name.equals(name)) return Integer.parseInt(tag.quotes_count);
        return -1;
    }

    @Test
    public void createdFromTheAssetWithItsCounts() {
        // The total is held in the application's preferences, not queried, so this also checks
        // that creating the database stored it.
        assertEquals(20, DeepQuotesApplication.instance.getQuotesCount());
        ArrayList<Author> authors = db.fetchAuthorList();
        assertEquals("Aristotle", authors.get(0).name);
        assertEquals("3", authors.get(0).quotes_count);
        int sum = 0;
        for (Tag tag : db.fetchTagList()) sum += Integer.parseInt(tag.quotes_count);
        // Tag counts adding up to the quote total means every quote is counted under exactly one
        // tag.
        assertEquals(20, sum);
        assertEquals(Arrays.asList("friendship", "life", "time", "wisdom", "work"), namesOf(db.fetchTagList()));
    }

    private static List<String> namesOf(List<Tag> tags) {
        List<String> names = new ArrayList<String>();
        for (Tag tag : tags) names.add(tag.name);
        return names;
    }

    @Test
    public void searchesMatchAnyPartOfTheNameInAnyCase() {
        // "iM" matches only time, so case is ignored and the text may appear anywhere in the name.
        assertEquals(Arrays.asList("time"), namesOf(db.fetchTagList("iM")));
        assertEquals("Marcus Aurelius", db.fetchAuthorList("AUR").get(0).name);
        assertEquals(1, db.fetchAuthorList("AUR").size());
        assertEquals(0, db.fetchTagList("xyz").size());
    }

    @Test
    public void quotesListTakesAWhereAndRefusesMoreThan100Rows() throws Exception {
        // The argument is raw SQL after WHERE, so string values need their own quotes. The rows
        // come back in id order.
        ArrayList<Quote> work = db.fetchQuotesList("tag = 'work'");
        assertEquals(Arrays.asList("4", "7", "8", "9", "19"), Arrays.asList(
                work.get(0).quote_id, work.get(1).quote_id, work.get(2).quote_id, work.get(3).quote_id, work.get(4).quote_id));
        // 81 added to the 20 seeded quotes makes 101, one above the limit.
        for (int i = 0; i < 81; i++) db.AddQuote("Anon", "bulk", "q" + i);
        assertEquals(101, db.fetchQuotesListNoException("1").size());
        try {
            // The where clause "1" selects every row, and the checked variant must throw with the
            // message "too much".
            db.fetchQuotesList("1");
            fail();
        } catch (Exception e) {
            assertEquals("too much", e.getMessage());
        }
    }

    @Test
    public void favouritesAreSetAndCleared() {
        // Favourites come back in id order, 3 before 12.
        db.SetFavourite("3", true);
        db.SetFavourite("12", true);
        assertEquals(Arrays.asList("3", "12"), Arrays.asList(
                db.fetchFavQuotesList().get(0).quote_id, db.fetchFavQuotesList().get(1).quote_id));
        assertTrue(db.fetchQuote("3").quote_fav);
        db.SetFavourite("3", false);
        assertEquals(1, db.fetchFavQuotesList().size());
    }

    @Test
    public void randomQuoteIsASeededOneAndAMissingIdIsNull() throws Exception {
        Quote quote = db.fetchRandomQuote();
        assertEquals(quote.quote_text, db.fetchQuote(quote.quote_id).quote_text);
        assertNull(db.fetchQuote("999"));
        // only the last quote is left, its id above the count
        for (Quote q : db.fetchQuotesListNoException("_id < 19")) db.DeleteQuote(q.quote_id, q.quote_author, q.quote_category);
        // Deleting ids 0 to 18 lowers the count from 20 to 1, while the only row left is id 19. A
        // draw that never reached it would block, so it runs on a daemon thread and gives up after
        // ten seconds.
        FutureTask<Quote> draw = new FutureTask<Quote>(db::fetchRandomQuote);
        Thread thread = new Thread(draw);
        thread.setDaemon(true);
        thread.start();
        assertEquals("19", draw.get(10, TimeUnit.SECONDS).quote_id);
    }

    @Test
    public void addEditAndDeleteKeepTheCountsInStep() throws Exception {
        // Apostrophes in every field check that values are escaped. The where clauses below have
        // to double them by hand.
        db.AddQuote("O'Brien", "it's", "Don't panic.");
        assertEquals(21, DeepQuotesApplication.instance.getQuotesCount());
        Quote added = db.fetchQuotesList("author = 'O''Brien'").get(0);
        assertEquals("Don't panic.", added.quote_text);
        assertEquals("1", db.fetchAuthorList("O'Br").get(0).quotes_count);
        assertEquals(1, num(db.fetchTagList(), "it's"));

        db.AddQuote("O'Brien", "it's", "Again.");
        assertEquals("2", db.fetchAuthorList("O'Br").get(0).quotes_count);
        assertEquals(2, num(db.fetchTagList(), "it's"));

        // The edit moves the quote from O'Brien and it's to Anon and new. The old counts drop by
        // one, and the new rows start at 1.
        db.EditQuote(added.quote_id, "Anon", "new", "Edited.");
        assertEquals("Edited.", db.fetchQuote(added.quote_id).quote_text);
        assertEquals("1", db.fetchAuthorList("O'Br").get(0).quotes_count);
        assertEquals("1", db.fetchAuthorList("Anon").get(0).quotes_count);
        assertEquals(1, num(db.fetchTagList(), "it's"));
        assertEquals(1, num(db.fetchTagList(), "new"));

        // Delete is given the quote's current author and tag, which are the rows whose counts it
        // lowers.
        db.DeleteQuote(added.quote_id, "Anon", "new");
        assertNull(db.fetchQuote(added.quote_id));
        assertEquals(21, DeepQuotesApplication.instance.getQuotesCount());
        assertEquals("1", db.fetchAuthorList("O'Br").get(0).quotes_count);
        assertEquals(1, num(db.fetchTagList(), "it's"));

        Quote again = db.fetchQuotesList("txt = 'Again.'").get(0);
        // Deleting the last quote of an author or tag removes that row rather than leaving a count
        // of zero.
        db.DeleteQuote(again.quote_id, "O'Brien", "it's");
        assertEquals(0, db.fetchAuthorList("O'Br").size());
        assertEquals(-1, num(db.fetchTagList(), "it's"));
    }

    @Test
    public void recountTagsCountsTheQuotesOfEachTag() {
        // Changes a tag directly through the public db field, so the stored counts stay stale
        // until RecountTags rebuilds them.
        db.db.execSQL("UPDATE quotes SET tag = ? WHERE _id = ?", new Object[] { "wisdom", 0 });
        db.RecountTags();
        assertEquals(3, num(db.fetchTagList(), "life"));
        assertEquals(5, num(db.fetchTagList(), "wisdom"));
    }

    @Test
    public void plainNameListsHoldEveryAuthorAndTag() {
        // The plain lists hold names only: ten authors and five tags.
        assertEquals(10, db.FetchAuthorNames().size());
        assertTrue(db.FetchAuthorNames().contains("Lao Tzu"));
        assertEquals(5, db.FetchTagNames().size());
    }
}
