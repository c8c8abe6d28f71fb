/*
 * Shows a dialog grid of card themes, lets the user pick one and hands the choice to a listener on
 * save. On each start, queryCard shows a loading dialog and asks EventManager for the logged-in
 * user's cards or, without a login, for the free cards. The reply comes back to activityHandler as
 * a QUERY_CARD message, which passes it to loadCard. loadCard rebuilds voList, marks the first
 * card selected, previews its background and refreshes the grid. Taps then move the selection,
 * keeping selectedPos, selectedCardId and selectedCardInfoVo in step, and the save button
 * dismisses the dialog and reports selectedCardInfoVo.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserCardResult;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventPickCardListAdapter;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EventPickCardFragment extends DialogFragment {

    private static final String TAG = EventPickCardFragment.class.getSimpleName();

    private EventManager eventManager = EventManager.getInstance();

    private Dialog loadingDialog;

    private GridView gridView;
    private EventPickCardListAdapter adapter;
    /**
     * Shared by the grid adapter and the selection code; loadCard clears and refills it in place,
     * and each new adapter is built over this same list.
     */
    private List<CardInfoVo> voList = new ArrayList<CardInfoVo>();
    private View save;
    private ImageView cardBg;
    private View scrollArrow;
    /**
     * Index in voList of the card marked selected, so a tap can unmark it; it is reset to 0 on
     * every successful load that returns cards.
     */
    private int selectedPos;
    private ImageView creatorIcon;
    /**
     * Id and object of the selected card, set to the first card on load and on each tap to another
     * card; both stay null until a load returns at least one card.
     */
    public String selectedCardId;
    public CardInfoVo selectedCardInfoVo;
    private OnSaveListener onSaveListener;

    /**
     * Id of a view in the host activity; when it is non-zero the dialog takes that view's height
     * and sits at the bottom of the screen, otherwise it fills the screen.
     */
    private int mainLayoutResId = 0;//弹出框时有用

    /**
     * Builds a title-less dialog with a black background; DialogFragment later makes the view from
     * onCreateView its content, so the window size, gravity and flags set here are what shape it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View root = getActivity().getLayoutInflater().inflate(
                R.layout.layout_event_pick_card, null);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(root);

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.background_black)));

        WindowManager.LayoutParams wlp = window.getAttributes();

        if (mainLayoutResId != 0) {
            // Reads the host view's current height, so that view must already be laid out; for
            // example, a 600 px tall view gives a full-width window 600 px tall.
            window.setLayout(LayoutParams.MATCH_PARENT, getActivity()
                    .findViewById(mainLayoutResId).getHeight());
            wlp.gravity = Gravity.BOTTOM;
            // Turns off dimming so the screen above the bottom-anchored dialog stays at full
            // brightness.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            window.setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }

        window.setAttributes(wlp);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(R.style.DialogAlert,
                android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_event_pick_card, container,
                false);
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the dialog reloads the list and resets the
        // selection to the first card.
        queryCard();
    }

    public void queryCard() {

        this.loadingDialog = MsgUtil.showLoadingDialog(getActivity(),
                getActivity().getString(R.string.loading), this.loadingDialog);

        // Both branches reply to activityHandler with QUERY_CARD, so loadCard handles either list
        // the same way.
        if (AccessControlManager.getInstance().isLogin()) {
            eventManager.queryUserCard(getActivity().getBaseContext(),
                    activityHandler, HandlerMessage.QUERY_CARD,
                    AccessControlManager.getInstance().getLoginUserId(), "all");
        } else {
            eventManager.queryFreeCard(getActivity().getBaseContext(),
                    activityHandler, HandlerMessage.QUERY_CARD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list when the fragment is destroyed; a later start refills it through
        // loadCard.
        voList.clear();
    }

    /**
     * Builds a new adapter over voList each time the list loads, replacing the grid's previous
     * adapter.
     */
    private void initGridView() {
        adapter = new EventPickCardListAdapter(getActivity(), voList);
        gridView.setAdapter(adapter);
    }

    private void initView(View v) {
        save = v.findViewById(R.id.event_pick_card_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports selectedCardInfoVo, which is still null if no card
                // has loaded.
                dismiss();
                if (onSaveListener != null) {
                    onSaveListener.onSave(selectedCardInfoVo);
                }
            }
        });
        cardBg = (ImageView) v.findViewById(R.id.event_pick_card_bg);
        creatorIcon = (ImageView) v.findViewById(R.id.event_pick_card_creator_icon);
        scrollArrow = v.findViewById(R.id.event_pick_card_scroll_arrow);
        gridView = (GridView) v.findViewById(R.id.event_pick_card_gridview);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Ignores a tap on the card already selected by comparing the stored card id with
                // the grid's row id as text.
                if (!selectedCardId.equals("" + id)) {
                    CardInfoVo cardInfoVo = voList.get(position);
                    MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickCardTheme", cardInfoVo.getCardId());
                    loadCardBg(cardInfoVo.getCardImgId(), cardInfoVo.getIsDisplayHeadIcon());
                    // Unmarks the previous card before marking the new one; with three cards and
                    // card 0 selected, tapping position 2 unmarks card 0, sets selectedPos to 2,
                    // marks card 2 and then redraws the grid.
                    voList.get(selectedPos).setIsSelected(BooleanEnum.否.getCode());
                    selectedPos = position;
                    selectedCardId = cardInfoVo.getCardId();
                    selectedCardInfoVo = cardInfoVo;
                    cardInfoVo.setIsSelected(BooleanEnum.是.getCode());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        gridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the scroll arrow on any scroll state change, so it disappears once the
                // user starts scrolling the grid.
                scrollArrow.setVisibility(View.GONE);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    /**
     * On success, rebuilds voList from the JSON array in the body by copying each UserCardResult
     * field into a CardInfoVo; on failure, shows the error tip in an alert and leaves the current
     * list and selection as they were.
     */
    private void loadCard(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            voList.clear();
            JSONArray array = serverResponse.getBody(JSONArray.class);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                UserCardResult entity = JSON.toJavaObject(jsonObject, UserCardResult.class);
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
                // The first card becomes the selection and its background is previewed, while the
                // others are marked unselected, so a non-empty load leaves exactly one card
                // marked.
                if (i == 0) {
                    cardInfoVo.setIsSelected(BooleanEnum.是.getCode());
                    selectedCardId = cardInfoVo.getCardId();
                    selectedCardInfoVo = cardInfoVo;
                    loadCardBg(cardInfoVo.getCardImgId(), cardInfoVo.getIsDisplayHeadIcon());
                } else {
                    cardInfoVo.setIsSelected(BooleanEnum.否.getCode());
                }
                selectedPos = 0;
                voList.add(cardInfoVo);
                // Checked after each add, so the final state follows the full count: the arrow
                // shows only with more than 10 cards, e.g. 12 cards show it and 10 hide it.
                if (voList.size() > 10) {
                    scrollArrow.setVisibility(View.VISIBLE);
                } else {
                    scrollArrow.setVisibility(View.GONE);
                }
            }
            // Runs even for an empty array, which leaves the grid empty and the selection fields
            // unchanged.
            initGridView();
        } else {
            MsgUtil.showAlertDialog(getActivity(), serverResponse.getErrorTip());
        }
    }

    /**
     * Previews a card by showing the creator icon only when the card's display flag equals the 是
     * code, then loading the card's background image with the fixed "-2-bg" type and a
     * placeholder.
     */
    public void loadCardBg(String cardImgId, String isDisplayHeadIcon) {
        if (BooleanEnum.是.getCode().equals(isDisplayHeadIcon)) {
            creatorIcon.setVisibility(View.VISIBLE);
            // A logged-in user's own icon is loaded as a large image; without a login, the
            // placeholder head is shown instead.
            if (AccessControlManager.getInstance().isLogin()) {
                UserInfo userInfo = UserManager.getInstance().queryLoginInfo();
                ImageUtil.loadImg(FileAreaEnum.用户头像, userInfo.getUserIcon(),
                        ImageType.大图.getCode(), creatorIcon, R.drawable.placeholder_head);
            } else {
                creatorIcon.setImageResource(R.drawable.placeholder_head);
            }
        } else {
            creatorIcon.setVisibility(View.GONE);
        }
        ImageUtil.loadImg(FileAreaEnum.卡片, cardImgId, "-2-bg", cardBg, R.drawable.placeholder_card_bg);
    }

    /**
     * Receives the card query reply and hides the loading dialog before the list is built.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropping the reply here means loadCard never runs without an activity to inflate
            // alerts or adapters against.
            if (getActivity() == null) {// 应答到达时已离开界面
                return;
            }
            switch (msg.what) {
            // 查询卡片
            case HandlerMessage.QUERY_CARD:
                MsgUtil.hideLoadingDialog(loadingDialog);
                loadCard((ServerResponse) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Implemented by the caller to receive the card chosen when save is tapped; the value may be
     * null.
     */
    public interface OnSaveListener {
        public void onSave(CardInfoVo cardInfoVo);
    }

    public OnSaveListener getOnSaveListener() {
        return onSaveListener;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public int getMainLayoutResId() {
        return mainLayoutResId;
    }

    /**
     * Must be set before the dialog is created to take effect, since onCreateDialog reads it once.
     */
    public void setMainLayoutResId(int mainLayoutResId) {
        this.mainLayoutResId = mainLayoutResId;
    }

    /**
     * Message codes for activityHandler; QUERY_CARD tags the card query reply.
     */
    private class HandlerMessage {
        public static final int QUERY_CARD = 1;
    }

}
