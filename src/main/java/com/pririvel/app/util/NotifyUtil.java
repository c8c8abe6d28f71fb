/*
 * Posts a status-bar notification titled with the app name that opens the given activity when
 * tapped. notifyId serves as both the PendingIntent request code and the notification id. Each id
 * therefore keeps its own tap target, and a repeated id replaces the earlier notification.
 */
package com.pririvel.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pririvel.app.R;

/**
 * 状态栏通知工具
 */
public class NotifyUtil {
    /**
     * 发出通知, 标题为应用名, 点击打开activityClass; 同一notifyId的通知会被替换
     */
    public static void notify(Context context, int notifyId, String content, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with this request code and
        // refreshes its intent extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, builder.build());
    }
}
