/*
 * Shows the quotes marked as favourite in a list and opens QuotesActivity at the tapped position.
 * The colours come from a theme index kept in default shared preferences. onCreate reads the
 * favourites once and builds the list. onResume runs after it and on every return: it reads the
 * index and recolours the toolbar, background, dividers and row text. The adapter reads the
 * text_color field that SetColors sets, so rows redrawn after a theme change pick up the new
 * colour.
 */
package com.garneza.deepquotesrus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FavActivity extends AppCompatActivity {

    /**
     * Passed as the requestCode extra when a row is opened.
     */
    private static final int IDM_FAV = 103;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authors);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The database is open only for the fetch, and the list is a snapshot. Favourites changed
        // elsewhere appear only when this activity is created again, since onResume does not
        // reload them.
        SQLdatabase db = new SQLdatabase(getBaseContext());
        db.open();
        final ArrayList<Quote> quotes = db.fetchFavQuotesList();
        db.close();

        ListView listView = (ListView) findViewById(R.id.listview);

        listView.setAdapter(new ArrayAdapter<Quote>(this, R.layout.author_listitem, quotes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // convertView is a row the ListView recycles; reusing it avoids inflating a new
                // row for every position.
                if (convertView == null) {
                    row = getLayoutInflater().inflate(R.layout.author_listitem, null);
                } else {
                    row = convertView;
                }

                TextView tv = (TextView) row.findViewById(R.id.txt_name);
                tv.setText(unescape(quotes.get(position).quote_text));

                TextView txt_count = (TextView) row.findViewById(R.id.txt_count);
                // The second text field is blanked because favourite rows have no count to show.
                txt_count.setText("");

                tv.setTextColor(text_color);
                txt_count.setTextColor(text_color);
                return row;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), QuotesActivity.class);
                intent.putExtra("requestCode", IDM_FAV);
                // position indexes this favourites list, not the quote's _id; no quote ID is sent.
                intent.putExtra("current", position);
                FavActivity.this.startActivity(intent);
            }

        });


    }

    /**
     * Turns each two-character sequence of backslash then n into a real line break, so a,
     * backslash, n, b becomes a, line break, b. In the regex, four Java backslashes match one
     * literal backslash. In the replacement, the escaped newline is inserted as is.
     */
    static String unescape(String description) {
        return description.replaceAll("\\\\n", "\\\n");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_quote, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that break instead of returning also reach super; About and Quit return true
        // themselves.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View layout = getLayoutInflater().inflate(R.layout.about, null);
                builder.setTitle(R.string.about_title);
                builder.setView(layout);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });
                builder.show();
                return true;
            case R.id.quit:
                finish();
                return true;
            case R.id.preferences:
                Intent settingsActivity = new Intent(getBaseContext(),
                        Preferences.class);
                startActivity(settingsActivity);
                break;
            case R.id.menu_search:
                onSearchRequested();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    int text_color;

    @Override
    protected void onResume() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A negative stored index is reset to 0 and saved, so SetColors is not handed a negative
        // index.
        if (prefs.getInt("bgFillColor", 0) < 0) prefs.edit().putInt("bgFillColor", 0).apply();
        int pos = prefs.getInt("bgFillColor", 0);

        SetColors(pos);

        super.onResume();
    }

    private void SetColors(int pos) {
        // pos picks the same slot in two colour arrays: the first for the toolbar, the second for
        // the background. An index past either array's end throws.
        int color1 = Color.parseColor(getResources().getStringArray(R.array.default_color_choice_values)[pos]);
        int color2 = Color.parseColor(getResources().getStringArray(R.array.default_color_choice_values2)[pos]);

        LinearLayout dashboardLayout = (LinearLayout) findViewById(R.id.parentlayout);
        toolbar.setBackgroundColor(color1);
        dashboardLayout.setBackgroundColor(color2);

        ListView listView = (ListView) findViewById(R.id.listview);

        // Indexes above 9 get near-white text 0xfffafafa and a dark grey divider; 0 to 9 get
        // near-black text 0xff212121 and a light grey divider. For example, pos 12 gives the
        // near-white text.
        if (pos > 9) {
            text_color = 0xfffafafa;
            listView.setDivider(new ColorDrawable(0xff585858));

        } else {
            text_color = 0xff212121;
            listView.setDivider(new ColorDrawable(0xffa7a7a7));
        }
        // setDivider takes the drawable's own height, so the height of 1 is set after it.
        // invalidateViews then makes rows call getView again with the new text_color.
        listView.setDividerHeight(1);
        listView.invalidateViews();
    }
}
