package com.daldaza.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daldaza.common.ActivityBase;
import com.daldaza.slot.R;
import com.daldaza.slot.SlotActivity;

/**
 * Receives FCM callbacks. Forwards messages to FCMReportData and new tokens to Adjust.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private String extData = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Missing keys give null here.
            String body = remoteMessage.getData().get("text");
            Log.d(TAG, "Message data payload text: " + body);
            String title = remoteMessage.getData().get("title");
            Log.d(TAG, "Message data payload title: " + title);
            Log.d(TAG, "Message data payload extData: " + remoteMessage.getData().get("extData"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification clickAction: " + remoteMessage.getNotification().getClickAction());
        }

        // Runs for every message, with or without a data payload.
        FCMReportData.getInstance().receiveMessage(remoteMessage);

        String body = remoteMessage.getData().get("text");
        String title = remoteMessage.getData().get("title");
        // Kept in a field so sendNotification can put it into the tap intent. Each message
        // overwrites it, with null if the key is absent.
        extData = remoteMessage.getData().get("extData");
        sendNotification(body, title);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The service can run with no activity. Adjust then receives the token only through
        // FCMComponent.getToken.
        if (token != null && ActivityBase.getContext() != null) {
            Adjust.setPushToken(token, ActivityBase.getContext());
        }

        Log.d(TAG, "Refreshed token: " + token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String title) {
        Intent intent = new Intent(this, SlotActivity.class);
        // An existing SlotActivity is brought forward and the activities above it are cleared. The
        // tap extras then reach that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("extData", extData);
        intent.putExtras(bundle);
        // FLAG_ONE_SHOT lets this pending intent be sent only once. FLAG_UPDATE_CURRENT puts this
        // message's extData into a pending intent that an untapped earlier message left.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "my_channel_01")
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(notifySound)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification whose channel doesn't exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_01",
                    "new message", NotificationManager.IMPORTANCE_HIGH));
        }

        // A fixed ID of 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
