/*
 * Shows one event as a two-sided card and offers the actions the user's role allows. onResume
 * requests the event each time the page shows. loadEvent rebuilds the front card and calls
 * refreshActions to set which buttons show; if the request fails or the event is closed, it shows
 * an alert that finishes the page. Replies to join, refuse, quit and peng reach activityHandler,
 * which hides the loading dialog and routes them. flipCardBack swaps in the back card,
 * EventInProgressFragment, and flipCardFront swaps it out, with showingBack recording which side
 * is showing.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.RewardStatus;
import com.pririvel.app.fragment.EventDetailFragment;
import com.pririvel.app.fragment.EventInProgressFragment;
import com.pririvel.app.fragment.EventManageFragment;
import com.pririvel.app.fragment.EventRedPackFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动详情
 */
public class EventDetailActivity extends BaseActivity {

    /**
     * Codes under which EventManager replies reach activityHandler; REFUSE and QUIT share the
     * leave handler.
     */
    private class HandlerMessage {
        public static final int QUERY_EVENT = 1;
        public static final int JOIN = 2;
        public static final int REFUSE = 3;
        public static final int QUIT = 4;
        public static final int PENG = 5;
    }

    private TextView title;
    private View join;
    private View refuse;
    private View quit;
    private View peng;
    private View redPack;
    private View chat;
    private View manage;

    private String eventId;
    /**
     * Replaced only by a successful load that is not closed; the peng, manage and refreshActions
     * code all read it.
     */
    private EventResult eventResult;

    /**
     * Rebuilt on every load, so flipCardFront always puts back the newest front card.
     */
    private EventDetailFragment eventDetailFragment;
    /**
     * Created on the first flip and reused on every later flip.
     */
    private EventInProgressFragment eventInProgressFragment;
    /** 是否显示背面（碰头中） */
    private boolean showingBack = false;

    private EventManager eventManager = EventManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();

            switch (msg.what) {
                case HandlerMessage.QUERY_EVENT:
                    loadEvent((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.JOIN:
                    join((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.REFUSE:
                case HandlerMessage.QUIT:
                    leave((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.PENG:
                    peng((ServerResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_detail);

        // eventId is the only input taken from the Intent; everything else comes from the detail
        // query.
        eventId = getIntent().getStringExtra("eventId");

        // The title starts empty and gets the event name after the first successful load.
        initSimpleTitle("");
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        join = findViewById(R.id.event_detail_join);
        refuse = findViewById(R.id.event_detail_refuse);
        quit = findViewById(R.id.event_detail_quit);
        peng = findViewById(R.id.event_detail_peng);
        redPack = findViewById(R.id.event_detail_red_pack);
        chat = findViewById(R.id.event_detail_chat);
        manage = findViewById(R.id.event_detail_manage);

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the request, so it counts taps rather than
                // successful joins.
                MobclickAgent.onEvent(EventDetailActivity.this, "PAGE_Event_ClickEventJoinBtn");
                showLoadingDialog(getString(R.string.loading));
                // 邀请中用户的投票选择随报名提交
                eventManager.join(getBaseContext(), activityHandler, HandlerMessage.JOIN, getLoginUserId(), eventId,
                        eventDetailFragment.getLocationVoList(), eventDetailFragment.getTimeVoList());
            }
        });

        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(EventDetailActivity.this, "PAGE_Event_ClickEventRefuseBtn");
                // Refuse and quit both go through confirm, which sends the request only after the
                // user accepts.
                confirm("确定拒绝该活动邀请吗", HandlerMessage.REFUSE);
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(EventDetailActivity.this, "PAGE_Event_ClickEventQuitBtn");
                confirm("确定退出该活动吗", HandlerMessage.QUIT);
            }
        });

        peng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. If the back is showing, it flips to the front. If
                // signFlag equals BooleanEnum 是, it flips to the back with no request. Otherwise
                // the peng request is sent, and the card flips when it succeeds.
                if (showingBack) {
                    flipCardFront();
                } else if (BooleanEnum.是.getCode().equals(eventResult.getSignFlag())) {
                    flipCardBack();
                } else {
                    MobclickAgent.onEvent(EventDetailActivity.this, "PAGE_Event_ClickEventPengBtn");
                    showLoadingDialog(getString(R.string.loading));
                    eventManager.peng(getBaseContext(), activityHandler, HandlerMessage.PENG, getLoginUserId(), eventId);
                }
            }
        });

        redPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRedPackFragment redPackFragment = new EventRedPackFragment();
                redPackFragment.setEventId(eventId);
                redPackFragment.setCancelable(true);
                redPackFragment.show(getSupportFragmentManager(), "eventRedPackFragment");
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                intent.putExtra("eventId", eventId);
                startActivity(intent);
            }
        });

        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManageFragment eventManageFragment = new EventManageFragment();
                eventManageFragment.setEventId(eventId);
                eventManageFragment.setEventStatus(eventResult.getStatus());
                eventManageFragment.setCancelable(true);
                eventManageFragment.show(getSupportFragmentManager(), "eventManageFragment");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 编辑、确认、邀请后返回时刷新
        queryEventDetail();
    }

    /**
     * 查询活动详情，完成后重建详情卡片
     */
    public void queryEventDetail() {
        showLoadingDialog(getString(R.string.loading));
        eventManager.queryEventDetail(getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT, getLoginUserId(), eventId);
    }

    private String getLoginUserId() {
        return AccessControlManager.getInstance().getLoginUserId();
    }

    private void loadEvent(ServerResponse serverResponse) {
        // A failed reply leaves result null, and the else branch then shows the server's error
        // tip.
        EventResult result = serverResponse.isSuccess() ? serverResponse.getBody(EventResult.class) : null;
        // 已解散（或已过期）的活动没有确定的时间和地点，不显示详情卡片
        boolean closed = result != null && result.getEventTime() == null && !EventStatus.待确认.getCode().equals(result.getStatus());
        // Example: an event whose status is not 待确认 and whose eventTime is null counts as closed,
        // and the alert reads "活动" followed by that status's description.
        if (result != null && !closed) {
            eventResult = result;
            title.setText(eventResult.getEventName());

            // 详情卡片在创建时加载数据，因此每次刷新都新建
            eventDetailFragment = new EventDetailFragment();
            eventDetailFragment.setEventResult(eventResult);
            // While the back card is showing, the new front card is only stored and flipCardFront
            // displays it later; a page that is finishing gets no transaction.
            if (!showingBack && !isFinishing()) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment, eventDetailFragment)
                        .commitAllowingStateLoss();
            }

            refreshActions();
        } else {
            // Tapping the alert finishes the page, both for a closed event and for a failed
            // request.
            String tip = closed ? "活动" + EventStatus.getDescByCode(result.getStatus()) : serverResponse.getErrorTip();
            MsgUtil.showAlertDialog(this, tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 按活动状态与用户状态显示操作按钮
     */
    private void refreshActions() {
        String status = eventResult.getStatus();
        String eventUserStatus = eventResult.getEventUserStatus();
        // The login id is on the left of equals, so a null creatorId just counts as not the
        // creator.
        boolean isCreator = getLoginUserId().equals(eventResult.getCreatorId());
        boolean isWaiting = EventStatus.待确认.getCode().equals(status);
        boolean isInvited = EventUserStatus.邀请中.getCode().equals(eventUserStatus);
        boolean isJoined = EventUserStatus.已申请.getCode().equals(eventUserStatus)
                || EventUserStatus.已报名.getCode().equals(eventUserStatus)
                || EventUserStatus.活动已确认.getCode().equals(eventUserStatus);
        boolean isLeft = EventUserStatus.已退出.getCode().equals(eventUserStatus)
                || EventUserStatus.已拒绝.getCode().equals(eventUserStatus)
                || EventUserStatus.已解散.getCode().equals(eventUserStatus);
        boolean isPengTime = EventStatus.可碰头.getCode().equals(status) || EventStatus.碰头中.getCode().equals(status);

        // Example: an invited user of a waiting event sees join and refuse, while chat and peng
        // stay hidden because isInvited is true.
        join.setVisibility(isWaiting && isInvited ? View.VISIBLE : View.GONE);
        refuse.setVisibility(isWaiting && isInvited ? View.VISIBLE : View.GONE);
        // The creator never gets quit, and gets manage only while the event is waiting for
        // confirmation.
        quit.setVisibility(!isCreator && isJoined ? View.VISIBLE : View.GONE);
        manage.setVisibility(isCreator && isWaiting ? View.VISIBLE : View.GONE);
        // Peng shows only while the event status is 可碰头 or 碰头中, and only for users who are neither
        // invited nor gone.
        peng.setVisibility(isPengTime && !isInvited && !isLeft ? View.VISIBLE : View.GONE);
        redPack.setVisibility(RewardStatus.可抽奖.getCode().equals(eventResult.getRewardStatus()) ? View.VISIBLE : View.GONE);
        chat.setVisibility(!isInvited && !isLeft ? View.VISIBLE : View.GONE);
    }

    /**
     * handlerMessage picks the request: REFUSE sends refuse, and any other value sends quit.
     */
    private void confirm(String msg, final int handlerMessage) {
        final Dialog dialog = MsgUtil.getAlertDialog(this);
        MsgUtil.showConfirmDialog(dialog, this, msg, null,
                getString(R.string.dialog_alert_confirm),
                getString(R.string.dialog_alert_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showLoadingDialog(getString(R.string.loading));
                        if (handlerMessage == HandlerMessage.REFUSE) {
                            eventManager.refuse(getBaseContext(), activityHandler, HandlerMessage.REFUSE, getLoginUserId(), eventId);
                        } else {
                            eventManager.quit(getBaseContext(), activityHandler, HandlerMessage.QUIT, getLoginUserId(), eventId);
                        }
                    }
                }, null);
    }

    private void join(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.success));
            queryEventDetail();
            // After a join, ChatService is asked to join new rooms, so the chat button that
            // appears after the reload has a room to use.
            ChatService.getInstance().joinNewRooms();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * 拒绝或退出后返回列表
     */
    private void leave(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.success));
            finish();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void peng(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            // The card flips at once, then the reload brings signFlag and the buttons up to date
            // with the server.
            flipCardBack();
            queryEventDetail();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * 翻到背面：碰头进行中
     */
    private void flipCardBack() {
        // The back card gets eventId and a close listener that flips back to the front.
        if (eventInProgressFragment == null) {
            eventInProgressFragment = new EventInProgressFragment();
            eventInProgressFragment.setEventId(eventId);
            eventInProgressFragment.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipCardFront();
                }
            });
        }
        // commitAllowingStateLoss lets the swap run even if the activity state was already saved,
        // for example when a reply arrives while the page is in the background.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                .replace(R.id.event_detail_fragment, eventInProgressFragment)
                .commitAllowingStateLoss();
        // loadEvent and the peng button both read this flag to choose their path.
        showingBack = true;
    }

    /**
     * 翻回正面：活动详情
     */
    private void flipCardFront() {
        // Shows the newest front card built by loadEvent, including one stored while the back was
        // showing.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                .replace(R.id.event_detail_fragment, eventDetailFragment)
                .commitAllowingStateLoss();
        showingBack = false;
    }

}
