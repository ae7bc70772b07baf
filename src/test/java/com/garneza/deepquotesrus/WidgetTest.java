/*
 * Tests both widget providers, the configuration screen and the update alarms under Robolectric,
 * with its AppWidgetManager acting as the host. bind reads each provider's manifest meta-data to
 * register it and bind an id, which updateAppWidget needs for its layout and component. configure
 * then opens WidgetConfiguration for that id and waits for its preview. The helpers read the
 * widget views Robolectric keeps for each id.
 */
package com.garneza.deepquotesrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garneza.deepquotesrus.widget.WidgetProviderBig;
import com.garneza.deepquotesrus.widget.WidgetProviderSmall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** The two widgets, placed through WidgetConfiguration with Robolectric's AppWidgetManager as the host. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app;
    AppWidgetManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    /** Binds a widget id as a launcher would, with the provider info that the manifest's XML gives. */
    private void bind(int id, Class<?> provider) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the XML prolog up to the appwidget-provider element, whose attributes are read
        // next.
        while (xml.next() != XmlPullParser.START_TAG) { }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        // Only the component and the layout are filled in, since those are all updateAppWidget
        // reads from the info.
        info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        shadowOf(manager).addInstalledProvider(info);
        // Binding gives the id its provider, so getAppWidgetInfo finds it.
        shadowOf(manager).bindAppWidgetId(id, component);
    }

    /** Opens WidgetConfiguration for the id and waits for its preview quote. */
    private WidgetConfiguration configure(int id) throws Exception {
        WidgetConfiguration activity = Robolectric.buildActivity(WidgetConfiguration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        TextView preview = (TextView) activity.findViewById(R.id.appwidget_text);
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, running main-looper
        // work each time, because the preview quote arrives after setup.
        for (int i = 0; i < 500 && preview.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private String widgetText(int id) {
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
    }

    private int background(View view) {
        // Drawables are compared by the resource id they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void configurationPreviewsStylesAndSavesTheWidget() throws Exception {
        bind(7, WidgetProviderBig.class);
        WidgetConfiguration activity = configure(7);
        assertTrue(((TextView) activity.findViewById(R.id.appwidget_text)).getText().toString().startsWith("\""));

        Spinner styles = (Spinner) activity.findViewById(R.id.spinner_styles);
        // Spinner positions map onto the provider's BACKGROUNDS: position 2 gives the dark
        // clickable background and position 3 the light one.
        styles.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.appwidget_v14_dark_bg_clickable, background(activity.findViewById(R.id.layout_widget)));
        styles.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.appwidget_v14_bg_clickable, background(activity.findViewById(R.id.layout_widget)));
        ((SeekBar) activity.findViewById(R.id.seekBar_transparency)).setProgress(40);
        // Progress 40 becomes alpha 0.4, the progress divided by 100, kept in a static field.
        assertEquals(0.4f, WidgetConfiguration.alpha, 0.001f);

        // Saving must store style 3 under widget_7, draw the widget and finish with RESULT_OK and
        // the id.
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(3, app.getSharedPreferences("widgets", Context.MODE_PRIVATE).getInt("widget_7", -1));
        assertTrue(widgetText(7).startsWith("\""));
        View widget = shadowOf(manager).getViewFor(7);
        assertEquals(R.drawable.appwidget_v14_bg_clickable, background(widget.findViewById(R.id.layout_widget)));
        // Eight max lines comes from the big provider's layout, because id 7 was bound to
        // WidgetProviderBig.
        assertEquals(8, ((TextView) widget.findViewById(R.id.appwidget_text)).getMaxLines());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOrNoIdLeavesTheWidgetUnplaced() throws Exception {
        bind(8, WidgetProviderSmall.class);
        WidgetConfiguration activity = configure(8);
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Without an id extra, the activity cancels and finishes in create alone.
        WidgetConfiguration noId = Robolectric.buildActivity(WidgetConfiguration.class).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        assertTrue(noId.isFinishing());
    }

    @Test
    public void refreshShowsANewQuoteAndATapOpensTheQuotes() throws Exception {
        bind(9, WidgetProviderSmall.class);
        SQLdatabase db = new SQLdatabase(app);
        db.open();
        // only quote 0 can be drawn now
        DeepQuotesApplication.instance.setQuotesCount(1);
        WidgetProviderSmall.updateAppWidget(app, manager, 9);
        assertEquals("\"It does not matter how slowly you go as long as you do not stop.\" - Confucius.", widgetText(9));
        // Quote 0 is changed under the widget, so the refresh has to draw it again from the
        // database.
        db.EditQuote("0", "Seneca", "life", "Changed.");
        db.close();

        // The click fires the refresh PendingIntent, which reaches WidgetProviderSmall when the
        // main looper runs.
        shadowOf(manager).getViewFor(9).findViewById(R.id.appwidget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Changed.\" - Seneca.", widgetText(9));

        // A tap on the text sends the open broadcast, which starts QuotesActivity.
        shadowOf(manager).getViewFor(9).findViewById(R.id.appwidget_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QuotesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIntervalSetsAnAlarmForEachWidgetThatUpdatesIt() throws Exception {
        bind(11, WidgetProviderSmall.class);
        bind(12, WidgetProviderBig.class);
        // Passing 1800000 ms, thirty minutes, straight to the preference listener must schedule
        // repeating alarms, two for the two bound widgets.
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        ListPreference interval = (ListPreference) preferences.findPreference("widgetUpdate");
        assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "1800000"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(1800000, alarm.getIntervalMs());
            // Robolectric registers manifest receivers by their actions alone, so an intent with
            // data reaches none: deliver it to the receivers that the manifest's filters resolve.
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
            // Each alarm's intent matches the manifest filters of both providers.
            assertEquals(2, receivers.size());
            for (ResolveInfo receiver : receivers) {
                // setClassName turns each copy into an explicit broadcast for one receiver.
                app.sendBroadcast(new Intent(broadcast).setClassName(app, receiver.activityInfo.name));
            }
        }
        // Runs the delivered broadcasts before the widgets are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 11; id <= 12; id++) {
            assertNotEquals("", widgetText(id));
        }
        // Widget 12 keeps the big layout after the alarm update, since updateAppWidget inflates
        // the provider's own initialLayout.
        assertEquals(8, ((TextView) shadowOf(manager).getViewFor(12).findViewById(R.id.appwidget_text)).getMaxLines());
    }
}
