/*
 * Dispatches one pushed JSON message by its pushType code. Invitations, friend requests and
 * customer-service notices each record an unread NotifyInfo for loginUserId, send the home
 * broadcast carrying pushType, then send a broadcast specific to their screen. Invitations and
 * friend requests also post a system notification that opens HomeActivity. Any other pushType
 * known to PushType only sends the in-progress-event broadcast with eventId, and unknown types are
 * only logged.
 */
package com.pririvel.app.manager;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.enums.NotifyId;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.enums.PushType;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.NotifyUtil;

/**
 * 推送消息处理: 保存通知并发出广播
 * 透传消息字段: userId, pushType, eventId(活动相关), msgId/msgValue(客服通知)
 */
public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    private static PushManager instance = null;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void handlePushInfo(String loginUserId, JSONObject jsonObj, Context context) {
        String pushType = jsonObj.getString("pushType");
        Log.i(TAG, "handlePushInfo pushType=" + pushType);

        // The three specific types are tested before the generic fallback, so they never also send
        // the in-progress broadcast.
        if (PushType.活动邀请.getCode().equals(pushType)) {
            NotifyManager.getInstance().saveNotifyInfo(loginUserId, NotifyType.活动邀请);
            sendHomeBroadcast(context, pushType);
            context.sendBroadcast(new Intent("com.pririvel.app.event.home.PUSH_INFO"));
            NotifyUtil.notify(context, NotifyId.活动邀请.getCode(), "您收到新的活动邀请", HomeActivity.class);
        } else if (PushType.好友申请.getCode().equals(pushType)) {
            NotifyManager.getInstance().saveNotifyInfo(loginUserId, NotifyType.好友申请);
            sendHomeBroadcast(context, pushType);
            context.sendBroadcast(new Intent("com.pririvel.app.friend.home.PUSH_INFO"));
            NotifyUtil.notify(context, NotifyId.好友邀请.getCode(), "您收到新的好友申请", HomeActivity.class);
        } else if (PushType.客服通知.getCode().equals(pushType)) {
            NotifyManager.getInstance().saveNotifyInfo(loginUserId, NotifyType.客服消息);
            sendHomeBroadcast(context, pushType);
            // No system notification is posted for this type; msgId and msgValue are forwarded as
            // extras and are null when the JSON lacks them.
            Intent intent = new Intent("com.pririvel.app.user.customerservice.PUSH_INFO");
            intent.putExtra("msgId", jsonObj.getString("msgId"));
            intent.putExtra("msgValue", jsonObj.getString("msgValue"));
            context.sendBroadcast(intent);
        } else if (PushType.getDescByCode(pushType) != null) {
            // 活动解散/报名/确认/退出/踢人/可碰头/碰头: 刷新进行中的活动
            Intent intent = new Intent("com.pririvel.app.event.inprogress.PUSH_INFO");
            intent.putExtra("eventId", jsonObj.getString("eventId"));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sent first by each of the three types that save a notice, ahead of the type-specific
     * broadcast; the receiver gets the raw pushType code.
     */
    private void sendHomeBroadcast(Context context, String pushType) {
        Intent intent = new Intent("com.pririvel.app.home.PUSH_INFO");
        intent.putExtra("pushType", pushType);
        context.sendBroadcast(intent);
    }
}
