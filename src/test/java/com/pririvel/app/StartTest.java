/*
 * Follows the launch path under Robolectric. The cover activity is built and shown, and the main
 * looper is moved five seconds ahead so that work posted on it can run before the started intent
 * is read. That intent is then opened as HomeActivity. The test checks the version label on the
 * cover, the target of the intent, and that home opens on the event tab with an EventHomeFragment.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.LaunchCoverActivity;
import com.pririvel.app.fragment.EventHomeFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase
{
    @Test
    public void theStartReachesHomeWithTheEventTab() throws Exception
    {
        Activity cover = Robolectric.buildActivity(LaunchCoverActivity.class).setup().get();
        // The cover must show "V " followed by App.getAppVersion(), and the screen string doubles
        // as the failure message.
        assertTrue(screen(cover), screen(cover).contains("V " + App.getAppVersion()));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent next = started();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = open(HomeActivity.class, next);
        assertEquals("tab_event", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab_event") instanceof EventHomeFragment);
    }
}
