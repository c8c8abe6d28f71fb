/*
 * Tests the card screens reached from the "me" tab: the card grid with its free, lock and count
 * badges, the card preview, buying through the payment fragment, and the paged use and purchase
 * histories. Each test sets up data through `server` and through EventManager calls wrapped in
 * call(...), drives the UI with clicks and pulls, and reads rows straight from the list adapters.
 * The WXAPIFactory flags decide whether the payment SDK reports itself installed and a payment as
 * paid. They are static, so unpaid() resets them after every test. Prices work in cents: 800 is
 * shown as ¥8.00.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UserCardActivity;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.bean.EventDraftVo;
import com.pririvel.app.bean.EventVoteManageVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.util.DateUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 卡片和购买 (J22-J27): 从"我"页的卡片起, 经界面、app 的 EventManager 和后台替身 */
public class CardJobsTest extends AppTestBase
{
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The app's shared manager, used to create events and to query counts and history outside the
     * UI.
     */
    private final EventManager em = EventManager.getInstance();

    @After
    public void unpaid()
    {
        // These flags are static, so a paid or installed state would otherwise carry into the next
        // test.
        WXAPIFactory.setPaid(false);
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void myCardsShowFreeAndOwnedBadgesAndCountsAndPullDownReloads() throws Exception
    {
        String me = signUp("13800000001", "pw123456");
        // Twelve copies of card 504, which sits at grid position 3; any count above 9 is shown as
        // "9+".
        server.purchaseCard(me, "504", 12);
        FragmentActivity cards = cards();
        AbsListView grid = grid(cards, R.id.user_card_list);
        // A logged-in user sees all 8 cards.
        assertEquals(8, grid.getCount());
        assertEquals("简约白", text(row(grid, 0), R.id.user_card_list_title));
        // The free card at position 0 is not owned, so it shows both the free badge and the lock.
        assertTrue(shown(row(grid, 0), R.id.user_card_list_free) && shown(row(grid, 0), R.id.user_card_list_lock));
        assertEquals("9+", text(row(grid, 3), R.id.user_card_list_count));
        // An owned card shows its count in place of the free and lock badges.
        assertTrue(!shown(row(grid, 3), R.id.user_card_list_free) && !shown(row(grid, 3), R.id.user_card_list_lock));
        // Card 506 at position 5 is not owned, so it shows the lock and no count.
        assertTrue(shown(row(grid, 5), R.id.user_card_list_lock) && !shown(row(grid, 5), R.id.user_card_list_count));

        server.purchaseCard(me, "506", 2);
        // A pull down reloads the grid from the server, so the two copies bought after the first
        // load now appear.
        pull(cards, R.id.user_card_list, true);
        assertEquals("2", text(row(grid(cards, R.id.user_card_list), 5), R.id.user_card_list_count));
    }

    @Test
    public void anOwnedCardPreviewsAndCreatesAnEventWithIt() throws Exception
    {
        server.purchaseCard(signUp("13800000001", "pw123456"), "504", 1);
        // Position 3 is card 504, which this user owns one copy of.
        View preview = preview(cards(), 3);
        assertEquals("「浪漫晚餐」卡片剩余1张", text(preview, R.id.event_card_preview_tip));
        preview.findViewById(R.id.event_card_preview_submit).performClick();
        EventManageActivity manage = (EventManageActivity) next();
        assertEquals("浪漫晚餐", manage.getSelectedCardInfoVo().getCardName());

        // 预览开着时转屏: 重建的预览仍是这张卡片
        ActivityController<UserCardActivity> cards = Robolectric.buildActivity(UserCardActivity.class).setup();
        settle();
        preview(cards.get(), 3);
        cards.recreate();
        settle();
        assertEquals("「浪漫晚餐」卡片剩余1张", text(fragmentView(cards.get(), "eventCardPreview"), R.id.event_card_preview_tip));
    }

    @Test
    public void buyingACardOrdersOnTheServerPaysOnlyWhenTheBillingSaysPaidAndTheCardIsOwned() throws Exception
    {
        String me = signUp("13800000001", "pw123456");
        FragmentActivity cards = cards();
        // Card 506 is not owned, so its submit button offers to buy it at 800 cents.
        View preview = preview(cards, 5);
        TextView submit = (TextView) preview.findViewById(R.id.event_card_preview_submit);
        assertEquals("卡片库存为0，点击购买     ￥8.00", submit.getText().toString());
        submit.performClick();
        settle();
        View pay = fragmentView(cards, "payFragment");
        assertEquals("电影之夜", text(pay, R.id.pay_item_name));
        assertEquals("¥8.00", text(pay, R.id.pay_item_price));

        // 没装微信时提示安装; 支付替身答未付款: 提示失败, 什么都不变
        pay.findViewById(R.id.pay_wx).performClick();
        assertEquals("请安装最新版微信", toast());
        WXAPIFactory.setWXAppInstalled(true);
        // Both channels are tried while the billing answers unpaid. Each must leave the payment
        // fragment open and the button text as it was.
        for (int channel : new int[] {R.id.pay_alipay, R.id.pay_wx})
        {
            pay.findViewById(channel).performClick();
            settle();
            assertEquals("购买失败，请重试", toast());
            assertTrue(cards.getSupportFragmentManager().findFragmentByTag("payFragment").isAdded());
            assertEquals("卡片库存为0，点击购买     ￥8.00", submit.getText().toString());
        }

        // 服务器上已涨价: 答 BC03, 不付款
        WXAPIFactory.setPaid(true);
        // The server price of 900 no longer matches the 800 the fragment shows, so the order is
        // refused before any payment.
        server.setCardPrice("506", 900);
        pay.findViewById(R.id.pay_wx).performClick();
        settle();
        assertEquals("商品金额变动，请重新购买", toast());
        assertTrue(cards.getSupportFragmentManager().findFragmentByTag("payFragment").isAdded());

        // With 800 restored the order matches. Payment then succeeds, the fragment is removed and
        // the user owns one copy.
        server.setCardPrice("506", 800);
        pay.findViewById(R.id.pay_wx).performClick();
        settle();
        assertNull(cards.getSupportFragmentManager().findFragmentByTag("payFragment"));
        assertEquals("用这张卡片创建活动", submit.getText().toString());
        assertEquals(1, call(h -> em.queryUserCardCount(ctx, h, 1, me)).getBody(JSONObject.class).getIntValue("cardCnt"));
        JSONArray bought = call(h -> em.queryUserCardPurchaseHistory(ctx, h, 1, me, 1, 20)).getBody(JSONArray.class);
        // History stores the amount in cents, so the ¥8.00 purchase is read back as 800.
        assertEquals("电影之夜 800", bought.getJSONObject(0).getString("cardName") + " " + bought.getJSONObject(0).getString("amount"));

        // 用买到的卡片创建活动; 再建一次时已用完: 答 E01, 又打开支付
        EventManageActivity manage = null;
        // The first pass uses the single bought card: the activity finishes and shows a toast. The
        // second pass finds none left: the activity stays open and shows the purchase dialog.
        // isFinishing picks which of the two to read.
        for (String result : new String[] {"活动创建成功", ctx.getString(R.string.card_purchase_tip)})
        {
            EventDraftVo draft = new EventDraftVo();
            draft.setUserId(me);
            draft.setEventName("看电影");
            draft.setTimeVoteMode(EventVoteMode.单选.getCode());
            draft.setLocationVoteMode(EventVoteMode.单选.getCode());
            // A time vote one day ahead, written as epoch milliseconds in a string.
            draft.setTimeVoteBeanList(Arrays.asList(vote("" + (System.currentTimeMillis() + 86400000L))));
            draft.setLocationVoteBeanList(Arrays.asList(vote("万达影城")));
            // The manage screen opened by submit loads this saved draft, so saving it creates the
            // event without typing.
            em.saveLocalEventDraft(draft);
            submit.performClick();
            manage = (EventManageActivity) next();
            click(manage, R.id.event_manage_save);
            assertEquals(result, manage.isFinishing() ? toast() : dialog());
        }
        // Confirming the purchase dialog opens payment for the same card on the manage screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        settle();
        assertEquals("电影之夜", text(fragmentView(manage, "payFragment"), R.id.pay_item_name));
    }

    @Test
    public void cardUseHistoryPagesUpAndReloadsDown() throws Exception
    {
        signUp("13800000001", "pw123456");
        // Makes 21 uses: card 501 first, then card 502 twenty times. The list is newest first, so
        // row 0 is a 502 use and row 20 is the 501 use.
        for (int i = 0; i < 21; i++)
        {
            create(i == 0 ? "501" : "502");
        }
        FragmentActivity cards = cards();
        click(cards, R.id.title_button2);
        Activity history = next();
        AbsListView list = grid(history, R.id.user_card_history_list);
        // The first page holds 20 rows.
        assertEquals(20, rows(list));
        assertEquals("周末聚会", text(row(list, 0), R.id.user_card_history_list_title));
        assertEquals("使用日期：" + DateUtil.formatDate_YYYY_MM_DD(new Date()), text(row(list, 0), R.id.user_card_history_list_date));
        // A pull up (false) loads the next page, adding the 21st row.
        pull(history, R.id.user_card_history_list, false);
        assertEquals(21, rows(list));
        assertEquals("简约白", text(row(list, 20), R.id.user_card_history_list_title));

        create("503");
        // A pull down (true) reloads only the first page, so the list drops back to 20 rows with
        // the new 503 use on top.
        pull(history, R.id.user_card_history_list, true);
        assertEquals(20, rows(list));
        assertEquals("生日快乐", text(row(list, 0), R.id.user_card_history_list_title));
    }

    @Test
    public void purchaseHistoryShowsNameTimeAndYuanPagedUpAndDown() throws Exception
    {
        String me = signUp("13800000001", "pw123456");
        // Makes 21 purchases, oldest first: one of 508, nineteen of 504, then two of 508. Row 0 is
        // the last purchase: 2 × ¥12.00 = ¥24.00. Row 20 is the first: 1 × ¥12.00.
        server.purchaseCard(me, "508", 1);
        for (int i = 0; i < 19; i++)
        {
            server.purchaseCard(me, "504", 1);
        }
        server.purchaseCard(me, "508", 2);
        FragmentActivity cards = cards();
        click(cards, R.id.title_button1);
        Activity history = next();
        AbsListView list = grid(history, R.id.user_card_purchase_history_list);
        assertEquals(20, rows(list));
        View first = row(list, 0);
        assertEquals("年会派对", text(first, R.id.user_card_purchase_history_list_title));
        assertEquals("2张", text(first, R.id.user_card_purchase_history_list_count));
        assertEquals("¥24.00", text(first, R.id.user_card_purchase_history_list_amount));
        // The date text also holds a time, so only its first 10 characters, the day, are compared.
        assertEquals(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), text(first, R.id.user_card_purchase_history_list_date).substring(0, 10));
        pull(history, R.id.user_card_purchase_history_list, false);
        assertEquals(21, rows(list));
        assertEquals("¥12.00", text(row(list, 20), R.id.user_card_purchase_history_list_amount));

        server.purchaseCard(me, "506", 1);
        // After a pull down the newest purchase, one 506 at ¥8.00, is on top, and only 20 rows
        // remain.
        pull(history, R.id.user_card_purchase_history_list, true);
        assertEquals(20, rows(list));
        assertEquals("¥8.00", text(row(list, 0), R.id.user_card_purchase_history_list_amount));
    }

    @Test
    public void pickingACardShowsFreeOnesLoggedOutAllLoggedInAndHandsTheChoiceToTheEvent() throws Exception
    {
        // No one is logged in here, so the picker lists fewer cards.
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.title_button2);
        EventManageActivity manage = (EventManageActivity) next();
        AdapterView<?> recommend = (AdapterView<?>) manage.findViewById(R.id.event_manage_recommend_card_grid);
        assertEquals(4, recommend.getCount());
        // Clicking recommended item 3 opens the card picker fragment; the id of -1 is not used by
        // this path.
        recommend.performItemClick(null, 3, -1);
        settle();
        View pick = fragmentView(manage, "eventPickCardFragment");
        AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.event_pick_card_gridview);
        // Three cards when logged out, compared with 8 after sign-up below.
        assertEquals(3, grid.getCount());
        assertTrue(!shown(pick, R.id.event_pick_card_creator_icon));
        // Selecting a card in the picker shows the creator icon in its preview.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertTrue(shown(pick, R.id.event_pick_card_creator_icon));
        pick.findViewById(R.id.event_pick_card_save).performClick();
        settle();
        // Saving hands the picked card, 502, back to the manage screen.
        assertEquals("502", manage.getCardId());
        assertEquals("周末聚会", manage.getSelectedCardInfoVo().getCardName());

        signUp("13800000001", "pw123456");
        click(home, R.id.title_button2);
        manage = (EventManageActivity) next();
        ((AdapterView<?>) manage.findViewById(R.id.event_manage_recommend_card_grid)).performItemClick(null, 3, -1);
        settle();
        assertEquals(8, ((AdapterView<?>) fragmentView(manage, "eventPickCardFragment").findViewById(R.id.event_pick_card_gridview)).getCount());

        // 卡片还没查回就离开了: 迟到的应答不再处理
        ActivityController<EventManageActivity> left = Robolectric.buildActivity(EventManageActivity.class).setup();
        settle();
        ((AdapterView<?>) left.get().findViewById(R.id.event_manage_recommend_card_grid)).performItemClick(null, 3, -1);
        // Runs the picker transaction at once, so the query is already sent when the activity is
        // destroyed.
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        settle();
    }

    // ---------------------------------------- 辅助 ----------------------------------------

    /** 主页 → "我" → 卡片 */
    private static FragmentActivity cards() throws Exception
    {
        FragmentActivity home = open(HomeActivity.class);
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        settle();
        home.findViewById(R.id.user_home_card_layout).performClick();
        settle();
        // next() returns the card activity that the click started.
        return (FragmentActivity) next();
    }

    /** 在卡片列表里点第 pos 张, 返回预览的视图 */
    private static View preview(FragmentActivity cards, int pos)
    {
        AbsListView grid = grid(cards, R.id.user_card_list);
        // Passes the adapter's real item id, since the click handler may read it.
        grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
        settle();
        return fragmentView(cards, "eventCardPreview");
    }

    private static AbsListView grid(Activity a, int id)
    {
        // The id refers to the pull-to-refresh wrapper; the real list is inside it.
        return ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
    }

    /** 列表的数据行数 (不含下拉列表的头尾) */
    private static int rows(AbsListView list)
    {
        // Counts from the data adapter, so header and footer rows are not included.
        return data(list).getCount();
    }

    private static View row(AbsListView list, int pos)
    {
        // Builds a fresh row for a data position, with no view to recycle and no header offset.
        return data(list).getView(pos, null, list);
    }

    private static Adapter data(AbsListView list)
    {
        Adapter a = list.getAdapter();
        // When headers or footers are added, the list wraps the data adapter, so it is unwrapped
        // here.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static boolean shown(View v, int id)
    {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static EventVoteManageVo vote(String value)
    {
        EventVoteManageVo vo = new EventVoteManageVo();
        vo.setVoteValue(value);
        return vo;
    }

    /** 当前用户经 app 的 EventManager 用这张卡片建一个活动 */
    private void create(String cardId)
    {
        // A minimal event with one time a day ahead and one place, voted on both, created by the
        // logged-in user.
        final EventCreateReq req = new EventCreateReq();
        req.setCardId(cardId);
        req.setEventName("聚会");
        req.setEventType(EventType.通用类型);
        req.setTimeVoteFlag(BooleanEnum.是);
        req.setLocationVoteFlag(BooleanEnum.是);
        req.setCreatorId(AccessControlManager.getInstance().getLoginUserId());
        req.setTimeVoteList(Arrays.asList(new Date(System.currentTimeMillis() + 86400000L)));
        req.setLocationVoteList(Arrays.asList("三里屯"));
        // Asserting success stops the calling test at once if a create fails, instead of leaving a
        // shorter history.
        assertTrue(call(h -> em.createEvent(ctx, h, 1, req)).isSuccess());
    }
}
