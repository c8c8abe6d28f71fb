/*
 * Runs a customer-service chat screen: it loads a first page of messages on create, older pages on
 * pull-down, submits typed messages, and appends staff replies that arrive by broadcast.
 * UserManager calls take activityHandler plus a HandlerMessage code, and their ServerResponse
 * comes back through that handler, which sends it to the matching load method. The load methods
 * all share voList, which backs the adapter, and the paging cursor rowIndex with its noMoreData
 * flag. Server pages are stored in reverse order, while submitted and pushed messages are appended
 * at the end and the list is scrolled to the bottom.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.Manifest;
import com.pririvel.app.R;
import com.pririvel.app.bean.CustomerServiceMsgVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.CustomerServiceMsgResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.adapter.UserCustomerServiceMsgListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 客服
 *
 */
public class UserCustomerServiceActivity extends BaseActivity {

    private static final String TAG = UserCustomerServiceActivity.class.getSimpleName();

    private UserManager userManager = UserManager.getInstance();

    /**
     * Kept in a field so onDestroy can unregister the same instance that initData registered.
     */
    private PushInfoReceiver pushInfoReceiver;

    private View placeholder;
    private EditText msgEditText;
    private View submit;

    private PullToRefreshListView msgListView;
    private UserCustomerServiceMsgListAdapter adapter;

    // 是否没有更多数据
    private boolean noMoreData = false;
    // 下一次查询开始下标
    private int rowIndex = 1;
    // 每次查询条数
    private int rowSize = 10;
    // 视图数据
    private List<CustomerServiceMsgVo> voList = new ArrayList<CustomerServiceMsgVo>();

    // Handler消息
    private class HandlerMessage {
        /**
         * 初始加载消息
         */
        public static final int QUERY_MSG_ON_START = 1;
        /**
         * 滚动加载消息
         */
        public static final int QUERY_MSG_PULL_DOWN = 2;
        /**
         * 提交消息
         */
        public static final int SUBMIT_MSG = 3;
    }

    /**
     * The no-argument Handler binds to the Looper of the creating thread, here the main thread, so
     * the load methods may touch views. Every result hides the loading dialog first, including
     * pull-down results, for which no dialog was shown. msg.obj is always cast to ServerResponse.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 取消加载中弹窗
            hideLoadingDialog();

            switch (msg.what) {
                case HandlerMessage.QUERY_MSG_ON_START:
                    UserCustomerServiceActivity.this.loadMsgResultOnStart((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.QUERY_MSG_PULL_DOWN:
                    UserCustomerServiceActivity.this.loadMsgResultPullDown((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.SUBMIT_MSG:
                    UserCustomerServiceActivity.this.loadSubmitMsgResult((ServerResponse) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_customer_service);

        initData();
        initSimpleTitle(getString(R.string.title_customer_service));
        initView();

        // 加载消息
        showLoadingDialog(getString(R.string.loading));
        // The first request uses rowIndex 1 and rowSize 10, and its result is handled by
        // loadMsgResultOnStart.
        userManager.queryCustomerServiceMsg(getBaseContext(), activityHandler, HandlerMessage.QUERY_MSG_ON_START,
                AccessControlManager.getInstance().getLoginUserId(), rowIndex, rowSize);
    }

    private void initData() {
        pushInfoReceiver = new PushInfoReceiver();
        // Only senders holding this permission reach the receiver. The null scheduler makes
        // onReceive run on the main thread, so it can change voList and views directly.
        this.registerReceiver(pushInfoReceiver, new IntentFilter("com.pririvel.app.user.customerservice.PUSH_INFO"),
                Manifest.permission.BROADCAST, null);
    }

    private void initView() {
        placeholder = findViewById(R.id.user_customer_service_placeholder);
        submit = findViewById(R.id.user_customer_service_submit);
        msgEditText = (EditText) findViewById(R.id.user_customer_service_msg);
        msgListView = (PullToRefreshListView) findViewById(R.id.user_customer_service_msg_list);
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set once the server has answered with rowIndex -1. Completion is posted so it
                // runs after this onRefresh callback returns, not inside it.
                if (noMoreData) {
                    // 没有更多数据，直接结束刷新
                    msgListView.post(new Runnable() {
                        public void run() {
                            msgListView.onRefreshComplete();
                        }
                    });
                } else {
                    // Requests the page at the current rowIndex, and the result goes to
                    // loadMsgResultPullDown, which moves the cursor on.
                    userManager.queryCustomerServiceMsg(getBaseContext(), activityHandler,
                            HandlerMessage.QUERY_MSG_PULL_DOWN, AccessControlManager.getInstance().getLoginUserId(),
                            rowIndex, rowSize);
                }
            }
        });

        // 创建消息列表适配器
        adapter = new UserCustomerServiceMsgListAdapter(getBaseContext(), voList);
        // The adapter shares voList, so changes to the list show only after notifyDataSetChanged.
        msgListView.setAdapter(adapter);
        // placeholder点击事件
        placeholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UserCustomerServiceActivity.this.hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the normal handling of the event
                // still runs.
                return false;
            }
        });
        // listview点击事件
        msgListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UserCustomerServiceActivity.this.hideSoftKeyboard();
                return false;
            }
        });
        // 消息编辑键盘监听
        msgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits and is consumed; other editor actions return false
                // and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    UserCustomerServiceActivity.this.submitMsg();
                    return true;
                }
                return false;
            }
        });
        // 消息提交点击
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCustomerServiceActivity.this.submitMsg();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData, so pushes stop reaching a destroyed activity.
        this.unregisterReceiver(pushInfoReceiver);
        voList.clear();
    }

    /**
     * 提交消息
     */
    private void submitMsg() {
        String content = msgEditText.getText().toString();
        // Blank input is ignored silently. The text is cleared only in loadSubmitMsgResult on
        // success, so a failed submit keeps what was typed.
        if (!StringUtil.isBlank(content)) {
            showLoadingDialog(getString(R.string.loading));
            userManager.submitCustomerServiceMsg(getBaseContext(), activityHandler, HandlerMessage.SUBMIT_MSG,
                    AccessControlManager.getInstance().getLoginUserId(), content);
        }
    }

    private void scrollToBottom() {
        // Posted so the selection is applied after the list has taken in the new adapter count.
        msgListView.getRefreshableView().post(new Runnable() {
            @Override
            public void run() {
                stopScroll(msgListView.getRefreshableView());
                msgListView.getRefreshableView().setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * 停止滚动
     *
     * @param view
     */
    @SuppressWarnings("rawtypes")
    private void stopScroll(AbsListView view) {
        // Reaches the list's private fling runnable by reflection and ends it, so a running fling
        // does not move the list after setSelection. Any exception, such as a missing field on
        // some platform build, is swallowed and the scroll still happens.
        try {
            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object flingRunnable = field.get(view);
            if (flingRunnable != null) {
                Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                method.setAccessible(true);
                method.invoke(flingRunnable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 加载滚动消息
     *
     * @param serverResponse
     */
    private void loadMsgResultPullDown(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            Integer nextRowIndex = serverResponse.getField("rowIndex", Integer.class);
            List<CustomerServiceMsgResult> list = serverResponse.getList("beanList",
                    CustomerServiceMsgResult.class);
            // An empty voList means nothing has been shown yet, so this page is treated like a
            // first load: scroll to bottom and hide the placeholder.
            boolean onStart = false;
            if (voList.isEmpty()) {
                onStart = true;
            }
            int oldCount = adapter.getCount();
            // Each item is inserted at index 0, so the page is reversed and placed above the
            // existing rows. For example, page [a,b,c] with voList [x,y] gives [c,b,a,x,y].
            for (int i = 0; i < list.size(); i++) {
                CustomerServiceMsgResult result = list.get(i);
                CustomerServiceMsgVo vo = convertCustomerServiceMsgVo(result);
                voList.add(0, vo);
            }
            if (nextRowIndex == -1) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
            // The server's rowIndex becomes the next start index, and -1 marks the end of the
            // pages.
            rowIndex = nextRowIndex;
            msgListView.onRefreshComplete();

            if (onStart) {
                this.refreshList();
            } else {
                adapter.notifyDataSetChanged();
                // Keeps the first previously shown row in view. With 10 old rows and 5 new ones,
                // the count is 15 and the selection is 5, which is where the old first row now
                // sits.
                msgListView.getRefreshableView().setSelection(adapter.getCount() - oldCount);
            }
        } else {
            // On failure the refresh indicator still ends and rowIndex is unchanged, so the next
            // pull asks for the same page again.
            msgListView.onRefreshComplete();
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * The placeholder is hidden only when there is data, and nothing here shows it again.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        scrollToBottom();
        if (!voList.isEmpty()) {
            placeholder.setVisibility(View.GONE);
        }
    }

    /**
     * 加载初始消息
     *
     * @param serverResponse
     */
    private void loadMsgResultOnStart(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            Integer nextRowIndex = serverResponse.getField("rowIndex", Integer.class);
            List<CustomerServiceMsgResult> list = serverResponse.getList("beanList",
                    CustomerServiceMsgResult.class);

            // 记录最近一条消息
            voList.clear();
            if (list.isEmpty()) {
                UserManager.getInstance().saveCustomerServiceLastMsg(
                        AccessControlManager.getInstance().getLoginUserId(), "-1");
            } else {
                UserManager.getInstance().saveCustomerServiceLastMsg(
                        AccessControlManager.getInstance().getLoginUserId(), list.get(0).getId());
            }
            // Iterates backwards so the server's first item ends up at the bottom, for example
            // [a,b,c] becomes [c,b,a].
            for (int i = list.size() - 1; i >= 0; i--) {
                CustomerServiceMsgResult result = list.get(i);
                CustomerServiceMsgVo vo = convertCustomerServiceMsgVo(result);
                voList.add(vo);
            }

            if (nextRowIndex == -1) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
            rowIndex = nextRowIndex;
            this.refreshList();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * Copies id, type, value and the staff-response flag. Pushed messages are built in
     * PushInfoReceiver without a message type.
     */
    private CustomerServiceMsgVo convertCustomerServiceMsgVo(CustomerServiceMsgResult result) {
        CustomerServiceMsgVo vo = new CustomerServiceMsgVo();
        vo.setMsgId(result.getId());
        vo.setMsgType(result.getMsgType());
        vo.setMsgValue(result.getMsgValue());
        vo.setIsStaffResp(result.getIsStaffResp());
        return vo;
    }

    /**
     * 加载提交消息
     *
     * @param serverResponse
     */
    private void loadSubmitMsgResult(ServerResponse serverResponse) {
        // On success the editor is cleared and the keyboard hidden, then the message echoed back
        // by the server is appended and shown at the bottom. On failure only an alert is shown, so
        // voList and the typed text stay as they were.
        if (serverResponse.isSuccess()) {
            msgEditText.setText("");
            this.hideSoftKeyboard();
            // 结果
            CustomerServiceMsgResult result = serverResponse.getBody(CustomerServiceMsgResult.class);
            CustomerServiceMsgVo vo = convertCustomerServiceMsgVo(result);
            voList.add(vo);
            placeholder.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
            this.scrollToBottom();

            MsgUtil.showToast(getBaseContext(), "你的问题已提交，我们会尽快回复");
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * hideSoftInputFromWindow needs a window token, taken from the focused view. With nothing
     * focused there is nothing to hide.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // 没有获得焦点的视图时无需隐藏键盘
        if (focus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 客服消息推送
     */
    private class PushInfoReceiver extends BroadcastReceiver {
        /**
         * Builds a staff reply from the msgId and msgValue extras, which are null if missing, and
         * appends it at the bottom. It then saves msgId as the last message and marks
         * customer-service notifications as read for the logged-in user.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive intent=" + intent);

            // 客服消息
            String msgId = intent.getStringExtra("msgId");
            String msgValue = intent.getStringExtra("msgValue");
            CustomerServiceMsgVo vo = new CustomerServiceMsgVo();
            vo.setMsgId(msgId);
            vo.setMsgValue(msgValue);
            vo.setIsStaffResp(BooleanEnum.是.getCode());
            voList.add(vo);
            UserCustomerServiceActivity.this.refreshList();

            UserManager.getInstance().saveCustomerServiceLastMsg(AccessControlManager.getInstance().getLoginUserId(),
                    msgId);

            NotifyManager.getInstance().markNotifyInfoAsRead(AccessControlManager.getInstance().getLoginUserId(),
                    NotifyType.客服消息);
        }
    }

}
