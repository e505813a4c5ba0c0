/*
 * Lazily created singleton that reads and writes strings in the private preferences file
 * PREFS_NAME, opened through the running activity on each call.
 */
package com.daldaza.common.functions;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldaza.common.ActivityBase;

/**
 * Key/value strings kept across launches in the app's shared preferences.
 */
public class DataSaveTool {
    private static final String PREFS_NAME = "DataSaveTool";
    private static DataSaveTool instance;

    private DataSaveTool() {
    }

    public static DataSaveTool getInstance() {
        if (instance == null) {
            instance = new DataSaveTool();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return ActivityBase.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key that was never inserted.
     */
    public String query(String key) {
        return preferences().getString(key, "");
    }

    public void insert(String key, String value) {
        // apply() writes to disk in the background, yet a query right after already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }
}
