/*
 * Shows a short grid of card themes for the event being edited, followed by a "more" tile that
 * opens the full picker. The card list lives on EventManageActivity. onCreateView reuses that list
 * or fetches it, the user's cards when logged in and free cards otherwise. The reply arrives on
 * fragmentHandler, and loadCard converts it and stores it back on the activity.
 * refreshRecommendList rebuilds the grid from that list and the activity's card id. Choosing a
 * card in the grid or in the picker writes the selection to the activity and rebuilds the grid.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserCardResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventRecommendCardListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动推荐卡片: 前几张卡片 + "更多"(打开全部卡片选择)
 */
public class EventManageRecommendCardFragment extends Fragment {

    /* 推荐卡片数, 与布局的列数(再加"更多")一致 */
    private static final int RECOMMEND_CARD_COUNT = 3;

    private EventManageActivity activity;

    private EventManager eventManager = EventManager.getInstance();

    private GridView gridView;
    private EventRecommendCardListAdapter adapter;
    /**
     * Backing list for the adapter. refreshRecommendList clears and refills this same instance, so
     * the adapter's reference stays valid and notifyDataSetChanged is enough.
     */
    private List<CardInfoVo> recommendList = new ArrayList<CardInfoVo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_manage_recommend_card, container, false);
        activity = (EventManageActivity) getActivity();
        initView(v);
        // An empty list on the activity means no cards are loaded yet, or the last query returned
        // none, so they are fetched; otherwise the cached list is reused, for example when this
        // view is recreated.
        if (activity.getCardVoList().isEmpty()) {
            queryCard();
        } else {
            refreshRecommendList();
        }
        return v;
    }

    private void initView(View v) {
        gridView = (GridView) v.findViewById(R.id.event_manage_recommend_card_grid);
        adapter = new EventRecommendCardListAdapter(activity, recommendList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardInfoVo cardInfoVo = recommendList.get(position);
                // The id "-1" marks the "more" tile appended by refreshRecommendList, not a real
                // card.
                if ("-1".equals(cardInfoVo.getCardId())) {
                    showPickCard();
                } else {
                    // Logs an analytics event carrying the card id before the selection is
                    // applied.
                    MobclickAgent.onEvent(activity, "PAGE_Event_ClickCardTheme", cardInfoVo.getCardId());
                    selectCard(cardInfoVo);
                }
            }
        });
    }

    private void queryCard() {
        // Logged-in users get their own card list and guests get only the free cards; both replies
        // arrive as QUERY_CARD.
        if (AccessControlManager.getInstance().isLogin()) {
            eventManager.queryUserCard(activity.getBaseContext(), fragmentHandler, HandlerMessage.QUERY_CARD,
                    AccessControlManager.getInstance().getLoginUserId(), "all");
        } else {
            eventManager.queryFreeCard(activity.getBaseContext(), fragmentHandler, HandlerMessage.QUERY_CARD);
        }
    }

    private void loadCard(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            List<CardInfoVo> cardVoList = new ArrayList<CardInfoVo>();
            // The body is a JSON array. Each element is mapped to UserCardResult and copied field
            // by field into a CardInfoVo, keeping the server's order.
            JSONArray array = serverResponse.getBody(JSONArray.class);
            for (int i = 0; i < array.size(); i++) {
                UserCardResult entity = JSON.toJavaObject(array.getJSONObject(i), UserCardResult.class);
                CardInfoVo cardInfoVo = new CardInfoVo();
                cardInfoVo.setCardId(entity.getId());
                cardInfoVo.setCardName(entity.getCardName());
                cardInfoVo.setCardDesc(entity.getCardDesc());
                cardInfoVo.setCardImgId(entity.getImgId());
                cardInfoVo.setStatus(entity.getStatus());
                cardInfoVo.setIsOwn(entity.getIsOwn());
                cardInfoVo.setIsFree(entity.getIsFree());
                cardInfoVo.setObtainDate(entity.getObtainDate());
                cardInfoVo.setCardNum(entity.getCardNum());
                cardInfoVo.setFontColor(entity.getFontColor());
                cardInfoVo.setBgColor(entity.getBgColor());
                cardInfoVo.setIntroBgColor(entity.getIntroBgColor());
                cardInfoVo.setIntroFontColor(entity.getIntroFontColor());
                cardInfoVo.setIsDisplayEventDesc(entity.getIsDisplayEventDesc());
                cardInfoVo.setIsDisplayHeadIcon(entity.getIsDisplayHeadIcon());
                cardInfoVo.setPrice(entity.getPrice());
                cardVoList.add(cardInfoVo);
            }
            // Storing the list on the activity lets a later onCreateView skip the query.
            activity.setCardVoList(cardVoList);
            refreshRecommendList();
        } else {
            // On failure the grid is left unchanged and only the server's error tip is shown.
            MsgUtil.showToast(activity, serverResponse.getErrorTip());
        }
    }

    /**
     * 取前几张卡片, 已选卡片不在其中时放到最前, 最后为"更多"
     */
    private void refreshRecommendList() {
        // Example with cards A to E and selected id D: every card's flag is rewritten and only A,
        // B and C are taken; since D is missing, C is dropped and D is put first, giving D, A, B,
        // more.
        recommendList.clear();
        CardInfoVo selected = null;
        for (CardInfoVo cardInfoVo : activity.getCardVoList()) {
            // Rewriting the flag on every card clears the flag left on a previously selected card.
            if (cardInfoVo.getCardId().equals(activity.getCardId())) {
                cardInfoVo.setIsSelected(BooleanEnum.是.getCode());
                selected = cardInfoVo;
            } else {
                cardInfoVo.setIsSelected(BooleanEnum.否.getCode());
            }
            // Takes cards in list order until RECOMMEND_CARD_COUNT tiles are filled; the remaining
            // cards are still flagged but not shown.
            if (recommendList.size() < RECOMMEND_CARD_COUNT) {
                recommendList.add(cardInfoVo);
            }
        }
        // When no card matches the activity's card id, nothing is marked as selected and the first
        // cards are shown as they are.
        if (selected != null) {
            activity.setSelectedCardInfoVo(selected);
            if (!recommendList.contains(selected)) {
                // Dropping the last tile keeps the count unchanged before the selected card takes
                // the first slot. This branch runs only when the list already holds more cards
                // than fit, so the grid is full.
                recommendList.remove(recommendList.size() - 1);
                recommendList.add(0, selected);
            }
        }
        // The "more" tile is always appended last, after the real cards.
        CardInfoVo more = new CardInfoVo();
        more.setCardId("-1");
        recommendList.add(more);
        adapter.notifyDataSetChanged();
    }

    private void selectCard(CardInfoVo cardInfoVo) {
        // The id has to reach the activity first, because refreshRecommendList works out the
        // selection from activity.getCardId().
        activity.setCardId(cardInfoVo.getCardId());
        activity.setSelectedCardInfoVo(cardInfoVo);
        refreshRecommendList();
    }

    private void showPickCard() {
        EventPickCardFragment eventPickCardFragment = new EventPickCardFragment();
        eventPickCardFragment.setMainLayoutResId(R.id.event_manage_container);
        eventPickCardFragment.setOnSaveListener(new EventPickCardFragment.OnSaveListener() {
            @Override
            public void onSave(CardInfoVo cardInfoVo) {
                // A null result from the picker leaves the current selection unchanged.
                if (cardInfoVo != null) {
                    selectCard(cardInfoVo);
                }
            }
        });
        eventPickCardFragment.show(getFragmentManager(), "eventPickCardFragment");
    }

    @SuppressLint("HandlerLeak")
    private Handler fragmentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 查询卡片
            case HandlerMessage.QUERY_CARD:
                loadCard((ServerResponse) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * What-codes that tell fragmentHandler which request a reply belongs to.
     */
    private class HandlerMessage {
        public static final int QUERY_CARD = 1;
    }

}
