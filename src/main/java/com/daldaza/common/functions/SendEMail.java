/*
 * Builds a feedback email from a JSON string and opens the system mail chooser. sendEMail parses
 * the fields, appends a fixed block of user and device details to the body, and posts the chooser
 * launch onto the UI thread of the Activity that ActivityBase.getContext() returns, where
 * safedkStartActivity starts it.
 */
package com.daldaza.common.functions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.daldaza.common.ActivityBase;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEMail {
  private static final String TAG = "SendEMail";

  //获取手机系统版本
  public static String getSystemVersion() {
    return Build.VERSION.RELEASE;
  }

  //获取手机系统地区
  public static String getSystemCountry() {
    return Locale.getDefault().getCountry();
  }

  /**
   * 发送邮件
   * @param params
   * @throws JSONException
   */
  public static void sendEMail(String params) throws JSONException {
    Log.i(TAG, "sendEMail: params:" + params);
    // Malformed JSON throws JSONException before any intent is built; optString returns an empty
    // string for a missing key, so absent fields show up blank instead of failing.
    JSONObject jsonObject = new JSONObject(params);
    final String email = jsonObject.optString("email");
    final String uid = jsonObject.optString("uid");
    final String content = jsonObject.optString("content");
    final String type = jsonObject.optString("type");
    final String OS = jsonObject.optString("OS");
    final String version = jsonObject.optString("version");
    // Declared final so the anonymous Runnable below can capture it.
    final Intent intent = new Intent(Intent.ACTION_SEND);

    String[] TO = {"feedback@support.example"};
    // The sender's own address goes on CC so the user gets a copy; a missing email key leaves one
    // empty entry.
    String[] CC = {email};
    intent.putExtra(Intent.EXTRA_EMAIL, TO);
    intent.putExtra(Intent.EXTRA_CC, CC);
    intent.putExtra(Intent.EXTRA_TEXT,
        content + "\n\n\n\n" +
            "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n" +
            "        *** Please Do Not Modify This***\n" +
            "        UID:" + uid + "\n" +
            "        TYPE:" + type + "\n" +
            "        OS:" + OS + "\n" +
            "        REGION:" + getSystemCountry() + "\n" +
            "        APP VERSION:" + version + "\n" +
            "        SYSTEM VERSION:" + getSystemVersion() + "\n" +
            "        Device Info:" + GetDeviceInfo.getDeviceInfos());
    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Richest Casino Slots Android-UID " + uid);
    // The message/rfc822 type limits the chooser to apps that handle email.
    intent.setType("message/rfc822");

    // The launch is queued on the UI thread, so sendEMail returns before the chooser appears.
    ActivityBase.getContext().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        safedkStartActivity(ActivityBase.getContext(),
            Intent.createChooser(intent, "Select mail application."));
      }
    });

  }

  // SafeDK wrapper: logs the call and skips a null intent
  private static void safedkStartActivity(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}
