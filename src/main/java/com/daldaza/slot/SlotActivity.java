package com.daldaza.slot;

import android.content.Intent;
import android.os.Bundle;

import com.daldaza.common.ActivityBase;
import com.daldaza.fcm.FCMComponent;
import com.daldaza.fcm.FCMReportData;
import com.daldaza.googlebilling.GoogleBillingComponent;

/**
 * The launcher: attaches the push and billing components and hands them the lifecycle.
 */
public class SlotActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FCMComponent().init();
        new GoogleBillingComponent().init();
        getComponentManager().onCreate(this, savedInstanceState);
    }

    /**
     * A notification tap while the game runs: onResume reads the tap's taskId and subId from this
     * intent, and the script side fetches them through FCMJavaBridge.getNotificationExtData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("extData")) {
            FCMReportData.getInstance().setExtData(intent.getStringExtra("extData"));
        }
        FCMReportData.getInstance().setStatus(FCMReportData.NotificationStatus.NEW_INTENT);
    }
}
