/*
 * Loads one event's details for the logged-in user and shows its location votes, time votes and
 * participants in three LinearLayouts. From there the user can remove a participant or confirm one
 * location and one time. Every server call is asynchronous: EventManager posts a ServerResponse to
 * activityHandler under a HandlerMessage code, and the handler routes it to loadEvent,
 * loadRemoveUserResult or loadConfirmResult. A successful removal triggers a fresh detail query.
 * The chosen vote ids are kept in selectedLocationVoteId and selectedTimeVoteId so the rebuilt
 * adapters start from the same choice. A successful confirm closes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventDetailVoteVo;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.server.bean.EventUserResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventConfirmUserListAdapter;
import com.pririvel.app.view.adapter.EventConfirmVoteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 活动-确认活动
 */
public class EventConfirmActivity extends BaseActivity {

    private static final String TAG = EventConfirmActivity.class.getSimpleName();

    /**
     * Read from the "eventId" intent extra in initData. It is passed to every EventManager call
     * and copied into each vote row.
     */
    private String eventId;

    private EventManager eventManager = EventManager.getInstance();

    /**
     * Backing list of the location vote adapter. loadEvent clears and refills it in place, so the
     * adapter built there and this field always share one list instance.
     */
    private List<EventDetailVoteVo> locationVoteList = new ArrayList<EventDetailVoteVo>();

    private List<EventDetailVoteVo> timeVoteList = new ArrayList<EventDetailVoteVo>();

    private List<UserIconVo> userList = new ArrayList<UserIconVo>();

    private EventConfirmVoteAdapter locationVoteAdapter;

    private EventConfirmVoteAdapter timeVoteAdapter;

    private EventConfirmUserListAdapter userAdapter;

    private LinearLayout locationListView;

    private LinearLayout timeListView;

    private LinearLayout userListView;

    private View submit;

    /**
     * The selection carried across a reload. It is captured from the adapter when a remove icon is
     * tapped and again after a removal succeeds, then handed to the new adapter in loadEvent. It
     * is null on the first load.
     */
    private String selectedLocationVoteId;

    private String selectedTimeVoteId;

    private TextView joinUser;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so the result methods may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
            case HandlerMessage.EVENT_DETAIL:
                // Hides the dialog both for the first load and for the reload that follows a
                // removal. The removal path leaves its dialog showing until this message arrives.
                hideLoadingDialog();
                loadEvent((ServerResponse) msg.obj);
                break;
            // No hideLoadingDialog here. On success the dialog stays up through the follow-up
            // detail query, and loadRemoveUserResult hides it only on failure.
            case HandlerMessage.REMOVE_USER:
                loadRemoveUserResult((ServerResponse) msg.obj);
                break;
            case HandlerMessage.EVENT_CONFIRM:
                hideLoadingDialog();
                loadConfirmResult((ServerResponse) msg.obj);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_confirm);

        // Runs before the detail query because that query needs eventId.
        initData();
        initSimpleTitle(getString(R.string.title_event_confirm));
        initView();

        // 加载活动详情
        showLoadingDialog(getString(R.string.loading));
        // The response comes back to activityHandler as EVENT_DETAIL.
        eventManager.queryEventDetail(getBaseContext(), activityHandler, HandlerMessage.EVENT_DETAIL,
                AccessControlManager.getInstance().getLoginUserId(), eventId);

    }

    private void initView() {

        locationListView = (LinearLayout) findViewById(R.id.event_confirm_location_list);
        timeListView = (LinearLayout) findViewById(R.id.event_confirm_time_list);
        userListView = (LinearLayout) findViewById(R.id.event_confirm_user_list);
        joinUser = (TextView) findViewById(R.id.event_confirm_user_join);
        submit = findViewById(R.id.event_confirm_submit);
    }

    /**
     * 数据初始化
     */
    private void initData() {

        Intent intent = getIntent();

        eventId = intent.getStringExtra("eventId");
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        locationVoteList.clear();
        timeVoteList.clear();
        userList.clear();
    }

    /**
     * On success rebuilds all rows, adapters and click listeners from the response. On failure it
     * only shows the server's error tip, leaving any earlier rows in place.
     */
    private void loadEvent(ServerResponse serverResponse) {

        if (serverResponse.isSuccess()) {

            EventResult eventResult = serverResponse.getBody(EventResult.class);

            locationVoteList.clear();
            timeVoteList.clear();
            userList.clear();

            // New adapters are made on every load with the saved selections. The click listeners
            // below read these fields at click time, so they always reach the latest adapters.
            locationVoteAdapter = new EventConfirmVoteAdapter(getBaseContext(), locationVoteList, selectedLocationVoteId);
            timeVoteAdapter = new EventConfirmVoteAdapter(getBaseContext(), timeVoteList, selectedTimeVoteId);
            userAdapter = new EventConfirmUserListAdapter(getBaseContext(), userList);

            // Each server vote becomes a row tagged with the location type code; the time loop
            // below uses the time code instead.
            List<EventVoteResult> locationVoteBeanList = eventResult.getLocationVoteBeanList();
            for (EventVoteResult eventVote : locationVoteBeanList) {

                EventDetailVoteVo vo = new EventDetailVoteVo();
                vo.setEventId(eventId);
                vo.setIsVote(eventVote.getCurrentUserSelect());
                vo.setVoteTxt(eventVote.getVoteValue());
                vo.setVoteCount(eventVote.getVoteCount());
                vo.setVoteId(eventVote.getId());
                vo.setType(EventVoteType.活动地点.getCode());
                locationVoteList.add(vo);
            }

            List<EventVoteResult> timeVoteBeanList = eventResult.getTimeVoteBeanList();
            for (EventVoteResult eventVote : timeVoteBeanList) {

                EventDetailVoteVo vo = new EventDetailVoteVo();
                vo.setEventId(eventId);
                vo.setIsVote(eventVote.getCurrentUserSelect());
                vo.setVoteTxt(eventVote.getVoteValue());
                vo.setVoteCount(eventVote.getVoteCount());
                vo.setVoteId(eventVote.getId());
                vo.setType(EventVoteType.活动时间.getCode());
                timeVoteList.add(vo);
            }

            List<EventUserResult> userBeanList = eventResult.getUserBeanList();
            for (EventUserResult user : userBeanList) {

                UserIconVo vo = new UserIconVo();
                vo.setUserId(user.getId());
                vo.setDisplayName(user.getDisplayName());
                vo.setIconFileId(user.getIconFileId());

                userList.add(vo);
            }

            // With three participants the label reads "报名人数(3)".
            joinUser.setText("报名人数(" + userList.size() + ")");

            // Sorts by vote count, highest first. Collections.sort is stable, so ties keep server
            // order; counts 2, 5, 5 become 5, 5, 2. The adapters hold these same lists, so they
            // see the sorted order.
            Collections.sort(locationVoteList, new VoteListComparator());
            Collections.sort(timeVoteList, new VoteListComparator());

            // Clearing first keeps a reload after a removal from appending a second copy of every
            // row.
            timeListView.removeAllViews();
            locationListView.removeAllViews();
            userListView.removeAllViews();

            // Each row is inflated through getView with no recycled view and no parent, and added
            // by index into a plain LinearLayout rather than a ListView.
            for (int i = 0; i < locationVoteAdapter.getCount(); i++) {

                View v = locationVoteAdapter.getView(i, null, null);

                locationListView.addView(v, i);

            }

            locationVoteAdapter.notifyDataSetChanged();

            for (int i = 0; i < timeVoteAdapter.getCount(); i++) {

                View v = timeVoteAdapter.getView(i, null, null);

                timeListView.addView(v, i);

            }

            timeVoteAdapter.notifyDataSetChanged();

            for (int i = 0; i < userAdapter.getCount(); i++) {

                // Final copy of the index so the anonymous listener can use it.
                final int j = i;

                View v = userAdapter.getView(i, null, null);

                View remove = v.findViewById(R.id.event_confirm_user_list_remove);

                remove.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // The adapter's item id for row j, turned into a String, is sent as the
                        // user id to remove.
                        final String userId = userAdapter.getItemId(j) + "";

                        final Dialog dialog = MsgUtil.getAlertDialog(EventConfirmActivity.this);

                        // Selections are saved when the remove icon is tapped, before the user
                        // answers the dialog.
                        selectedLocationVoteId = locationVoteAdapter.getSelectedVoteId();
                        selectedTimeVoteId = timeVoteAdapter.getSelectedVoteId();

                        // The cancel listener argument is null. The confirm listener dismisses the
                        // dialog and starts the removal.
                        MsgUtil.showConfirmDialog(dialog, EventConfirmActivity.this, v.getContext().getString(R.string.event_remove_user_tip), null,
                                v.getContext().getString(R.string.dialog_alert_confirm), v.getContext().getString(R.string.dialog_alert_cancel),
                                new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                                showLoadingDialog(v.getContext().getString(R.string.loading));

                                // The result arrives as REMOVE_USER.
                                eventManager.removeEventUser(getBaseContext(), activityHandler, HandlerMessage.REMOVE_USER,
                                        userId, eventId);
                            }
                        }, null);

                    }
                });

                userListView.addView(v, i);

            }

            userAdapter.notifyDataSetChanged();

            // Replaced on every load; the listener reads the adapter fields only when clicked.
            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The current selection is read from the adapters at click time.
                    final String locationVoteId = locationVoteAdapter.getSelectedVoteId();
                    final String timeVoteId = timeVoteAdapter.getSelectedVoteId();

                    String locationVoteText = locationVoteAdapter.getSelectedVoteText();
                    String timeVoteText = timeVoteAdapter.getSelectedVoteText();

                    int locationMaxVoteCount = locationVoteAdapter.getMaxVoteCount();
                    int timeMaxVoteCount = timeVoteAdapter.getMaxVoteCount();

                    int locationVoteCount = locationVoteAdapter.getSelectedVoteCount();
                    int timeVoteCount = timeVoteAdapter.getSelectedVoteCount();

                    String warning = null;

                    // The time vote text is parsed as milliseconds since the epoch and compared
                    // with the current time. If the chosen value is earlier than now, only a toast
                    // is shown and no dialog opens.
                    if (Long.parseLong(timeVoteText) < new Date().getTime()) {
                        // 选择的时间已经过期，无法确认
                        MsgUtil.showToast(getBaseContext(), "您选择的时间已过期，无法确认");

                    } else {

                        // Warns when a chosen option's count differs from the highest count in its
                        // list. With location counts 5 and 3 and the 3 chosen, the warning is set,
                        // yet the user may still confirm.
                        if (locationMaxVoteCount != locationVoteCount || timeMaxVoteCount != timeVoteCount) {
                            warning = "您选择了投票不是最多的项";
                        }

                        final Dialog dialog = MsgUtil.getAlertDialog(EventConfirmActivity.this);

                        // Summary of the participant count, the time formatted as yyyy-MM-dd
                        // HH:mm, and the location text.
                        String confirmTip = "报名人数：" + userList.size() + "人\n" +
                                "时间：" + DateUtil.formatDate(new Date(Long.parseLong(timeVoteText)), "yyyy-MM-dd HH:mm") + "\n" +
                                "地点：" + locationVoteText;

                        MsgUtil.showConfirmDialog(dialog, EventConfirmActivity.this, "确认活动内容", confirmTip, warning,
                                v.getContext().getString(R.string.dialog_alert_confirm), v.getContext().getString(R.string.dialog_alert_cancel),
                                new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                                showLoadingDialog(v.getContext().getString(R.string.loading));

                                // Sends the ids captured when submit was clicked. The result
                                // arrives as EVENT_CONFIRM.
                                eventManager.confirm(getBaseContext(), activityHandler, HandlerMessage.EVENT_CONFIRM,
                                        AccessControlManager.getInstance().getLoginUserId(), eventId,
                                        locationVoteId, timeVoteId);

                            }
                        }, null);
                    }
                }
            });

        } else {
            MsgUtil.showToast(getBaseContext(), serverResponse.getErrorTip());
        }
    }

    /**
     * On success it saves the current selections and queries the details again, and the loading
     * dialog stays until EVENT_DETAIL arrives. On failure it hides the dialog and shows the
     * server's error tip.
     */
    private void loadRemoveUserResult(ServerResponse serverResponse) {

        if (serverResponse.isSuccess()) {

            selectedLocationVoteId = locationVoteAdapter.getSelectedVoteId();
            selectedTimeVoteId = timeVoteAdapter.getSelectedVoteId();

            // 重新加载活动详情
            eventManager.queryEventDetail(getBaseContext(), activityHandler, HandlerMessage.EVENT_DETAIL,
                    AccessControlManager.getInstance().getLoginUserId(), eventId);
        } else {
            hideLoadingDialog();
            MsgUtil.showToast(getBaseContext(), serverResponse.getErrorTip());
        }
    }

    /**
     * Success leaves the screen through onBackPressed and finish, then toasts. Failure keeps the
     * screen and shows the server's error tip.
     */
    private void loadConfirmResult(ServerResponse serverResponse) {

        if (serverResponse.isSuccess()) {
            onBackPressed();
            finish();
            MsgUtil.showToast(getBaseContext(), "确认成功");
        } else {
            MsgUtil.showToast(getBaseContext(), serverResponse.getErrorTip());
        }
    }

    /**
     * Orders by vote count, highest first; equal counts compare as 0.
     */
    private class VoteListComparator implements Comparator<EventDetailVoteVo> {

        @Override
        public int compare(EventDetailVoteVo vo1, EventDetailVoteVo vo2) {

            if (vo1.getVoteCount() < vo2.getVoteCount()) {
                return 1;

            } else if (vo1.getVoteCount() > vo2.getVoteCount()) {
                return -1;

            } else {
                return 0;
            }
        }
    }

    /**
     * Codes passed to EventManager with each request, which come back as msg.what so the handler
     * can tell the responses apart.
     */
    private class HandlerMessage {

        public static final int EVENT_DETAIL = 1;
        public static final int REMOVE_USER = 2;
        public static final int EVENT_CONFIRM = 3;

    }

}
