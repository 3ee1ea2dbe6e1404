/*
 * Handles each reminder broadcast by posting a notification whose text comes from the broadcast's
 * "contentText" extra, and then opening a reminder window that shows the same text. Tapping the
 * notification opens the home page.
 */
package com.telbera.meshequ.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.robot.ScheduleWindowActivity;

/**
 * 接收提醒广播：发出通知并弹出提醒窗口。
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //点击通知后的行为 jumpto:显示activity
        NotificationManager mn = (NotificationManager) MyApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(MyApplication.applicationContext);
        Intent notificationIntent = new Intent(MyApplication.applicationContext, HomePageActivity.class);
        // Request code 0 with an unchanged intent resolves to the same PendingIntent on every
        // alarm, so every notification opens the home page the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.applicationContext, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent);
        // 设置通知小ICON
        builder.setSmallIcon(R.drawable.ic_logo);
        // 设置通知标题
        builder.setTicker("me • 人工智能提醒您");
        builder.setContentText(intent.getStringExtra("contentText"));
        builder.setContentTitle("me • 人工智能提醒您");
        // setAutoCancel()方法表示通知被点击后自动消失
        builder.setAutoCancel(true);
        // 通知产生的时候，手机的震动
        long[] vibrates = {0, 2000, 1000, 4000};
        builder.setVibrate(vibrates);
        // 声音，闪灯等,都使用默认
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // 声音和震动持续重复，直到通知被处理
        notification.flags |= Notification.FLAG_INSISTENT;
        //通过NotificationManager来发送通知
        mn.notify((int) System.currentTimeMillis(), notification);
        // 弹出提醒窗口
        Intent intentWake = new Intent(context, ScheduleWindowActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentWake.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentWake.putExtra("contentText", intent.getStringExtra("contentText"));
        context.startActivity(intentWake);
    }
}
