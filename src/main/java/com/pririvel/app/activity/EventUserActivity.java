/*
 * Lists an event's participants as an icon grid. The screen is opened with the eventId and
 * eventStatus extras. Every onResume queries the server through EventManager. The reply arrives on
 * activityHandler, which closes the loading dialog and rebuilds the icon list and a fresh adapter.
 * The first entry is treated as the creator, and while the event is 待确认 a placeholder with user id
 * -1 is appended for inviting.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventUserResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventUserIconListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动参与者
 */
public class EventUserActivity extends BaseActivity {

    /**
     * The message code is handed to EventManager so the query reply is dispatched back to
     * loadEventUser.
     */
    private class HandlerMessage {
        public static final int QUERY_EVENT_USER = 1;
    }

    private GridView iconGridView;

    private String eventId;
    private String eventStatus;

    private List<UserIconVo> icons = new ArrayList<UserIconVo>();

    /**
     * EventManager is a shared singleton; this screen only passes it its own handler and a message
     * code.
     */
    private EventManager eventManager = EventManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.QUERY_EVENT_USER:
                    hideLoadingDialog();
                    loadEventUser((ServerResponse) msg.obj);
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
        setContentView(R.layout.activity_event_user);

        initData();
        initSimpleTitle(getString(R.string.title_event_user));
        initView();

        // The dialog is shown at the end of setup; the query itself starts in onResume, which runs
        // after onCreate. Later resumes refresh without reopening the dialog.
        showLoadingDialog(getString(R.string.loading));
    }

    private void initData() {
        Intent intent = getIntent();
        eventId = intent.getStringExtra("eventId");
        eventStatus = intent.getStringExtra("eventStatus");
    }

    private void initView() {
        iconGridView = (GridView) findViewById(R.id.event_user_icon_gridview);
        iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks with item id -1 open nothing. Any other id is turned into a string user
                // id for the profile screen, e.g. 1024 becomes "1024".
                if (id != -1L) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), OtherUserInfoActivity.class);
                    intent.putExtra("userId", "" + id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 邀请、移除后返回时刷新
        eventManager.queryEventUser(getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT_USER,
                AccessControlManager.getInstance().getLoginUserId(), eventId);
    }

    private void loadEventUser(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            JSONArray array = serverResponse.getBody(JSONArray.class);
            // The icon list is cleared only on success, so a failed refresh leaves the previous
            // grid as it was and just shows the error dialog.
            icons.clear();

            for (int i = 0; i < array.size(); i++) {
                // Each array element is mapped field by field into a UserIconVo, keeping the
                // server's order.
                EventUserResult result = array.getObject(i, EventUserResult.class);

                UserIconVo vo = new UserIconVo();
                vo.setUserId(result.getId());
                vo.setIconFileId(result.getIconFileId());
                vo.setNickname(result.getNickName());
                vo.setDisplayName(result.getDisplayName());
                icons.add(vo);
            }

            // 第一个为创建者
            boolean isCreator = !icons.isEmpty()
                    && icons.get(0).getUserId().equals(AccessControlManager.getInstance().getLoginUserId());

            // 待确认时最后一个为邀请按钮
            if (EventStatus.待确认.getCode().equals(eventStatus)) {
                // The placeholder carries only a user id. It is added after the creator check, so
                // it cannot affect isCreator.
                UserIconVo inviteVo = new UserIconVo();
                inviteVo.setUserId("-1");
                icons.add(inviteVo);
            }

            // A new adapter is built on every refresh, carrying the event id, the status and
            // whether the logged-in user created the event.
            EventUserIconListAdapter adapter = new EventUserIconListAdapter(this, icons, eventId, eventStatus, isCreator);
            iconGridView.setAdapter(adapter);
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

}
