/*
 * Shows one quote with its author, tag and favourite box, stepping through either a fixed list or
 * random quotes. onCreate opens the database, picks the mode from the "requestCode" extra and
 * wires three buttons. The previous and next handlers branch on whether quotes is null. Every
 * quote on screen goes through show, which also sets the field that the favourite box and the
 * history read. The database stays open until onDestroy.
 */
package com.garneza.deepquotesrus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one quote at a time. Request code IDM_TAG steps through the quotes of the "tag" extra and
 * IDM_FAV through the favourites from index "current"; with neither, random quotes are shown,
 * kept in a back/forward history.
 */
public class QuotesActivity extends AppCompatActivity {

    /**
     * Values matched against the "requestCode" extra. Any other value, including the default 0,
     * leaves quotes null and selects random mode.
     */
    private static final int IDM_TAG = 101;
    private static final int IDM_FAV = 103;

    SQLdatabase db;
    // The quotes stepped through for a tag or the favourites; null for random quotes.
    ArrayList<Quote> quotes;
    /**
     * Index into quotes of the quote on screen. The button handlers keep it between 0 and size
     * minus 1, but the "current" extra is used unchecked, so it must be a valid index.
     */
    int current;
    /**
     * Ids of the random quotes seen so far, walked with getPrev and getNext; used only in random
     * mode.
     */
    HistoryArrayList history = new HistoryArrayList();
    /**
     * The quote on screen. show sets it, and both the favourite handler and the history read it.
     */
    Quote quote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quotes);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        db = new SQLdatabase(this);
        db.open();
        Intent intent = getIntent();
        switch (intent.getIntExtra("requestCode", 0)) {
            case IDM_TAG:
                // The tag goes in as a query argument. The NoException variant lets a tag with
                // more than 100 quotes still load, where fetchQuotesList would throw.
                quotes = db.fetchQuotesListNoException("tag = ?", intent.getStringExtra("tag"));
                break;
            case IDM_FAV:
                quotes = db.fetchFavQuotesList();
                // Index of the tapped favourite, so the list opens at it; it is 0 when the extra
                // is absent.
                current = intent.getIntExtra("current", 0);
                break;
        }
        if (quotes == null) {
            show(db.fetchRandomQuote());
            // show has just set quote, so its id seeds the history.
            history.add(quote.quote_id);
        } else {
            show(quotes.get(current));
        }

        findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (quotes == null) {
                    // Steps back through the history. At its start this is null, and the same
                    // quote stays on screen.
                    String id = history.getPrev();
                    if (id != null) show(db.fetchQuote(id));
                } else if (current > 0) {
                    // The pre-decrement moves the index before the read, so at current 1 this
                    // shows quotes.get(0). At index 0 nothing happens.
                    show(quotes.get(--current));
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (quotes == null) {
                    // The forward history is used first. Only when there is no later entry is a
                    // new random quote drawn and appended with InsertNext.
                    String id = history.getNext();
                    if (id != null) {
                        show(db.fetchQuote(id));
                    } else {
                        show(db.fetchRandomQuote());
                        history.InsertNext(quote.quote_id);
                    }
                } else if (current + 1 < quotes.size()) {
                    show(quotes.get(++current));
                }
            }
        });
        findViewById(R.id.quote_fav).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The in-memory Quote is updated as well, because list mode shows the same objects
                // again when stepping back, while random mode fetches them afresh from the
                // database.
                quote.quote_fav = ((CheckBox) v).isChecked();
                db.SetFavourite(quote.quote_id, quote.quote_fav);
            }
        });
    }

    private void show(Quote q) {
        // Callers must pass a non-null quote, since every field is read at once.
        quote = q;
        ((TextView) findViewById(R.id.quote_text)).setText(FavActivity.unescape(q.quote_text));
        ((TextView) findViewById(R.id.quote_author)).setText(q.quote_author);
        ((TextView) findViewById(R.id.quote_tag)).setText(q.quote_category);
        ((CheckBox) findViewById(R.id.quote_fav)).setChecked(q.quote_fav);
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate before the superclass is torn down.
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quotes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tags:
                startActivity(new Intent(this, TagsActivity.class));
                return true;
            case R.id.favourites:
                startActivity(new Intent(this, FavActivity.class));
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, Preferences.class));
                return true;
            case R.id.about:
                // A dialog built from the about layout, whose Ok button has no listener and so
                // only dismisses it.
                new AlertDialog.Builder(this).setTitle(R.string.about_title)
                        .setView(R.layout.about).setPositiveButton("Ok", null).show();
                return true;
            case R.id.quit:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
