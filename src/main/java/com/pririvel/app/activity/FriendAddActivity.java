/*
 * Searches for a user by account and shows at most one result in a list. A search starts from the
 * search button or the keyboard's search action; blank input only shows a toast. UserManager
 * answers through activityHandler, which hides the loading dialog and rebuilds the list from the
 * reply. The clear button empties both the input and the results.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.adapter.FriendSearchListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友：按账号搜索
 */
public class FriendAddActivity extends BaseActivity {

    /**
     * The message code is passed to UserManager so the search reply is dispatched back to
     * loadSearchResult.
     */
    private class HandlerMessage {
        public static final int SEARCH_FRIEND = 1;
    }

    private EditText input;
    private View search;
    private View clear;
    private ListView listView;

    /**
     * Holds zero or one search result. It is cleared and refilled in place, and
     * notifyDataSetChanged is called afterwards.
     */
    private List<FriendInfoVo> data = new ArrayList<FriendInfoVo>();
    private FriendSearchListAdapter adapter;

    private UserManager userManager = UserManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.SEARCH_FRIEND:
                    hideLoadingDialog();
                    loadSearchResult((ServerResponse) msg.obj);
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
        setContentView(R.layout.activity_friend_add);
        initSimpleTitle(getString(R.string.title_friend_add));

        initView();
    }

    private void initView() {
        input = (EditText) findViewById(R.id.friend_add_input);
        search = findViewById(R.id.friend_add_search);
        clear = findViewById(R.id.friend_add_clear);
        listView = (ListView) findViewById(R.id.friend_add_listview);

        // 适配器需要本Activity（弹出验证框、清空搜索）
        adapter = new FriendSearchListAdapter(this, data);
        listView.setAdapter(adapter);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriend();
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // editor actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriend();
                    return true;
                }
                return false;
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text alone would leave the last result on screen, so the list is
                // emptied and redrawn too.
                input.setText("");
                data.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void searchFriend() {
        // Leading and trailing spaces are trimmed, so input such as "  " counts as blank and sends
        // no request.
        String account = input.getText().toString().trim();
        if (StringUtil.isBlank(account)) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.friend_add_account_empty));
            return;
        }

        // The analytics event is logged only for searches that actually reach the server.
        MobclickAgent.onEvent(this, "PAGE_Friend_ClickSearchBtn");
        showLoadingDialog(getString(R.string.loading));
        userManager.queryUserByAccount4Friend(getBaseContext(), activityHandler, HandlerMessage.SEARCH_FRIEND,
                AccessControlManager.getInstance().getLoginUserId(), account);
    }

    private void loadSearchResult(ServerResponse serverResponse) {
        // The list is cleared before checking success, so a failed search also removes the
        // previous result, leaving the list empty beside the error toast.
        data.clear();

        if (serverResponse.isSuccess()) {
            // A successful body is a single JSON object, so at most one row is ever added.
            JSONObject result = serverResponse.getBody(JSONObject.class);

            FriendInfoVo vo = new FriendInfoVo();
            vo.setUserId(result.getString("id"));
            vo.setNickname(result.getString("nickName"));
            vo.setDisplayName(result.getString("displayName"));
            vo.setIconFileId(result.getString("iconFileId"));
            // isFriend is kept as the server's string value for the adapter to interpret.
            vo.setIsFriend(result.getString("isFriend"));
            data.add(vo);
        } else {
            MsgUtil.showToast(getBaseContext(), serverResponse.getErrorTip());
        }

        adapter.notifyDataSetChanged();
    }

}
