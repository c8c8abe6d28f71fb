/*
 * Drives the event screens end to end: creating an event with its validation prompts, the event
 * tab, a kept draft, voice and video intros, the invitation list and the detail page. Each
 * scenario registers users through the app's sign-up and logs in as them. It then builds events
 * and votes through the app's EventManager and UserManager calls against the stub backend, and
 * finally checks what the screens render. The mobiles map links each registered user id back to
 * its login so later steps can switch accounts by id. The SD card is mounted before every test
 * because voice and video files are read from and written to storage.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.activity.EventShareActivity;
import com.pririvel.app.activity.EventUserActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UserAuthActivity;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.bean.EventDetailLocationVo;
import com.pririvel.app.bean.EventDetailTimeVo;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.fragment.EventHomeFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.VideoUtil;
import com.pririvel.app.view.adapter.EventDetailUserIconAdapter;
import com.pririvel.app.view.adapter.EventHomeCardAdapter;
import com.pririvel.app.view.adapter.EventHomeListAdapter;
import com.pririvel.app.view.widget.FancyCoverFlow;
import com.pririvel.app.view.widget.RoundedDrawable;
import com.pririvel.app.view.widget.RoundedImageView;
import com.squareup.timessquare.CalendarCellView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 活动作业 J28-J34: 发起人和受邀的朋友, 经界面、app 的 EventManager/UserManager 和后台替身 */
public class EventJobsTest extends AppTestBase
{
    /**
     * The application context is passed to every manager call in this class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final EventManager em = EventManager.getInstance();

    /**
     * Filled only by user(); loginAs(id) reads it, so an id that was not created through user()
     * makes loginAs pass a null mobile.
     */
    private final Map<String, String> mobiles = new HashMap<String, String>();

    /** 注册一个用户 (之后登录为他), 返回用户ID */
    private String user(String mobile)
    {
        // Every user shares one password, so loginAs only needs the mobile number that is stored
        // next.
        String id = signUp(mobile, "pw123456");
        mobiles.put(id, mobile);
        return id;
    }

    /** 用 app 的登录换成已注册的用户 */
    private void loginAs(String id)
    {
        // The one-argument form looks up the mobile number for the id and delegates to the
        // base-class login that takes a mobile and a password.
        loginAs(mobiles.get(id), "pw123456");
    }

    /** a 申请加 b 为朋友, b 接受; 之后登录为 a */
    private void befriend(String a, String b)
    {
        // The request must be sent by a and accepted by b, so the logins switch twice; ending on a
        // leaves the caller acting as a.
        loginAs(a);
        call(h -> UserManager.getInstance().addFriend(ctx, h, 1, a, b, "一起玩"));
        loginAs(b);
        call(h -> UserManager.getInstance().acceptFriend(ctx, h, 1, b, a));
        loginAs(a);
    }

    /** 当前用户用 app 的 EventManager 建活动: 卡片502, 明后天两个时间, 两个地点; 返回活动ID */
    private String create(String name, String desc, String voiceId, String videoId)
    {
        // Fixed card, generic type, and voting on both time and place; the two time and two place
        // options let join() tell vote indexes apart.
        final EventCreateReq req = new EventCreateReq();
        req.setCardId("502");
        req.setEventName(name);
        req.setEventDesc(desc);
        req.setEventType(EventType.通用类型);
        req.setTimeVoteFlag(BooleanEnum.是);
        req.setLocationVoteFlag(BooleanEnum.是);
        // The creator is whoever is logged in now, so callers must log in first.
        req.setCreatorId(AccessControlManager.getInstance().getLoginUserId());
        req.setVoiceId(voiceId);
        req.setVideoId(videoId);
        // One day in milliseconds, 86,400,000, so the two options fall 24 and 48 hours from now.
        long day = 24L * 3600 * 1000;
        req.setTimeVoteList(Arrays.asList(new Date(System.currentTimeMillis() + day), new Date(System.currentTimeMillis() + 2 * day)));
        req.setLocationVoteList(Arrays.asList("三里屯", "国贸"));
        // The new event's id is read from the "id" field of the JSON body of the create response.
        return call(h -> em.createEvent(ctx, h, 1, req)).getBody(JSONObject.class).getString("id");
    }

    /**
     * Sends the invitations as the logged-in user, who must own the event for the invite to make
     * sense.
     */
    private void invite(String eventId, String... userIds)
    {
        call(h -> em.invite(ctx, h, 1, AccessControlManager.getInstance().getLoginUserId(), eventId, Arrays.asList(userIds)));
    }

    /** 当前用户报名, 选第 time 个时间和第 place 个地点 */
    private void join(String eventId, int time, int place)
    {
        // Votes are built from the event's current vote options, so the ids sent back match the
        // ones the backend created.
        final String me = AccessControlManager.getInstance().getLoginUserId();
        EventResult e = call(h -> em.queryEventDetail(ctx, h, 1, me, eventId)).getBody(EventResult.class);
        final List<EventDetailTimeVo> times = new ArrayList<EventDetailTimeVo>();
        for (EventVoteResult v : e.getTimeVoteBeanList())
        {
            EventDetailTimeVo vo = new EventDetailTimeVo();
            vo.setVoteId(v.getId());
            // Time vote values hold epoch milliseconds as text, so they are parsed back to a long.
            vo.setTime(Long.parseLong(v.getVoteValue()));
            // times.size() is the index of the entry being built, so only the entry at index time
            // is marked "Y"; for example, time = 1 marks the second option and leaves the first
            // "N". An index past the end marks nothing.
            vo.setIsVote(times.size() == time ? "Y" : "N");
            times.add(vo);
        }
        final List<EventDetailLocationVo> places = new ArrayList<EventDetailLocationVo>();
        for (EventVoteResult v : e.getLocationVoteBeanList())
        {
            EventDetailLocationVo vo = new EventDetailLocationVo();
            vo.setVoteId(v.getId());
            vo.setLocation(v.getVoteValue());
            // Same index rule as for times: place = 0 picks the first location.
            vo.setIsVote(places.size() == place ? "Y" : "N");
            places.add(vo);
        }
        // The join must succeed or the scenario stops here, before any screen is checked.
        assertTrue(call(h -> em.join(ctx, h, 1, me, eventId, places, times)).isSuccess());
    }

    /** 滚到底后手指从下往上拖 (上拉), 等回弹动画结束 */
    private static void pullUp(PullToRefreshScrollView v) throws InterruptedException
    {
        // Scrolling to the height of the first child puts the scroll view at its bottom, where a
        // pull from below can begin.
        v.getRefreshableView().scrollTo(0, v.getRefreshableView().getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // Down at y 350, then 35 move steps of 10 px from 340 to 0, then up at 0: a 350 px upward
        // drag. All events share one timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
        for (int y = 340; y >= 0; y -= 10)
        {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        // 50 rounds of a 10 ms real sleep plus 20 ms of main-looper time give the bounce-back
        // animation about a second of simulated time.
        for (int i = 0; i < 50; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        settle();
    }

    private static EventHomeFragment eventTab(HomeActivity home)
    {
        // The event tab fragment is found by its tag; a different tag gives null and a
        // NullPointerException in the callers.
        return (EventHomeFragment) home.getSupportFragmentManager().findFragmentByTag("tab_event");
    }

    private static String eventIdOf(Intent intent)
    {
        // Fails the test if the intent targets anything other than the detail screen, then returns
        // the "eventId" extra it carries.
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("eventId");
    }

    /** 手机插着 SD 卡 (录音和视频存在那里) */
    @Before
    public void sdCard()
    {
        mountSdCard();
    }

    /** 列表 id 的第 0 行里的 "添加" */
    static void addRow(Activity a, int listId, int addId)
    {
        // A row view for position 0 is built from the adapter and its add control is clicked.
        ListView list = (ListView) a.findViewById(listId);
        list.getAdapter().getView(0, null, list).findViewById(addId).performClick();
        settle();
    }

    /** 时间弹窗里选定 hour:00 并确定 */
    static void pickHour(int hour)
    {
        // The time picker is the latest popup window; its second child holds the hour and minute
        // pickers, and the second child of its first child is the confirm button.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup pickers = (ViewGroup) content.getChildAt(1);
        ((NumberPicker) pickers.getChildAt(0)).setValue(hour);
        ((NumberPicker) pickers.getChildAt(1)).setValue(0);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Minutes are always set to 0, so each picked time is on the hour.
        settle();
    }

    /** 日历上的今天 */
    private static View today(View v)
    {
        // Depth-first search: the view itself is returned if it is today's calendar cell;
        // otherwise each child is searched in order and the first hit wins.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isToday())
        {
            return v;
        }
        // The instanceof test sits in the loop condition, so leaf views skip the loop and the
        // method returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            View found = today(((ViewGroup) v).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * The name is typed into the dialog shown after tapping the name field, then confirmed.
     */
    static void nameEvent(Activity a, String name)
    {
        click(a, R.id.event_manage_name);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edit_event_name_input)).setText(name);
        d.findViewById(R.id.alert_confirm).performClick();
        settle();
    }

    static void addPlace(FragmentActivity a, String place)
    {
        // The add in the first row of the location list opens the location fragment; the place is
        // typed there and added with that fragment's own add control.
        addRow(a, R.id.event_manage_simple_location_list, R.id.event_location_add);
        View v = fragmentView(a, "eventLocationFragment");
        ((TextView) v.findViewById(R.id.event_location_input)).setText(place);
        tap(v, R.id.event_location_add);
    }

    private static int served(String path) throws Exception
    {
        // Opens a plain HTTP request to the file server and returns only the status code; the body
        // is never read.
        HttpURLConnection c = (HttpURLConnection) new URL(App.getFileServerURL() + path).openConnection();
        return c.getResponseCode();
    }

    @Test
    public void createAnEventRefusingWhatIsMissing() throws Exception
    {
        // The user is registered before the home screen opens, so the create button starts the
        // editor while logged in.
        final String me = user("13800000001");
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.title_button2);
        EventManageActivity manage = (EventManageActivity) next();

        // Saving an empty form shows the checks one at a time in this order: card, name, time,
        // place, then name length.
        click(manage, R.id.event_manage_save);
        assertEquals("请选择卡片", dialog());
        AdapterView<?> cards = (AdapterView<?>) manage.findViewById(R.id.event_manage_recommend_card_grid);
        cards.performItemClick(null, 1, cards.getAdapter().getItemId(1));
        click(manage, R.id.event_manage_save);
        assertEquals("请填写活动名", dialog());
        // This name has 18 characters, over the 16 allowed, but the length check only fires after
        // a place is added.
        nameEvent(manage, "周末一起去爬山看日出吧好不好呀朋友们");
        click(manage, R.id.event_manage_save);
        assertEquals("请添加活动时间", dialog());

        // 日历上选今天 0 点: 已过去
        addRow(manage, R.id.event_manage_simple_time_list, R.id.event_time_manage_add);
        View calendar = fragmentView(manage, "eventTimeFragment");
        // Today's cell at 00:00 is already past, so the time is refused with a toast and not
        // added.
        today(calendar).performClick();
        settle();
        pickHour(0);
        assertEquals("您选择的时间已过期", toast());
        // 明天 19 点, 周日 10 点
        tap(calendar, R.id.event_time_tommorow);
        pickHour(19);
        // 手机设成一周从周一算起时也是: 周一至周五为本周日, 周六周日为下周日
        addRow(manage, R.id.event_manage_simple_time_list, R.id.event_time_manage_add);
        Locale locale = Locale.getDefault();
        // The default locale is switched to the UK, where weeks start on Monday, while the Sunday
        // shortcut is used, and restored right after.
        Locale.setDefault(Locale.UK);
        tap(fragmentView(manage, "eventTimeFragment"), R.id.event_time_sunday);
        pickHour(10);
        Locale.setDefault(locale);
        // Two entries (tomorrow 19:00 and Sunday 10:00) confirm that the expired pick was never
        // added.
        assertEquals(2, manage.getTimeList().size());
        LocalDate today = LocalDate.now();
        // next(SUNDAY) always moves forward 1 to 7 days; on a Saturday it gives tomorrow, so a
        // week is added. For example, Wednesday gives the Sunday 4 days ahead and Saturday the
        // Sunday 8 days ahead.
        LocalDate sunday = today.with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).plusWeeks(today.getDayOfWeek() == DayOfWeek.SATURDAY ? 1 : 0);
        assertEquals(sunday.toString(), DateUtil.formatDate(new Date(Long.parseLong(manage.getTimeList().get(1).getVoteValue())), "yyyy-MM-dd"));

        click(manage, R.id.event_manage_save);
        assertEquals("请添加活动地点", dialog());
        addPlace(manage, "香山公园东门");
        addPlace(manage, "奥森南门");
        click(manage, R.id.event_manage_save);
        assertEquals("活动名不能超过16个字符", dialog());
        nameEvent(manage, "周末爬山");

        // 背面: 描述, 录音, 视频, AA, 时间多选, 需审核, 人数限制
        click(manage, R.id.event_manage_simple_advanced_button);
        click(manage, R.id.event_advanced_desc_edit);
        View desc = fragmentView(manage, "eventDescFragment");
        ((TextView) desc.findViewById(R.id.event_desc_edit)).setText("带上水和午饭");
        tap(desc, R.id.event_desc_save);
        click(manage, R.id.event_advanced_audio_edit);
        View record = fragmentView(manage, "audioRecordFragment");
        // The record button is held about 1.1 seconds between press and release, then the
        // recording is confirmed.
        record.findViewById(R.id.audio_record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        record.findViewById(R.id.audio_record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tap(record, R.id.audio_record_confirm);
        String voiceId = manage.getVoiceUUID();
        // A 5-byte file is written at the local audio path for the recording's id, so a file
        // exists under that id when the event is saved.
        write(AudioUtil.getAudioFilePath(ctx, voiceId), "voice");
        // 相机答成功却没给视频: 什么都不变
        click(manage, R.id.event_advanced_video_upload);
        // A RESULT_OK answer with no intent must leave the video id unset.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertNull(manage.getVideoUUID());
        click(manage, R.id.event_advanced_video_upload);
        // The returned file's URI is passed as the result data, which sets a video id this time.
        File video = write(new File(ctx.getCacheDir(), "camera.mp4").getPath(), "video");
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        click(manage, R.id.event_advanced_pay_type_aa);
        click(manage, R.id.event_advanced_time_vote_multi);
        click(manage, R.id.event_advanced_audit);
        click(manage, R.id.event_advanced_user_limit);

        // This save has every required field and the back-side options set, so it succeeds and
        // moves on to the share screen.
        click(manage, R.id.event_manage_save);
        assertEquals("活动创建成功", toast());
        EventShareActivity share = (EventShareActivity) next();
        assertTrue(screen(share), screen(share).contains("周末爬山"));

        // The share screen receives the created event as the serializable "eventBean" extra, which
        // gives its id.
        String eventId = ((EventResult) share.getIntent().getSerializableExtra("eventBean")).getId();
        JSONObject e = call(h -> em.queryEventDetail(ctx, h, 1, me, eventId)).getBody(JSONObject.class);
        assertEquals("周末爬山", e.getString("eventName"));
        assertEquals("带上水和午饭", e.getString("eventDesc"));
        assertEquals("502", e.getString("cardId"));
        assertEquals(2, e.getJSONArray("timeVoteBeanList").size());
        assertEquals("奥森南门", e.getJSONArray("locationVoteBeanList").getJSONObject(1).getString("voteValue"));
        // Four option fields are joined into one string so that a mismatch shows all four values
        // at once.
        assertEquals("01|02|Y|Y", e.getString("payType") + "|" + e.getString("timeVoteMode") + "|"
                + e.getString("needAudit") + "|" + e.getString("userLimit"));
        assertEquals(voiceId, e.getString("voiceId"));
        // A status of 200 for both ids shows the voice and the video were uploaded to the file
        // server on save.
        assertEquals(200, served("/voice/view?fileId=" + voiceId));
        assertEquals(200, served("/video/view?fileId=" + e.getString("videoId")));
        assertTrue(screen(open(HomeActivity.class)).contains("周末爬山"));
    }

    @Test
    public void theEventTabShowsGuideAndAddCardsLoggedOutAndMyEventsPagedLoggedIn() throws Exception
    {
        // Logged out, the card strip holds exactly two cards: the beginner guide first and the add
        // card second.
        FancyCoverFlow cards = (FancyCoverFlow) eventTab(open(HomeActivity.class)).getView().findViewById(R.id.event_home_card);
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(EventHomeCardAdapter.VIEW_TYPE_BEGINNER_GUIDE, cards.getAdapter().getItemViewType(0));
        assertEquals(EventHomeCardAdapter.VIEW_TYPE_EVENT_ADD, cards.getAdapter().getItemViewType(1));

        user("13800000011");
        List<String> ids = new ArrayList<String>();
        // 21 events make one more than the first page shows, so paging can be checked.
        for (int i = 1; i <= 21; i++)
        {
            ids.add(create("活动" + i, null, null, null));
        }
        View tab = eventTab(open(HomeActivity.class)).getView();
        cards = (FancyCoverFlow) tab.findViewById(R.id.event_home_card);
        ViewGroup rows = (ViewGroup) tab.findViewById(R.id.event_home_list_layout);
        // Only 20 rows are loaded at first; the card strip holds those 20 plus the two fixed
        // cards.
        assertEquals(20, rows.getChildCount());
        assertEquals(20 + 2, cards.getAdapter().getCount());
        // The newest event is listed first, so event 21 is on screen before paging.
        assertTrue(screen((Activity) tab.getContext()).contains("活动21"));
        pullUp((PullToRefreshScrollView) tab.findViewById(R.id.event_home_scroll_view));
        // Pulling up loads the one remaining event as row 21, which is the oldest, event 1.
        assertEquals(21, rows.getChildCount());
        assertEquals("活动1", text(rows.getChildAt(20), R.id.event_home_list_title));

        rows.getChildAt(20).performClick();
        // The last row opens the first created event, and the first card opens the newest.
        assertEquals(ids.get(0), eventIdOf(started()));
        cards.performItemClick(null, 0, cards.getAdapter().getItemId(0));
        assertEquals(ids.get(20), eventIdOf(started()));

        // 定了时间地点的活动的卡片和行, 复用给没定就已过期的活动: 不留前者的时间地点
        List<EventListVo> vos = Arrays.asList(listVo("04", System.currentTimeMillis()), listVo("98", null));
        EventHomeCardAdapter cardAdapter = new EventHomeCardAdapter(tab.getContext(), vos);
        View card = cardAdapter.getView(1, cardAdapter.getView(0, null, cards), cards);
        assertEquals("", text(card, R.id.event_home_card_time));
        EventHomeListAdapter listAdapter = new EventHomeListAdapter(tab.getContext(), vos);
        View row = listAdapter.getView(1, listAdapter.getView(0, null, rows), rows);
        assertEquals("", text(row, R.id.event_home_list_location) + text(row, R.id.event_home_list_day) + text(row, R.id.event_home_list_time));
    }

    /** 首页的一项: 状态 status, 定了的时间 time (没定为 null) */
    private static EventListVo listVo(String status, Long time)
    {
        // The same status is used for both the event and the user's own status so one code drives
        // each row; location is set only when a time is.
        EventListVo vo = new EventListVo();
        vo.setEventId("1");
        vo.setCreatorDisplayName("发起人");
        vo.setEventStatus(status);
        vo.setEventUserStatus(status);
        vo.setCardFontColor("#000000");
        vo.setTime(time);
        vo.setLocation(time == null ? null : "三里屯");
        return vo;
    }

    @Test
    public void aDraftIsKeptOnLeavingMovesToTheUserAtLoginAndGoesOnCreate() throws Exception
    {
        // No user is logged in here, so the draft is kept locally without an owner.
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.title_button2);
        EventManageActivity manage = (EventManageActivity) next();
        AdapterView<?> cards = (AdapterView<?>) manage.findViewById(R.id.event_manage_recommend_card_grid);
        cards.performItemClick(null, 0, cards.getAdapter().getItemId(0));
        nameEvent(manage, "周五火锅");
        addRow(manage, R.id.event_manage_simple_time_list, R.id.event_time_manage_add);
        tap(fragmentView(manage, "eventTimeFragment"), R.id.event_time_tommorow);
        pickHour(19);
        addPlace(manage, "海底捞");
        // Leaving the editor with back keeps what was filled in; opening it again shows the same
        // name and place.
        manage.onBackPressed();
        settle();

        click(home, R.id.title_button2);
        manage = (EventManageActivity) next();
        assertTrue(screen(manage), screen(manage).contains("周五火锅") && screen(manage).contains("海底捞"));
        click(manage, R.id.event_manage_save);
        // Saving while logged out starts the login screen instead of creating the event.
        assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());

        String me = user("13800000021");
        // After sign-up the local draft belongs to the new user id.
        assertNotNull(em.queryLocalEventDraft(me));
        // Opening home with a pending draft starts the editor again at once, with the draft filled
        // in.
        open(HomeActivity.class);
        manage = (EventManageActivity) next();
        assertTrue(screen(manage), screen(manage).contains("周五火锅") && screen(manage).contains("海底捞"));
        click(manage, R.id.event_manage_save);
        assertEquals("活动创建成功", toast());
        // A successful create removes the draft, so the next editor shows the empty name prompt.
        assertNull(em.queryLocalEventDraft(me));
        click(home, R.id.title_button2);
        assertTrue(screen(next()).contains("点击这里输入活动名称"));

        // 旋转后正面的 "高级" 照样翻到背面; 在背面旋转后回到正面, 也照样能翻
        ActivityController<EventManageActivity> turned = Robolectric.buildActivity(EventManageActivity.class).setup().recreate();
        // Pass one flips after a rebuild while the front side shows; pass two rebuilds while the
        // back side shows, then flips again from the front.
        for (int i = 0; i < 2; i++)
        {
            settle();
            click(turned.get(), R.id.event_manage_simple_advanced_button);
            assertNotNull(turned.get().findViewById(R.id.event_advanced_desc_edit));
            turned.recreate();
        }
    }

    @Test
    public void voiceAndVideoIntrosPlayFromTheHomeCardAndTheDetail() throws Exception
    {
        user("13800000031");
        // Uploads 11 bytes each under ids v1 and m1, which the event then points to.
        call(h -> UploadManager.getInstance().uploadVoice(ctx, h, 1, "v1", "voice-bytes".getBytes()));
        call(h -> UploadManager.getInstance().uploadVideo(ctx, h, 1, "m1", "video-bytes".getBytes()));
        String eventId = create("听我说", null, "v1", "m1");
        final String voice = AudioUtil.getAudioFilePath(ctx, "v1");
        // The shadow media player is told that the local voice path has a 60-second track with no
        // preparation delay, so playback can start in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));

        HomeActivity home = open(HomeActivity.class);
        FancyCoverFlow cards = (FancyCoverFlow) eventTab(home).getView().findViewById(R.id.event_home_card);
        View card = cards.getAdapter().getView(0, null, cards);
        card.findViewById(R.id.event_home_card_voice_btn).performClick();
        await(() -> AudioUtil.getInstance().isPlaying());
        // The local voice file has the 11 uploaded bytes, so the card downloaded it before
        // playing.
        assertEquals(11, new File(voice).length());
        card.findViewById(R.id.event_home_card_video_btn).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("videoPlayFragment") != null);
        AudioUtil.getInstance().stopPlayer();

        // The local copy is deleted so that the detail screen has to fetch it again.
        new File(voice).delete();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(ctx, EventDetailActivity.class).putExtra("eventId", eventId));
        click(detail, R.id.event_detail_voice_icon);
        await(() -> AudioUtil.getInstance().isPlaying());
        click(detail, R.id.event_detail_video_icon);
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("videoPlayFragment") != null);

        // 录音和视频还在下载就离开了: 下载完不再播放
        final File movie = new File(VideoUtil.getVideoPath(ctx, "m1"));
        // Both local files are removed so that each tap below starts a new download.
        assertTrue(new File(voice).delete() && movie.delete());
        ActivityController<EventDetailActivity> left = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(ctx, EventDetailActivity.class).putExtra("eventId", eventId)).setup();
        settle();
        left.get().findViewById(R.id.event_detail_voice_icon).performClick();
        left.get().findViewById(R.id.event_detail_video_icon).performClick();
        // The activity is destroyed before the downloads finish; the test then waits for both
        // files to reach 11 bytes and lets the looper run, so any late playback callback runs
        // while the test is still alive.
        left.pause().stop().destroy();
        await(() -> new File(voice).length() == 11 && movie.length() == 11);
        Thread.sleep(200);
        settle();
    }

    @Test
    public void invitationsShowTheirCountAndStatusAndOpenTheDetail() throws Exception
    {
        // a creates four events and invites b to each; each then gets a different outcome:
        // dismissed, joined and confirmed, refused, or left untouched.
        String a = user("13800000041");
        String b = user("13800000042");
        befriend(a, b);
        String hike = create("爬山", null, null, null);
        String movie = create("看电影", null, null, null);
        String hotpot = create("吃火锅", null, null, null);
        String ktv = create("唱K", null, null, null);
        invite(hike, b);
        invite(movie, b);
        invite(hotpot, b);
        invite(ktv, b);
        call(h -> em.dismiss(ctx, h, 1, a, hike));
        loginAs(b);
        join(hotpot, 0, 0);
        call(h -> em.refuse(ctx, h, 1, b, ktv));
        loginAs(a);
        EventResult e = call(h -> em.queryEventDetail(ctx, h, 1, a, hotpot)).getBody(EventResult.class);
        // a confirms the first place and first time, which b also picked in join(hotpot, 0, 0).
        call(h -> em.confirm(ctx, h, 1, a, hotpot, e.getLocationVoteBeanList().get(0).getId(), e.getTimeVoteBeanList().get(0).getId()));
        // The expected time text is the confirmed option formatted as HH:mm, matching the row's
        // time field.
        String at = DateUtil.formatDate(new Date(Long.parseLong(e.getTimeVoteBeanList().get(0).getVoteValue())), "HH:mm");
        loginAs(b);

        HomeActivity home = open(HomeActivity.class);
        // The badge counts one, matching the one invitation left untouched (the film).
        assertEquals("1", text(home, R.id.event_home_notify_count));
        click(home, R.id.event_home_notify_layout);
        Activity list = next();
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.event_invitation_listview)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header views; unwrapping gives the four
        // data rows without the headers.
        Adapter rows = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        assertEquals(4, rows.getCount());
        // Rows run newest first: refused karaoke, joined hotpot, the new film invite, then the
        // dismissed hike.
        View refused = rows.getView(0, null, listView);
        assertEquals("唱K 已拒绝", text(refused, R.id.event_invitation_list_title) + " " + text(refused, R.id.event_invitation_list_status));
        View joined = rows.getView(1, null, listView);
        assertEquals("吃火锅 即将开始 三里屯 明天 " + at, text(joined, R.id.event_invitation_list_title) + " " + text(joined, R.id.event_invitation_list_status)
                + " " + text(joined, R.id.event_invitation_list_location) + " " + text(joined, R.id.event_invitation_list_day)
                + " " + text(joined, R.id.event_invitation_list_time));
        // 这一行复用给已解散 (没定时间地点) 的活动: 不留前者的时间地点
        View dismissed = rows.getView(3, joined, listView);
        assertEquals("", text(dismissed, R.id.event_invitation_list_location) + text(dismissed, R.id.event_invitation_list_day)
                + text(dismissed, R.id.event_invitation_list_time));
        // Built after the reuse check, so this row comes from a fresh view.
        View fresh = rows.getView(2, null, listView);
        assertEquals("看电影 新邀请", text(fresh, R.id.event_invitation_list_title) + " " + text(fresh, R.id.event_invitation_list_status));
        // Tapping a refused invitation only shows a toast, while a new one opens the detail for
        // that event.
        refused.performClick();
        assertEquals("您已拒绝该活动", toast());
        fresh.performClick();
        assertEquals(movie, eventIdOf(started()));
    }

    @Test
    public void theDetailShowsCardCreatorDescriptionVotesAndMembers() throws Exception
    {
        String a = user("13800000051");
        String b = user("13800000052");
        befriend(a, b);
        // A long description, so the detail shows a shortened text with a control to read all of
        // it.
        String desc = "周六早上八点在门口集合, 记得带上水、午饭、防晒霜和雨衣, 山上风大, 多穿一件外套, 下山后一起去吃烤鸭";
        String eventId = create("爬香山", desc, null, null);
        invite(eventId, b);
        loginAs(b);
        // b picks the first time and the second place, so the time counts read "1 0" and the place
        // counts "0 1".
        join(eventId, 0, 1);
        loginAs(a);

        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(ctx, EventDetailActivity.class).putExtra("eventId", eventId));
        assertEquals("爬香山", text(detail, R.id.title));
        // The main area's background is the solid color set for card 502.
        assertEquals(Color.parseColor("#FF8C42"), ((ColorDrawable) detail.findViewById(R.id.event_detail_main).getBackground()).getColor());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.event_detail_creator_icon).getVisibility());
        assertEquals(desc, text(detail, R.id.event_detail_desc));
        assertEquals("1 0", voteCounts(detail, R.id.event_detail_time_list_layout, R.id.event_detail_time_vote_count));
        assertEquals("0 1", voteCounts(detail, R.id.event_detail_location_list_layout, R.id.event_detail_location_vote_count));
        assertTrue(screen(detail).contains("三里屯") && screen(detail).contains("国贸"));

        click(detail, R.id.event_detail_desc_more);
        assertEquals(desc, text(fragmentView(detail, "eventDescFullScreenFragment"), R.id.event_desc_full_screen_text));
        ViewGroup members = (ViewGroup) detail.findViewById(R.id.event_detail_usericon_layout);
        assertEquals(2, members.getChildCount());
        // 成员多时末尾的 "更多" 格, 复用给成员头像
        List<UserIconVo> icons = new ArrayList<UserIconVo>();
        for (String id : new String[] {a, "-1"})
        {
            UserIconVo icon = new UserIconVo();
            icon.setUserId(id);
            icons.add(icon);
        }
        // Placing the view built for the second entry under the first entry checks that the reused
        // cell still has an avatar view.
        EventDetailUserIconAdapter iconAdapter = new EventDetailUserIconAdapter(detail, icons, 12);
        assertNotNull(iconAdapter.getView(0, iconAdapter.getView(1, null, members), members).findViewById(R.id.event_detail_usericon));
        // 圆角图由 URI 设图后改边框
        RoundedImageView descBg = (RoundedImageView) detail.findViewById(R.id.event_detail_desc_bg);
        // The image is set through an android.resource URI to the placeholder drawable, then the
        // border is changed, and the drawable must still be a RoundedDrawable.
        descBg.setImageURI(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.drawable.placeholder_head));
        descBg.setBorderWidth(2f);
        assertTrue(descBg.getDrawable() instanceof RoundedDrawable);
        // Tapping the second member cell opens the member list for this event.
        members.getChildAt(1).performClick();
        Intent users = started();
        assertEquals(EventUserActivity.class.getName(), users.getComponent().getClassName());
        assertEquals(eventId, users.getStringExtra("eventId"));
    }

    private static String voteCounts(Activity a, int listId, int countId)
    {
        // Builds row views for positions 0 and 1 from the list's adapter and joins their count
        // texts with a space; lists with fewer than two rows are not handled.
        ListView list = (ListView) a.findViewById(listId);
        return text(list.getAdapter().getView(0, null, list), countId) + " " + text(list.getAdapter().getView(1, null, list), countId);
    }

    private static File write(String path, String text) throws Exception
    {
        // Parent folders are created first, then the text is written as UTF-8; "voice" yields 5
        // bytes.
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }
}
