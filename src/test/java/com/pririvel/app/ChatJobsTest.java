/*
 * Tests the event group chat against a real XMPP server at App.getChatServerIP(). The app's
 * ChatService is on one side; on the other, a second smack connection opened by the test plays
 * another member. Messages the app sends land in othersGot through a listener on that member's
 * room. The sender and event travel in each message's language field as comma-separated values,
 * and received() uses that field to pick out the app user's messages. Tests start ChatService as a
 * login would and wait until it has joined the rooms. disconnect() then tears down both sides.
 */
package com.pririvel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvel.app.activity.ChatActivity;
import com.pririvel.app.activity.ChatSettingActivity;
import com.pririvel.app.activity.EventInviteActivity;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.activity.PickAlbumActivity;
import com.pririvel.app.chat.ChatMessageManager;
import com.pririvel.app.chat.ChatServerTool;
import com.pririvel.app.chat.bean.ImageItem;
import com.pririvel.app.enums.ChatMessageContentType;
import com.pririvel.app.enums.ChatMessageReadStatus;
import com.pririvel.app.enums.ChatMessageSendStatus;
import com.pririvel.app.enums.ChatMessageType;
import com.pririvel.app.enums.NotifyId;
import com.pririvel.app.fragment.AudioRecordPopupFragment;
import com.pririvel.app.fragment.PhotoAddFragment;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.view.widget.SliderButton;
import com.pririvel.dao.ChatMessage;
import com.pririvel.dao.ChatMessageDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** 活动群聊 (J57, J58) 和聊天服务 (B1), 对着本机的 prosody; 另一成员是测试里像 ChatService 一样用 smack 的客户端 */
public class ChatJobsTest extends AppTestBase
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so disconnect() can destroy the service; null in tests that never start it.
     */
    private ServiceController<ChatService> chat;
    /**
     * One connection for the whole test. It is created on the first join, so every later room is
     * joined as that first user.
     */
    private XMPPTCPConnection other;
    /**
     * The listener adds from smack's own thread while await streams over the list, so a
     * copy-on-write list is used.
     */
    private final List<Message> othersGot = new CopyOnWriteArrayList<Message>();

    @After
    public void disconnect()
    {
        if (chat != null)
        {
            chat.destroy();
        }
        if (other != null)
        {
            other.disconnect();
        }
    }

    @Test
    public void aMembersMessageIsStoredNotifiedAndShownOnce() throws Exception
    {
        // a signs up last, so a is the logged-in user who creates the event.
        String b = signUp("13900000002", "abc123");
        String a = signUp("13900000001", "abc123");
        String eventId = createPlainEvent();
        startChat(eventId);
        // 服务再次启动时仍只有一个连接状态接收器
        chat.startCommand(0, 2);
        assertEquals(1, receivers("com.pririvel.app.chat.CONNECTION_STATE"));
        MultiUserChat room = joinAs(b, eventId);

        Message hello = post(room, b, eventId, "你好");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the chat notification is posted, which happens only after the message has
        // been handled.
        await(() -> shadowOf(nm).getNotification(NotifyId.聊天.getCode()) != null);
        assertEquals("你好", stored(a).get(0).getContent());
        Notification n = shadowOf(nm).getNotification(NotifyId.聊天.getCode());
        assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // 已存的消息再来一份带延时的副本: 不再保存
        Message copy = room.createMessage();
        copy.setStanzaId(hello.getStanzaId());
        copy.setBody("你好");
        copy.setLanguage(hello.getLanguage());
        copy.addExtension(new DelayInformation(new Date()));
        room.sendMessage(copy);
        post(room, b, eventId, "在吗");
        await(() -> stored(a).size() >= 2);
        assertEquals(2, stored(a).size());
        // 别的客户端的普通语言标记不是本 app 的消息; 扩展内容为空的消息照样收下
        Message english = room.createMessage();
        english.setBody("hello");
        english.setLanguage("en");
        room.sendMessage(english);
        Message noExt = room.createMessage();
        noExt.setBody("到门口了");
        noExt.setLanguage(b + "," + eventId + ",2,1,");
        room.sendMessage(noExt);
        await(() -> stored(a).size() >= 3);
        assertEquals("到门口了", stored(a).get(2).getContent());

        // 点通知打开群聊, 显示已收到的消息; 打开时到的消息也显示
        ChatActivity activity = open(ChatActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        // The screen text serves as the failure message.
        assertTrue(screen(activity), screen(activity).contains("你好"));
        post(room, b, eventId, "快到了");
        await(() -> screen(activity).contains("快到了"));

        // 连接后在界面上新建的活动, 和报名参加的 B 的活动: 也进入它们的房间, 消息两头都通
        EventManageActivity manage = open(EventManageActivity.class);
        AdapterView<?> cards = (AdapterView<?>) manage.findViewById(R.id.event_manage_recommend_card_grid);
        cards.performItemClick(null, 1, cards.getAdapter().getItemId(1));
        EventJobsTest.nameEvent(manage, "周四夜跑");
        EventJobsTest.addRow(manage, R.id.event_manage_simple_time_list, R.id.event_time_manage_add);
        tap(fragmentView(manage, "eventTimeFragment"), R.id.event_time_tommorow);
        EventJobsTest.pickHour(19);
        EventJobsTest.addPlace(manage, "奥森南门");
        click(manage, R.id.event_manage_save);
        // The new event's id is taken from the extra the manage screen passes to the next
        // activity.
        String run = ((EventResult) next().getIntent().getSerializableExtra("eventBean")).getId();
        // b creates a second event and invites a; a then joins it from the detail screen.
        loginAs("13900000002", "abc123");
        String party = createPlainEvent();
        call(h -> EventManager.getInstance().invite(app, h, 1, b, party, Arrays.asList(a)));
        loginAs("13900000001", "abc123");
        click(EventActionJobsTest.openDetail(party), R.id.event_detail_join);
        // Counts a's messages seen by the other member. Each loop pass sends one, so the count is
        // 1 for run and 2 for party.
        int sent = 0;
        for (String ev : new String[] {run, party})
        {
            // The service must have joined the room before b joins and before messages can flow
            // both ways.
            await(() -> ChatService.getInstance().getChatMap().containsKey(ev));
            MultiUserChat theirs = joinAs(b, ev);
            ChatActivity chatting = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("eventId", ev));
            type(chatting, R.id.chat_input, "出发了" + ev);
            click(chatting, R.id.chat_send);
            assertEquals("出发了" + ev, received(a, ++sent));
            post(theirs, b, ev, "等我" + ev);
            await(() -> screen(chatting).contains("等我" + ev));
            // Each new message replaces the notification under the same id, showing the latest
            // text.
            n = shadowOf(nm).getNotification(NotifyId.聊天.getCode());
            assertEquals("等我" + ev, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void aFailedChatLoginIsRetriedOnANewConnectionAndTheOldOneIsClosed() throws Exception
    {
        String a = signUp("13900000006", "abc123");
        String eventId = createPlainEvent();
        // 聊天服务器上 A 的密码暂时改了: 登录失败, 5 秒后重试
        other = login(a, "CHAT_PASSWORD");
        AccountManager.getInstance(other).changePassword("another");
        startChatService();
        await(() -> ChatService.getInstance().getConnection() != null);
        XMPPTCPConnection first = ChatService.getInstance().getConnection();
        // Waits until the retry has replaced the failed connection, then checks that the old one
        // was disconnected.
        await(() -> ChatService.getInstance().getConnection() != first);
        assertFalse(first.isConnected());
        // Restores the password, so a later retry can log in and join the event room.
        AccountManager.getInstance(other).changePassword("CHAT_PASSWORD");
        await(() -> ChatService.getInstance().getChatMap().containsKey(eventId));
    }

    @Test
    public void iSendTextAnImageAndAVoiceNoteThatPlaysFromTheFileServer() throws Exception
    {
        String b = signUp("13900000004", "abc123");
        String a = signUp("13900000003", "abc123");
        String eventId = createPlainEvent();
        startChat(eventId);
        joinAs(b, eventId);
        // The image and the recording are written to external storage.
        mountSdCard();
        // 活动详情的 "聊天" 这样打开群聊
        ChatActivity activity = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("eventId", eventId));

        type(activity, R.id.chat_input, "我到了");
        click(activity, R.id.chat_send);
        assertEquals("我到了", received(a, 1));

        click(activity, R.id.chat_photo);
        PhotoAddFragment photo = (PhotoAddFragment) activity.getSupportFragmentManager().findFragmentByTag("photoAddFragment");
        photo.getDialog().findViewById(R.id.photo_add_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickAlbumActivity.class.getName(), album.getComponent().getClassName());
        // 相册里选中一张 (ImageGridActivity 这样返回)
        ImageItem picked = new ImageItem();
        picked.setImagePath(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/picked.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(picked.getImagePath()));
        HashMap<Integer, ImageItem> selected = new HashMap<Integer, ImageItem>();
        selected.put(0, picked);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("finish", true).putExtra("selectedMap", selected));
        settle();
        // The image message's body is the uploaded file id; the file server must serve it.
        String fileId = received(a, 2);
        URL view = new URL(App.getFileServerURL() + "/img/view?area=pririvel-chat&fileId=" + fileId);
        assertEquals(200, ((HttpURLConnection) view.openConnection()).getResponseCode());

        // 按住说话一秒多, 松开后上传并发送
        View voice = activity.findViewById(R.id.chat_voice);
        // Pressing starts the recorder. The test writes the sound bytes to its file itself and
        // holds for just over a second before releasing.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AudioRecordPopupFragment recorder = (AudioRecordPopupFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("audioRecordPopupFragment");
        File record = new File(recorder.getRecordPath());
        byte[] sound = "录下的声音".getBytes("UTF-8");
        Files.write(record.toPath(), sound);
        Thread.sleep(1100);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        // A voice message's body is the recording's uuid.
        assertEquals(recorder.getUuid(), received(a, 3));
        assertEquals(3, stored(a).size());
        assertTrue(stored(a).stream().allMatch(m -> m.getSendStatus() == ChatMessageSendStatus.已发送.getCode()));
        // 按住说话时按返回关掉录音弹窗: 录音停下, 麦克风释放
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((AudioRecordPopupFragment) activity.getSupportFragmentManager().findFragmentByTag("audioRecordPopupFragment")).getDialog().onBackPressed();
        settle();
        // The static recorder is cleared once the popup is dismissed.
        assertNull(ReflectionHelpers.getStaticField(AudioUtil.class, "mMediaRecorder"));

        // 本机没有的录音, 先从文件服务器下载, 再播放
        assertTrue(record.delete());
        ListView list = (ListView) activity.findViewById(R.id.chat_listview);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        View play = row.findViewById(R.id.textView2);
        // The play listener is set only after the download finishes; the downloaded bytes must
        // match what was recorded.
        await(play::hasOnClickListeners);
        assertArrayEquals(sound, Files.readAllBytes(record.toPath()));
        // Registers a 1000 ms clip so the shadow player can prepare and play this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        assertTrue(AudioUtil.getInstance().isPlaying());

        // 相机开着时界面重建 (旋转), 拍的照片照常发出
        ActivityController<ChatActivity> turned = Robolectric.buildActivity(ChatActivity.class, activity.getIntent()).setup();
        click(turned.get(), R.id.chat_photo);
        ((PhotoAddFragment) turned.get().getSupportFragmentManager().findFragmentByTag("photoAddFragment")).getDialog()
                .findViewById(R.id.photo_add_camera).performClick();
        Intent camera = shadowOf(turned.get()).getNextStartedActivityForResult().intent;
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        turned.recreate();
        shadowOf(turned.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle();
        // The fourth stored message, the camera photo, reaches the other member.
        assertEquals(stored(a).get(3).getContent(), received(a, 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatSettingsOpenFromTheChatAndItsPlusInvitesFriends() throws Exception
    {
        // 本机存着的三条录音: C 的在文件服务器上, B (本机存有其头像和昵称) 的在本机, 一条服务器上没有
        String b = signUp("13900000006", "abc123");
        call(h -> UserManager.getInstance().updateIconNickname(app, h, 1, b, "icon-b", "小白"));
        String c = signUp("13900000007", "abc123");
        String a = signUp("13900000005", "abc123");
        String eventId = createPlainEvent();
        mountSdCard();
        // Only C's recording is on the file server; B's exists only locally; voice-x exists
        // nowhere.
        call(h -> UploadManager.getInstance().uploadVoice(app, h, 1, "voice-c", "c".getBytes()));
        File voiceB = new File(AudioUtil.getAudioFilePath(app, "voice-b"));
        voiceB.getParentFile().mkdirs();
        Files.write(voiceB.toPath(), "b".getBytes());
        // Each row is sender, voice id and seconds; 65 seconds is displayed as 1:05''.
        for (String[] v : new String[][] {{c, "voice-c", "9"}, {b, "voice-b", "65"}, {b, "voice-x", "3"}})
        {
            new ChatMessageManager().saveMessage(a, v[0], eventId, ChatMessageType.群聊.getCode(), ChatMessageContentType.录音.getCode(),
                    v[1], v[2], new Date(), ChatMessageSendStatus.已发送.getCode(), ChatMessageReadStatus.已读.getCode(), v[1]);
        }
        // 录音在绑定行时就下载完, 其结果和查用户的应答一样等主线程处理
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChatActivity activity = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("eventId", eventId));
        assertEquals(Manifest.permission.BROADCAST, receiverPermission("com.pririvel.app.chat.activity.MESSAGE"));
        assertEquals(Manifest.permission.BROADCAST, receiverPermission("com.pririvel.app.chat.activity.CONNECTION_STATE"));
        // C 的一行在下载和查用户应答前就复用给 B 的录音: 显示的仍是 B 的
        assertTrue(new File(AudioUtil.getAudioFilePath(app, "voice-c")).delete());
        ListView list = (ListView) activity.findViewById(R.id.chat_listview);
        // Row 0's view (C's voice) is reused for row 1 (B's voice) before settle. C's download and
        // user answer, handled later, must not overwrite it.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        settle();
        assertEquals("小白 1:05''", text(row, R.id.chat_nickname) + " " + text(row, R.id.tv_voice_time));
        // 再复用给下载失败的录音: 不留 B 的时长和播放
        row = list.getAdapter().getView(2, row, list);
        settle();
        assertEquals("", text(row, R.id.tv_voice_time));
        assertTrue(!row.findViewById(R.id.textView2).hasOnClickListeners());

        click(activity, R.id.title_button1);
        Activity setting = next();
        assertEquals(ChatSettingActivity.class, setting.getClass());
        GridView icons = (GridView) setting.findViewById(R.id.chat_setting_icon_gridview);
        // The grid has 12 items; the one at index 11 opens the invite screen for this event.
        assertEquals(12, icons.getAdapter().getCount());
        View first = icons.getAdapter().getView(0, null, icons);
        assertEquals("愤怒的麻子", ((TextView) first.findViewById(R.id.event_user_icon_list_nickname)).getText().toString());
        icons.getAdapter().getView(11, null, icons).findViewById(R.id.event_user_icon_list_img).performClick();
        Intent invite = started();
        assertEquals(EventInviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(eventId, invite.getStringExtra("eventId"));

        // 布局前就设为开的开关, 画出来是开着的: 白色的钮在右端
        SliderButton on = new SliderButton(setting);
        on.setCheck(true);
        on.layout(0, 0, 100, 40);
        Bitmap drawn = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        on.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(95, 20));
    }

    /** 另一成员收到的, 本人发的第 n 条消息的内容 */
    private String received(String from, int n) throws InterruptedException
    {
        // Waits until at least n messages whose language starts with the sender's id have arrived,
        // then returns the body of the n-th. String.valueOf turns a missing language into "null",
        // so such messages never match.
        await(() -> othersGot.stream().filter(m -> String.valueOf(m.getLanguage()).startsWith(from + ",")).count() >= n);
        Message m = othersGot.stream().filter(o -> String.valueOf(o.getLanguage()).startsWith(from + ",")).skip(n - 1).findFirst().get();
        return m.getBodies().iterator().next().getMessage();
    }

    /** 以测试用户的身份登录聊天服务器并进入活动的房间 (已注册时 conflict) */
    private MultiUserChat joinAs(String userId, String eventId) throws Exception
    {
        // Reuses an existing connection, so a later join keeps the first user's login.
        if (other == null)
        {
            other = login(userId, "CHAT_PASSWORD");
        }
        // The room address is the event id at the server's conference service.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(other).getMultiUserChat(eventId + "@conference." + App.getChatServerIP());
        DiscussionHistory none = new DiscussionHistory();
        // Zero history stanzas, so the listener sees only messages sent after joining.
        none.setMaxStanzas(0);
        // Joins with the user id as nickname and no room password, waiting up to 10000 ms.
        room.join(userId, null, none, 10000);
        room.addMessageListener(othersGot::add);
        return room;
    }

    /** 以用户和密码登录聊天服务器 (已注册时 conflict) */
    private static XMPPTCPConnection login(String userId, String password) throws Exception
    {
        // Connects on port 5222 and requires TLS.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userId, password).setServiceName(App.getChatServerIP())
                .setHost(App.getChatServerIP()).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        try
        {
            // Registers the account first; the error raised when it already exists is ignored.
            ChatServerTool.register(c, userId, password);
        }
        catch (XMPPException.XMPPErrorException e)
        {
            // 已注册
        }
        c.login();
        return c;
    }

    private static Message post(MultiUserChat room, String from, String eventId, String text) throws Exception
    {
        Message m = room.createMessage();
        m.setBody(text);
        // The sender and event go first in the language field; the remaining fields are fixed for
        // every message the test posts.
        m.setLanguage(from + "," + eventId + ",2,1,0");
        room.sendMessage(m);
        return m;
    }

    /** 登录后 app 启动聊天服务 (LoginActivity 调用 initAfterLogin), 等它进入活动的房间 */
    private void startChat(String eventId) throws Exception
    {
        startChatService();
        await(() -> ChatService.getInstance().getChatMap().containsKey(eventId));
    }

    private void startChatService()
    {
        // Starts services the same way a completed login does.
        App.getInstance().initAfterLogin();
        Intent intent;
        // Skips the other services started until the ChatService start is found. The service is
        // then built from that intent with start id 1.
        do
        {
            intent = shadowOf(app).getNextStartedService();
        }
        while (!ChatService.class.getName().equals(intent.getComponent().getClassName()));
        chat = Robolectric.buildService(ChatService.class, intent).create().startCommand(0, 1);
    }

    private static List<ChatMessage> stored(String userId)
    {
        // Only this user's messages, oldest first by send time, so index 0 is the first one
        // received.
        return App.getDaoSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.UserId.eq(userId)).orderAsc(ChatMessageDao.Properties.SendTime).list();
    }
}
