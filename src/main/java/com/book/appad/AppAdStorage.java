/*
 * A singleton over its own preferences file. init must run before any other call, because
 * preferences() reads the stored context.
 */
package com.book.appad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts and says when the app-ad dialog is due: on every DIALOG_START_PERIOD-th
 * start.
 */
public class AppAdStorage {
    private static final String PREFERENCES = "app_ad";
    private static final String START_COUNT = "start_count";

    public static final int DIALOG_START_PERIOD = 4;

    private static AppAdStorage instance;

    private Context context;

    private AppAdStorage() {
    }

    public static synchronized AppAdStorage getInstance() {
        if (instance == null) {
            instance = new AppAdStorage();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void incStartCount() {
        preferences().edit().putInt(START_COUNT, preferences().getInt(START_COUNT, 0) + 1).apply();
    }

    boolean isShowDialog() {
        int startCount = preferences().getInt(START_COUNT, 0);
        // With a period of 4, counts 4 and 8 are due while 0, 3 and 5 are not; the zero check
        // keeps a fresh install from being due.
        return startCount > 0 && startCount % DIALOG_START_PERIOD == 0;
    }
}
