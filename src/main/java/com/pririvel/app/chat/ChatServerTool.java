/*
 * Registers a new account on an XMPP server through Smack's in-band registration, using a
 * connection that the caller has already connected but not logged in.
 */
package com.pririvel.app.chat;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * 聊天服务器工具
 */
public class ChatServerTool {

    /**
     * 在聊天服务器注册用户(XMPP 带内注册)，用户已存在时抛出 conflict 错误
     *
     * @param connection 已连接、未登录的连接
     */
    public static void register(XMPPTCPConnection connection, String username, String password)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        AccountManager accountManager = AccountManager.getInstance(connection);
        // 只在加密连接(SecurityMode.required)上注册，不允许明文注册
        accountManager.sensitiveOperationOverInsecureConnection(false);
        // Sends the registration request; a server refusal surfaces as XMPPErrorException, and
        // every failure propagates to the caller unchanged.
        accountManager.createAccount(username, password);
    }
}
