/*
 * Shows a dialog preview of an event card: the card handed to setCardInfoVo sets the background
 * color, creator icon, tip text and background image, while fixed location, time and attendee rows
 * fill the lists below. onCreate reads the card back from the fragment arguments, onCreateView
 * builds the content through initView, and onCreateDialog sizes the window. The submit button
 * starts event creation with the card, or, for a card that is neither free nor owned, opens a
 * payment dialog. A successful payment switches the button to creation and sets a flag so that
 * dismissing notifies the OnDismissRefreshListener.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.bean.EventDetailLocationVo;
import com.pririvel.app.bean.EventDetailTimeVo;
import com.pririvel.app.bean.PayInfoVo;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.PayBizTypeEnum;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MoneyUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.adapter.EventDetailLocationAdapter;
import com.pririvel.app.view.adapter.EventDetailTimeAdapter;
import com.pririvel.app.view.adapter.EventDetailUserIconAdapter;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动卡片预览
 */
public class EventCardPreviewFragment extends DialogFragment {
    
    private static final String TAG = EventCardPreviewFragment.class.getSimpleName();
    
    /**
     * Filled by initDataList and handed to the adapters built in initView, which render them.
     */
    private List<EventDetailLocationVo> locationVoList = new ArrayList<EventDetailLocationVo>();
    private List<EventDetailTimeVo> timeVoList = new ArrayList<EventDetailTimeVo>();
    private List<UserIconVo> userVoList = new ArrayList<UserIconVo>();
    
    /**
     * Set by setCardInfoVo and read again from the arguments in onCreate; initView, initDataList,
     * the payment handler and toCreateEvent all read it, so it must be non-null before the view is
     * built.
     */
    private CardInfoVo cardInfoVo;
    
    private EventDetailLocationAdapter locationListAdapter;
    private EventDetailTimeAdapter timeListAdapter;
    private EventDetailUserIconAdapter iconListAdapter;
    
    /**
     * These fixed values become the event and user ids on the preview rows; totalUserDummy is
     * passed to the icon adapter as its total user count.
     */
    private String eventIdDummy = "1";
    private String userIdDummy = "1";
    private int totalUserDummy = 18;
    
    private ImageView bg;
    
    /**
     * Zero keeps the dialog full screen; any other value is the id of a view in the host activity
     * whose height becomes the dialog height.
     */
    private int mainLayoutResId = 0;
    
    private OnDismissRefreshListener onDismissRefreshListener;
    
    /**
     * Becomes true only in the payment success callback; onDismiss notifies the listener only when
     * this is true.
     */
    private boolean refreshOutside = false;
    
    public interface OnDismissRefreshListener{
        public void onDismiss();
    }
    
    /**
     * Builds the dialog window; the content view and window sizing are chosen here, not in
     * onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.layout_event_card_preview, null);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(root);
        
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_black)));
        WindowManager.LayoutParams wlp = window.getAttributes();
        
        if(mainLayoutResId != 0){
            // The host view must already be laid out, since getHeight returns 0 before layout, and
            // it must exist in the activity, or findViewById returns null and this line throws.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getActivity().findViewById(mainLayoutResId).getHeight());
            wlp.gravity = Gravity.BOTTOM;
            // The AND with the inverted flag clears only the dim bit, leaving every other window
            // flag as it was.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; //设置背景暗度
        }else{
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        
        // Gravity and flags were changed on the object from getAttributes, so they must be written
        // back to take effect.
        window.setAttributes(wlp);
        
        return dialog;
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate because the dialog is created afterwards and reads it
        // then.
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // Restores the card from the arguments written by setCardInfoVo, so it survives the
        // fragment being recreated.
        cardInfoVo = (CardInfoVo) getArguments().getSerializable("cardInfoVo");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_event_card_preview, null);
        initView(v);
        return v;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both a listener and a completed payment are required; closing without paying does not
        // notify the listener.
        if(onDismissRefreshListener != null && refreshOutside){
            onDismissRefreshListener.onDismiss();
        }
    }

    /**
     * Builds one location row, two time rows and six icon rows, all tied to the logged-in user or
     * the fixed ids, so the lists show filled content without server data.
     */
    private void initDataList() {
        String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        
        EventDetailLocationVo eventDetailLocationVo = new EventDetailLocationVo();
        eventDetailLocationVo.setEventId(eventIdDummy);
        eventDetailLocationVo.setLocation("上海市黄浦区来福士和平影都IMAX厅");
        eventDetailLocationVo.setUserId(loginUserId);
        eventDetailLocationVo.setVoteCount(0);
        eventDetailLocationVo.setVoteId("1");
        eventDetailLocationVo.setIsVote(BooleanEnum.是.getCode());
        // Each location and time row carries the card font color, so the rows follow the card's
        // text color.
        eventDetailLocationVo.setCardFontColor(cardInfoVo.getFontColor());

        locationVoList.add(eventDetailLocationVo);
        
        EventDetailTimeVo eventDetailTimeVo = new EventDetailTimeVo();
        eventDetailTimeVo.setEventId(eventIdDummy);
        // Parses a fixed date and time and stores it as epoch milliseconds through getTime.
        eventDetailTimeVo.setTime(DateUtil.parseDate("2015-09-17 11:30", "yyyy-MM-dd HH:mm").getTime());
        eventDetailTimeVo.setUserId(loginUserId);
        // The two time rows differ: the first has 6 votes and is marked voted with 是, the second
        // has 3 votes and 否.
        eventDetailTimeVo.setVoteCount(6);
        eventDetailTimeVo.setVoteId("1");
        eventDetailTimeVo.setCardFontColor(cardInfoVo.getFontColor());
        eventDetailTimeVo.setIsVote(BooleanEnum.是.getCode());
        timeVoList.add(eventDetailTimeVo);
        
        EventDetailTimeVo eventDetailTimeVo1 = new EventDetailTimeVo();
        eventDetailTimeVo1.setEventId(eventIdDummy);
        eventDetailTimeVo1.setTime(DateUtil.parseDate("2015-09-18 11:30", "yyyy-MM-dd HH:mm").getTime());
        eventDetailTimeVo1.setUserId(loginUserId);
        eventDetailTimeVo1.setVoteCount(3);
        eventDetailTimeVo1.setCardFontColor(cardInfoVo.getFontColor());
        eventDetailTimeVo1.setVoteId("1");
        eventDetailTimeVo1.setIsVote(BooleanEnum.否.getCode());
        timeVoList.add(eventDetailTimeVo1);
        
        UserIconVo userIconVo = new UserIconVo();
        userIconVo.setUserId(userIdDummy);
        userIconVo.setImgResId(R.drawable.icon_user_default_01);
        userVoList.add(userIconVo);
        
        UserIconVo userIconVo1 = new UserIconVo();
        userIconVo1.setUserId(userIdDummy);
        userIconVo1.setImgResId(R.drawable.icon_user_default_02);
        userVoList.add(userIconVo1);
        
        UserIconVo userIconVo2 = new UserIconVo();
        userIconVo2.setUserId(userIdDummy);
        userIconVo2.setImgResId(R.drawable.icon_user_default_03);
        userVoList.add(userIconVo2);
        
        UserIconVo userIconVo3 = new UserIconVo();
        userIconVo3.setUserId(userIdDummy);
        userIconVo3.setImgResId(R.drawable.icon_user_default_04);
        userVoList.add(userIconVo3);
        
        UserIconVo userIconVo4 = new UserIconVo();
        userIconVo4.setUserId(userIdDummy);
        userIconVo4.setImgResId(R.drawable.icon_user_default_05);
        userVoList.add(userIconVo4);
        
        UserIconVo userIconVo5 = new UserIconVo();
        // This last row gets the id "-1" and no image resource, unlike the five before it.
        userIconVo5.setUserId("-1");
        userVoList.add(userIconVo5);
        
    }
    
    /**
     * Binds the card's look to the views, fills the lists and wires the close and submit buttons,
     * branching on whether the card needs buying.
     */
    private void initView(View v){
        
        View bottomContent = v.findViewById(R.id.event_card_preview_bottom_layout);
        bg = (ImageView) v.findViewById(R.id.event_card_preview_bg);
        TextView tip = (TextView) v.findViewById(R.id.event_card_preview_tip);
        ImageView creatorIcon = (ImageView) v.findViewById(R.id.event_card_preview_creator_icon);
        
        // A blank color leaves the bottom area transparent; otherwise Color.parseColor is used,
        // which throws IllegalArgumentException on a string it cannot parse.
        if(StringUtil.isBlank(cardInfoVo.getBgColor())){
            bottomContent.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        }else{
            bottomContent.setBackgroundColor(Color.parseColor(cardInfoVo.getBgColor()));
        }
        
        // The head icon is shown only when isDisplayHeadIcon equals the 是 code, and then it loads
        // the logged-in user's icon with a placeholder.
        if(BooleanEnum.是.getCode().equals(cardInfoVo.getIsDisplayHeadIcon())){
            creatorIcon.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserManager.getInstance().queryLoginInfo();
            ImageUtil.loadImg(FileAreaEnum.用户头像, userInfo.getUserIcon(), ImageType.大图.getCode(),
                    creatorIcon, R.drawable.placeholder_head);
        }else{
            creatorIcon.setVisibility(View.GONE);
        }
        
        // The tip's layout text serves as a format string, filled with the card name and then the
        // card number.
        tip.setText(String.format(tip.getText().toString(), cardInfoVo.getCardName(), cardInfoVo.getCardNum()));
        ImageUtil.loadImg(FileAreaEnum.卡片,
                cardInfoVo.getCardImgId(), "-2-bg", bg, R.drawable.placeholder_card_bg);
        
        // Must run before the adapters are built so the lists already hold their rows; every call
        // appends to the same lists.
        initDataList();
        
        //地点listview
        ListView locationListView = (ListView) v.findViewById(R.id.event_card_preview_location_list_layout);
        
        // Both list adapters receive the 已报名 status, single-choice mode and false; the location
        // list is then disabled, while the time list stays enabled.
        locationListAdapter = new EventDetailLocationAdapter(getActivity(), locationVoList, EventUserStatus.已报名.getCode(), 
                EventVoteMode.单选.getCode(), false);
        locationListView.setAdapter(locationListAdapter);
        locationListView.setEnabled(false);
        
        //时间listview
        ListView timeListView = (ListView) v.findViewById(R.id.event_card_preview_time_list_layout);
        timeListAdapter = new EventDetailTimeAdapter(getActivity(), timeVoList, EventUserStatus.已报名.getCode(), 
                EventVoteMode.单选.getCode(), false);
        timeListView.setAdapter(timeListAdapter);
        
        //用户头像
        LinearLayout usericonListView = (LinearLayout) v.findViewById(R.id.event_card_preview_usericon_layout);
        iconListAdapter = new EventDetailUserIconAdapter(getActivity(), userVoList, totalUserDummy);
        // Icons go into a LinearLayout rather than a list view, so each row view is taken from the
        // adapter with null convertView and parent and added one by one, six views in all.
        for(int i = 0; i < userVoList.size(); i++){
            View itemView = iconListAdapter.getView(i, null, null);
            usericonListView.addView(itemView);
        }
                
        //关闭按钮
        ImageView close = (ImageView) v.findViewById(R.id.event_card_preview_close);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        //创建按钮
        final TextView submit = (TextView) v.findViewById(R.id.event_card_preview_submit);
        // Purchase path only when the card is neither free nor owned; a card that is either goes
        // straight to event creation.
        if(!BooleanEnum.是.getCode().equals(cardInfoVo.getIsFree()) && !BooleanEnum.是.getCode().equals(cardInfoVo.getIsOwn())){
            // The price is kept in fen and converted for display, so a price of 1500 fen shows as
            // 15 yuan.
            submit.setText("卡片库存为0，点击购买     ￥" + MoneyUtil.convertFenToYuan(cardInfoVo.getPrice()));
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "PAGE_PAY_ClickBuyBtnFromCardDetail", cardInfoVo.getCardId());
                    
                    PayFragment payFragment = new PayFragment();
                    PayInfoVo payInfoVo = new PayInfoVo();
                    payInfoVo.setBizType(PayBizTypeEnum.卡片购买.getCode());
                    payInfoVo.setItemDesc(cardInfoVo.getCardDesc());
                    payInfoVo.setItemId(cardInfoVo.getCardId());
                    payInfoVo.setItemName(cardInfoVo.getCardName());
                    payInfoVo.setItemPrice(cardInfoVo.getPrice());
                    payFragment.setPayInfoVo(payInfoVo);
                    
                    // On success the same button is reused: its text and click handler are
                    // replaced so the next tap creates an event.
                    payFragment.setOnSuccessListener(new PayFragment.OnSuccessListener() {
                        @Override
                        public void onSuccess() {
                            // Marks that something changed, so closing this preview triggers the
                            // caller's refresh.
                            refreshOutside = true;
                            submit.setText(R.string.card_create_event);
                            submit.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    toCreateEvent();
                                }
                            });
                        }
                    });
                    // Shown with this fragment's fragment manager, on top of the preview, which
                    // stays open.
                    payFragment.show(getFragmentManager(), "payFragment");
                }
            });
        }else{
            submit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    toCreateEvent();
                }
            });
        }
    }
    
    /**
     * 点击创建
     */
    private void toCreateEvent(){
        // Logs an analytics event with the card id, then opens EventManageActivity carrying the
        // card id as the "cardId" extra.
        MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickAddByCard", cardInfoVo.getCardId());
        
        Intent intent = new Intent(getActivity(), EventManageActivity.class);
        intent.putExtra("cardId", cardInfoVo.getCardId());
        getActivity().startActivity(intent);
    }
    
    /**
     * Must be called before the dialog is created, since onCreateDialog reads it once.
     */
    public void setMainLayoutResId(int mainLayoutResId) {
        this.mainLayoutResId = mainLayoutResId;
    }

    /**
     * Stores the card both in the field and in fresh arguments, replacing any earlier arguments,
     * so onCreate finds it after recreation; call it before showing, since arguments cannot be set
     * once the fragment is active.
     */
    public void setCardInfoVo(CardInfoVo cardInfoVo) {
        this.cardInfoVo = cardInfoVo;
        Bundle args = new Bundle();
        args.putSerializable("cardInfoVo", cardInfoVo);
        setArguments(args);
    }

    public void setOnDismissRefreshListener(
            OnDismissRefreshListener onDismissRefreshListener) {
        this.onDismissRefreshListener = onDismissRefreshListener;
    }
    
}
