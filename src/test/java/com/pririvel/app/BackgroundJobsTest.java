/*
 * Drives the app's background work under Robolectric: push broadcasts from the push SDK, the
 * upgrade service with its connectivity receiver, and the forced-upgrade prompt shown on the home
 * screen. Each test signs up a fresh user on `server`, then reads the results from the application
 * shadow, from views and dialogs, and from `server`. The shadow keeps queues of started services
 * and sent broadcasts, so a test drains those queues before it makes its own assertions. The push
 * helper at the end builds the same broadcast the SDK would send and settles afterwards.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.activity.EventInvitationListActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UserSettingActivity;
import com.pririvel.app.enums.PushType;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.service.UpgradeService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 推送 (J59, B3), 升级服务和网络恢复 (B2, B4, J20), 强制升级 (J21) */
public class BackgroundJobsTest extends AppTestBase
{
    /**
     * Every sign-up and re-login in this class uses this one password, so loginAs can switch back
     * to an earlier user.
     */
    private static final String PW = "abc123";
    /** 个推 SDK 发给本应用的广播 (见清单) */
    private static final String GETUI = "com.igexin.sdk.action.pririvel";

    /**
     * The Robolectric application; its shadow queues started services and records sent broadcasts,
     * and the tests consume both.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppStartsChatServiceWhenItStartsAlreadyLoggedIn()
    {
        signUp("13700000009", PW);
        // The loop body is empty on purpose: the condition itself takes each service that sign-up
        // already started off the queue, so only services started by the next onCreate remain.
        while (shadowOf(app).getNextStartedService() != null)
        {
        }
        // Running onCreate again while a login is still stored acts as a cold start.
        app.onCreate();
        boolean chat = false;
        // The loop consumes every queued start, and the or-assignment keeps chat true once
        // ChatService is seen, whatever order the starts came in.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
        {
            chat |= service.getComponent().getClassName().equals(ChatService.class.getName());
        }
        assertTrue(chat);
    }

    @Test
    public void pushesLightTheTabDotsAndRefreshTheBannersUntilTheScreenIsOpened() throws Exception
    {
        String a = signUp("13700000001", PW);
        HomeActivity home = open(HomeActivity.class);
        // 另一位用户在自己的手机上邀请 A 参加活动, 并申请加 A 为朋友
        String x = signUp("13700000002", PW);
        String eventId = createPlainEvent();
        // While logged in as x, these calls create a real invitation and friend request for a on
        // the server before any push arrives.
        call(h -> EventManager.getInstance().invite(app, h, 1, x, eventId, Arrays.asList(a)));
        call(h -> UserManager.getInstance().addFriend(app, h, 1, x, a, "一起玩"));
        // Logs back in as a, because the receiver compares each push's userId with the logged-in
        // user.
        loginAs("13700000001", PW);

        // This push is addressed to x while a is logged in, so it is dropped and the event dot
        // stays gone.
        push(x, PushType.活动邀请, null);
        assertEquals(View.GONE, home.eventNewMessageImg.getVisibility());
        push(a, PushType.活动邀请, null);
        push(a, PushType.好友申请, null);
        push(a, PushType.客服通知, null);
        assertEquals(View.VISIBLE, home.eventNewMessageImg.getVisibility());
        assertEquals(View.VISIBLE, home.friendNewMessageImg.getVisibility());
        assertEquals(View.VISIBLE, home.userNewMessageImg.getVisibility());
        // Only senders holding this permission can reach the home screen's push receiver.
        assertEquals(Manifest.permission.BROADCAST, receiverPermission("com.pririvel.app.home.PUSH_INFO"));
        // The count of 1 matches the single invitation made above.
        assertEquals("1", text(home, R.id.event_home_notify_count));
        // A signup-refresh push is passed on as a broadcast carrying the event id; the last
        // recorded broadcast is the one it produced.
        push(a, PushType.活动报名刷新, eventId);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(eventId, sent.get(sent.size() - 1).getStringExtra("eventId"));

        // 通知已保存: 再次打开首页时红点仍在; 打开邀请列表清掉活动的红点
        HomeActivity again = open(HomeActivity.class);
        assertEquals(View.VISIBLE, again.friendNewMessageImg.getVisibility());
        assertEquals(View.VISIBLE, again.userNewMessageImg.getVisibility());
        // Clicks on the first home instance, whose event dot was lit by the broadcasts.
        click(home, R.id.event_home_notify_layout);
        assertEquals(View.GONE, home.eventNewMessageImg.getVisibility());
        assertEquals(EventInvitationListActivity.class.getName(), started().getComponent().getClassName());

        // 个推给的 cid 登记到服务器
        Bundle cid = new Bundle();
        // This action code paired with a clientid extra tells the receiver which push client id to
        // register for the logged-in user.
        cid.putInt("action", 10002);
        cid.putString("clientid", "cid-a");
        app.sendBroadcast(new Intent(GETUI).putExtras(cid));
        settle();
        assertEquals("cid-a", server.cid(a));
    }

    @Test
    public void theUpgradeCheckLightsTheDotsAndTheDownloadRefusesAForeignApk() throws Exception
    {
        signUp("13700000003", PW);
        // The download writes the APK under the external files directory, so external storage must
        // be mounted first.
        mountSdCard();
        // App 启动时启动的升级服务: 已是最新版本
        Intent started;
        // Skips over the other services started at app start until the UpgradeService start is
        // reached.
        do
        {
            started = shadowOf(app).getNextStartedService();
        }
        while (!UpgradeService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built from the intent that was actually sent, with start id 1. The
        // controller is kept so the service can be started again and destroyed at the end.
        ServiceController<UpgradeService> upgrade = Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
        settle();
        UserSettingActivity settings = open(UserSettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.user_setting_upgrade_notice).getVisibility());
        click(settings, R.id.user_setting_upgrade_layout);
        assertEquals("目前已是最新版本", dialog());

        // 发布新版本后网络恢复: 再次检查, "我" 和设置的红点亮起
        server.setLatestVersion("9.0", "别人的安装包".getBytes("UTF-8"));
        // A connectivity broadcast makes the service's network receiver run the version check
        // again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(View.VISIBLE, open(HomeActivity.class).userNewMessageImg.getVisibility());
        settings = open(UserSettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_setting_upgrade_notice).getVisibility());

        // 下载: 签名与本应用不同的安装包被删除, 提示更新失败, 不安装
        click(settings, R.id.user_setting_upgrade_layout);
        assertEquals("立即下载最新版本", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(download).getTitle().toString());
        // Progress above zero shows that bytes arrived before the package was rejected.
        await(() -> "更新失败".equals(toast()));
        assertTrue(((ProgressBar) download.findViewById(R.id.upgrade_progress)).getProgress() > 0);
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PririVelLatestVersion.apk").exists());
        // No activity was started, so no installer was launched.
        assertEquals(null, started());

        // 服务再次启动时仍只有一个网络接收器, 服务停止时注销
        upgrade.startCommand(0, 2);
        settle();
        assertEquals(1, receivers("com.pririvel.app.upgrade.CONNECTION_STATE"));
        upgrade.destroy();
        assertEquals(0, receivers("com.pririvel.app.upgrade.CONNECTION_STATE"));
    }

    @Test
    public void aTooOldVersionLeadsToTheDownloadAndCancellingReturnsHome() throws Exception
    {
        signUp("13700000004", PW);
        mountSdCard();
        server.setLatestVersion("9.0", "新版本".getBytes("UTF-8"));
        // A minimum version of 9.0 is above the running version, so the app refuses to run it.
        server.setMinVersion("9.0");
        open(HomeActivity.class);
        assertEquals("您的版本太旧，无法运行\n请下载更新", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(download).getTitle().toString());
        // Cancelling the download dialog sends the user back to a fresh home screen.
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    /** 个推的透传消息 (action 10001) */
    private void push(String userId, PushType type, String eventId)
    {
        // Builds the pass-through broadcast the SDK sends. The payload is JSON bytes holding
        // userId, the numeric push type code and eventId.
        Bundle push = new Bundle();
        push.putInt("action", 10001);
        push.putByteArray("payload", new JSONObject().fluentPut("userId", userId).fluentPut("pushType", type.getCode())
                .fluentPut("eventId", eventId).toJSONString().getBytes());
        app.sendBroadcast(new Intent(GETUI).putExtras(push));
        // Lets the receiver and any requests it triggers finish before the caller asserts.
        settle();
    }
}
