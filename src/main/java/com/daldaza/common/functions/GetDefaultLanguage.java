/*
 * Reads the device's default Locale and returns its language, its country, or both joined, logging
 * each value.
 */
package com.daldaza.common.functions;

import android.util.Log;

import java.util.Locale;

public class GetDefaultLanguage {
  private static final String TAG = "GetDefaultLanguage";

  //获得当前国家的信息
  public static String getCountry() {
    Locale locale = Locale.getDefault();
    String country = locale.getCountry();
    Log.i(TAG, "country:" + country);
    return country;
  }

  //获得当前语言的信息
  public static String getLanguage() {
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    Log.i(TAG, "language:" + language);
    return language;
  }

  /**
   * Calls both getters, so three log lines appear; an English-US locale gives "en-US", and a
   * locale with no country gives "en-" with a trailing hyphen.
   */
  public static String getLocalLanguage() {
    String result = getLanguage() + "-" + getCountry();
    Log.i(TAG, "getLocalLanguage:" + result);
    return result;
  }
}
