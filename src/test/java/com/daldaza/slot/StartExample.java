package com.daldaza.slot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldaza.fcm.FCMJavaBridge;
import com.daldaza.googlebilling.GoogleBillingJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Android (Robolectric) launches SlotActivity with the log on stdout, the
 * script side asks for the push token and sets up billing, and the events that come back print as
 * "Cocos2dxJavascriptJavaBridge" lines. Not one of the tests: run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(SlotActivity.class).setup();
        FCMJavaBridge.getToken();
        GoogleBillingJavaBridge.startSetup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
