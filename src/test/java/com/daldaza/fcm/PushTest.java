/*
 * Robolectric tests of the push side: they launch SlotActivity, call FCMJavaBridge, the messaging
 * service and the broadcast receiver, then check the shadow notification and alarm managers and
 * the script events ScriptSide collects. FCMReportData is a singleton that outlives each test's
 * activity, so clearSharedState empties its ext data, link ext data and ids before every test. tap
 * builds the intent a notification tap carries, and tapIntent recovers the intent saved inside a
 * notification's content PendingIntent.
 */
package com.daldaza.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.daldaza.ScriptSide;
import com.daldaza.slot.HelperActivity;
import com.daldaza.slot.R;
import com.daldaza.slot.SlotActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void clearSharedState() {
        // Without this reset, values left by an earlier test's tap would leak into the next test's
        // events.
        FCMReportData.getInstance().setExtData("");
        FCMReportData.getInstance().setLinkExtData("");
        FCMReportData.getInstance().setTaskId("");
        FCMReportData.getInstance().setSubId("");
    }

    private static Intent tap(String extData, String taskId, String subId) {
        return new Intent(Intent.ACTION_MAIN).putExtra("extData", extData).putExtra("taskId", taskId)
                .putExtra("subId", subId);
    }

    private static ActivityController<SlotActivity> launch(Intent intent) {
        // setup() runs create, start and resume, so the activity has already handled the tap's
        // extras when this returns.
        return Robolectric.buildActivity(SlotActivity.class, intent).setup();
    }

    private static Intent tapIntent(Notification notification) {
        // The shadow exposes the Intent the PendingIntent was made from, which the real class does
        // not.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void tokenCarriesTapExtDataOnceAndFirstStartIdsGoOnce() throws Exception {
        SlotActivity activity = launch(tap("e1", "t1", "s1")).get();

        // Two token requests after a launch carrying e1: the POST_NOTIFICATIONS permission must
        // have been asked for, both events must carry the same non-empty token with e1 only in the
        // first, and the tap's ids must reach the script side once.
        FCMJavaBridge.getToken();
        FCMJavaBridge.getToken();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        List<JSONObject> tokens = ScriptSide.events("push-token");
        assertEquals(2, tokens.size());
        assertFalse(tokens.get(0).getString("token").isEmpty());
        assertEquals(tokens.get(0).getString("token"), tokens.get(1).getString("token"));
        assertEquals("e1", tokens.get(0).getString("extData"));
        assertEquals("", tokens.get(1).getString("extData"));
        List<JSONObject> ids = ScriptSide.events("receive-notification-extData");
        assertEquals(1, ids.size());
        assertEquals("t1", ids.get(0).getString("taskId"));
        assertEquals("s1", ids.get(0).getString("subId"));
    }

    @Test
    public void extDataAndLinkExtDataAreSentOnceThenEmpty() throws Exception {
        // Each getter hands its value over once: the first call sends e1 or l1 and the second an
        // empty string.
        launch(tap("e1", "t1", "s1"));
        FCMJavaBridge.getExtData();
        FCMJavaBridge.getExtData();
        FCMReportData.getInstance().setLinkExtData("l1");
        FCMJavaBridge.getLinkExtData();
        FCMJavaBridge.getLinkExtData();

        List<JSONObject> extData = ScriptSide.events("push-extData");
        assertEquals("e1", extData.get(0).getString("extData"));
        assertEquals("", extData.get(1).getString("extData"));
        List<JSONObject> linkExtData = ScriptSide.events("receive-link-extData");
        assertEquals("l1", linkExtData.get(0).getString("linkExtData"));
        assertEquals("", linkExtData.get(1).getString("linkExtData"));
    }

    @Test
    public void tapOnRunningGameArrivesAsNewIntent() throws Exception {
        ActivityController<SlotActivity> game = launch(new Intent(Intent.ACTION_MAIN));
        // Asked before any tap, so the single ids event expected below has to come from the new
        // intent, not from this launch.
        FCMJavaBridge.getNotificationExtData();

        // pause, newIntent, resume mirrors a tap while the game runs; onNewIntent stores the
        // intent so the following resume reads t2 and s2.
        game.pause().newIntent(tap("e2", "t2", "s2")).resume();
        FCMJavaBridge.getNotificationExtData();
        // The repeated request must add no event, as only one ids event is expected.
        FCMJavaBridge.getNotificationExtData();
        FCMJavaBridge.getExtData();

        List<JSONObject> ids = ScriptSide.events("receive-notification-extData");
        assertEquals(1, ids.size());
        assertEquals("t2", ids.get(0).getString("taskId"));
        assertEquals("s2", ids.get(0).getString("subId"));
        assertEquals("e2", ScriptSide.events("push-extData").get(0).getString("extData"));
    }

    @Test
    public void remoteMessageIsShownWithItsExtDataInTheTapIntent() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "Bonus");
        data.put("text", "Spin now");
        data.put("extData", "x1");

        // The first message carries a notification payload and the second data only; both must
        // post under id 0 with that message's extData, the second replacing the first.
        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("Bonus", "Spin now", null)));

        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Spin now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SlotActivity.class.getName(), tapIntent(notification).getComponent().getClassName());
        assertEquals("x1", tapIntent(notification).getStringExtra("extData"));
        assertNotNull(notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));

        data.put("extData", "x2");
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        assertEquals("x2", tapIntent(shadowOf(notificationManager).getNotification(0)).getStringExtra("extData"));
    }

    @Test
    public void receiverPostsTheNotificationOfEachAction() {
        PushBroadcastReceiver receiver = new PushBroadcastReceiver();

        // bannerIndex 1 must select push_big_banner2 as the expanded layout over
        // push_small_banner, posted as id 2 with a tap that goes through HelperActivity.
        receiver.onReceive(context, new Intent(PushHelper.BIG_BANNER).putExtra("extData", "b").putExtra("bannerIndex", 1));
        Notification big = shadowOf(notificationManager).getNotification(2);
        assertEquals(R.layout.push_big_banner2, big.bigContentView.getLayoutId());
        assertEquals(R.layout.push_small_banner, big.contentView.getLayoutId());
        assertEquals(HelperActivity.class.getName(), tapIntent(big).getComponent().getClassName());
        assertEquals("b", tapIntent(big).getStringExtra("extData"));

        receiver.onReceive(context, new Intent(PushHelper.SMALL_BANNER));
        // The small banner reuses id 2, replacing the big one, and has no expanded view.
        Notification small = shadowOf(notificationManager).getNotification(2);
        assertNull(small.bigContentView);
        assertEquals(R.layout.push_small_banner, small.contentView.getLayoutId());

        receiver.onReceive(context, new Intent(PushHelper.FIXED_20_OCLOCK_ACTION).putExtra("text", "Come back"));
        Notification fixed = shadowOf(notificationManager).getNotification(PushHelper.FIXED_20_OCLOCK_NOTIFICATION_ID);
        assertEquals("Come back", fixed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HelperActivity.class.getName(), tapIntent(fixed).getComponent().getClassName());
        // The fixed daily notification's tap carries its own action string as extData.
        assertEquals(PushHelper.FIXED_20_OCLOCK_ACTION, tapIntent(fixed).getStringExtra("extData"));

        receiver.onReceive(context, new Intent(PushHelper.DEFAULT_TEXT));
        Notification text = shadowOf(notificationManager).getNotification(PushHelper.PLAY_LESS_5_MIN_NOTIFICATION_ID);
        assertEquals(PushHelper.DEFAULT_TEXT, tapIntent(text).getStringExtra("extData"));

        // An unknown action must fall through to a notification under id 1 whose tap opens
        // SlotActivity directly.
        receiver.onReceive(context, new Intent("some.other.action"));
        Notification picture = shadowOf(notificationManager).getNotification(1);
        assertEquals(SlotActivity.class.getName(), tapIntent(picture).getComponent().getClassName());
        assertEquals(3, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void localNotificationIsScheduledOnceDailyAtTwenty() {
        // Launching the game alone must schedule exactly one alarm.
        launch(new Intent(Intent.ACTION_MAIN));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        // The trigger must be a future 20:00 repeating daily, firing FIXED_20_OCLOCK_ACTION at
        // PushBroadcastReceiver with the default text extra.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        assertEquals(PushHelper.FIXED_20_OCLOCK_REQUEST_CODE, shadowOf(alarms.get(0).operation).getRequestCode());
        Intent fire = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(PushBroadcastReceiver.class.getName(), fire.getComponent().getClassName());
        assertEquals(PushHelper.FIXED_20_OCLOCK_ACTION, fire.getAction());
        assertEquals("FORTUNE AWAITS YOU!COME AND WIN IT!", fire.getStringExtra("text"));

        alarmManager.cancel(alarms.get(0).operation);
        // After the alarm is cancelled, another localNotification call must leave the alarm list
        // empty.
        PushHelper.getInstance().localNotification("again");
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bitmapFromUrlOrNullOnFailure() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free loopback port, so the test needs neither network nor
        // a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap bitmap = PushHelper.getInstance().getBitmapfromUrl(base + "/icon.png");
            // The served file is the launcher icon, expected to decode 48 pixels wide.
            assertEquals(48, bitmap.getWidth());
            // A 404 for an unregistered path and a string that is not a URL must both give null
            // rather than throw.
            assertNull(PushHelper.getInstance().getBitmapfromUrl(base + "/missing.png"));
            assertNull(PushHelper.getInstance().getBitmapfromUrl("not a url"));
        } finally {
            // stop(0) closes the server at once, also when an assertion failed.
            server.stop(0);
        }
    }
}
