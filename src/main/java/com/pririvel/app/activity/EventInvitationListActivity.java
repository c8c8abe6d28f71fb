/*
 * Shows the logged-in user's event invitations in a pull-to-refresh list, paged pageSize items at
 * a time. Every query goes through EventManager.queryEventInvite with "new" and returns to
 * activityHandler. First-page results, from onResume or a pull-down, replace the list, while
 * pull-up results are appended. eventList is shared with the adapter and changed in place, and
 * pageNo records the last page loaded. The list mode switches between pulling both ways and
 * pulling from the start only, depending on whether a full page came back. Each server item is
 * converted to an EventListVo along with its location and time vote values.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.R;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventSimpleResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventInvitationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请函列表
 */
public class EventInvitationListActivity extends BaseActivity {

    private static final String TAG = EventInvitationListActivity.class.getSimpleName();

    private View titleBack;

    private TextView title;

    private ImageView titleDelete;

    private LinearLayout titleIcon;

    private EventManager eventManager = EventManager.getInstance();

    private PullToRefreshListView invitationListView;

    /**
     * Sent with each query, and also the threshold that decides whether another page may exist.
     */
    private int pageSize = 20;

    /**
     * The last page loaded. It is reset to 1 on each first-page load and raised only when a full
     * page arrives.
     */
    private int pageNo = 1;

    private List<EventListVo> eventList = new ArrayList<EventListVo>();

    private EventInvitationListAdapter adapter;

    private TextView emptyTip;

    /**
     * Only the QUERY_EVENT path hides the loading dialog; the pull paths never show it.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
            case HandlerMessage.QUERY_EVENT:
                hideLoadingDialog();
                loadEvent((ServerResponse) msg.obj);
                break;
            case HandlerMessage.QUERY_EVENT_PULL_DOWN:
                loadEvent((ServerResponse) msg.obj);
                break;
            case HandlerMessage.QUERY_EVENT_PULL_UP:
                loadEventByPage((ServerResponse) msg.obj);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_invitation_list);

        initSimpleTitle(getString(R.string.title_event_invitation));

        initView();

        // 加载邀请函
        showLoadingDialog(getString(R.string.loading));
    }

    /**
     * 视图初始化
     */
    private void initView() {

        emptyTip = (TextView) findViewById(R.id.event_invitation_empty_tip);

        invitationListView = (PullToRefreshListView) findViewById(R.id.event_invitation_listview);

        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        invitationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // 第一次查询
                eventManager.queryEventInvite(getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT_PULL_DOWN,
                        AccessControlManager.getInstance().getLoginUserId(), "new", 1, pageSize);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // 分页查询
                eventManager.queryEventInvite(getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT_PULL_UP,
                        AccessControlManager.getInstance().getLoginUserId(), "new", pageNo + 1, pageSize);

            }

        });

        // The adapter holds eventList itself, so later code changes that list and then calls
        // notifyDataSetChanged.
        adapter = new EventInvitationListAdapter(this, eventList);
        invitationListView.getRefreshableView().setAdapter(adapter);

    }

    /**
     * Copies the summary fields and collects the vote values in server order. Time values are
     * parsed with Long.parseLong, so each must be a numeric string.
     */
    private EventListVo convertEventListVo(EventSimpleResult result) {

        EventListVo vo = new EventListVo();

        vo.setEventId(result.getEventId().toString());
        vo.setCardImgId(result.getCardImgId());
        vo.setImgId(result.getImgId());
        vo.setCreatorDisplayName(result.getCreatorDisplayName());
        vo.setEventName(result.getEventName());
        vo.setPayType(result.getPayType());
        vo.setEventStatus(result.getStatus());
        vo.setTime(result.getEventTime());
        vo.setLocation(result.getLocation());
        vo.setInviteStatus(result.getInviteStatus());
        vo.setEventUserStatus(result.getEventUserStatus());

        List<String> locationList = new ArrayList<String>();
        List<Long> timeList = new ArrayList<Long>();
        List<EventVoteResult> locationVoteBeanList = result.getLocationVoteBeanList();
        for (EventVoteResult eventVoteResult : locationVoteBeanList) {
            locationList.add(eventVoteResult.getVoteValue());
        }

        List<EventVoteResult> timeVoteBeanList = result.getTimeVoteBeanList();
        for (EventVoteResult eventVoteResult : timeVoteBeanList) {
            timeList.add(Long.parseLong(eventVoteResult.getVoteValue()));
        }

        vo.setTimeList(timeList);
        vo.setLocationList(locationList);

        return vo;
    }

    /**
     * The first page is queried on every resume, so returning to the screen reloads it. Its
     * QUERY_EVENT result closes the loading dialog shown in onCreate.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // 第一次查询
        eventManager.queryEventInvite(getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT,
                AccessControlManager.getInstance().getLoginUserId(), "new", 1, pageSize);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        eventList.clear();
    }

    /**
     * Handles a first-page result: resets pageNo to 1 and replaces the whole list.
     */
    private void loadEvent(ServerResponse serverResponse) {

        if (serverResponse.isSuccess()) {

            pageNo = 1;

            JSONArray array = serverResponse.getBody(JSONArray.class);
            eventList.clear();

            for (int i = 0; i < array.size(); i++) {
                EventSimpleResult eventSimpleResult = array.getObject(i, EventSimpleResult.class);

                eventList.add(convertEventListVo(eventSimpleResult));
            }

            // When the result is empty, an empty tip takes the list's place.
            if (eventList.isEmpty()) {
                emptyTip.setVisibility(View.VISIBLE);
                invitationListView.setVisibility(View.GONE);
            } else {
                emptyTip.setVisibility(View.GONE);
                invitationListView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
            invitationListView.onRefreshComplete();

            // Twenty items out of a page size of 20 allow pulling up for more; seven items allow
            // only pulling down.
            if (eventList.size() >= pageSize) {
                invitationListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                invitationListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            invitationListView.onRefreshComplete();
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * Handles a pull-up result by appending the items to what is already shown.
     */
    private void loadEventByPage(ServerResponse serverResponse) {

        if (serverResponse.isSuccess()) {
            JSONArray array = serverResponse.getBody(JSONArray.class);

            for (int i = 0; i < array.size(); i++) {
                EventSimpleResult eventSimpleResult = array.getObject(i, EventSimpleResult.class);

                eventList.add(convertEventListVo(eventSimpleResult));
            }

            adapter.notifyDataSetChanged();

            invitationListView.onRefreshComplete();

            // With a page size of 20, receiving 20 items moves pageNo from 1 to 2. Receiving 12
            // leaves pageNo unchanged and turns off pulling up.
            if (array.isEmpty() || array.size() < pageSize) {
                invitationListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pageNo++;
            }

        } else {
            invitationListView.onRefreshComplete();
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * Codes sent with each request and returned as msg.what. They tell the handler whether to
     * replace or append, and whether to hide the dialog.
     */
    private class HandlerMessage {

        public static final int QUERY_EVENT = 1;

        public static final int QUERY_EVENT_PULL_DOWN = 2;

        public static final int QUERY_EVENT_PULL_UP = 3;
    }
}
