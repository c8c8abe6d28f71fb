/*
 * Posts a message carrying what and obj to a handler, and does nothing when the handler is null.
 */
package com.pririvel.app.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler消息投递工具
 */
public class HandlerUtil {
    /**
     * 向handler发送消息, handler为null时不发送
     */
    public static void delivery2Handler(Handler handler, int what, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        // The message is queued on the handler's looper, so the receiver runs it later on that
        // thread, not on the caller's.
        handler.sendMessage(msg);
    }
}
