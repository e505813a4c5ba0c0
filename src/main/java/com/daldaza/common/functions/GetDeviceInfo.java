/*
 * Builds one comma-separated line of brand, model, Android release and SDK level.
 */
package com.daldaza.common.functions;

import android.os.Build;

public class GetDeviceInfo {
    public static String getDeviceInfos() {
        return "Brand:" + Build.BRAND + ",Model:" + Build.MODEL + ",Android:" + Build.VERSION.RELEASE
                + ",SDK:" + Build.VERSION.SDK_INT;
    }
}
