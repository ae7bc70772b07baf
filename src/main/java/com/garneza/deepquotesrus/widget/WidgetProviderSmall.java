/*
 * Fills a home screen widget with a random quote, coloured and backed by the style saved for that
 * widget id. onUpdate and the refresh broadcast both go through updateAppWidget. It opens the
 * database for one draw, builds RemoteViews from the provider's own layout and attaches two
 * broadcasts addressed to that provider. Refresh redraws the same id, and open starts
 * QuotesActivity in a new task.
 */
package com.garneza.deepquotesrus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.garneza.deepquotesrus.QuotesActivity;
import com.garneza.deepquotesrus.Quote;
import com.garneza.deepquotesrus.R;
import com.garneza.deepquotesrus.SQLdatabase;
import com.garneza.deepquotesrus.WidgetConfiguration;

/**
 * Home screen widget showing a random quote. Its button asks its provider for a new quote, and a
 * tap on the quote opens QuotesActivity. WidgetProviderBig is the same widget with a larger layout.
 */
public class WidgetProviderSmall extends AppWidgetProvider {

    // Indexed by the style WidgetConfiguration stores under "widget_" + id, as its preview shows it.
    private static final int[] BACKGROUNDS = {
            R.drawable.abc_dialog_material_background_dark,
            R.drawable.abc_dialog_material_background_light,
            R.drawable.appwidget_v14_dark_bg_clickable,
            R.drawable.appwidget_v14_bg_clickable };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is redrawn on its own, with its own stored style.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two custom actions are handled here. Every other broadcast, including the system's
        // widget update, goes to super, which dispatches it to onUpdate.
        if (WidgetConfiguration.ACTION_WIDGET_REFRESH.equals(intent.getAction())) {
            // The id comes from the extra set when the refresh intent was built;
            // INVALID_APPWIDGET_ID is only the fallback.
            updateAppWidget(context, AppWidgetManager.getInstance(context),
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        } else if (WidgetConfiguration.ACTION_WIDGET_OPEN.equals(intent.getAction())) {
            // A receiver has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from it.
            context.startActivity(new Intent(context, QuotesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Shows a new random quote in the widget's own layout, the initialLayout of its provider, so
     * that either provider updates either kind of widget alike.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The provider info supplies both the layout to inflate and the component the click
        // intents target, so the id must already be bound to a provider.
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        SQLdatabase db = new SQLdatabase(context);
        db.open();
        // The connection is opened only for this one draw and closed before the views are built.
        Quote res = db.fetchRandomQuote();
        db.close();

        // Style 0 is used when none is saved, and it must be 0 to 3 to index BACKGROUNDS. Even
        // styles get the dark-theme text colour and odd ones the light one: style 3 gets
        // primary_text_light and BACKGROUNDS[3].
        int style = context.getSharedPreferences("widgets", Context.MODE_PRIVATE).getInt("widget_" + appWidgetId, 0);
        RemoteViews views = new RemoteViews(context.getPackageName(), info.initialLayout);
        // The text is shown raw here, not unescaped as in QuotesActivity, in the form "text" -
        // author.
        views.setTextViewText(R.id.appwidget_text, "\"" + res.quote_text + "\" - " + res.quote_author + ".");
        views.setTextColor(R.id.appwidget_text, context.getResources().getColor(
                style % 2 == 0 ? android.R.color.primary_text_dark : android.R.color.primary_text_light));
        // RemoteViews calls setBackgroundResource on the layout by method name.
        views.setInt(R.id.layout_widget, "setBackgroundResource", BACKGROUNDS[style]);

        // setComponent sends the broadcast only to this provider, small or big, rather than to
        // every receiver of the action.
        Intent refresh = new Intent(WidgetConfiguration.ACTION_WIDGET_REFRESH).setComponent(info.provider);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code keeps each widget's PendingIntent separate.
        // FLAG_UPDATE_CURRENT replaces any older extra, so the intent names this id.
        views.setOnClickPendingIntent(R.id.appwidget_button, PendingIntent.getBroadcast(context, appWidgetId, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent open = new Intent(WidgetConfiguration.ACTION_WIDGET_OPEN).setComponent(info.provider);
        // A tap on the quote text sends the open broadcast that onReceive handles.
        views.setOnClickPendingIntent(R.id.appwidget_text, PendingIntent.getBroadcast(context, appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
