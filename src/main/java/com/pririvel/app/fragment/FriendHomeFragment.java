/*
 * Shows the logged-in user's friends filtered by a tab, fetching them from the server through
 * UserManager and getting the replies on a main-thread Handler. The selected tab's view id is
 * stored as the tag of tabView. Resume, pull-to-refresh and tab clicks read that tag to pick the
 * friend-type code passed to queryFriend. Replies reach activityHandler, which sends them by
 * msg.what either to loadFriendList, which refills the shared voList and the footer count, or to
 * loadFriendRequestCount, which adds or removes the pending-request header. A receiver registered
 * on the parent activity asks for the request count again on each matching broadcast, and the root
 * view is inflated once and reused when the view is recreated.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.activity.FriendRequestListActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.enums.UserFriendType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.FriendResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.adapter.FriendHomeListAdapter;
import com.pririvel.dao.FriendInfo;
import com.pririvel.dao.FriendInfoDao;
import com.pririvel.dao.UserInfo;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 好友主页
 * 
 */
public class FriendHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by PushInfoReceiver.
     */
    private static final String TAG = FriendHomeFragment.class.getSimpleName();

    /**
     * Set in onAttach and used as the Context for queries and adapters, and to reach the parent's
     * friendNewMessageImg badge.
     */
    private HomeActivity parentActivity;

    private View rootView;

    /**
     * Backing list of the field adapter; loadFriendList clears and refills this same object so
     * that adapter.notifyDataSetChanged shows the new rows.
     */
    private List<FriendInfoVo> voList = new ArrayList<FriendInfoVo>();

    private View tabView;

    private TextView friendTypeAll;

    private TextView friendTypeCloseFriend;

    private TextView friendTypeFriend;

    private TextView friendTypeOther;

    private TextView friendTypeBlacklist;

    private PullToRefreshListView listView;

    private FriendHomeListAdapter adapter;

    private View footer;

    private View notifyLayout;

    private View notifyContent;

    private TextView notifyCount;

    /**
     * Created and registered in initData, unregistered in onDestroy only when it is non-null.
     */
    private PushInfoReceiver pushInfoReceiver;

    private NotifyManager notifyManager = NotifyManager.getInstance();

    private UserManager userManager = UserManager.getInstance();

    private FriendInfoDao friendInfoDao = App.getDaoSession().getFriendInfoDao();

    /**
     * True while notifyLayout is attached as a list header, so showNotifyLayout adds it at most
     * once.
     */
    private boolean showNotifyLayout = false;

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {// 应答到达时已离开界面
                return;
            }
            switch (msg.what) {
            case HandlerMessage.QUERY_FRIEND:
                // Only the friend query shows a loading dialog (onCreateView and onClick), so only
                // its reply hides one.
                hideLoadingDialog();
                loadFriendList((ServerResponse) msg.obj);
                break;
            case HandlerMessage.QUERY_FRIEND_REQUEST_COUNT:
                loadFriendRequestCount((ServerResponse) msg.obj);
                break;
            default:
                break;
            }
        };

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to HomeActivity; attaching it to any other activity throws
        // ClassCastException.
        parentActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is built and set up; on later calls the kept view is detached
        // from its old parent, because a View with a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_friend_home, container, false);
            initData();
            initView(rootView);
            // Default tab is "all"; refreshData and onClick unbox this tag as an Integer, so it
            // must be set before onResume runs.
            tabView.setTag(R.id.friend_type_all);
            // Hidden by the QUERY_FRIEND reply that onResume's refreshData triggers.
            showLoadingDialog(getString(R.string.loading));
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initData() {
        pushInfoReceiver = new PushInfoReceiver();
        // Runs only when rootView is first built, so one receiver is registered per fragment
        // instance, matching the single unregister in onDestroy.
        parentActivity.registerReceiver(pushInfoReceiver, new IntentFilter("com.pririvel.app.friend.home.PUSH_INFO"));
    }

    /**
     * Builds rows from local FriendInfo records of the logged-in user, filtered by type unless
     * type is blank, and installs a fresh adapter over its own local list rather than over the
     * voList field.
     */
    private void initLocalData(String type) {
        List<FriendInfo> list;
        if (StringUtil.isBlank(type)) {
            WhereCondition wc1 = FriendInfoDao.Properties.UserId.eq(AccessControlManager.getInstance()
                    .getLoginUserId());
            list = friendInfoDao.queryBuilder().where(wc1).list();
        } else {
            WhereCondition wc1 = FriendInfoDao.Properties.Type.eq(type);
            WhereCondition wc2 = FriendInfoDao.Properties.UserId.eq(AccessControlManager.getInstance()
                    .getLoginUserId());
            list = friendInfoDao.queryBuilder().where(wc1).where(wc2).list();
        }
        List<FriendInfoVo> voList = new ArrayList<FriendInfoVo>();
        for (FriendInfo friendInfo : list) {
            FriendInfoVo friendInfoVo = new FriendInfoVo();
            friendInfoVo.setUserId(friendInfo.getFriendId());
            friendInfoVo.setLastEventName(friendInfo.getLastEventName());
            UserInfo userInfo = userManager.queryLocalUserInfo(friendInfo.getFriendId());
            friendInfoVo.setIconFileId(userInfo.getUserIcon());
            friendInfoVo.setLevel(userInfo.getCurrentLevelDesc());
            friendInfoVo.setType(friendInfo.getType());
            // A non-blank remark on the friend record is shown instead of the user's own nickname.
            if (StringUtil.isBlank(friendInfo.getRemark())) {
                friendInfoVo.setNickname(userInfo.getNickname());
            } else {
                friendInfoVo.setNickname(friendInfo.getRemark());
            }
            voList.add(friendInfoVo);
        }
        FriendHomeListAdapter adapter = new FriendHomeListAdapter(parentActivity, voList);
        listView.setAdapter(adapter);
    }

    private void initView(View v) {
        tabView = (LinearLayout) v.findViewById(R.id.friend_tab);
        listView = (PullToRefreshListView) v.findViewById(R.id.friend_home_list);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });

        friendTypeAll = (TextView) tabView.findViewById(R.id.friend_type_all);
        friendTypeCloseFriend = (TextView) tabView.findViewById(R.id.friend_type_close);
        friendTypeFriend = (TextView) tabView.findViewById(R.id.friend_type_good);
        friendTypeOther = (TextView) tabView.findViewById(R.id.friend_type_other);
        friendTypeBlacklist = (TextView) tabView.findViewById(R.id.friend_type_blacklist);

        friendTypeAll.setOnClickListener(this);
        friendTypeCloseFriend.setOnClickListener(this);
        friendTypeFriend.setOnClickListener(this);
        friendTypeOther.setOnClickListener(this);
        friendTypeBlacklist.setOnClickListener(this);

        // Inflated without a parent; it joins the list only as a header, through showNotifyLayout.
        notifyLayout = LayoutInflater.from(parentActivity).inflate(R.layout.layout_friend_home_notify, null);
        footer = LayoutInflater.from(parentActivity).inflate(R.layout.layout_friend_home_footer, null);
        // A null listener still makes the footer clickable in the framework, so taps on it are
        // consumed with no action.
        footer.setOnClickListener(null);

        // The adapter holds the field voList itself, which loadFriendList refills in place.
        adapter = new FriendHomeListAdapter(parentActivity, voList);
        listView.setAdapter(adapter);
        // The footer carries the friend_home_friend_count text that loadFriendList fills after
        // each successful load.
        listView.getRefreshableView().addFooterView(footer);

        notifyCount = (TextView) notifyLayout.findViewById(R.id.friend_home_notify_count);
        notifyContent = (LinearLayout) notifyLayout.findViewById(R.id.friend_home_notify_layout);

        notifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header marks the friend-request notices read and hides the parent's
                // badge before opening the request list.
                notifyManager.markNotifyInfoAsRead(AccessControlManager.getInstance().getLoginUserId(),
                        NotifyType.好友申请);
                parentActivity.friendNewMessageImg.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(parentActivity, FriendRequestListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from FriendRequestListActivity reloads both the
        // friend list and the request count.
        refreshData();
    }

    /**
     * Maps the selected tab id to a friend-type code, with an empty string for "all", and always
     * asks for the request count as well; no loading dialog is shown, so a pull-to-refresh shows
     * only the list's own indicator.
     */
    private void refreshData() {
        int btnId = (Integer) tabView.getTag();
        String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        switch (btnId) {
        case R.id.friend_type_all:
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, loginUserId, "");
            break;
        case R.id.friend_type_close:
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, loginUserId,
                    UserFriendType.密友.getCode());
            break;
        case R.id.friend_type_good:
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, loginUserId,
                    UserFriendType.好友.getCode());
            break;
        case R.id.friend_type_other:
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, loginUserId,
                    UserFriendType.其他.getCode());
            break;
        case R.id.friend_type_blacklist:
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, loginUserId,
                    UserFriendType.黑名单.getCode());
            break;
        default:
            break;
        }
        userManager.queryFriendRequestCount(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND_REQUEST_COUNT,
                loginUserId);
    }

    @Override
    public void onClick(View v) {

        // The old tab id is read before the tag is overwritten so its background can be reset.
        int btnId = (Integer) tabView.getTag();
        TextView selectedButton = (TextView) tabView.findViewById(btnId);
        TextView button = (TextView) v;
        btnId = v.getId();
        tabView.setTag(btnId);
        // Reset first, then highlight: if the same tab is tapped again, the red background is set
        // last and stays.
        selectedButton.setBackgroundResource(R.drawable.rounded_view_black_small_corner);
        button.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
        // For example, tapping friend_type_close stores its id as the tag and queries with
        // UserFriendType.密友's code; unlike refreshData, no request-count query is made here.
        switch (btnId) {
        case R.id.friend_type_all:
            showLoadingDialog(getString(R.string.loading));
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, AccessControlManager
                    .getInstance().getLoginUserId(), "");
            break;
        case R.id.friend_type_close:
            showLoadingDialog(getString(R.string.loading));
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, AccessControlManager
                    .getInstance().getLoginUserId(), UserFriendType.密友.getCode());
            break;
        case R.id.friend_type_good:
            showLoadingDialog(getString(R.string.loading));
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, AccessControlManager
                    .getInstance().getLoginUserId(), UserFriendType.好友.getCode());
            break;
        case R.id.friend_type_other:
            showLoadingDialog(getString(R.string.loading));
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, AccessControlManager
                    .getInstance().getLoginUserId(), UserFriendType.其他.getCode());
            break;
        case R.id.friend_type_blacklist:
            showLoadingDialog(getString(R.string.loading));
            userManager.queryFriend(parentActivity, activityHandler, HandlerMessage.QUERY_FRIEND, AccessControlManager
                    .getInstance().getLoginUserId(), UserFriendType.黑名单.getCode());
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushInfoReceiver != null) {// 转屏后恢复而未显示过时没有注册
            parentActivity.unregisterReceiver(pushInfoReceiver);
        }
        // Emptying the adapter's list here leaves nothing stale if the fragment instance is
        // reused.
        voList.clear();
    }

    /**
     * On success the list is rebuilt in place from the JSON array, each element mapped through
     * FriendResult into a FriendInfoVo; on failure a toast shows the error tip and the rows stay
     * as they were.
     */
    private void loadFriendList(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            JSONArray array = serverResponse.getBody(JSONArray.class);
            voList.clear();
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                FriendResult entity = JSON.toJavaObject(jsonObject, FriendResult.class);
                FriendInfoVo friendInfoVo = new FriendInfoVo();
                friendInfoVo.setUserId(entity.getId());
                friendInfoVo.setLastEventName(entity.getLastEventName());
                friendInfoVo.setIconFileId(entity.getIconFileId());
                friendInfoVo.setLevel(entity.getCurrentLevelDesc());
                friendInfoVo.setType(entity.getFriendType());
                friendInfoVo.setDisplayName(entity.getDisplayName());
                friendInfoVo.setNickname(entity.getNickName());
                voList.add(friendInfoVo);
            }
            adapter.notifyDataSetChanged();
            TextView count = (TextView) footer.findViewById(R.id.friend_home_friend_count);
            count.setVisibility(View.VISIBLE);
            if (voList.isEmpty()) {
                count.setText(getString(R.string.friend_empty_tip));
            } else {
                // For example, three friends puts 3 into the friend_count_txt format; an empty
                // list shows friend_empty_tip instead.
                count.setText(String.format(getString(R.string.friend_count_txt), voList.size()));
            }
        } else {
            MsgUtil.showToast(parentActivity, serverResponse.getErrorTip());
        }
        // Loads also come from resume and tab taps, so the pull indicator is only completed when a
        // pull actually started one.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    /**
     * A count of zero or less marks the notices read, hides the parent badge and removes the
     * header; a positive count shows it in the header. A failed request removes the header but
     * leaves the badge as it is.
     */
    private void loadFriendRequestCount(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            int count = serverResponse.getBody(JSONObject.class).getInteger("cnt");
            if (count <= 0) {
                notifyManager.markNotifyInfoAsRead(AccessControlManager.getInstance().getLoginUserId(),
                        NotifyType.好友申请);
                parentActivity.friendNewMessageImg.setVisibility(View.GONE);
                hideNotifyLayout();
            } else {
                // Concatenation turns the number into text, since setText(int) would read it as a
                // string resource id.
                notifyCount.setText("" + count);
                showNotifyLayout();
            }
        } else {
            hideNotifyLayout();
        }
    }

    private synchronized void showNotifyLayout() {
        if (!showNotifyLayout) {
            listView.getRefreshableView().addHeaderView(notifyLayout);
            showNotifyLayout = true;
        }
    }

    private void hideNotifyLayout() {
        // ListView.removeHeaderView returns false with no change when the header is not attached,
        // so this is harmless when it is already hidden.
        listView.getRefreshableView().removeHeaderView(notifyLayout);
        showNotifyLayout = false;
    }

    /**
     * The what codes let one Handler serve both the friend query and the request-count query.
     */
    private class HandlerMessage {

        public static final int QUERY_FRIEND = 1;

        public static final int QUERY_FRIEND_REQUEST_COUNT = 2;

    }

    private class PushInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive intent=" + intent);
            // The reply goes to activityHandler and so ends in loadFriendRequestCount.
            userManager.queryFriendRequestCount(context, activityHandler,
                    HandlerMessage.QUERY_FRIEND_REQUEST_COUNT, AccessControlManager.getInstance().getLoginUserId());
        }
    }

}
