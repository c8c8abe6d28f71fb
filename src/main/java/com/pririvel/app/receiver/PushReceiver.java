/*
 * Handles push broadcasts only while a user is logged in, and branches on the integer action in
 * the intent extras. A payload message is decoded as JSON and passed to PushManager only when its
 * userId matches the logged-in user. A client-id message registers that id against the user
 * through UserManager. Any exception thrown while handling the extras, such as a missing bundle or
 * malformed JSON, is caught and logged, so nothing propagates out of onReceive.
 */
package com.pririvel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.PushManager;
import com.pririvel.app.manager.UserManager;

/** 
 * 接收来自个推的消息广播, 仅在用户已登录时处理<br>
 * 10001 透传消息<br>
 * 10002 接收 cid <br>
 * 10007 cid 离线上线通知 <br>
 */
public class PushReceiver extends BroadcastReceiver
{

    private UserManager userManager = UserManager.getInstance();
    private PushManager pushManager = PushManager.getInstance();

    @Override
    public void onReceive(Context context, Intent intent)
    {
	Bundle bundle = intent.getExtras();
	Log.i("PushReceiver", "onReceive() bundle=" + bundle);
	// Broadcasts that arrive while logged out are dropped; nothing is kept for later.
	if (AccessControlManager.getInstance().isLogin())
	{
	    try
	    {
		String loginUserId = AccessControlManager.getInstance().getLoginUserId();
		// getInt yields 0 when the key is absent, and 0 falls through to the default branch.
		int action = bundle.getInt("action");
		Log.i("PushReceiver", "action=" + action);
		switch (action)
		{
		// 透传消息
		case 10001:
		    byte[] payload = bundle.getByteArray("payload");
		    if (payload != null)
		    {
			// Decoded with the platform default charset before fastjson parses it.
			String data = new String(payload);
			Log.i("PushReceiver", "onReceive() data=" + data);
			JSONObject jsonObj = JSON.parseObject(data);
			String userId = jsonObj.getString("userId");
			// loginUserId is the receiver of equals, so a payload with no userId gives
			// equals(null), which is false, and the message is ignored instead of throwing.
			if (loginUserId.equals(userId))
			{
			    pushManager.handlePushInfo(loginUserId, jsonObj, context);
			}
		    }
		    break;

		// 获取客户端ID
		case 10002:
		    // 将ClientID上传到服务器,并且将当前用户帐号和ClientID进行关联,以便以后通过用户帐号查找ClientID进行消息推送
		    String cid = bundle.getString("clientid");
		    Log.i("PushReceiver", "clientId:" + cid);
		    userManager.setCid(context, null, 0, loginUserId, cid);
		    break;

		// cid 离线上线通知
		case 10007:
		    boolean onlineState = bundle.getBoolean("onlineState");
		    Log.i("PushReceiver", "onlineState:" + onlineState);
		    break;

		default:
		    break;
		}
	    }
	    catch (Throwable t)
	    {
		Log.i("PushReceiver", "推送接受失败", t);
	    }
	}
    }

}
