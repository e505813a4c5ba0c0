/*
 * Fetches the FCM registration token, asks for the notification permission on Android 13 and
 * later, and turns launch-intent extras into state on the shared FCMReportData singleton. onCreate
 * stores the intent's extData, posts a local notification and sets the status to FIRST_START.
 * onResume then copies taskId and subId from the extras while a launch is still pending. getToken,
 * run on the UI thread by FCMJavaBridge.getToken, passes the token and the pending extData to
 * FCMJavaBridge.onToken. Its call to onFristStartNotification consumes FIRST_START, so taskId and
 * subId are dispatched once.
 */
package com.daldaza.fcm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;
import com.daldaza.common.LoggerUtil;

import java.util.List;

public class FCMComponent extends Component {
    private static final String TAG = FCMComponent.class.getSimpleName();
    /**
     * Holds the extData read from FCMReportData in the token callback just before it is passed to
     * FCMJavaBridge.onToken.
     */
    private String extData = "";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code are ignored there.
     */
    private static final int POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 2023;

    private void askNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older devices nothing
        // is requested. The answer arrives later in onRequestPermissionsResult, and getToken does
        // not wait for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                LoggerUtil.d(TAG,"askNotificationPermission POST_NOTIFICATIONS PERMISSION_GRANTED Already.");
            } else {
                LoggerUtil.d(TAG,"askNotificationPermission POST_NOTIFICATIONS START PERMISSION.");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE);
            }
        }
    }

    void getToken(){
        Log.d(TAG, "get token before");

        askNotificationPermission(ActivityBase.getContext());

        try {
            // Returns early when no FirebaseApp is initialized, which also skips
            // onFristStartNotification at the end of this method.
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(ActivityBase.getContext());
            if(firebaseApps.size()<=0){
                Log.d(TAG, "firebaseApps.size() <= 0.");
                return;
            }
            if(firebaseApps.size() == 1){
                FirebaseApp firebaseApp = firebaseApps.get(0);
                if(firebaseApp == null) {
                    Log.d(TAG, "firebaseApps.size() = 1, firebaseApp == null.");
                    return;
                }

            }
            // The listener runs when the token task completes, so onFristStartNotification below
            // is not held back by the fetch.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // On failure nothing is dispatched and the pending extData stays in
                            // FCMReportData for a later call.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Adjust gets any non-null token, including an empty one, while the
                            // bridge below only gets non-empty tokens.
                            if (token != null && ActivityBase.getContext() != null) {
                                Adjust.setPushToken(token, ActivityBase.getContext());
                            }

                            if (!TextUtils.isEmpty(token)) {
                                // Read then clear, so launch extData goes out with one token only;
                                // a later getToken call sends "" instead.
                                extData = FCMReportData.getInstance().getExtData();
                                FCMJavaBridge.onToken(token, extData);
                                FCMReportData.getInstance().setExtData("");
                            } else {
                                Log.d(TAG, "getToken token is null.");
                            }

                            Log.d(TAG, "get token end");
                        }
                    });
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        }

        onFristStartNotification();
    }

    @Override
    public void init() {
        // Registers with ActivityBase so the lifecycle callbacks below reach this component.
        ActivityBase.getContext().attach(this);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        if (activity.getIntent().getExtras() != null) {
                for (String key : activity.getIntent().getExtras().keySet()) {
                    Object value = activity.getIntent().getExtras().get(key);
                    Log.d(TAG, "Key: " + key + " Value: " + value);
                    // The extData extra must be a String; another type would make the cast throw.
                    if(key.equals("extData")) {
                        FCMReportData.getInstance().setExtData((String) value);
                    }
                }

                // The bundle is non-null here because of the check above; receiveTapMessage only
                // logs its keys.
                FCMReportData.getInstance().receiveTapMessage(activity.getIntent().getExtras());
        }

        PushHelper.getInstance().localNotification("FORTUNE AWAITS YOU!COME AND WIN IT!");

        // Set on every create, even without extras, so onResume reads taskId and subId and the
        // next getToken dispatches them through onFristStartNotification.
        FCMReportData.getInstance().setStatus(FCMReportData.NotificationStatus.FIRST_START);
    }

    void refreshData() {

    }

    void onFristStartNotification(){
        Log.d(TAG, "onFristStartNotification");
        // Setting IDLE before dispatching means repeated getToken calls send the first-start data
        // only once.
        if(FCMReportData.getInstance().getStatus() == FCMReportData.NotificationStatus.FIRST_START) {
            FCMReportData.getInstance().setStatus(FCMReportData.NotificationStatus.IDLE);
            LoggerUtil.d(TAG,"getNotificationData FIRST_START.");
            FCMJavaBridge.getNotificationData();
        }
    }

    void onNewIntentNotification(){
        Log.d(TAG, "onNewIntentNotification");
        // Same one-shot rule as onFristStartNotification, but for NEW_INTENT;
        // FCMJavaBridge.getNotificationExtData calls it.
        if(FCMReportData.getInstance().getStatus() == FCMReportData.NotificationStatus.NEW_INTENT) {
            FCMReportData.getInstance().setStatus(FCMReportData.NotificationStatus.IDLE);
            LoggerUtil.d(TAG,"getNotificationData NEW_INTENT.");
            FCMJavaBridge.getNotificationData();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        LoggerUtil.d(TAG,"onRequestPermissionsResult requestCode:"+requestCode);
        switch (requestCode) {
            case POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE: {
                // grantResults is empty when the request is cancelled, hence the length check;
                // both outcomes are only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    LoggerUtil.d(TAG,"onRequestPermissionsResult POST_NOTIFICATIONS PERMISSION_GRANTED.");
                } else {
                    LoggerUtil.d(TAG,"onRequestPermissionsResult POST_NOTIFICATIONS not xx PERMISSION_GRANTED.");
                }
                return;
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        LoggerUtil.d(TAG,"onResume go on.");

        try {
            if(activity.getIntent()!=null && activity.getIntent().getExtras()!= null){
                FCMReportData.NotificationStatus status = FCMReportData.getInstance().getStatus();
                // Only while a launch is pending: once status is IDLE the data has been delivered,
                // and later resumes leave taskId and subId alone.
                if(status == FCMReportData.NotificationStatus.NEW_INTENT
                        || status == FCMReportData.NotificationStatus.FIRST_START) {
                    // Missing keys leave "" and both fields are always written. For example,
                    // extras with taskId "7" and no subId store taskId "7" and subId "".
                    String taskId = "";
                    String subId = "";
                    for (String key : activity.getIntent().getExtras().keySet()) {
                        Object value = activity.getIntent().getExtras().get(key);
                        LoggerUtil.d(TAG, "Key: " + key + " Value: " + value);
                        if (key.equals("taskId")) {
                            LoggerUtil.d(TAG, "taskId: " + value);
                            taskId = (String) value;
                        }
                        if (key.equals("subId")) {
                            LoggerUtil.d(TAG, "subId:" + value);
                            subId = (String) value;
                        }
                    }
                    LoggerUtil.d(TAG, "after taskId:" + taskId+",subId:"+subId);
                    FCMReportData.getInstance().setTaskId(taskId);
                    FCMReportData.getInstance().setSubId(subId);
                }
            } else {
                LoggerUtil.d(TAG,"onResume getIntent = null or getExtras = null.");
            }
        } catch (Exception e) {
            LoggerUtil.d(TAG,"onResume unexpected error.");
        }

    }
}
