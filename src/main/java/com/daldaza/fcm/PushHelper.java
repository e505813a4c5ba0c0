/*
 * Holds the push constants shared with PushBroadcastReceiver and schedules the daily local
 * reminder. localNotification sets a repeating wake-up alarm whose broadcast the receiver turns
 * into a text notification, and getNotificationTime chooses the next 20:00 as the first trigger. A
 * persisted flag limits scheduling to the first call. The class also offers a blocking image
 * download.
 */
package com.daldaza.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.LoggerUtil;
import com.daldaza.common.functions.DataSaveTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PushHelper {
    private static final String TAG = "PushHelper";
    /**
     * PushBroadcastReceiver reads these IDs and request codes. The IDs decide which notifications
     * replace each other, and the request codes keep PendingIntents for different actions apart.
     */
    public static int PLAY_LESS_5_MIN_NOTIFICATION_ID = 1;
    public static int FIXED_20_OCLOCK_NOTIFICATION_ID = 0;
    public static long PLAY_MINS = 5*60;
    private static long DAY_MILLSECONDS = 24*60*60*1000;
    private static int FIXED_OCLOCK = 20;

    public static int PLAY_LESS_5_MIN_REQUEST_CODE = 1;
    public static int FIXED_20_OCLOCK_REQUEST_CODE = 0;
    public static int COMMON_REQUEST_CODE = 2;
    public static int FIXED_20_OCLOCK2_REQUEST_CODE = 3;
    public static int PLAY_LESS_5_MIN2_REQUEST_CODE = 4;

    public static String BIG_BANNER = "com.daldaza.slot.bigbanner";
    public static String SMALL_BANNER = "com.daldaza.slot.smallbanner";
    public static String DEFAULT_TEXT = "com.daldaza.slot.defaulttext";
    public static String PLAY_LESS_5_MIN = "com.daldaza.slot.less5";
    public static String FIXED_20_OCLOCK_ACTION = "com.daldaza.slot.fixed20";
    private static PushHelper instance;
    private PushHelper() {
    }

    public static PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    /**
     * The text becomes the daily notification body. On API 19 and later, repeating alarms are
     * inexact, so 20:00 is only approximate.
     */
    void localNotification(String text){
        if(!isSettingLocalNotification()){
            return;
        }
        Context context = ActivityBase.getContext();
        Intent intent = new Intent(context, PushBroadcastReceiver.class);
        intent.setAction(FIXED_20_OCLOCK_ACTION);
        intent.putExtra("text", text);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FIXED_20_OCLOCK_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNotificationTime(), DAY_MILLSECONDS, pendingIntent);
    }

    /**
     * Check-and-set on the stored "fixed_local_notification" key: the first call writes "1" and
     * returns true, and every later call returns false.
     */
    private boolean isSettingLocalNotification(){
        String fixed20OClock = DataSaveTool.getInstance().query("fixed_local_notification");
        if("1".equals(fixed20OClock)) {
            return false;
        }

        DataSaveTool.getInstance().insert("fixed_local_notification", "1");
        return true;
    }

    public long getNotificationTime(){

        // Example: at 19:59:30, now plus one minute is 20:00:30, past today's 20:00:00, so
        // tomorrow's 20:00 is returned; at 18:00, today's 20:00 is returned.
        long currenTime = System.currentTimeMillis() + 60 * 1000; //+1 minute
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, FIXED_OCLOCK);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long middle = calendar.getTimeInMillis();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LoggerUtil.d(TAG,"middle:" + format1.format(middle));

        if(currenTime > middle){
            middle += DAY_MILLSECONDS;
        }
        format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LoggerUtil.d(TAG,"end:" + format1.format(middle));

        return middle;
    }

    /**
     * Blocks on the network on the calling thread. Any exception prints a stack trace and returns
     * null, and the finally block disconnects in every case.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
