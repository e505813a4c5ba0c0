/*
 * Passes tag and message straight to Android's debug log.
 */
package com.daldaza.common;

import android.util.Log;

public class LoggerUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
