/*
 * Stores the quote count as an int in the private "application" preferences. onCreate publishes
 * the instance through a static field and opens the preferences, so the count methods work only
 * after it has run. Increase and decrease each read the value, shift it by one and write it back.
 */
package com.garneza.deepquotesrus;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application. Caches the number of quotes in its own preferences, so that the count set when
 * the database is created survives a restart of the process.
 */
public class DeepQuotesApplication extends Application
{
    public static DeepQuotesApplication instance;

    private static final String QUOTES_COUNT = "quotes_count";

    private SharedPreferences prefs;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("application", MODE_PRIVATE);
    }

    public int getQuotesCount()
    {
        // Reads 0 until a count has first been set.
        return prefs.getInt(QUOTES_COUNT, 0);
    }

    public void setQuotesCount(int count)
    {
        prefs.edit().putInt(QUOTES_COUNT, count).apply();
    }

    public void IncreaseQuotesCount()
    {
        setQuotesCount(getQuotesCount() + 1);
    }

    public void DecreaseQuotesCount()
    {
        setQuotesCount(getQuotesCount() - 1);
    }
}
