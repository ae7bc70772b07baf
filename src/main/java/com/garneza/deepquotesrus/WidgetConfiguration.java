/*
 * Configuration screen the app widget host opens when a quote widget is placed. It previews the
 * widget with a random quote and lets the user pick one of four styles and a transparency; on save
 * it stores the style and redraws the widget. onCreate reads the widget id and wires the spinner
 * and seek bar, which restyle the preview layout_widget directly. onStart loads the preview quote
 * on a worker thread and posts it back through handler. The save listener writes the style under a
 * per-widget key, calls the matching provider's updateAppWidget, and returns the id with
 * RESULT_OK.
 */
package com.garneza.deepquotesrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garneza.deepquotesrus.widget.WidgetProviderBig;
import com.garneza.deepquotesrus.widget.WidgetProviderSmall;

public class WidgetConfiguration extends Activity {

    private static final int IDM_RANDOM_START_ID = 105;

    public static String ACTION_WIDGET_REFRESH = "ActionReceiverWidgetRefresh";
    public static String ACTION_WIDGET_OPEN = "ActionReceiverWidgetOpen";
    ImageView appwidget_button;
    TextView appwidget_text;

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate
     * finish the activity.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetPrefix;
    public String quote;
    /**
     * Created on the main thread during construction, so runnables posted to it from the worker in
     * onStart run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Lets the anonymous listeners reach the activity as a Context.
     */
    final Context context = this;
    boolean isBigWidgetSelected = false;
    int selected_style = 0;
    LinearLayout layout_widget;
    ProgressDialog progressDialog;
    /**
     * Last preview opacity, from 0 to 1, and the start value of the next fade; being static, it
     * outlives this instance.
     */
    public static float alpha = 1f;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set first so that leaving by Back or cancel, or at any point before save, reports
        // cancellation, which tells the host not to keep the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.appwidget_configure);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        findViewById(R.id.save_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout_widget = (LinearLayout) findViewById(R.id.layout_widget);
        appwidget_button = (ImageView) findViewById(R.id.appwidget_button);
        appwidget_text = (TextView) findViewById(R.id.appwidget_text);
        final Spinner spinner_styles = (Spinner) findViewById(R.id.spinner_styles);
        SeekBar seekBar_transparency = (SeekBar) findViewById(R.id.seekBar_transparency);
        spinner_styles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The spinner position is the style number later saved. Positions 0 and 1 set the
                // two dialog backgrounds; 2 and 3 set the v14 backgrounds and also the button
                // background.
                selected_style = pos;
                switch (pos) {
                    case 0:
                        layout_widget.setBackgroundResource(R.drawable.abc_dialog_material_background_dark);
                        appwidget_text.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                        break;
                    case 1:
                        layout_widget.setBackgroundResource(R.drawable.abc_dialog_material_background_light);
                        appwidget_text.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                        break;
                    case 2:
                        layout_widget.setBackgroundResource(R.drawable.appwidget_v14_dark_bg_clickable);
                        appwidget_button.setBackgroundResource(R.drawable.appwidget_v14_button_right);
                        appwidget_text.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                        break;
                    case 3:
                        layout_widget.setBackgroundResource(R.drawable.appwidget_v14_bg_clickable);
                        appwidget_button.setBackgroundResource(R.drawable.appwidget_v14_button_right);
                        appwidget_text.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        seekBar_transparency.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }


    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A zero-length animation held by setFillAfter applies the opacity at once and keeps
            // it; progress 40, for example, fades from the previous alpha to 0.4f.
            AlphaAnimation alpha = new AlphaAnimation(WidgetConfiguration.alpha, progress / 100F);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            layout_widget.startAnimation(alpha);
            WidgetConfiguration.alpha = progress / 100F;
        }


        // Both touch callbacks copy the current progress into the secondary progress, marking
        // where the drag began and where it ended.
        public void onStartTrackingTouch(SeekBar seekBar) { seekBar.setSecondaryProgress(seekBar.getProgress()); }

        public void onStopTrackingTouch(SeekBar seekBar) { seekBar.setSecondaryProgress(seekBar.getProgress());}
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            SharedPreferences widgets = context.getSharedPreferences("widgets",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = widgets.edit();
            // The key includes the widget id, so id 42 gives widget_42 and each placed widget
            // keeps its own style; commit writes it synchronously before the widget is redrawn.
            e.putInt("widget_" + mAppWidgetId, selected_style);
            e.commit();
            // The provider class name picks the updater: only WidgetProviderSmall, compared
            // ignoring case, uses the small updater, and any other provider gets the big one.
            if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).provider.getClassName().equalsIgnoreCase("com.garneza.deepquotesrus.widget.WidgetProviderSmall"))
                WidgetProviderSmall.updateAppWidget(context, appWidgetManager, mAppWidgetId);
            else WidgetProviderBig.updateAppWidget(context, appWidgetManager, mAppWidgetId);
            // The result must carry the widget id with RESULT_OK for the host to keep the widget.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    @Override
    protected void onStart() {
        // Kept in progressDialog so onStop can close it if the user leaves before the quote
        // arrives.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.fill_db), true);
        progressDialog = dialog;
        dialog.show();
        // The database read runs off the main thread. The view lookup inside only fetches a
        // reference, and setting its text waits for the posted runnable.
        Thread thr = new Thread() {
            public void run() {
                SQLdatabase db = new SQLdatabase(WidgetConfiguration.this);
                db.open();
                Quote res = db.fetchRandomQuote();
                // Formats the preview as quoted text, a dash, the author and a period; text Hi and
                // author Ann, for example, give "Hi" - Ann.
                WidgetConfiguration.this.quote = "\"" + res.quote_text + "\" - " + res.quote_author + ".";
                final TextView appwidget_text = (TextView) findViewById(R.id.appwidget_text);
                db.close();
                // Views may only be touched on the UI thread
                WidgetConfiguration.this.handler.post(new Runnable() {
                    public void run() {
                        appwidget_text.setText(WidgetConfiguration.this.quote);
                        dialog.dismiss();
                    }
                });
            }
        };
        thr.start();

        super.onStart();

        onResume();
    }

    @Override
    protected void onStop() {
        // The load may still be running; its later dismiss then finds the dialog already gone.
        progressDialog.dismiss();
        super.onStop();
    }

}
