/*
 * Drives the friend features end to end through the app's screens and its UserManager against the
 * test backend, switching the logged-in user among two or three registered accounts. The helpers
 * at the top build the social state first: user registers an account and records its mobile, apply
 * sends a request and leaves the session on the recipient, and befriend then accepts it. Each test
 * opens a friend tab, profile or request screen and reads its visible text through texts and rows,
 * which flatten views into bracketed strings compared against whole expected lists.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.activity.EditRemarkActivity;
import com.pririvel.app.activity.FriendRequestListActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.OtherUserInfoActivity;
import com.pririvel.app.enums.UserFriendType;
import com.pririvel.app.fragment.FriendHomeFragment;
import com.pririvel.app.fragment.FriendVerifyFragment;
import com.pririvel.app.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 朋友作业 J50-J56: 两三个用户轮流登录, 经界面、app 的 UserManager 和后台替身 */
public class FriendJobsTest extends AppTestBase
{
    /**
     * Singleton whose calls run through call under the current session, so whoever is logged in at
     * the moment of a call decides whose data is read or changed.
     */
    private final UserManager um = UserManager.getInstance();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Maps each id returned by user to the mobile it signed up with, so loginAs(id) can log back
     * in; every account shares the password "pw123456".
     */
    private final Map<String, String> mobiles = new HashMap<String, String>();

    /** 注册一个有昵称的用户 (之后登录为他), 返回用户ID */
    private String user(final String nickname, String mobile)
    {
        // Registration leaves the new user logged in, so the nickname update on the next line runs
        // as that user, with its id passed as the subject.
        final String id = signUp(mobile, "pw123456");
        call(h -> um.updateIconNickname(ctx, h, 1, id, null, nickname));
        mobiles.put(id, mobile);
        return id;
    }

    /** 用 app 的登录换成已注册的用户 */
    private void loginAs(String id)
    {
        // Only ids returned by user are in mobiles; any other id looks up null here.
        loginAs(mobiles.get(id), "pw123456");
    }

    /** from 申请加 to 为朋友, 之后登录为 to */
    private void apply(String from, String to)
    {
        // The request is sent while logged in as from, then the session moves to to so callers can
        // act on it as the recipient.
        loginAs(from);
        call(h -> um.addFriend(ctx, h, 1, from, to, "我是老朋友"));
        loginAs(to);
    }

    private void befriend(String from, String to)
    {
        apply(from, to);
        // apply has already switched to to, so the accept runs as the recipient with from as the
        // applicant, and the session stays on to afterwards.
        call(h -> um.acceptFriend(ctx, h, 1, to, from));
    }

    private FriendHomeFragment friendTab()
    {
        // Opens HomeActivity straight on the friend tab and takes its fragment by the "tab_friend"
        // tag; each call opens the activity again, so the list reflects server state at that
        // moment.
        Intent intent = new Intent(ctx, HomeActivity.class).putExtra("tabIndex", HomeActivity.Tab.FRIEND);
        return (FriendHomeFragment) open(HomeActivity.class, intent).getSupportFragmentManager().findFragmentByTag("tab_friend");
    }

    private static ListView listOf(FriendHomeFragment tab)
    {
        // The friend list is a PullToRefreshListView wrapper, and the rows live in its inner
        // refreshable ListView.
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.friend_home_list)).getRefreshableView();
    }

    private static void filter(FriendHomeFragment tab, int id)
    {
        // settle after the click lets the filter's reload finish before the caller reads the list.
        tab.getView().findViewById(id).performClick();
        settle();
    }

    private static Intent profile(String userId)
    {
        // The profile screen picks its user solely from the "userId" extra; callers add further
        // extras such as "method".
        return new Intent(RuntimeEnvironment.getApplication(), OtherUserInfoActivity.class).putExtra("userId", userId);
    }

    /** 添加朋友的验证框 (FriendVerifyFragment) */
    private static View verifyDialog(FragmentActivity a)
    {
        // The fragment is found by the "verifyFragment" tag, so the dialog must already be shown
        // on that activity, otherwise the lookup is null and getView throws.
        return ((FriendVerifyFragment) a.getSupportFragmentManager().findFragmentByTag("verifyFragment")).getView();
    }

    /** 可见的文字, 如 "[Bob][添加]" */
    private static String texts(View v)
    {
        // A hidden view contributes nothing for itself or its subtree, so a GONE button drops out
        // of the expected string.
        if (v.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        // Only non-empty TextView text is bracketed, and containers then append their children
        // depth-first, e.g. a visible row holding TextViews "Bob" and "添加" yields "[Bob][添加]".
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "]" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** 列表里 (含表头表尾) 有 id 视图的第一行 */
    private static View row(ListView list, int id)
    {
        // Positions are counted through the adapter including headers and footers, and the search
        // stops only at a match, so callers use it only where such a row is present.
        for (int i = 0; ; i++)
        {
            // Each position is built fresh with no recycled view, so the result does not depend on
            // what is on screen.
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(id) != null)
            {
                return v;
            }
        }
    }

    /** 列表各行 (含表头表尾) 的文字 */
    private static String rows(ListView list)
    {
        String s = "";
        // An empty adapter gives "", which lets tests compare the whole list with one string.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            s += texts(list.getAdapter().getView(i, null, list));
        }
        return s;
    }

    /**
     * Bob, registered last, stays logged in for the search screen; searching his own number marks
     * him "我", while Alice's row offers "添加".
     */
    @Test
    public void j53AddAFriendBySearchingTheirAccount() throws Exception
    {
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        // title_button1 on the friend tab starts the add-friend screen, which next then returns.
        click(friendTab().getActivity(), R.id.title_button1);
        FragmentActivity add = (FragmentActivity) next();
        ListView list = (ListView) add.findViewById(R.id.friend_add_listview);
        type(add, R.id.friend_add_input, "13900000002");
        click(add, R.id.friend_add_search);
        assertEquals("[Bob][我]", rows(list));
        type(add, R.id.friend_add_input, "13900000001");
        click(add, R.id.friend_add_search);
        assertEquals("[Alice][添加]", rows(list));

        // The first result row's add button opens the verification dialog, prefilled from the
        // current user's nickname as "我是Bob".
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_search_list_add).performClick();
        settle();
        View verify = verifyDialog(add);
        EditText message = (EditText) verify.findViewById(R.id.friend_verify_input);
        assertEquals("我是Bob", message.getText().toString());
        message.setText("");
        // An empty message is rejected with a toast before any request is sent.
        verify.findViewById(R.id.alert_confirm).performClick();
        assertEquals("请填写验证消息", toast());
        message.setText("我是Bob, 一起吃饭吧");
        verify.findViewById(R.id.alert_confirm).performClick();
        settle();
        // Once sent, the input is cleared and the result list emptied.
        assertEquals("好友申请已发送", toast());
        assertEquals("", text(add, R.id.friend_add_input));
        assertEquals(0, list.getAdapter().getCount());

        // 还没通过时再搜, 仍是 "添加"; 对方通过后再点它: U21
        type(add, R.id.friend_add_input, "13900000001");
        // staleRow is built while the request is still pending, so its button still offers to add;
        // it is clicked again after Alice accepts.
        click(add, R.id.friend_add_search);
        View staleRow = list.getAdapter().getView(0, null, list);
        loginAs(alice);
        // Alice's pending requests hold Bob's single request, carrying his id and the edited
        // message.
        JSONObject request = call(h -> um.queryFriendRequest(ctx, h, 1, alice, null, null)).getBody(JSONArray.class).getJSONObject(0);
        assertEquals(bob + " 我是Bob, 一起吃饭吧", request.getString("userId") + " " + request.getString("applyComment"));
        call(h -> um.acceptFriend(ctx, h, 1, alice, bob));
        loginAs(bob);
        // Resending from the stale row now reports that the two are already friends, and a new
        // search shows "已添加".
        staleRow.findViewById(R.id.friend_search_list_add).performClick();
        settle();
        verifyDialog(add).findViewById(R.id.alert_confirm).performClick();
        settle();
        assertEquals("你们已经是好友了", toast());
        click(add, R.id.friend_add_search);
        assertEquals("[Alice][已添加]", rows(list));
    }

    /**
     * Alice keeps her friend tab open while Bob applies; the tab shows no request header until a
     * push broadcast tells it to reload.
     */
    @Test
    public void j51SeeTheRequestCountAndAcceptFromTheList() throws Exception
    {
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        loginAs(alice);
        FriendHomeFragment tab = friendTab();
        ListView list = listOf(tab);
        assertFalse(rows(list).contains("新的好友申请"));
        apply(bob, alice);
        // This broadcast action is what makes the open tab refresh its request count; without it
        // the count stays as first loaded.
        tab.getActivity().sendBroadcast(new Intent("com.pririvel.app.friend.home.PUSH_INFO"));
        settle();
        assertTrue(rows(list), rows(list).startsWith("[新的好友申请][1]"));
        // row finds the header row holding the notify layout, and the click goes to that layout
        // inside it.
        row(list, R.id.friend_home_notify_layout).findViewById(R.id.friend_home_notify_layout).performClick();
        Activity requests = next();
        ListView requestList = (ListView) requests.findViewById(R.id.friend_request_listview);
        View row = requestList.getAdapter().getView(0, null, requestList);
        assertEquals("[Bob][我是老朋友][接受]", texts(row));
        // Accepting in place relabels the button "已接受" without leaving the list.
        row.findViewById(R.id.friend_request_list_accept).performClick();
        settle();
        assertEquals("[Bob][我是老朋友][已接受]", rows(requestList));
        // Both sides then see the other first on freshly opened friend tabs.
        assertTrue(rows(listOf(friendTab())).startsWith("[Bob]"));
        loginAs(bob);
        assertTrue(rows(listOf(friendTab())).startsWith("[Alice]"));
    }

    /**
     * The request list opens as Alice, since apply leaves her logged in; clicking its row opens
     * Bob's profile with refuse and accept buttons.
     */
    @Test
    public void j52RefuseARequestFromTheRequestersProfile() throws Exception
    {
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        apply(bob, alice);
        ListView requestList = (ListView) open(FriendRequestListActivity.class).findViewById(R.id.friend_request_listview);
        requestList.getAdapter().getView(0, null, requestList).performClick();
        Activity profile = next();
        assertTrue(screen(profile), screen(profile).contains("[拒绝] [接受]"));
        click(profile, R.id.other_user_info_refuse);
        assertEquals("已拒绝", toast());
        // Refusing finishes the profile; the reopened list keeps the request marked "已拒绝", the
        // pending count returns 0 and the friend tab shows its empty message.
        assertTrue(profile.isFinishing());
        requestList = (ListView) open(FriendRequestListActivity.class).findViewById(R.id.friend_request_listview);
        assertEquals("[Bob][我是老朋友][已拒绝]", rows(requestList));
        assertEquals(0, (int) call(h -> um.queryFriendRequestCount(ctx, h, 1, alice)).getBody(JSONObject.class).getInteger("cnt"));
        assertEquals("[还没有好友，快去添加吧]", rows(listOf(friendTab())));
    }

    /**
     * Alice befriends Bob and Carol, then moves Carol to the 密友 type, which the close filter later
     * shows alone.
     */
    @Test
    public void j50TheFriendTabListsFriendsByCategory() throws Exception
    {
        String alice = user("Alice", "13900000001");
        assertEquals("[还没有好友，快去添加吧]", rows(listOf(friendTab())));
        String bob = user("Bob", "13900000002");
        String carol = user("Carol", "13900000003");
        befriend(bob, alice);
        befriend(carol, alice);
        call(h -> um.modifyFriendType(ctx, h, 1, alice, carol, UserFriendType.密友.getCode()));
        // 只有 Carol 和 Alice 一起参加过活动
        String hike = EventActionJobsTest.createEvent(System.currentTimeMillis() + EventActionJobsTest.DAY, carol);
        // The event is created for Carol a day ahead and joined on screen as Carol, so its title
        // "周末爬山" is expected only under her row in Alice's list.
        loginAs(carol);
        EventActionJobsTest.joinOnScreen(hike);
        loginAs(alice);

        FriendHomeFragment tab = friendTab();
        ListView list = listOf(tab);
        String all = rows(list);
        // The unfiltered list reads Bob, then Carol, both at LV1, Carol followed by the event
        // title, and ends with a footer counting 2 friends.
        assertTrue(all, all.startsWith("[Bob][LV1][Carol][LV1][周末爬山]") && all.endsWith("[2 位朋友]"));
        filter(tab, R.id.friend_type_close);
        assertTrue(rows(list), rows(list).startsWith("[Carol]") && rows(list).endsWith("[1 位朋友]"));
        // No friend has the other type, so that filter shows the empty-list message.
        filter(tab, R.id.friend_type_other);
        assertEquals("[还没有好友，快去添加吧]", rows(list));
        filter(tab, R.id.friend_type_all);
        // Back on all, the first row with a nickname is Bob's, and clicking it starts
        // OtherUserInfoActivity with his id.
        row(list, R.id.friend_home_list_nickname).performClick();
        Intent intent = started();
        assertEquals(OtherUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bob, intent.getStringExtra("userId"));

        // 换个分类, 朋友列表还没查回就离开了: 迟到的应答不再处理
        Intent friends = new Intent(ctx, HomeActivity.class).putExtra("tabIndex", HomeActivity.Tab.FRIEND);
        // Built with a controller so the activity can be destroyed while the category reload is
        // still pending; the settle after destroy delivers the late reply, and the test passes
        // only if nothing throws.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class, friends).setup();
        settle();
        left.get().findViewById(R.id.friend_type_close).performClick();
        left.pause().stop().destroy();
        settle();
        // 看过朋友页又回到活动页, 转屏后离开
        left = Robolectric.buildActivity(HomeActivity.class, friends).setup();
        // Clicking tab 0 moves back to the events page before recreate simulates a rotation; the
        // recreated activity is then torn down and pending work drained.
        settle();
        ((TabWidget) left.get().findViewById(android.R.id.tabs)).getChildAt(0).performClick();
        settle();
        left.recreate();
        settle();
        left.pause().stop().destroy();
        settle();
    }

    /**
     * Carol is registered first and Bob last, then Bob applies to Alice, so each profile below is
     * opened as Alice.
     */
    @Test
    public void j54TheProfileShowsTheUserAndTheActionsThatFit() throws Exception
    {
        String carol = user("Carol", "13900000003");
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        apply(bob, alice);
        // With method "friendRequest" the profile shows the accept/refuse layout and hides the add
        // button and friend type choices.
        Activity profile = open(OtherUserInfoActivity.class, profile(bob).putExtra("method", "friendRequest"));
        assertEquals("Bob", text(profile, R.id.other_user_info_nickname));
        assertTrue(shown(profile, R.id.other_user_info_request_layout));
        assertFalse(shown(profile, R.id.other_user_info_add) || shown(profile, R.id.other_user_info_type_layout));
        click(profile, R.id.other_user_info_accept);
        assertEquals("已接受", toast());
        // Accepting swaps in the type and remark sections, and the server then reports the pair as
        // friends with the string "true".
        assertTrue(shown(profile, R.id.other_user_info_type_layout) && shown(profile, R.id.other_user_info_remark_layout));
        assertFalse(shown(profile, R.id.other_user_info_request_layout));
        assertEquals("true", call(h -> um.isFriend(ctx, h, 1, alice, bob)).getBody(JSONObject.class).getString("isFriend"));

        FragmentActivity stranger = open(OtherUserInfoActivity.class, profile(carol));
        assertEquals("Carol", text(stranger, R.id.other_user_info_nickname));
        assertFalse(shown(stranger, R.id.other_user_info_type_layout) || shown(stranger, R.id.other_user_info_request_layout));
        // A stranger's profile offers add, whose dialog is prefilled from Alice's nickname.
        click(stranger, R.id.other_user_info_add);
        assertEquals("我是Alice", ((TextView) verifyDialog(stranger).findViewById(R.id.friend_verify_input)).getText().toString());
        // 申请发出还没答就离开了: 迟到的应答不再处理
        ActivityController<OtherUserInfoActivity> left = Robolectric.buildActivity(OtherUserInfoActivity.class, profile(carol)).setup();
        settle();
        click(left.get(), R.id.other_user_info_add);
        verifyDialog(left.get()).findViewById(R.id.alert_confirm).performClick();
        left.pause().stop().destroy();
        settle();
        Activity me = open(OtherUserInfoActivity.class, profile(alice));
        // Alice's own profile offers neither add nor the friend type choices.
        assertFalse(shown(me, R.id.other_user_info_add) || shown(me, R.id.other_user_info_type_layout));
    }

    /**
     * The remark is edited in a separate EditRemarkActivity, opened from the intent the profile
     * started.
     */
    @Test
    public void j55SetARemarkFromTheProfile() throws Exception
    {
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        befriend(bob, alice);
        Activity profile = open(OtherUserInfoActivity.class, profile(bob));
        click(profile, R.id.other_user_info_remark_layout);
        Intent editIntent = started();
        Activity edit = open(EditRemarkActivity.class, editIntent);
        type(edit, R.id.edit_remark_text, "12345678901234567");
        click(edit, R.id.edit_remark_submit);
        // "12345678901234567" has 17 characters, one over the limit, so the toast appears and the
        // editor stays open; "老同学Bob" has 6 and is accepted.
        assertEquals("备注不能超过16个字符", toast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.edit_remark_text, "老同学Bob");
        click(edit, R.id.edit_remark_submit);
        assertTrue(edit.isFinishing());
        // The editor and profile were opened independently, so the editor's result is handed back
        // by hand for the profile to show the new remark.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老同学Bob", text(profile, R.id.other_user_info_remark));
        assertEquals("老同学Bob", text(open(OtherUserInfoActivity.class, profile(bob)), R.id.other_user_info_remark));
        // The remark replaces Bob's nickname on a newly opened profile and at the head of the
        // friend list.
        assertTrue(rows(listOf(friendTab())).startsWith("[老同学Bob]"));
    }

    /**
     * Clicking the black type marks it selected, shown by its text turning white, and moves Bob to
     * the blacklist filter while Carol stays under good, each filter counting 1 friend.
     */
    @Test
    public void j56MoveAFriendToTheBlacklist() throws Exception
    {
        String alice = user("Alice", "13900000001");
        String bob = user("Bob", "13900000002");
        String carol = user("Carol", "13900000003");
        befriend(bob, alice);
        befriend(carol, alice);
        Activity profile = open(OtherUserInfoActivity.class, profile(bob));
        click(profile, R.id.other_user_info_type_black);
        assertEquals(profile.getResources().getColor(R.color.white),
                ((TextView) profile.findViewById(R.id.other_user_info_type_black)).getCurrentTextColor());
        FriendHomeFragment tab = friendTab();
        ListView list = listOf(tab);
        filter(tab, R.id.friend_type_blacklist);
        assertTrue(rows(list), rows(list).startsWith("[Bob]") && rows(list).endsWith("[1 位朋友]"));
        filter(tab, R.id.friend_type_good);
        assertTrue(rows(list), rows(list).startsWith("[Carol]") && rows(list).endsWith("[1 位朋友]"));
    }
}
