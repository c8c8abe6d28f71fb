/*
 * Shared Robolectric base for the job tests: it starts a StubServer before each test and stops it
 * after, and offers helpers that open activities, click, type, read texts, toasts and dialogs,
 * follow started intents, and call app managers synchronously. Helpers that open, click, tap, pull
 * or wait call settle() before returning, so a test can assert right after them; type does not.
 * signUp, loginAs and createPlainEvent prepare state through the app's own managers instead of the
 * screens.
 */
package com.pririvel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.stub.MediaScanner;
import com.pririvel.stub.Start;
import com.pririvel.stub.StubServer;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 作业测试的共同部分: 每个测试一个后台替身, 界面的打开、点击、输入, 以及经 app 的 UserManager 注册登录 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    /**
     * Per-test server; tests read verify codes from it and may stop and restart it.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception
    {
        server = Start.startServer();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    protected static void settle()
    {
        Start.settle();
    }

    protected static <T extends Activity> T open(Class<T> c, Intent intent)
    {
        // setup() takes the activity through create, start and resume before the settle.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> c)
    {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** app 最近启动的界面的 Intent (没有则为 null) */
    protected static Intent started()
    {
        // Consumes the intent it returns, so repeated calls give different intents, and null once
        // none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 打开 app 最近启动的界面 */
    protected static Activity next() throws ClassNotFoundException
    {
        // Opens the class named in the started intent with that same intent, so its extras reach
        // the activity; with nothing started the intent is null and this throws
        // NullPointerException.
        Intent intent = started();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the text only, with no click and no settle, so nothing reacts until a later action.
     */
    protected static void type(Activity a, int id, String text)
    {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 最近显示的对话框里的文字 */
    protected static String dialog()
    {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Empty text when no dialog has been shown; a dialog without alert_text throws.
        return d == null ? "" : ((TextView) d.findViewById(R.id.alert_text)).getText().toString();
    }

    protected static String screen(Activity a)
    {
        return Start.screen(a);
    }

    /** 经 app 的 UserManager 调用 (同步等待), 返回服务器的应答 */
    protected interface Call
    {
        void run(Handler handler);
    }

    protected static ServerResponse call(Call call)
    {
        // One-slot array so the anonymous handler can hand the reply back.
        final ServerResponse[] result = new ServerResponse[1];
        // The reply is a message on the test thread's looper, so it is seen only after settle();
        // with no message the result is null, and with several the last one wins.
        call.run(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                result[0] = (ServerResponse) msg.obj;
            }
        });
        settle();
        return result[0];
    }

    /** 用手机号注册 (验证码 → 设置密码) 并登录, 返回用户ID */
    protected String signUp(final String mobile, final String password)
    {
        final UserManager um = UserManager.getInstance();
        final android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Three steps: request a code, check the code the server recorded to get a verifyToken,
        // then log in with that token, which registers the number.
        call(h -> um.sendVerifyCode(ctx, h, 1, UserAuthType.手机授权.getCode(), mobile));
        final String token = call(h -> um.checkVerifyCode(ctx, h, 1, mobile, server.lastVerifyCode(mobile)))
                .getBody(JSONObject.class).getString("verifyToken");
        call(h -> um.login(ctx, h, 1, UserAuthType.手机授权.getCode(), mobile, password, token));
        return AccessControlManager.getInstance().getLoginUserId();
    }

    /** 用 app 的登录换成已注册的用户 (手机号和密码) */
    protected static void loginAs(final String mobile, final String password)
    {
        // A null verify token makes this a plain password login of an existing account.
        call(h -> UserManager.getInstance().login(RuntimeEnvironment.getApplication(), h, 1, UserAuthType.手机授权.getCode(),
                mobile, password, null));
    }

    /** 当前用户经 app 的 EventManager 建活动: 卡片501, "周末聚会", 明天, 公园; 返回活动ID */
    protected static String createPlainEvent()
    {
        final EventCreateReq req = new EventCreateReq();
        // Needs a logged-in user, since the creator is taken from the current session.
        req.setCreatorId(AccessControlManager.getInstance().getLoginUserId());
        req.setCardId("501");
        req.setEventName("周末聚会");
        req.setEventType(EventType.通用类型);
        req.setTimeVoteFlag(BooleanEnum.否);
        req.setLocationVoteFlag(BooleanEnum.否);
        // The only time option is now plus 86,400,000 ms, which is 24 hours ahead.
        req.setTimeVoteList(Arrays.asList(new Date(System.currentTimeMillis() + 86400000L)));
        req.setLocationVoteList(Arrays.asList("公园"));
        // Returns the id field of the created event's response body.
        return call(h -> EventManager.getInstance().createEvent(RuntimeEnvironment.getApplication(), h, 1, req))
                .getBody(JSONObject.class).getString("id");
    }

    /** 手机插着 SD 卡 (录音、视频、图片和下载存在那里), 有媒体库 (相机往 SD 卡上写照片) */
    protected static void mountSdCard()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store authority, so the app's media queries reach
        // it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** 处理主线程消息, 直到条件成立 (如后台线程的下载; 最多 20 秒) */
    protected static void await(BooleanSupplier done) throws InterruptedException
    {
        // The deadline is 20,000 ms ahead, and the condition is tested first, so one already true
        // returns without settling.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean())
        {
            // Fails once the deadline passes; otherwise each round settles, then sleeps 50 ms so
            // background threads can progress.
            assertTrue("等待超时", System.currentTimeMillis() < end);
            settle();
            Thread.sleep(50);
        }
    }

    /** app 登记的接收 action 的接收器个数 */
    protected static long receivers(String action)
    {
        // Counts every registered receiver whose filter has the action, so several on one screen
        // each count.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).count();
    }

    /** 收 action 广播的界面 (动态注册的接收者) 要求发送者持有的权限 */
    protected static String receiverPermission(String action)
    {
        // Looks only at the first matching receiver; one registered without a permission also
        // gives the no-receiver text, since mapping to null yields an empty Optional.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).findFirst().map(w -> w.broadcastPermission).orElse("没有接收者");
    }

    /** 界面上以 tag 显示的 (support) 片段的视图 */
    protected static View fragmentView(FragmentActivity a, String tag)
    {
        // Throws NullPointerException when no fragment has that tag.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id)
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** 点视图 root 里的 id */
    protected static void tap(View root, int id)
    {
        root.findViewById(id).performClick();
        settle();
    }

    /** 手指拖下拉刷新的列表: 在顶部下拉, 或滚到底后上拉; 松开后等刷新 */
    protected static void pull(Activity a, int id, boolean down)
    {
        PullToRefreshAdapterViewBase<?> v = (PullToRefreshAdapterViewBase<?>) a.findViewById(id);
        AbsListView list = v.getRefreshableView();
        // Scrolls half a list height per step, at most 50 steps, until the list can go no further
        // up when pulling down, or down when pulling up.
        for (int i = 0; i < 50 && list.canScrollList(down ? -1 : 1); i++)
        {
            list.scrollListBy(down ? -list.getHeight() / 2 : list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // Finger path in pixels: pulling down drags y from 10 to 900, an 890 px drag; pulling up
        // drags from 400 to -500, 900 px the other way.
        int[] ys = down ? new int[] {10, 40, 60, 900} : new int[] {400, 370, 350, -500};
        // All events share down time t; the moves are 10 ms apart, and the release comes at t+50
        // on the last point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++)
        {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
        // Settles so the refresh started by the release gets to run.
        settle();
    }
}
