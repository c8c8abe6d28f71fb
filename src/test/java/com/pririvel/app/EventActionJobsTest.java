/*
 * Drives the event detail, member, invite, confirm and edit screens under Robolectric as several
 * logged-in users, checking both the rendered views and what the backend returns through
 * EventManager queries. users() registers accounts and befriends them with the first, login()
 * switches the session, and createEvent() builds a vote-enabled event as the current user. The
 * screen helpers open activities, click vote buttons, redraw lists and read dialogs. Call order
 * matters: me() reads whoever is logged in, so createEvent, invite and detail all act for the last
 * user passed to login().
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.activity.EventConfirmActivity;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.activity.EventInviteActivity;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.activity.EventUserActivity;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.fragment.EventDetailFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.EventResult;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 活动中的操作 (J33, J35-J41): 创建者 A 与其好友 B、C, 经详情页等界面操作, 再看后台替身所存 */
public class EventActionJobsTest extends AppTestBase
{
    /**
     * One password shared by every account users() signs up, so login(i) needs only the index.
     */
    static final String PWD = "pw123456";
    /**
     * 24 * 3600 is computed as int (86400), then multiplying by 1000L widens it to long, giving
     * 86,400,000 ms.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Cached singleton; every create, invite and query call in these tests goes through it.
     */
    static final EventManager EM = EventManager.getInstance();

    /** 注册 n 个用户 (1390000000i), 后几位都加为第一位的好友; 最后以第一位登录, 返回各人的 userId */
    static String[] users(AppTestBase test, int n)
    {
        // Sign-up runs for all n users first. Each later user then logs in and sends a request to
        // ids[0], and user 0 logs in to accept it. For n of 1 the friend loop is skipped, so no
        // login happens here.
        String[] ids = new String[n];
        for (int i = 0; i < n; i++)
        {
            ids[i] = test.signUp(mobile(i), PWD);
        }
        for (int i = 1; i < n; i++)
        {
            // The loop index i is not effectively final, so the id is copied before the lambdas
            // capture it.
            final String id = ids[i];
            login(i);
            call(h -> UserManager.getInstance().addFriend(ctx(), h, 1, id, ids[0], "一起玩"));
            login(0);
            call(h -> UserManager.getInstance().acceptFriend(ctx(), h, 1, ids[0], id));
        }
        return ids;
    }

    static String mobile(int i)
    {
        // Index 2 gives "13900000002"; an index of 10 or more would add a digit.
        return "1390000000" + i;
    }

    static void login(int i)
    {
        loginAs(mobile(i), PWD);
    }

    static Context ctx()
    {
        return RuntimeEnvironment.getApplication();
    }

    static String me()
    {
        // Right after login(i) inside users(), this returns ids[i].
        return AccessControlManager.getInstance().getLoginUserId();
    }

    static String createEvent(long first, String... invitees)
    {
        // Non-swapped form: time voting is single-choice and place voting is multi-choice.
        return createEvent(false, first, invitees);
    }

    /** 当前用户经 EventManager.createEvent 建活动: 时间 first 与次日 (单选), 地点 香山/植物园 (多选, 可新增; swap 时两者的单选多选互换), 邀请 invitees */
    static String createEvent(boolean swap, long first, String... invitees)
    {
        final EventCreateReq req = new EventCreateReq();
        req.setCardId("501");
        req.setEventName("周末爬山");
        req.setEventType(EventType.通用类型);
        req.setTimeVoteFlag(BooleanEnum.是);
        req.setTimeVoteMode(swap ? EventVoteMode.多选 : EventVoteMode.单选);
        req.setIsCreateNewTime(BooleanEnum.否);
        req.setLocationVoteFlag(BooleanEnum.是);
        req.setLocationVoteMode(swap ? EventVoteMode.单选 : EventVoteMode.多选);
        req.setIsCreateNewLocation(BooleanEnum.是);
        req.setCreatorId(me());
        // With first = now + 2 days, the two time options fall at +2 and +3 days.
        req.setTimeVoteList(Arrays.asList(new Date(first), new Date(first + DAY)));
        req.setLocationVoteList(Arrays.asList("香山", "植物园"));
        // The new id comes from the create response body, and the creator sends invites in a
        // separate call only when invitees are given.
        final String eventId = call(h -> EM.createEvent(ctx(), h, 1, req)).getBody(EventResult.class).getId();
        if (invitees.length > 0)
        {
            call(h -> EM.invite(ctx(), h, 1, me(), eventId, Arrays.asList(invitees)));
        }
        return eventId;
    }

    static EventResult detail(String eventId)
    {
        // Queried as the current user, so per-user fields such as currentUserSelect describe
        // whoever is logged in.
        return call(h -> EM.queryEventDetail(ctx(), h, 1, me(), eventId)).getBody(EventResult.class);
    }

    static EventDetailActivity openDetail(String eventId)
    {
        Intent intent = new Intent(ctx(), EventDetailActivity.class).putExtra("eventId", eventId);
        return open(EventDetailActivity.class, intent);
    }

    static EventDetailFragment card(Activity a)
    {
        // Looked up through the platform getFragmentManager, not the support one, and cast to the
        // detail fragment.
        return (EventDetailFragment) a.getFragmentManager().findFragmentById(R.id.event_detail_fragment);
    }

    /** 列表第 pos 行 (由适配器生成, 与屏幕上的一样绑定) */
    static View row(Activity a, int listId, int pos)
    {
        ListView list = (ListView) a.findViewById(listId);
        // Passing a null convertView makes the adapter bind a fresh row, separate from the child
        // laid out on screen.
        return list.getAdapter().getView(pos, null, list);
    }

    /** 详情页投票列表 listId 屏幕上第 pos 行的投票按钮 */
    static ImageView voteImg(Activity a, int listId, int pos)
    {
        // Unlike row(), this takes the laid-out child, so pos counts from the first visible row
        // and the list must already be laid out.
        View row = ((ListView) a.findViewById(listId)).getChildAt(pos);
        return (ImageView) row.findViewById(listId == R.id.event_detail_time_list_layout ? R.id.event_detail_time_vote_img : R.id.event_detail_location_vote_img);
    }

    static void pick(Activity a, int listId, int pos)
    {
        voteImg(a, listId, pos).performClick();
        // settle() follows the click so the UI state is up to date before the next assertion.
        settle();
    }

    /** 列表照数据重画 (如应答变了) */
    static void redraw(Activity a, int listId)
    {
        ((BaseAdapter) ((ListView) a.findViewById(listId)).getAdapter()).notifyDataSetChanged();
        settle();
    }

    /** 投票按钮显示为选中 (红底) */
    static boolean picked(ImageView img)
    {
        // Compares the resource id Robolectric recorded for the background drawable.
        return shadowOf(img.getBackground()).getCreatedFromResId() == R.drawable.rounded_view_red_small_corner;
    }

    /** 在详情页投第一个时间和第一个地点, 报名 */
    static EventDetailActivity joinOnScreen(String eventId)
    {
        EventDetailActivity a = openDetail(eventId);
        // Fresh rows for position 0 of both lists are tapped before pressing join, so the first
        // time and first place are the choices.
        tap(row(a, R.id.event_detail_time_list_layout, 0), R.id.event_detail_time_vote_img);
        tap(row(a, R.id.event_detail_location_list_layout, 0), R.id.event_detail_location_vote_img);
        click(a, R.id.event_detail_join);
        return a;
    }

    /** 最近的提示框文字 (跳过加载框) */
    static String alert()
    {
        // Scans newest to oldest. Dialogs without an alert_text view, such as loading dialogs, are
        // skipped, and "" is returned when none has one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            TextView t = (TextView) shown.get(i).findViewById(R.id.alert_text);
            if (t != null)
            {
                return t.getText().toString();
            }
        }
        return "";
    }

    /** 点最近对话框的确认 */
    static void confirmDialog()
    {
        // Clicks the confirm button on the newest dialog, whatever its kind.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        settle();
    }

    /** 详情页的管理菜单里点一项 */
    static void manage(FragmentActivity a, int itemId)
    {
        // Opens the manage menu, then taps the item inside the fragment tagged
        // eventManageFragment.
        click(a, R.id.event_detail_manage);
        tap(fragmentView(a, "eventManageFragment"), itemId);
    }

    @Test
    public void j35j36MemberVotesAndProposesAPlace()
    {
        // The only user is the creator. The add-place button shows because new locations are
        // allowed, and the add-time button hides because new times are not.
        users(this, 1);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY);
        EventDetailActivity a = openDetail(eventId);
        assertTrue(shown(a, R.id.event_detail_add_location));
        assertTrue(!shown(a, R.id.event_detail_add_time));

        // 单选的时间: 投第一项, 再改投第二项; 计数和比例条随之重画
        tap(row(a, R.id.event_detail_time_list_layout, 0), R.id.event_detail_time_vote_img);
        // Time voting is single-choice here, so the second vote moves the one vote from row 0 to
        // row 1.
        tap(row(a, R.id.event_detail_time_list_layout, 1), R.id.event_detail_time_vote_img);
        View first = row(a, R.id.event_detail_time_list_layout, 0);
        View second = row(a, R.id.event_detail_time_list_layout, 1);
        assertEquals("0", ((TextView) first.findViewById(R.id.event_detail_time_vote_count)).getText().toString());
        assertEquals("1", ((TextView) second.findViewById(R.id.event_detail_time_vote_count)).getText().toString());
        View bar = second.findViewById(R.id.event_detail_time_vote_percentage);
        // One vote out of one gives the second row's bar its full weight of 1.
        assertEquals(1f, ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 0f);
        // 取消最后一项投票被拒
        tap(second, R.id.event_detail_time_vote_img);
        assertEquals("无法取消最后一项投票", alert());
        assertEquals(1, (int) detail(eventId).getTimeVoteBeanList().get(1).getVoteCount());

        // 新增地点
        click(a, R.id.event_detail_add_location);
        View add = fragmentView(a, "eventLocationFragment");
        ((TextView) add.findViewById(R.id.event_location_input)).setText("奥森");
        tap(add, R.id.event_location_add);
        // The adapter now holds three places, and the backend stores the new one at index 2.
        assertEquals(3, card(a).getLocationListAdapter().getCount());
        assertEquals("奥森", detail(eventId).getLocationVoteBeanList().get(2).getVoteValue());
    }

    @Test
    public void j37j38j39InviteeJoinsRefusesAndQuits() throws Exception
    {
        String[] u = users(this, 3);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY, u[1], u[2]);
        // A second event with the vote modes swapped, so single-choice places and multi-choice
        // times can be tested; only u[1] is invited.
        String swapped = createEvent(true, System.currentTimeMillis() + 2 * DAY, u[1]);
        int times = R.id.event_detail_time_list_layout;
        int places = R.id.event_detail_location_list_layout;

        login(1);
        EventDetailActivity b = openDetail(eventId);
        // An invited user who has not joined sees join and refuse but no quit.
        assertTrue(shown(b, R.id.event_detail_join) && shown(b, R.id.event_detail_refuse) && !shown(b, R.id.event_detail_quit));
        click(b, R.id.event_detail_join);
        // Joining with nothing selected is refused with a prompt.
        assertEquals("请选择至少一个投票项", alert());
        // 报名前的选择: 多选的地点选中后新增一个地点 (列表重画), 再取消、选回
        pick(b, places, 0);
        click(b, R.id.event_detail_add_location);
        View add = fragmentView(b, "eventLocationFragment");
        ((TextView) add.findViewById(R.id.event_location_input)).setText("奥森");
        tap(add, R.id.event_location_add);
        // Two more clicks on row 0 deselect it, then select it again, so it ends marked "Y".
        pick(b, places, 0);
        pick(b, places, 0);
        assertEquals("Y", card(b).getLocationVoList().get(0).getIsVote());
        // 单选的时间, 打开时已投了第一项 (应答里它的 currentUserSelect 为 Y), 改投第二项: 第一项不再显示为选中
        card(b).getTimeVoList().get(0).setIsVote("Y");
        redraw(b, times);
        pick(b, times, 1);
        assertTrue(!picked(voteImg(b, times, 0)) && picked(voteImg(b, times, 1)));
        // Reopens the detail page and joins with the first options, replacing b.
        b = joinOnScreen(eventId);
        assertTrue(!shown(b, R.id.event_detail_join) && shown(b, R.id.event_detail_quit));
        // Queried as user 1, the backend records the first time as that user's choice.
        assertEquals("Y", detail(eventId).getTimeVoteBeanList().get(0).getCurrentUserSelect());

        // 多选的时间: 选中后列表重画, 再取消、选回; 这一行复用给第二项后点它, 选中第二项
        EventDetailActivity s = openDetail(swapped);
        pick(s, times, 0);
        redraw(s, times);
        pick(s, times, 0);
        pick(s, times, 0);
        assertEquals("Y", card(s).getTimeVoList().get(0).getIsVote());
        ListView timeList = (ListView) s.findViewById(times);
        // Row 0's view is passed as convertView for position 1, so the recycled view is bound to
        // the second time before being tapped.
        tap(timeList.getAdapter().getView(1, timeList.getChildAt(0), timeList), R.id.event_detail_time_vote_img);
        assertEquals("Y", card(s).getTimeVoList().get(1).getIsVote());
        // 单选的地点, 已投第一项时改投第二项
        card(s).getLocationVoList().get(0).setIsVote("Y");
        redraw(s, places);
        pick(s, places, 1);
        assertTrue(!picked(voteImg(s, places, 0)) && picked(voteImg(s, places, 1)));

        login(2);
        EventDetailActivity c = openDetail(eventId);
        click(c, R.id.event_detail_refuse);
        // The refuse dialog must be confirmed before the activity finishes.
        confirmDialog();
        assertTrue(c.isFinishing());
        // Queried as user 2 after refusing, the user status reads "99".
        assertEquals("99", detail(eventId).getEventUserStatus());

        login(0);
        // Viewed by the creator, the icon strip has two children here and one after B quits.
        assertEquals(2, ((LinearLayout) openDetail(eventId).findViewById(R.id.event_detail_usericon_layout)).getChildCount());

        login(1);
        b = openDetail(eventId);
        click(b, R.id.event_detail_quit);
        confirmDialog();
        assertTrue(b.isFinishing());
        login(0);
        assertEquals(1, ((LinearLayout) openDetail(eventId).findViewById(R.id.event_detail_usericon_layout)).getChildCount());

        // 只有一个时间和一个地点: 没有投票按钮, 报名即选了它们
        String single = createPlainEvent();
        call(h -> EM.invite(ctx(), h, 1, me(), single, Arrays.asList(u[1])));
        login(1);
        b = openDetail(single);
        // With a single time and a single place there is nothing to vote on, so join goes straight
        // through.
        click(b, R.id.event_detail_join);
        assertTrue(!shown(b, R.id.event_detail_join) && shown(b, R.id.event_detail_quit));
        assertEquals(1, (int) detail(single).getTimeVoteBeanList().get(0).getVoteCount());
        assertEquals("Y", detail(single).getLocationVoteBeanList().get(0).getCurrentUserSelect());
    }

    @Test
    public void j40CreatorInvitesAFriend() throws Exception
    {
        String[] u = users(this, 2);
        // 好友一起参加过的活动, 显示在邀请列表里
        String earlier = createPlainEvent();
        // B is invited to an earlier event and joins it, so the shared event can later appear in
        // the invite list.
        call(h -> EM.invite(ctx(), h, 1, me(), earlier, Arrays.asList(u[1])));
        login(1);
        click(openDetail(earlier), R.id.event_detail_join);
        login(0);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY);
        EventDetailActivity a = openDetail(eventId);
        ((LinearLayout) a.findViewById(R.id.event_detail_usericon_layout)).getChildAt(0).performClick();
        Activity users = next();
        assertTrue(users instanceof EventUserActivity);
        GridView grid = (GridView) users.findViewById(R.id.event_user_icon_gridview);
        // 邀请格复用给成员时显示昵称
        View member = grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid);
        assertEquals(View.VISIBLE, member.findViewById(R.id.event_user_icon_list_nickname).getVisibility());
        // 最后一格是邀请按钮
        tap(grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid), R.id.event_user_icon_list_img);
        EventInviteActivity invite = (EventInviteActivity) next();

        click(invite, R.id.event_invite_user_submit);
        // Submitting with nobody selected shows a toast and does not send invites.
        assertEquals("请选择至少一个好友", toast());
        ListView list = (ListView) invite.findViewById(R.id.event_invite_user_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("周末聚会", text(list.getAdapter().getView(0, null, list), R.id.event_invite_user_last_event_name));
        // Selecting the one listed friend updates the submit label to show a count of 1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("邀请(1)", text(invite, R.id.event_invite_user_submit));
        click(invite, R.id.event_invite_user_submit);
        assertEquals("邀请好友成功", toast());
        assertTrue(invite.isFinishing());

        login(1);
        // Queried as B, the invite count reads 1.
        assertEquals(1, call(h -> EM.queryInviteCount(ctx(), h, 1, u[1])).getBody(JSONObject.class).getIntValue("cnt"));
    }

    @Test
    public void j41CreatorRemovesMembers() throws Exception
    {
        String[] u = users(this, 3);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY, u[1], u[2]);
        login(1);
        joinOnScreen(eventId);
        login(2);
        joinOnScreen(eventId);
        login(0);

        // 成员页: 移除 B
        Intent intent = new Intent(ctx(), EventUserActivity.class).putExtra("eventId", eventId).putExtra("eventStatus", "01");
        EventUserActivity users = open(EventUserActivity.class, intent);
        GridView grid = (GridView) users.findViewById(R.id.event_user_icon_gridview);
        // Four cells before removal and three after confirming the removal of cell 1.
        assertEquals(4, grid.getAdapter().getCount());
        // Removing a member asks for confirmation first.
        tap(grid.getAdapter().getView(1, null, grid), R.id.event_user_remove);
        assertEquals("确定将TA移出活动吗？", alert());
        confirmDialog();
        assertEquals(3, grid.getAdapter().getCount());

        // 确认页: 移除 C
        intent = new Intent(ctx(), EventConfirmActivity.class).putExtra("eventId", eventId);
        EventConfirmActivity confirm = open(EventConfirmActivity.class, intent);
        // The join count label drops from 2 to 1 after C is removed from the confirm page.
        assertEquals("报名人数(2)", text(confirm, R.id.event_confirm_user_join));
        tap(((LinearLayout) confirm.findViewById(R.id.event_confirm_user_list)).getChildAt(1), R.id.event_confirm_user_list_remove);
        confirmDialog();
        assertEquals("报名人数(1)", text(confirm, R.id.event_confirm_user_join));
        // The backend's member list for the event then has one entry.
        assertEquals(1, call(h -> EM.queryEventUser(ctx(), h, 1, me(), eventId)).getBody(JSONArray.class).size());
    }

    @Test
    public void j33CreatorEditsTheEvent() throws Exception
    {
        users(this, 1);
        String eventId = createEvent(System.currentTimeMillis() + 2 * DAY);
        EventDetailActivity a = openDetail(eventId);
        // The edit item in the manage menu opens EventManageActivity, which next() returns.
        manage(a, R.id.event_manage_edit);
        EventManageActivity edit = (EventManageActivity) next();
        assertEquals("周末爬山", text(edit, R.id.event_manage_name));
        click(edit, R.id.event_manage_name);
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edit_event_name_input)).setText("周日爬山");
        name.findViewById(R.id.alert_confirm).performClick();
        click(edit, R.id.event_manage_save);
        assertEquals("活动修改成功", toast());
        // A reopened detail page shows the saved name as its title.
        assertEquals("周日爬山", text(openDetail(eventId), R.id.title));
    }
}
