/*
 * Process-wide singleton that keeps pending push state between the components: extData from a
 * tapped notification, linkExtData, taskId and subId, and a NotificationStatus flag. FCMComponent
 * writes these fields, and FCMJavaBridge reads and clears them when dispatching, so each value is
 * delivered once. Only getInstance is synchronized; the fields are plain reads and writes.
 */
package com.daldaza.fcm;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FCMReportData {

    /**
     * IDLE means nothing is pending; FIRST_START is set by FCMComponent.onCreate, and NEW_INTENT
     * is checked by onNewIntentNotification.
     */
    public enum NotificationStatus {
                        IDLE,
                        NEW_INTENT,
                        FIRST_START
                    }

    private static final String TAG = FCMReportData.class.getSimpleName();
    private static final String Url = "http://gate.example/report/gate.php";

    private static FCMReportData fcmReportData;

    public String extData = "";
    public String linkExtData = "";
    private NotificationStatus status = NotificationStatus.IDLE;

    private String taskId = "";
    private String subId = "";

    private FCMReportData() {}

    /**
     * Lazy creation inside a synchronized method, so concurrent first callers still share one
     * instance.
     */
    public static synchronized FCMReportData getInstance() {
        if (fcmReportData == null) {
            fcmReportData = new FCMReportData();
        }
        return fcmReportData;
    }

    /**
     * The bundle must not be null, since keySet is called on it; FCMComponent checks the extras
     * before calling.
     */
    public void receiveTapMessage(Bundle bundle) {

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            Log.d(TAG, "Key: " + key + " Value: " + value);
        }

        onClickNotification();
    }


    /**
     * Only logs; onReceiveMessage runs only when the message carries a notification payload, not
     * for data-only messages.
     */
    public void receiveMessage(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getNotification() != null) {
            onReceiveMessage();
        }
    }

    private void onReceiveMessage(){
        Log.d(TAG, "onReceiveMessage.");
    }

    private void onClickNotification(){
        Log.d(TAG, "onClickNotification.");
    }

    private void report(){
        Log.d(TAG, "report.");
        httpService();
    }

    private void httpService(){
    }

    /**
     * Stores the value as given, including null, which getExtData then returns unchanged.
     */
    public void setExtData(String data){
        Log.d(TAG,"setExtData data:"+data);
        this.extData = data;
    }

    public void setLinkExtData(String data){
        Log.d(TAG,"setLinkExtData data:"+data);
        this.linkExtData = data;
    }

    public String getExtData(){
        Log.d(TAG,"getExtData data:"+extData);
        return this.extData;
    }

    public String getLinkExtData(){
        Log.d(TAG,"getLinkExtData data:"+linkExtData);
        return this.linkExtData;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSubId() {
        return subId;
    }
}
