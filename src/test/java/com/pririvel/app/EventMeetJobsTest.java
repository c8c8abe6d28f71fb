/*
 * Covers what happens after an event is created: the creator confirms or dismisses it, members
 * check in, a reward is drawn, and the event is shared, opened from a link, searched and
 * photographed. Users, events, logins and screen lookups come from static helpers of
 * EventActionJobsTest, so these tests share that class's users and context. confirmedEvent() gives
 * the creator an event that is confirmed and starts soon, which the check-in and reward tests
 * build on. Clock swaps in a stub backend whose current time can be moved forward to test what
 * happens once the event is over.
 */
package com.pririvel.app;

import static com.pririvel.app.EventActionJobsTest.DAY;
import static com.pririvel.app.EventActionJobsTest.EM;
import static com.pririvel.app.EventActionJobsTest.alert;
import static com.pririvel.app.EventActionJobsTest.card;
import static com.pririvel.app.EventActionJobsTest.confirmDialog;
import static com.pririvel.app.EventActionJobsTest.createEvent;
import static com.pririvel.app.EventActionJobsTest.ctx;
import static com.pririvel.app.EventActionJobsTest.detail;
import static com.pririvel.app.EventActionJobsTest.joinOnScreen;
import static com.pririvel.app.EventActionJobsTest.login;
import static com.pririvel.app.EventActionJobsTest.manage;
import static com.pririvel.app.EventActionJobsTest.me;
import static com.pririvel.app.EventActionJobsTest.openDetail;
import static com.pririvel.app.EventActionJobsTest.row;
import static com.pririvel.app.EventActionJobsTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.activity.EventConfirmActivity;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.activity.EventInvitationListActivity;
import com.pririvel.app.activity.EventPhotoActivity;
import com.pririvel.app.activity.EventRewardActivity;
import com.pririvel.app.activity.EventSearchActivity;
import com.pririvel.app.activity.EventShareActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.bean.EventDetailVoteVo;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.view.adapter.EventConfirmVoteAdapter;
import com.pririvel.stub.StubServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 活动的确认、解散、碰头、抽奖、分享与入口 (J42-J49) */
public class EventMeetJobsTest extends AppTestBase
{
    @Test
    public void j42CreatorConfirmsTimeAndPlace() throws Exception
    {
        // Two users; u[1] is invited when the event is created.
        String[] u = users(this, 2);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY, u[1]);
        // 查询报名者还没答就离开了: 迟到的应答不再处理
        ActivityController<EventDetailActivity> left = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(ctx(), EventDetailActivity.class).putExtra("eventId", eventId)).setup();
        settle();
        click(left.get(), R.id.event_detail_manage);
        fragmentView(left.get(), "eventManageFragment").findViewById(R.id.event_manage_confirm).performClick();
        left.pause().stop().destroy();
        settle();
        EventDetailActivity a = openDetail(eventId);
        manage(a, R.id.event_manage_confirm);
        // With no one else signed up, confirming is refused with an alert.
        assertEquals("还没有其他人报名，暂时无法确认活动", alert());

        login(1);
        joinOnScreen(eventId);
        login(0);
        a = openDetail(eventId);
        manage(a, R.id.event_manage_confirm);
        EventConfirmActivity confirm = (EventConfirmActivity) next();
        LinearLayout places = (LinearLayout) confirm.findViewById(R.id.event_confirm_location_list);
        // 带选中标记的行复用给另一项时不再带标记
        List<EventDetailVoteVo> votes = new ArrayList<EventDetailVoteVo>();
        for (String id : new String[] {"1", "2"})
        {
            EventDetailVoteVo vote = new EventDetailVoteVo();
            vote.setVoteId(id);
            vote.setVoteTxt("香山" + id);
            vote.setType(EventVoteType.活动地点.getCode());
            votes.add(vote);
        }
        EventConfirmVoteAdapter adapter = new EventConfirmVoteAdapter(confirm, votes, null);
        View reused = adapter.getView(1, adapter.getView(0, null, places), places);
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.event_confirm_vote_selected).getVisibility());
        // The second place row is picked, so the event is confirmed with that place.
        places.getChildAt(1).performClick();
        click(confirm, R.id.event_confirm_submit);
        assertEquals("确认活动内容", alert());
        confirmDialog();
        assertEquals("确认成功", toast());

        EventResult result = detail(eventId);
        // Confirmation switches the status to "04" and stores the chosen place as the event's
        // location.
        assertEquals("04", result.getStatus());
        String place = ((TextView) places.getChildAt(1).findViewById(R.id.event_confirm_vote_text)).getText().toString();
        assertEquals(place, result.getLocation());
        a = openDetail(eventId);
        // A confirmed event's detail lists only the chosen place and no longer shows the manage
        // button.
        assertEquals(1, card(a).getLocationListAdapter().getCount());
        View only = row(a, R.id.event_detail_location_list_layout, 0);
        assertEquals(place, ((TextView) only.findViewById(R.id.event_detail_location_vote_text)).getText().toString());
        assertTrue(!shown(a, R.id.event_detail_manage));
    }

    @Test
    public void j43CreatorDismissesTheEvent() throws Exception
    {
        String[] u = users(this, 2);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY, u[1]);
        EventDetailActivity a = openDetail(eventId);
        manage(a, R.id.event_manage_disband);
        assertEquals("解散活动确认", alert());
        confirmDialog();
        assertEquals("操作成功", toast());
        // The creator's detail screen closes after the dismissal succeeds.
        assertTrue(a.isFinishing());

        login(1);
        Activity invitations = open(EventInvitationListActivity.class);
        assertTrue(screen(invitations), screen(invitations).contains("已解散"));
        ListView rows = ((PullToRefreshListView) invitations.findViewById(R.id.event_invitation_listview)).getRefreshableView();
        // Position 1 is used on the list's adapter as returned, without unwrapping its header
        // adapter.
        rows.getAdapter().getView(1, null, rows).performClick();
        Activity d = next();
        assertEquals("活动已解散", alert());
        confirmDialog();
        assertTrue(d.isFinishing());
    }

    /** 可拨动时钟的后台替身 */
    static class Clock extends StubServer
    {
        /**
         * Milliseconds added to the real time; 0 keeps the stub at real time.
         */
        long shift;

        @Override
        protected long now()
        {
            // The backend's current time is the system clock plus shift, so moving shift makes the
            // event look older to the server.
            return System.currentTimeMillis() + shift;
        }
    }

    /** A 建 10 分钟后的活动, B 报名, A 确认; 返回 eventId (A 登录) */
    private String confirmedEvent()
    {
        String[] u = users(this, 2);
        // The event starts in 10 minutes, close enough that check-in and the reward can be reached
        // in the tests.
        String eventId = createEvent(System.currentTimeMillis() + 10 * 60 * 1000, u[1]);
        login(1);
        joinOnScreen(eventId);
        login(0);
        EventResult e = detail(eventId);
        String place = e.getLocationVoteBeanList().get(0).getId();
        // The first place and first time options are confirmed as the creator.
        call(h -> EM.confirm(ctx(), h, 1, me(), eventId, place, e.getTimeVoteBeanList().get(0).getId()));
        return eventId;
    }

    private static void pushInProgress(String eventId)
    {
        // Sends the in-progress broadcast with the event id, which the test uses to refresh an
        // open detail screen.
        ctx().sendBroadcast(new Intent("com.pririvel.app.event.inprogress.PUSH_INFO").putExtra("eventId", eventId));
        settle();
    }

    @Test
    public void j44MembersCheckInWithPeng()
    {
        String eventId = confirmedEvent();
        EventDetailActivity a = openDetail(eventId);
        click(a, R.id.event_detail_peng);
        // Only the creator has checked in: 1 of 2 ready.
        assertEquals("1", text(a, R.id.event_in_progress_user_ready));
        assertEquals("2", text(a, R.id.event_in_progress_user_total));

        // B 在自己的手机上碰一下, 推送到达后刷新
        login(1);
        // The detail opened as the creator stays on screen while the other member checks in; only
        // the broadcast refreshes it.
        call(h -> EM.peng(ctx(), h, 1, me(), eventId));
        pushInProgress(eventId);
        assertEquals("2", text(a, R.id.event_in_progress_user_ready));
        GridView grid = (GridView) a.findViewById(R.id.event_in_progress_gridview);
        // Position 1 of the member grid must show its ready mark after the second check-in.
        View ok = grid.getAdapter().getView(1, null, grid).findViewById(R.id.event_in_progress_icon_list_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
    }

    @Test
    public void j45RedPackDrawsARewardUntilTheEventIsOver() throws Exception
    {
        // The stub server is replaced by a Clock on the same port as the app's server URL, so
        // later app calls reach the shiftable clock.
        server.stop();
        Clock clock = new Clock();
        server = clock;
        clock.start(URI.create(App.getServerURL()).getPort());
        String eventId = confirmedEvent();
        // Both members check in before the reward is drawn, giving "2 joined, 2 checked in".
        call(h -> EM.peng(ctx(), h, 1, me(), eventId));
        login(1);
        call(h -> EM.peng(ctx(), h, 1, me(), eventId));

        login(0);
        FragmentActivity a = openDetail(eventId);
        click(a, R.id.event_detail_red_pack);
        tap(fragmentView(a, "eventRedPackFragment"), R.id.dialog_event_red_pack_img);
        Activity reward = next();
        assertTrue(reward instanceof EventRewardActivity);
        assertEquals("周末爬山", text(reward, R.id.title));
        assertEquals("共2人参加，2人已签到", text(reward, R.id.event_reward_overall_tip));
        assertEquals(2, ((LinearLayout) reward.findViewById(R.id.event_reward_list_layout)).getChildCount());
        assertTrue(text(reward, R.id.event_reward_item_name).length() > 0);

        // 活动结束 (24 小时) 后, B 才抽: E49
        login(1);
        a = openDetail(eventId);
        click(a, R.id.event_detail_red_pack);
        // Moves the stub's time forward by DAY plus one hour; with the start 10 minutes out, the
        // stub's now is DAY plus 50 minutes past the start, so the draw is refused and no activity
        // starts.
        clock.shift = DAY + 3600 * 1000;
        tap(fragmentView(a, "eventRedPackFragment"), R.id.dialog_event_red_pack_img);
        assertEquals("抱歉，活动已结束，无法抽奖", toast());
        assertNull(started());
    }

    @Test
    public void j46ShareTheEventLink()
    {
        users(this, 1);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY);
        Intent intent = new Intent(ctx(), EventShareActivity.class).putExtra("eventBean", detail(eventId));
        Activity share = open(EventShareActivity.class, intent);
        for (int id : new int[] {R.id.event_share_weixin, R.id.event_share_timeline, R.id.event_share_qq, R.id.event_share_qzone})
        {
            // The toast record is reset before each button, so each check reads the toast of that
            // one share target.
            ShadowToast.reset();
            click(share, id);
            assertEquals("操作成功", toast());
        }
    }

    @Test
    public void j47DeepLinkOpensTheEventDetail() throws Exception
    {
        users(this, 1);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY);
        // The link's eventId query parameter makes home open that event's detail.
        open(HomeActivity.class, new Intent(ctx(), HomeActivity.class)
                .setData(Uri.parse("pririvel://eventDetail?eventId=" + eventId)));
        Activity detail = next();
        assertTrue(detail instanceof EventDetailActivity);
        assertEquals("周末爬山", text(detail, R.id.title));

        // Home started without link data opens nothing further.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        assertNull(started());
        // app 运行中又来链接: Android 按清单的启动模式交给运行中的 HomeActivity (singleTask 时 onNewIntent), 或新开一个
        Intent link = new Intent(ctx(), HomeActivity.class).setData(Uri.parse("pririvel://eventDetail?eventId=" + eventId));
        // The branch follows the launch mode the manifest gives HomeActivity: singleTask delivers
        // the link to the running instance through newIntent; otherwise a new home is opened with
        // it.
        if (ctx().getPackageManager().getActivityInfo(link.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
        {
            running.newIntent(link);
            settle();
        }
        else
        {
            open(HomeActivity.class, link);
        }
        assertTrue(next() instanceof EventDetailActivity);
    }

    @Test
    public void j48j49SearchAndPhotoSampleRows() throws Exception
    {
        Activity search = open(EventSearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.event_search_list);
        // With no backend data, search shows six sample rows; the first opens the detail with
        // event id "1".
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent intent = started();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("eventId"));

        intent = new Intent(ctx(), EventPhotoActivity.class).putExtra("eventId", "1");
        FragmentActivity photos = open(EventPhotoActivity.class, intent);
        GridView grid = (GridView) photos.findViewById(R.id.event_photo_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 2 is clicked with id 2, which shows the full-screen image fragment.
        grid.performItemClick(null, 2, 2);
        settle();
        assertTrue(photos.getSupportFragmentManager().findFragmentByTag("imageFullScreenFragment").isAdded());

        // 相机开着时界面重建 (旋转), 再交回照片
        mountSdCard();
        ActivityController<EventPhotoActivity> turned = Robolectric.buildActivity(EventPhotoActivity.class, intent).setup();
        click(turned.get(), R.id.photo_add);
        ((DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("photoAddFragment")).getDialog()
                .findViewById(R.id.photo_add_camera).performClick();
        // The camera intent is captured before the rebuild so that it can be delivered to the
        // rebuilt activity as an OK result with an empty intent.
        Intent camera = shadowOf(turned.get()).getNextStartedActivityForResult().intent;
        turned.recreate();
        shadowOf(turned.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }
}
