/*
 * Robolectric tests that build the real activities and call the common helpers the way the app
 * does. One test launches SlotActivity through its whole start-up and checks the shared context,
 * the FCM and billing components, the launch status and taskId recorded for FCM, and that a
 * permission result reaches FCMComponent's log. One checks that HelperActivity relays a tap's
 * extras to SlotActivity and finishes. The others check the language tag built from the default
 * Locale and the feedback mail chooser built from a JSON string.
 */
package com.daldaza.slot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.functions.GetDefaultLanguage;
import com.daldaza.common.functions.GetDeviceInfo;
import com.daldaza.common.functions.SendEMail;
import com.daldaza.fcm.FCMComponent;
import com.daldaza.fcm.FCMReportData;
import com.daldaza.googlebilling.GoogleBillingComponent;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SlotActivityTest {

    @Test
    public void startAttachesComponentsAndForwardsLifecycle() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("taskId", "t-start");
        // setup() runs onCreate, onStart and onResume in order, so the status and taskId
        // assertions below see both onCreate and onResume.
        SlotActivity activity = Robolectric.buildActivity(SlotActivity.class, launch).setup().get();

        assertSame(activity, ActivityBase.getContext());
        // Exactly one of each is expected, so a component attached twice fails here.
        assertEquals(1, activity.getComponentManager().findComponent(FCMComponent.class).size());
        assertEquals(1, activity.getComponentManager().findComponent(GoogleBillingComponent.class).size());
        // onCreate marked the launch pending, onResume read the launch's taskId
        assertEquals(FCMReportData.NotificationStatus.FIRST_START, FCMReportData.getInstance().getStatus());
        assertEquals("t-start", FCMReportData.getInstance().getTaskId());
        // The request code is arbitrary and only it is logged, so empty permission and grant
        // arrays are enough to show the result is forwarded to FCMComponent.
        activity.onRequestPermissionsResult(2023, new String[0], new int[0]);
        assertTrue(ShadowLog.getLogsForTag("FCMComponent").stream()
                .anyMatch(item -> item.msg.equals("onRequestPermissionsResult requestCode:2023")));
    }

    @Test
    public void helperActivityPassesTapExtrasToSlotActivity() {
        Intent tap = new Intent().putExtra("extData", "e1").putExtra("taskId", "t1");
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, tap).setup().get();

        // The shadow keeps the intent HelperActivity started, so its target and extras can be read
        // without running SlotActivity.
        Intent next = shadowOf(helper).getNextStartedActivity();
        assertEquals(SlotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e1", next.getStringExtra("extData"));
        assertEquals("t1", next.getStringExtra("taskId"));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void languageJoinsLanguageAndCountry() {
        // The default Locale is JVM-wide, so it is restored in finally to keep the other tests
        // unaffected.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fr", "CA"));
            assertEquals("fr", GetDefaultLanguage.getLanguage());
            assertEquals("CA", GetDefaultLanguage.getCountry());
            assertEquals("fr-CA", GetDefaultLanguage.getLocalLanguage());
            Locale.setDefault(new Locale("en"));
            // A Locale with no country gives an empty country, so the hyphen stays: "en" becomes
            // "en-".
            assertEquals("en-", GetDefaultLanguage.getLocalLanguage());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void feedbackMailOpensChooserWithFieldsAndDeviceInfo() throws JSONException {
        // The chooser is read below from this activity's shadow, so it is expected to be started
        // from this activity.
        SlotActivity activity = Robolectric.buildActivity(SlotActivity.class).setup().get();

        SendEMail.sendEMail("{\"email\":\"me@mail.example\",\"uid\":\"42\",\"content\":\"Hello\","
                + "\"type\":\"bug\",\"OS\":\"android\",\"version\":\"1.2\"}");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The user's address goes to CC, while the recipient is fixed.
        assertArrayEquals(new String[]{"me@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Feedback from Richest Casino Slots Android-UID 42", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hello\n"));
        assertTrue(text.contains("UID:42\n") && text.contains("APP VERSION:1.2\n"));
        assertTrue(text.endsWith("Device Info:" + GetDeviceInfo.getDeviceInfos()));

        // Malformed JSON makes sendEMail throw the JSONException instead of sending anything.
        assertThrows(JSONException.class, () -> SendEMail.sendEMail("{not json"));
    }
}
