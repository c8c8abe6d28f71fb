/*
 * Shows the friend requests for the logged-in user and refreshes them on every onResume through
 * UserManager.queryFriendRequest. The reply arrives on activityHandler, which hides the loading
 * dialog and fills data from the JSON array. An empty result swaps the list for an empty-tip text.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.bean.FriendRequestVo;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.FriendRequestListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请列表
 */
public class FriendRequestListActivity extends BaseActivity {

    /**
     * The message code is handed to UserManager so the query reply is dispatched back to
     * loadFriendRequest.
     */
    private class HandlerMessage {
        public static final int QUERY_FRIEND_REQUEST = 1;
    }

    private ListView listView;
    private TextView emptyTip;

    private List<FriendRequestVo> data = new ArrayList<FriendRequestVo>();
    private FriendRequestListAdapter adapter;

    private UserManager userManager = UserManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.QUERY_FRIEND_REQUEST:
                    hideLoadingDialog();
                    loadFriendRequest((ServerResponse) msg.obj);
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
        setContentView(R.layout.activity_friend_request_list);
        initSimpleTitle(getString(R.string.title_friend_request));

        initView();

        // The dialog is opened once here; the request itself is sent from onResume, which follows
        // onCreate. Later resumes refresh silently.
        showLoadingDialog(getString(R.string.loading));
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.friend_request_listview);
        emptyTip = (TextView) findViewById(R.id.friend_request_empty_tip);

        adapter = new FriendRequestListAdapter(this, data);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 从个人信息页返回时刷新处理状态
        userManager.queryFriendRequest(getBaseContext(), activityHandler, HandlerMessage.QUERY_FRIEND_REQUEST,
                AccessControlManager.getInstance().getLoginUserId(), null, null);
    }

    private void loadFriendRequest(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            JSONArray array = serverResponse.getBody(JSONArray.class);
            // Rows are cleared only on success, so a failed refresh keeps the rows already shown
            // and only adds the error dialog.
            data.clear();

            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                FriendRequestVo vo = new FriendRequestVo();
                vo.setUserId(jsonObject.getString("userId"));
                vo.setNickname(jsonObject.getString("nickName"));
                // The server's applyComment field is stored as the row's comment.
                vo.setComment(jsonObject.getString("applyComment"));
                vo.setIconFileId(jsonObject.getString("iconFileId"));
                vo.setStatus(jsonObject.getString("status"));
                data.add(vo);
            }

            // Visibility is set on every successful load, so a list that empties after a refresh
            // switches to the tip, and switches back when requests appear again.
            if (data.isEmpty()) {
                emptyTip.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyTip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // The adapter is notified only after data has been refilled, so it never draws a
            // half-built list.
            adapter.notifyDataSetChanged();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

}
