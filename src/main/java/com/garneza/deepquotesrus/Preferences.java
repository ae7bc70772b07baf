/*
 * Settings screen built from the preferences XML. When the widget update interval changes, it
 * reschedules repeating update broadcasts for every placed small and large widget. Each widget ID
 * gets its own alarm through a distinct data URI. The new interval takes effect at once, starting
 * with an immediate broadcast.
 */
package com.garneza.deepquotesrus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.garneza.deepquotesrus.widget.WidgetProviderBig;
import com.garneza.deepquotesrus.widget.WidgetProviderSmall;

public class Preferences extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // With false, defaults are written only the first time, so values the user already chose
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        ListPreference widgetUpdateTime = (ListPreference) findPreference("widgetUpdate");
        widgetUpdateTime
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The chosen entry value is parsed as the repeat interval in milliseconds;
                        // a non-numeric value throws NumberFormatException.
                        long val = Long.parseLong((String) newValue);

                        ComponentName thisWidget = new ComponentName(
                                getApplicationContext(),
                                WidgetProviderSmall.class);
                        // IDs of all widgets placed from the small provider; with none, the loop
                        // does nothing and no alarm is set.
                        int[] allWidgetIds = AppWidgetManager.getInstance(
                                getApplicationContext()).getAppWidgetIds(
                                thisWidget);
                        Intent widgetUpdate = new Intent();
                        widgetUpdate
                                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        widgetUpdate.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                allWidgetIds);
                        for (int widgetId : allWidgetIds) {
                            // PendingIntents are matched by action and data but not extras. A
                            // different URI per widget ID therefore gives each widget its own
                            // PendingIntent and alarm instead of one shared one.
                            Uri data = Uri.withAppendedPath(Uri.parse("my_widget_scheme" + "://widget/id/"),
                                    String.valueOf(widgetId));
                            widgetUpdate.setData(data);

                            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
                            // extras. Setting the alarm again for it replaces the old schedule
                            // rather than adding a second one.
                            PendingIntent newPending = PendingIntent
                                    .getBroadcast(
                                            getApplicationContext(),
                                            0,
                                            widgetUpdate,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarms = (AlarmManager) getApplicationContext()
                                    .getSystemService(Context.ALARM_SERVICE);
                            // ELAPSED_REALTIME counts from boot and does not wake the device. The
                            // first broadcast fires now, then every val milliseconds.
                            alarms.setRepeating(
                                    AlarmManager.ELAPSED_REALTIME,
                                    SystemClock.elapsedRealtime(), val,
                                    newPending);
                        }


                        // The same scheduling repeats for widgets from the large provider, with
                        // the same URI scheme.
                        ComponentName thisWidgetbig = new ComponentName(
                                getApplicationContext(),
                                WidgetProviderBig.class);
                        int[] allBigWidgetIds = AppWidgetManager.getInstance(
                                getApplicationContext()).getAppWidgetIds(
                                thisWidgetbig);
                        Intent bigwidgetUpdate = new Intent();
                        bigwidgetUpdate
                                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        bigwidgetUpdate.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                allBigWidgetIds);
                        for (int widgetId : allBigWidgetIds) {
                            Uri data = Uri.withAppendedPath(Uri.parse("my_widget_scheme" + "://widget/id/"),
                                    String.valueOf(widgetId));
                            bigwidgetUpdate.setData(data);

                            PendingIntent newPending = PendingIntent
                                    .getBroadcast(
                                            getApplicationContext(),
                                            0,
                                            bigwidgetUpdate,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarms = (AlarmManager) getApplicationContext()
                                    .getSystemService(Context.ALARM_SERVICE);
                            alarms.setRepeating(
                                    AlarmManager.ELAPSED_REALTIME,
                                    SystemClock.elapsedRealtime(), val,
                                    newPending);
                        }

                        // Returning true lets the ListPreference store the new value.
                        return true;
                    }
                });
    }
}
