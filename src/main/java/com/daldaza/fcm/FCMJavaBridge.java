/*
 * Static entry points that find the first FCMComponent registered with the current ActivityBase
 * and report FCM data as events through its dispatchEvent. The events are push-token,
 * push-extData, receive-link-extData and receive-notification-extData. Each getter reads a value
 * from FCMReportData and clears it before dispatching, so a value is delivered at most once. The
 * clear happens before the component lookup, so the value is dropped when no component is found.
 */
package com.daldaza.fcm;

import android.util.Log;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCMJavaBridge {
    private static final String TAG = FCMJavaBridge.class.getSimpleName();
    /**
     * Returns null when there is no context or no FCMComponent is registered; every caller then
     * returns silently.
     */
    private static FCMComponent getCompon() {
        if( ActivityBase.getContext() != null ) {
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(FCMComponent.class);
            if(components != null && components.size()>0){
                return (FCMComponent)components.get(0);
            }
        }

        return null;
    }

    public static void getToken(){
        Log.d(TAG, "android getToken");

        final FCMComponent compon = getCompon();
        if(compon==null)
            return;

        // The component's getToken requests the permission and fetches the token, so it is posted
        // to the UI thread; compon is final so the Runnable can capture it.
        ActivityBase.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                compon.getToken();
            }
        });


    }

    static void onToken(String token,String extData){
        Log.d(TAG, "onToken result:"+token+",extData:"+extData);

        final FCMComponent compon = getCompon();
        if (compon==null)
            return;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("token", token);
        data.put("extData", extData);
        compon.dispatchEvent("push-token", data);
    }

    public static void getExtData(){
        String extData = FCMReportData.getInstance().getExtData();
        // Cleared even if no component is found below, so the value cannot be sent twice.
        FCMReportData.getInstance().setExtData("");
        Log.d(TAG,"getExtData data:"+extData);

        final FCMComponent compon = getCompon();
        if (compon==null)
            return;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("extData", extData);
        compon.dispatchEvent("push-extData", data);
    }

    static void getNotificationExtData(){
        Log.d(TAG,"getNotificationExtData");

        final FCMComponent compon = getCompon();
        if(compon!=null) {
            // Dispatches only while the status is NEW_INTENT; otherwise nothing is sent.
            compon.onNewIntentNotification();
        }
    }

    static void getLinkExtData(){
        Log.d(TAG,"getLinkExtData");

        String linkExtData = FCMReportData.getInstance().getLinkExtData();
        FCMReportData.getInstance().setLinkExtData("");
        Log.d(TAG,"getLinkExtData data:"+linkExtData);

        final FCMComponent compon = getCompon();
        if (compon==null)
            return;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("linkExtData", linkExtData);
        compon.dispatchEvent("receive-link-extData", data);
    }

    static void getNotificationData(){
        Log.d(TAG,"getNotificationData");

        String taskId = FCMReportData.getInstance().getTaskId();
        // Each id is read then reset to "". For example, after onResume stored "7" and "", the
        // first call sends taskId "7" and subId "", and a second call sends two empty strings.
        FCMReportData.getInstance().setTaskId("");
        String subId = FCMReportData.getInstance().getSubId();
        FCMReportData.getInstance().setSubId("");
        Log.d(TAG,"getNotificationData taskId:"+taskId+",subId:"+subId);

        final FCMComponent compon = getCompon();
        if (compon==null)
            return;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("taskId", taskId);
        data.put("subId", subId);
        compon.dispatchEvent("receive-notification-extData", data);
    }
}
