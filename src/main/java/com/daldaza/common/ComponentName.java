/*
 * Holds string keys naming third-party services; each value equals its field name, and the fields
 * are static but not final, so any caller can reassign them.
 */
package com.daldaza.common;

public class ComponentName {
  public static String GOOGLE_ANALYTICS = "GOOGLE_ANALYTICS";
  public static String ADMOB = "ADMOB";
  public static String AVIDLY_ADS = "AVIDLY_ADS";
  public static String FACEBOOK = "FACEBOOK";
  public static String ADJUST = "ADJUST";
  public static String FCM = "FCM";
  public static String MOPUB = "MOPUB";
  public static String GOOGLE_PAY = "GOOGLE_PAY";
  public static String APPSFLYER = "APPSFLYER";
  public static String HEYZAP = "HEYZAP";
  public static String APPLOVIN = "APPLOVIN";
}
