package com.pririvel.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.App;
import com.pririvel.app.activity.ChatActivity;
import com.pririvel.app.chat.ChatLocalData;
import com.pririvel.app.chat.ChatMessageManager;
import com.pririvel.app.chat.ChatServerTool;
import com.pririvel.app.chat.bean.ChatMessageDTO;
import com.pririvel.app.enums.ChatMessageContentType;
import com.pririvel.app.enums.ChatMessageReadStatus;
import com.pririvel.app.enums.ChatMessageSendStatus;
import com.pririvel.app.enums.NotifyId;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventSimpleResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.NotifyUtil;
import com.pririvel.dao.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Keeps one XMPP connection, joins one multi-user room per event, and listens to both room and
 * one-to-one messages.
 */
public class ChatService extends Service implements ChatManagerListener, ChatMessageListener, MessageListener {
    private static final String TAG = ChatService.class.getSimpleName();
    private static final int JOIN_NEW_ROOMS = 1;
    /**
     * Set to the started service in onStartCommand; getInstance builds a new object only while
     * this is still null.
     */
    private static ChatService instance;
    private EventManager eventManager = EventManager.getInstance();
    private ChatMessageManager chatMessageManager = new ChatMessageManager();
    private BroadcastReceiver connectionStateReceiver;
    /**
     * Keyed by event id. Only rooms joined successfully are stored; JOIN_NEW_ROOMS skips these
     * keys and disconnect leaves them.
     */
    private Map<String, MultiUserChat> chatMap = new HashMap<>();

    private String loginPwd = "CHAT_PASSWORD";
    private String serviceName = App.getChatServerIP();
    private int port = 5222;
    private String host = App.getChatServerIP();
    /**
     * Milliseconds. Used as the global packet reply timeout, the connect timeout and the room join
     * timeout.
     */
    private int timeout = 20000;
    private MultiUserChat muc;

    private XMPPTCPConnection connection;
    private ChatManager chatManager;
    private MultiUserChatManager mucManager;

    public static ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        Log.i(TAG, "onStartCommand");
        // Nothing connects for a logged-out user, and the receiver then stays unregistered.
        if (AccessControlManager.getInstance().isLogin()) {
            ChatLocalData.getInstance().init();
            initConfiguration();
            initConnection();
            // Registers only once, so repeated start commands do not add duplicate receivers.
            if (connectionStateReceiver == null) {
                connectionStateReceiver = new ConnectionStateReceiver();
                registerReceiver(connectionStateReceiver, new IntentFilter("com.pririvel.app.chat.CONNECTION_STATE"));
            }
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void initConfiguration() {
        SmackConfiguration.setDefaultPacketReplyTimeout(timeout);
        // Registers the delivery receipt providers so that receipt extensions are parsed into
        // typed objects.
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
    }

    private void initConnection() {
        // Skips when offline or already authenticated. A connection that exists but is not
        // authenticated is rebuilt from scratch.
        if (App.isNetworkAvailable() && (connection == null || !connection.isAuthenticated()) ) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... _message) {
                    try {
                        String loginUserId = AccessControlManager.getInstance().getLoginUserId();
                        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                        // The user part is the login user id and the domain is host; every user
                        // logs in with the loginPwd field.
                        builder.setUsernameAndPassword(loginUserId + "@" + host, loginPwd); // 用户名密码
                        builder.setServiceName(serviceName);
                        builder.setHost(host);
                        builder.setPort(port);
                        // TLS is required, so connecting fails if the server does not offer it.
                        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                        builder.setConnectTimeout(timeout);

                        XMPPTCPConnectionConfiguration config = builder.build();
                        // Closes the previous connection before replacing it so that two sockets
                        // are never left open.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        connection = new XMPPTCPConnection(config);

                        connection.addConnectionListener(new ConnectionListener() {
                            @Override
                            public void reconnectionSuccessful() {
                                Log.i(TAG, "reconnectionSuccessful");
                            }

                            @Override
                            public void reconnectionFailed(Exception arg0) {
                                Log.i(TAG, "reconnectionFailed");
                            }

                            @Override
                            public void reconnectingIn(int seconds) {
                                Log.i(TAG, "reconnectingIn");
                                // Goes to the activity-side action, not to the action this
                                // service's own receiver listens on.
                                Intent intent = new Intent("com.pririvel.app.chat.activity.CONNECTION_STATE");
                                intent.putExtra("state", "reconnectingIn");
                                sendBroadcast(intent);
                            }

                            @Override
                            public void connectionClosedOnError(Exception arg0) {
                                Log.i(TAG, "connectionClosedOnError");
                                Intent intent = new Intent("com.pririvel.app.chat.activity.CONNECTION_STATE");
                                intent.putExtra("state", "connectionClosedOnError");
                                sendBroadcast(intent);
                            }

                            @Override
                            public void connectionClosed() {
                                Log.i(TAG, "connectionClosed");
                            }

                            @Override
                            public void connected(XMPPConnection arg0) {
                                Log.i(TAG, "connected");
                            }

                            @Override
                            @SuppressLint("HandlerLeak")
                            public void authenticated(XMPPConnection _connection, boolean resumed) {
                                Log.i(TAG, "authenticated");
                                final String loginUserId = AccessControlManager.getInstance().getLoginUserId();

                                // 启用固定间隔（5秒）的自动重连
                                ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
                                reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
                                reconnectionManager.setFixedDelay(5);
                                reconnectionManager.enableAutomaticReconnection();

                                // Must be set before the event query returns, because the handler
                                // joins rooms through it.
                                mucManager = MultiUserChatManager.getInstanceFor(connection);
                                new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(Void[] params) {
                                        // what=0 asks the handler to join every returned room,
                                        // skipping none.
                                        eventManager.queryEvent(instance, handler, 0, loginUserId, null, null);
                                        return "success";
                                    }
                                }.execute();
                            }
                        });

                        // Order matters: registration needs an open connection, and login must
                        // come after the account exists.
                        connection.connect();

                        try {
                            ChatServerTool.register(connection, loginUserId, loginPwd);
                        } catch (XMPPException.XMPPErrorException e) {
                            // A conflict means the account already exists and login goes ahead;
                            // any other error fails this attempt.
                            if (!e.getXMPPError().getCondition().equals(XMPPError.Condition.conflict)) {
                                throw e;
                            } else {
                                Log.i(TAG, "聊天服务器用户已存在");
                            }
                        }
                        connection.login();

                        return "success";
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        // 登陆失败重新连接
                        try {
                            // Sleeps on the worker thread. The retry starts a new task only while
                            // the network is up and the connection is unauthenticated, so failures
                            // repeat about every 5 s.
                            Thread.sleep(5000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        initConnection();
                    }

                    return "fail";
                }
            }.execute();
        }
    }

    /**
     * Receives event query results. With what=0 it joins all rooms; with JOIN_NEW_ROOMS it joins
     * only rooms not yet in chatMap.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ServerResponse serverResponse = (ServerResponse) msg.obj;
            if (serverResponse.isSuccess()) {
                String loginUserId = AccessControlManager.getInstance().getLoginUserId();
                JSONArray jsonArray = serverResponse.getBody(JSONArray.class);
                for (int i = 0; i < jsonArray.size(); i++) {
                    EventSimpleResult eventSimpleResult = jsonArray.getObject(i, EventSimpleResult.class);
                    String eventId = eventSimpleResult.getEventId().toString();
                    if (msg.what == JOIN_NEW_ROOMS && chatMap.containsKey(eventId)) {
                        continue;
                    }
                    MultiUserChat muc = mucManager.getMultiUserChat(getJID(eventId));
                    DiscussionHistory discussionHistory = new DiscussionHistory();
                    ChatMessage lastMessage = chatMessageManager.getLastMessage(loginUserId, eventId);
                    if (lastMessage != null) {
                        // Requests history back to the last stored message plus one second so the
                        // boundary message is included. For example, a message 120 s old gives 121
                        // s of history. With no stored message, 0 s asks for no history.
                        int seconds = (int) ((DateUtil.getCurrentDate().getTime() - lastMessage.getSendTime().getTime()) / 1000);
                        discussionHistory.setSeconds(seconds + 1);
                    } else {
                        discussionHistory.setSeconds(0);
                    }
                    try {
                        // The nickname is the login user id, and no room password is given.
                        muc.join(loginUserId, null, discussionHistory, timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed room is not stored in chatMap, so a later joinNewRooms call
                        // tries it again.
                        continue;
                    }
                    muc.addMessageListener(instance);
                    chatMap.put(eventId, muc);
                }
                Log.i(TAG, "聊天服务器连接成功");
                // Sent once the loop ends, even if some rooms failed to join.
                Intent intent = new Intent("com.pririvel.app.chat.activity.CONNECTION_STATE");
                intent.putExtra("state", "authenticated");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 连接后新建或报名的活动: 再查一次活动, 加入还没加入的群聊
     */
    public void joinNewRooms() {
        // Without an authenticated connection no query is sent; the full join on authentication
        // covers those rooms instead.
        if (isConnected()) {
            eventManager.queryEvent(this, handler, JOIN_NEW_ROOMS, AccessControlManager.getInstance().getLoginUserId(), null, null);
        }
    }

    private class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.i(TAG, "onReceive " + App.isNetworkAvailable() + "  connection=" + connection);
            if (connection != null) {
                Log.i(TAG, "onReceive " + App.isNetworkAvailable() + "  connection isAuthenticated=" + connection.isAuthenticated());
            }
            if (AccessControlManager.getInstance().isLogin()) {
                // Network back with no connection, or with an unauthenticated one: connect again.
                // Network gone while unauthenticated: stop automatic reconnection.
                if (App.isNetworkAvailable() && connection == null) {
                    initConnection();
                } else if (!App.isNetworkAvailable() && connection != null && !connection.isAuthenticated()) {
                    ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
                    reconnectionManager.disableAutomaticReconnection();
                } else if (App.isNetworkAvailable() && connection != null && !connection.isAuthenticated()) {
                    initConnection();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        disconnect();
        // 未登录时接收器未注册
        if (connectionStateReceiver != null) {
            unregisterReceiver(connectionStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void processMessage(org.jivesoftware.smack.packet.Message message) {
        String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        DelayInformation timestamp = message.getExtension("delay","urn:xmpp:delay");
        // History messages resent on rejoin carry a delay stamp. One already stored under the same
        // stanza id is dropped to avoid duplicates.
        if (timestamp != null) {
            ChatMessage chatMessage = chatMessageManager.getMessage(loginUserId, message.getStanzaId());
            if (chatMessage != null) {
                return;
            }
        }
        String language = message.getLanguage();
        // 进入房间时服务器发来的空主题消息没有 language
        if (language == null) {
            return;
        }
        Set<org.jivesoftware.smack.packet.Message.Body> bodies = message.getBodies();
        String content = null;
        // If there are several bodies, the last one iterated wins; with no body, content stays
        // null.
        if (bodies.size() > 0) {
            for (org.jivesoftware.smack.packet.Message.Body body : bodies) {
                content = body.getMessage();
            }
        }
        Log.i(TAG, message.toString());
        Log.i(TAG, language);

        // language 字段格式: 发送者,接收者,类型,内容类型,扩展内容
        String[] languageArray = language.split(",", -1);
        if (languageArray.length < 5) {
            return;
        }
        String fromUserId = languageArray[0];
        String toUserId = languageArray[1];
        // A non-numeric type or content type field throws NumberFormatException.
        int type = Integer.parseInt(languageArray[2]);
        int contentType = Integer.parseInt(languageArray[3]);
        String contentExt = languageArray[4];
        // The room echoes the user's own messages back; those are not stored again.
        if (!fromUserId.equals(loginUserId)) {
            ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
            chatMessageDTO.setFromUserId(fromUserId);
            chatMessageDTO.setToUserId(toUserId);
            chatMessageDTO.setContent(content);
            chatMessageDTO.setType(type);
            chatMessageDTO.setContentType(contentType);
            // The server's delay stamp is preferred so that history keeps its original send time.
            if (timestamp != null) {
                chatMessageDTO.setSendTime(timestamp.getStamp().getTime());
            } else {
                chatMessageDTO.setSendTime(DateUtil.getCurrentDate().getTime());
            }
            chatMessageDTO.setContentExt(contentExt);
            chatMessageDTO.setReadStatus(ChatMessageReadStatus.未读.getCode());
            chatMessageDTO.setSendStatus(ChatMessageSendStatus.已发送.getCode());
            ChatMessage chatMessage = chatMessageManager.saveMessage(loginUserId, chatMessageDTO.getFromUserId(), chatMessageDTO.getToUserId(), chatMessageDTO.getType(), chatMessageDTO.getContentType(), chatMessageDTO.getContent(), chatMessageDTO.getContentExt(), new Date(chatMessageDTO.getSendTime()), ChatMessageSendStatus.已发送.getCode(),  ChatMessageReadStatus.未读.getCode(), message.getStanzaId());
            chatMessageDTO.setId(chatMessage.getId());
            // Other content types are stored and broadcast without a notification.
            if (contentType == ChatMessageContentType.文本.getCode()) {
                NotifyUtil.notify(getBaseContext(), NotifyId.聊天.getCode(), content, ChatActivity.class);
            } else if (contentType == ChatMessageContentType.图片.getCode()) {
                NotifyUtil.notify(getBaseContext(), NotifyId.聊天.getCode(), "[图片]", ChatActivity.class);
            } else if (contentType == ChatMessageContentType.录音.getCode()) {
                NotifyUtil.notify(getBaseContext(), NotifyId.聊天.getCode(), "[录音]", ChatActivity.class);
            }
            Intent messageIntent = new Intent("com.pririvel.app.chat.activity.MESSAGE");
            Bundle bundle = new Bundle();
            bundle.putSerializable("chatMessage", chatMessageDTO);
            messageIntent.putExtras(bundle);
            sendBroadcast(messageIntent);
        }
    }

    @Override
    public void chatCreated(Chat chat, boolean arg1) {
        chat.addMessageListener(this);
    }

    public String getJID(String resource) {
        // For example, event "42" gives "42@conference." followed by serviceName.
        return resource + "@" + "conference." + serviceName;
    }

    public boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    public void disconnect() {
        if (connection != null) {
            if (chatMap != null) {
                Iterator iter = chatMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    MultiUserChat multiUserChat = chatMap.get(key);
                    try {
                        // A room that fails to leave with NotConnectedException is logged, and the
                        // loop goes on to the rest.
                        multiUserChat.leave();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
            connection.disconnect();
        }
    }

    private void initPrivateChatConnection() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... message) {
                try {
                    String loginUserId = AccessControlManager.getInstance().getLoginUserId();
                    XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                    builder.setUsernameAndPassword(loginUserId + "@" + host, loginPwd); // 用户名密码
                    builder.setServiceName(serviceName);
                    builder.setHost(host);
                    builder.setPort(port);

                    builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                    // Presence is sent by hand after offline messages are fetched. Per XEP-0160,
                    // available presence would otherwise make the server push them as ordinary
                    // messages.
                    builder.setSendPresence(false);

                    XMPPTCPConnectionConfiguration config = builder.build();
                    connection = new XMPPTCPConnection(config);

                    connection.connect();
                    connection.login();

                    initOfflineMessage();

                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                    Intent intent = new Intent("com.pririvel.app.chat.CONNECTION_STATE");
                    intent.putExtra("state", "connected");
                    sendBroadcast(intent);

                    return "success";
                } catch (Exception e) {
                    Intent intent = new Intent("com.pririvel.app.chat.CONNECTION_STATE");
                    intent.putExtra("state", "fail");
                    sendBroadcast(intent);
                    Log.e(TAG, e.toString());
                }

                return "fail";
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.equals("success")) {
                    // Runs on the main thread, and only after the connect and login succeeded.
                    chatManager = ChatManager.getInstanceFor(connection);

                    // 消息监听器
                    chatManager.addChatListener(ChatService.getInstance());
                } else {
                    MsgUtil.showToast(getBaseContext(), "聊天服务初始化失败");
                }
            }
        }.execute();
    }

    /**
     * Fetches offline messages, groups them by the sender's bare address, then deletes them on the
     * server.
     */
    private void initOfflineMessage() throws Exception {
        OfflineMessageManager offlineManager = new OfflineMessageManager(connection);

        List<org.jivesoftware.smack.packet.Message> offlineMsgList = offlineManager.getMessages();
        Log.i(TAG, "" + offlineManager.supportsFlexibleRetrieval());
        Log.i(TAG,"离线消息数量: " + offlineManager.getMessageCount());
        Map<String, ArrayList<org.jivesoftware.smack.packet.Message>> offlineMsgs = new HashMap<>();
        for (org.jivesoftware.smack.packet.Message message : offlineMsgList) {
            Log.i(TAG,"收到离线消息, Received from 【" + message.getFrom() + "】 message: " + message.getBody());
            Intent intent = new Intent("com.pririvel.app.chat.MESSAGE");
            intent.putExtra("messageBody", message.getBody());
            // Drops the resource part, e.g. "u1@host/res" becomes "u1@host".
            String fromUser = message.getFrom().split("/")[0];

            if (offlineMsgs.containsKey(fromUser)) {
                offlineMsgs.get(fromUser).add(message);
            } else {
                ArrayList<org.jivesoftware.smack.packet.Message> temp = new ArrayList<>();
                temp.add(message);
                offlineMsgs.put(fromUser, temp);
            }
        }
        offlineManager.deleteMessages();
    }

    @Override
    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
        String body = message.getBody();
        String from = message.getFrom();
        Log.i(TAG, message.toString());
        NotifyUtil.notify(getBaseContext(), NotifyId.聊天.getCode(), body, ChatActivity.class);
        Intent messageIntent = new Intent("com.pririvel.app.chat.MESSAGE");
        messageIntent.putExtra("message", body);
        messageIntent.putExtra("from", from);
        sendBroadcast(messageIntent);
    }

    public MultiUserChatManager getMucManager() {
        return mucManager;
    }

    public void setMucManager(MultiUserChatManager mucManager) {
        this.mucManager = mucManager;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public void setConnection(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public Map<String, MultiUserChat> getChatMap() {
        return chatMap;
    }

    public void setChatMap(Map<String, MultiUserChat> chatMap) {
        this.chatMap = chatMap;
    }
}
