/*
 * 在宿主 Robolectric 中启动 app (the app's start in its host, Robolectric), 连同后台替身 StubServer:
 * 清单中的 App, 然后 LaunchCoverActivity, 延时后 HomeActivity; 打印屏幕上显示的内容.
 * mvn -B -q test-compile exec:java  (见 README)
 */
package com.pririvel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririvel.app.App;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pririvel.app.activity.LaunchCoverActivity;
import com.pririvel.app.server.RequestExecutor;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Start
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures())
        {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** 按 app 的服务器地址设置, 在本机启动后台替身; 信任本机聊天服务器 (stubs/prosody/run.sh) 的自签证书 */
    public static StubServer startServer() throws Exception
    {
        String prosody = System.getenv("PRIRIVEL_PROSODY_DIR");
        System.setProperty("javax.net.ssl.trustStore", (prosody == null ? "/tmp/pririvel-prosody" : prosody) + "/truststore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        StubServer server = new StubServer();
        server.start(URI.create(App.getServerURL()).getPort());
        return server;
    }

    /** 让主线程处理消息, 直到 app 发出的请求都已完成、结果都已送达 (最多 10 秒) */
    public static void settle()
    {
        final int[] pending = new int[1];
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            pending[0] = 0;
            RequestExecutor.getInstance(App.getInstance()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter()
            {
                @Override
                public boolean apply(Request<?> request)
                {
                    pending[0]++;
                    return false;
                }
            });
            if (pending[0] == 0 && shadowOf(Looper.getMainLooper()).isIdle())
            {
                return;
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** 屏幕上可见的文字 */
    public static String screen(Activity activity)
    {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb)
    {
        if (v.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
        {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run
    {
        @Test
        public void start() throws Exception
        {
            StubServer server = startServer();
            try
            {
                Activity cover = Robolectric.buildActivity(LaunchCoverActivity.class).setup().get();
                System.out.println(screen(cover));
                shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
                Intent next = shadowOf(cover).getNextStartedActivity();
                Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
                System.out.println(screen(home));
            }
            finally
            {
                server.stop();
            }
        }
    }
}
