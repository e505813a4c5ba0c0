/*
 * Turns broadcast intents into system notifications, choosing the layout from the intent action.
 * The two banner actions build custom RemoteViews notifications, the three text actions build
 * plain text ones, and any other action, or none, builds a big-picture notification. Each builder
 * reads the "text" and "title" extras, uses the app name when the title is empty, and attaches a
 * one-shot PendingIntent that opens HelperActivity or SlotActivity. The action strings, request
 * codes and notification IDs come from PushHelper, so changing a value there changes which
 * notifications here replace each other.
 */
package com.daldaza.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.daldaza.slot.R;
import com.daldaza.common.LoggerUtil;
import com.daldaza.slot.HelperActivity;
import com.daldaza.slot.SlotActivity;

public class PushBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = PushBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is passed as the argument to each constant's equals, so a null action fails
        // every test and reaches pictureNotification instead of throwing.
        if (PushHelper.BIG_BANNER.equals(action)) {
            customPictureNotification(context, intent, true);
        } else if (PushHelper.SMALL_BANNER.equals(action)) {
            customPictureNotification(context, intent, false);
        } else if (PushHelper.DEFAULT_TEXT.equals(action) || PushHelper.PLAY_LESS_5_MIN.equals(action)
                || PushHelper.FIXED_20_OCLOCK_ACTION.equals(action)) {
            textNotification(context, intent, action);
        } else {
            pictureNotification(context, intent);
        }
    }


    /**
     * Builds and posts a plain text notification. The action chooses both the PendingIntent
     * request code and the notification ID, and is also passed to HelperActivity as the extData
     * extra.
     */
    private void textNotification(Context context,Intent intentP,String action){
        LoggerUtil.d(TAG,"textNotification begin");
        String text = intentP.getStringExtra("text");
        String title = intentP.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = context.getString(R.string.app_name);
        }
        String extData = action;

        LoggerUtil.d(TAG,"textNotification text:" + text);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // The request codes differ per action because PendingIntent identity ignores extras. The
        // three actions build intents with the same class and action, so with one code they would
        // share a PendingIntent carrying the first extData. DEFAULT_TEXT keeps COMMON_REQUEST_CODE
        // (2), FIXED_20_OCLOCK_ACTION gets 3 and PLAY_LESS_5_MIN gets 4.
        int requestCode = PushHelper.COMMON_REQUEST_CODE;
        if(extData == null){
            extData = "unknown";
        }
        if(PushHelper.FIXED_20_OCLOCK_ACTION.equals(action)){
            requestCode = PushHelper.FIXED_20_OCLOCK2_REQUEST_CODE;
        }else if(PushHelper.PLAY_LESS_5_MIN.equals(action)){
            requestCode = PushHelper.PLAY_LESS_5_MIN2_REQUEST_CODE;
        }

        // There are three builder paths by API level. Oreo and later need a channel, so it is
        // created on every call, which the platform accepts for an existing ID. This path sets no
        // sound, so sound follows the channel's settings.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // 动态声明一个NotificationChannel
            String channelId = "my_channel_01";
            String channelName =  "new message";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));

            Notification.Builder builder = new Notification.Builder(context, channelId) ;
            builder.setContentTitle(title); //设置通知栏标题
            builder.setContentText(text); //设置通知栏显示内容
            builder.setSmallIcon(com.daldaza.slot.R.drawable.ic_stat_ic_notification); //设置通知小ICON
            builder.setLargeIcon( BitmapFactory.decodeResource(context.getResources(),
                    com.daldaza.slot.R.mipmap.ic_launcher)); //设置通知大ICON
            builder.setAutoCancel(true);

            Intent resultIntent = new Intent(context, HelperActivity.class);
            resultIntent.setAction(".HelperActivity");
            resultIntent.putExtra("extData",extData);

            // FLAG_ONE_SHOT lets the PendingIntent be sent only once; after the tap it is
            // cancelled, so the next post of this action gets a fresh one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,requestCode,resultIntent,PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(resultPendingIntent);
            notification = builder.build();
        }else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            String channelId = "my_channel_01";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
            builder.setSmallIcon(com.daldaza.slot.R.drawable.ic_stat_ic_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    com.daldaza.slot.R.mipmap.ic_launcher));
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setAutoCancel(true);

            Intent mainIntent = new Intent(context,
                    HelperActivity.class);
            mainIntent
                    .setAction(".HelperActivity")
                    .putExtra("extData",extData);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,requestCode,mainIntent,PendingIntent.FLAG_ONE_SHOT);

            builder.setContentIntent(resultPendingIntent);

            notification = builder.build();
        }else{
            // Below Jelly Bean the platform builder is used, and getNotification, the pre-API-16
            // build call, produces the notification.
            Notification.Builder builder1 = new Notification.Builder(context);
            builder1.setSmallIcon(com.daldaza.slot.R.drawable.ic_stat_ic_notification);
            builder1.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    com.daldaza.slot.R.mipmap.ic_launcher));
            builder1.setContentTitle(title);
            builder1.setContentText(text);
            builder1.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder1.setAutoCancel(true);

            Intent resultIntent = new Intent(context, HelperActivity.class);
            resultIntent.setAction(".HelperActivity");
            resultIntent.putExtra("extData",extData);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,requestCode,resultIntent,PendingIntent.FLAG_ONE_SHOT);
            builder1.setContentIntent(resultPendingIntent);
            notification = builder1.getNotification();
        }

        // 通过系统服务，来发出消息
        if(PushHelper.FIXED_20_OCLOCK_ACTION.equals(action)){
            notificationManager.notify(PushHelper.FIXED_20_OCLOCK_NOTIFICATION_ID, notification);
        }else {
            notificationManager.notify(PushHelper.PLAY_LESS_5_MIN_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Posts a big-picture notification that opens SlotActivity, using the launcher icon as both
     * the big picture and the expanded large icon. Below Jelly Bean nothing is built or posted.
     */
    private void pictureNotification(Context context,Intent intentP){
        LoggerUtil.d(TAG,"pictureNotification begin");
        String text = intentP.getStringExtra("text");
        String title = intentP.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = context.getString(R.string.app_name);
        }
        LoggerUtil.d(TAG,"pictureNotification text:" + text);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            NotificationCompat.Builder m_builder = new NotificationCompat.Builder(context);
            m_builder.setSmallIcon(com.daldaza.slot.R.mipmap.ic_launcher);
            m_builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    com.daldaza.slot.R.mipmap.ic_launcher));
            m_builder.setContentTitle(title);
            m_builder.setContentText(text);
            m_builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            m_builder.setAutoCancel(true);

            // Request code 0 is also used by customPictureNotification, but the target class
            // differs, so the two PendingIntents stay separate.
            Intent intent = new Intent(context, SlotActivity.class);
            PendingIntent pending = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            m_builder.setContentIntent(pending);

            Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), com.daldaza.slot.R.mipmap.ic_launcher);
            Bitmap bigLargeIcon = BitmapFactory.decodeResource(context.getResources(), com.daldaza.slot.R.mipmap.ic_launcher);
            notification = new NotificationCompat.BigPictureStyle(m_builder)
                    .bigPicture(bigPicture).bigLargeIcon(bigLargeIcon).build();

            // 通过系统服务，来发出消息
            notificationManager.notify(1, notification);
        }
    }

    // localPush为true时额外设置展开后的大模板
    private void customPictureNotification(Context context, Intent intentP, boolean localPush){
        // Missing or empty text falls back to a fixed English slogan, and a missing or empty
        // extData becomes an empty string. The views and the HelperActivity extra therefore never
        // receive null.
        LoggerUtil.d(TAG,"customPictureNotification begin");
        String text = intentP.getStringExtra("text");
        if(TextUtils.isEmpty(text)){
            text = "FORTUNE AWAITS YOU!COME AND WIN IT!";
        }
        String title = intentP.getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = context.getString(R.string.app_name);
        }

        String extData = intentP.getStringExtra("extData");
        if(TextUtils.isEmpty(extData)){
            extData = "";
        }

        // bannerIndex defaults to 0. Only the value 1 selects push_big_banner2; every other value
        // keeps push_big_banner.
        int bannerIndex = intentP.getIntExtra("bannerIndex",0);

        LoggerUtil.d(TAG,"customPictureNotification text:" + text);
        // 获取notification管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            NotificationCompat.Builder m_builder = new NotificationCompat.Builder(context);
            m_builder.setSmallIcon(com.daldaza.slot.R.mipmap.ic_launcher);
            m_builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            m_builder.setAutoCancel(true);

            // Only BIG_BANNER, the sole caller passing true, gets the expanded custom view and max
            // priority. SMALL_BANNER shows only the collapsed layout built below.
            if(localPush){
                m_builder.setPriority(Notification.PRIORITY_MAX);
                int bigBanner = com.daldaza.slot.R.layout.push_big_banner;
                if(bannerIndex != 0 && bannerIndex == 1){
                    bigBanner = com.daldaza.slot.R.layout.push_big_banner2;
                }
                RemoteViews view1 = new RemoteViews(context.getPackageName(), bigBanner);
                view1.setTextViewText(com.daldaza.slot.R.id.title_tv, title);
                view1.setImageViewResource(com.daldaza.slot.R.id.icon_iv,com.daldaza.slot.R.mipmap.ic_launcher);
                m_builder.setCustomBigContentView(view1);
            }

            // The collapsed layout is always set, and unlike the expanded one it also shows the
            // text.
            RemoteViews view1 = new RemoteViews(context.getPackageName(), com.daldaza.slot.R.layout.push_small_banner);
            view1.setTextViewText(com.daldaza.slot.R.id.title_tv, title);
            view1.setTextViewText(com.daldaza.slot.R.id.content_tv, text);
            view1.setImageViewResource(com.daldaza.slot.R.id.icon_iv,com.daldaza.slot.R.mipmap.ic_launcher);
            m_builder.setCustomContentView(view1);

            // No action and request code 0. While an earlier one of these is still unsent,
            // getActivity returns that PendingIntent, and FLAG_UPDATE_CURRENT gives it this extData.
            Intent intent = new Intent(context, HelperActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("extData",extData);
            intent.putExtras(bundle);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            m_builder.setContentIntent(pending);

            // The notification is posted under ID 2, so a new banner replaces a banner still on
            // screen but not the text or picture notifications, which use IDs 0 and 1.
            notification = m_builder.build();

            // 通过系统服务，来发出消息
            notificationManager.notify(2, notification);
        }
    }
}
