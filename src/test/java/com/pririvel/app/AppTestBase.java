package com.pririvel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.stub.Start;
import com.pririvel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 作业测试的共同部分: 每个测试一个后台替身, 界面的打开、点击、输入, 以及经 app 的 UserManager 注册登录 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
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
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 打开 app 最近启动的界面 */
    protected static Activity next() throws ClassNotFoundException
    {
        Intent intent = started();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        settle();
    }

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
        final ServerResponse[] result = new ServerResponse[1];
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
        call(h -> um.sendVerifyCode(ctx, h, 1, UserAuthType.手机授权.getCode(), mobile));
        final String token = call(h -> um.checkVerifyCode(ctx, h, 1, mobile, server.lastVerifyCode(mobile)))
                .getBody(JSONObject.class).getString("verifyToken");
        call(h -> um.login(ctx, h, 1, UserAuthType.手机授权.getCode(), mobile, password, token));
        return AccessControlManager.getInstance().getLoginUserId();
    }
}
