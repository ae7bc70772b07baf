/*
 * Shows the tag list from SQLdatabase in a ListView, each row carrying a tag name and its quote
 * count, and opens QuotesActivity for a tapped tag. onCreate builds the list through load(). The
 * search view's text listener rebuilds it from a filtered query on every change or submit, and
 * onActivityResult reloads the unfiltered list. onResume reads the color choice from the default
 * shared preferences, and SetColors paints the toolbar, background and dividers. SetColors also
 * sets text_color, the shared field that every row renderer reads each time a row is drawn.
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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TagsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Passed as the "requestCode" extra, alongside the tag name, on every QuotesActivity launch
     * from this screen.
     */
    private static final int IDM_TAG = 101;
    Toolbar toolbar;
    /**
     * ARGB text color for the rows; it is zero until SetColors runs in onResume, after which
     * invalidateViews redraws the rows with the chosen value.
     */
    int text_color;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen reuses the authors layout and the author row layout, so the ids toolbar,
        // listview and parentlayout looked up later must all exist in them.
        setContentView(R.layout.authors);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        load();
    }

    /**
     * Queries every tag and closes the database before the list is built, since the ArrayList
     * already holds what the rows need; the final local is captured by both the adapter and the
     * click listener, so a position indexes the same list in each.
     */
    private void load() {
        SQLdatabase db = new SQLdatabase(getBaseContext());
        db.open();
        final ArrayList<Tag> tags = db.fetchTagList();
        db.close();
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<Tag>(this, R.layout.author_listitem, tags) {

            public View getView(final int position, View convertView, ViewGroup parent) {
                View row;
                // Reuses a recycled row when the ListView supplies one and inflates only
                // otherwise; either way both text views and their colors are rewritten, so nothing
                // stale carries over from an earlier position.
                if (convertView == null) {
                    row = getLayoutInflater().inflate(R.layout.author_listitem, null);
                } else {
                    row = convertView;
                }
                TextView tv = (TextView) row.findViewById(R.id.txt_name);
                tv.setText(tags.get(position).name);
                TextView txt_count = (TextView) row.findViewById(R.id.txt_count);
                txt_count.setText(tags.get(position).quotes_count);
                tv.setTextColor(text_color);
                txt_count.setTextColor(text_color);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), QuotesActivity.class);
                intent.putExtra("requestCode", IDM_TAG);
                intent.putExtra("tag", tags.get(position).name);
                // Started for a result so that returning lands in onActivityResult; the request
                // code 0 is not checked there.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The search item's action view must be a support SearchView or this cast fails;
        // registering this activity routes both typing and submit into the filtered reload.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Up and quit both close the screen, but Up also passes the item to the superclass while
        // quit reports it handled directly.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = super.onOptionsItemSelected(item);
                break;
            case R.id.about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.about, null);
                builder.setTitle(R.string.about_title);
                builder.setView(view);
                // The empty listener only gives the dialog an Ok button that closes it.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
                ret = true;
                break;
            case R.id.quit:
                finish();
                ret = true;
                break;
            case R.id.preferences:
                Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
                startActivity(settingsActivity);
                ret = super.onOptionsItemSelected(item);
                break;
            case R.id.menu_search:
                onSearchRequested();
                ret = super.onOptionsItemSelected(item);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is the code an activity returns unless it sets another, so plain back
        // navigation from QuotesActivity reloads the full, unfiltered tag list.
        if (resultCode == RESULT_CANCELED) {
            load();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        SQLdatabase db = new SQLdatabase(getBaseContext());
        db.open();
        final ArrayList<Tag> tags = db.fetchTagList(query);
        db.close();
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<Tag>(this, R.layout.author_listitem, tags) {

            public View getView(final int position, View convertView, ViewGroup parent) {
                View row;
                if (convertView == null) row = getLayoutInflater().inflate(R.layout.author_listitem, null);
                else row = convertView;
                TextView tv = (TextView) row.findViewById(R.id.txt_name);
                tv.setText(tags.get(position).name);
                TextView txt_count = (TextView) row.findViewById(R.id.txt_count);
                txt_count.setText(tags.get(position).quotes_count);
                tv.setTextColor(text_color);
                txt_count.setTextColor(text_color);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), QuotesActivity.class);
                intent.putExtra("requestCode", IDM_TAG);
                intent.putExtra("tag", tags.get(position).name);
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change, including clearing the box, runs a full database query through
        // onQueryTextSubmit; typing three letters, for example, issues three queries.
        return onQueryTextSubmit(newText);
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored negative index is reset to 9, the same default used when the key is absent,
        // before it indexes the color arrays.
        if (prefs.getInt("bgFillColor", 9) < 0) prefs.edit().putInt("bgFillColor", 9).apply();
        SetColors(prefs.getInt("bgFillColor", 9));
        super.onResume();
    }

    /**
     * pos indexes two parallel arrays of color strings, the first for the toolbar and the second
     * for the background, so it must be below both arrays' lengths.
     */
    private void SetColors(int pos) {
        int color1 = Color.parseColor(getResources().getStringArray(
                R.array.default_color_choice_values)[pos]);
        int color2 = Color.parseColor(getResources().getStringArray(
                R.array.default_color_choice_values2)[pos]);
        LinearLayout dashboardLayout = (LinearLayout) findViewById(R.id.parentlayout);
        toolbar.setBackgroundColor(color1);
        dashboardLayout.setBackgroundColor(color2);
        ListView listView = (ListView) findViewById(R.id.listview);
        // Indices up to 9 get dark text 0xff212121 with light dividers, and indices from 10 up get
        // near-white text with dark dividers; so 9 gives dark text and 10 gives light.
        if (pos > 9) {
            text_color = 0xfffafafa;
            listView.setDivider(new ColorDrawable(0xff585858));
        } else {
            text_color = 0xff212121;
            listView.setDivider(new ColorDrawable(0xffa7a7a7));
        }
        listView.setDividerHeight(1);
        // Sends the visible rows through getView again, so they pick up the new text_color without
        // rebuilding the adapter.
        listView.invalidateViews();
    }
}
