/*
 * Shows another user's profile and lets the logged-in user manage the relationship with them.
 * onCreate reads userId and method from the intent, builds the views, then requests the profile.
 * Every server call goes through userManager with activityHandler and a HandlerMessage code. The
 * handler hides the loading dialog and routes each response to loadUser, acceptFriend,
 * refuseFriend or modifyFriendType. loadUser picks which sections show from the isFriend flag, the
 * method field and whether userId is the logged-in user. Accepting clears method and queries
 * again, refusing closes the screen, and an edited remark comes back through onActivityResult.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.UserFriendType;
import com.pririvel.app.fragment.FriendVerifyFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.FriendResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;

/**
 * 他人信息
 */
public class OtherUserInfoActivity extends BaseActivity {

    /**
     * Codes passed to userManager and returned as msg.what; handleMessage switches on them, so
     * each value must stay distinct.
     */
    private class HandlerMessage {
        public static final int QUERY_USER = 1;
        public static final int ACCEPT_FRIEND = 2;
        public static final int REFUSE_FRIEND = 3;
        public static final int MODIFY_FRIEND_TYPE = 4;
    }

    /**
     * Request code for startActivityForResult; onActivityResult checks it together with RESULT_OK.
     */
    private class RequestCode {
        public static final int EDIT_REMARK = 1;
    }

    private ImageView icon;
    private TextView nickname;
    private TextView level;
    private View remarkLayout;
    private TextView remark;
    private View typeLayout;
    private TextView add;
    private View requestLayout;

    /** 朋友分类按钮，与 friendTypes 一一对应 */
    private TextView[] typeViews;
    /**
     * Entry i pairs with typeViews[i] (best, good, other, black ids in initView). Both loops index
     * this array by typeViews.length, so the two arrays must keep the same length and order.
     */
    private UserFriendType[] friendTypes = { UserFriendType.密友, UserFriendType.好友, UserFriendType.其他, UserFriendType.黑名单 };

    /**
     * Id of the profile shown; read once from the intent, sent with every request and handed to
     * the remark editor and the verify dialog.
     */
    private String userId;
    /** friendRequest: 从好友申请进入 */
    private String method;

    private UserManager userManager = UserManager.getInstance();

    /**
     * Built with the no-argument constructor during Activity construction, so it uses the main
     * thread's Looper and its callbacks may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden for every message, including unknown codes, before dispatch; each request
            // shows the dialog first, so one response closes one dialog.
            hideLoadingDialog();

            switch (msg.what) {
                case HandlerMessage.QUERY_USER:
                    loadUser((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.ACCEPT_FRIEND:
                    acceptFriend((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.REFUSE_FRIEND:
                    refuseFriend((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.MODIFY_FRIEND_TYPE:
                    modifyFriendType((ServerResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_other_user_info);

        // initData runs first because queryUser reads userId; initView runs before queryUser so
        // the views exist by the time the response is handled.
        initData();
        initSimpleTitle(getString(R.string.title_other_user_info));
        initView();

        queryUser();
    }

    private void initData() {
        Intent intent = getIntent();
        // Null when the extra is missing; a null method means the screen was not opened from a
        // friend request.
        this.userId = intent.getStringExtra("userId");
        this.method = intent.getStringExtra("method");
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.other_user_info_icon);
        nickname = (TextView) findViewById(R.id.other_user_info_nickname);
        level = (TextView) findViewById(R.id.other_user_info_level);
        remarkLayout = findViewById(R.id.other_user_info_remark_layout);
        remark = (TextView) findViewById(R.id.other_user_info_remark);
        typeLayout = findViewById(R.id.other_user_info_type_layout);
        add = (TextView) findViewById(R.id.other_user_info_add);
        requestLayout = findViewById(R.id.other_user_info_request_layout);

        typeViews = new TextView[] {
                (TextView) findViewById(R.id.other_user_info_type_best),
                (TextView) findViewById(R.id.other_user_info_type_good),
                (TextView) findViewById(R.id.other_user_info_type_other),
                (TextView) findViewById(R.id.other_user_info_type_black) };

        for (int i = 0; i < typeViews.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own type; the loop
            // index itself cannot be captured.
            final UserFriendType friendType = friendTypes[i];
            typeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog(getString(R.string.loading));
                    // The clicked type is only sent; the highlight changes later in
                    // modifyFriendType, from the type the server returns.
                    userManager.modifyFriendType(getBaseContext(), activityHandler, HandlerMessage.MODIFY_FRIEND_TYPE,
                            AccessControlManager.getInstance().getLoginUserId(), userId, friendType.getCode());
                }
            });
        }

        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EditRemarkActivity.class);
                intent.putExtra("userId", userId);
                // The current remark text is passed so the editor starts from it; the edited value
                // returns through onActivityResult.
                intent.putExtra("remark", remark.getText().toString());
                startActivityForResult(intent, RequestCode.EDIT_REMARK);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog instance is created on each click, with only the user id set.
                FriendVerifyFragment verifyFragment = new FriendVerifyFragment();
                verifyFragment.setUserId(userId);
                verifyFragment.show(getSupportFragmentManager(), "verifyFragment");
            }
        });

        findViewById(R.id.other_user_info_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getString(R.string.loading));
                // Sends the logged-in user and the shown user; the result arrives as
                // ACCEPT_FRIEND.
                userManager.acceptFriend(getBaseContext(), activityHandler, HandlerMessage.ACCEPT_FRIEND,
                        AccessControlManager.getInstance().getLoginUserId(), userId);
            }
        });

        findViewById(R.id.other_user_info_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getString(R.string.loading));
                userManager.refuseFriend(getBaseContext(), activityHandler, HandlerMessage.REFUSE_FRIEND,
                        AccessControlManager.getInstance().getLoginUserId(), userId);
            }
        });
    }

    /**
     * Called from onCreate and again after a successful accept; each call shows a loading dialog
     * that the handler hides.
     */
    private void queryUser() {
        showLoadingDialog(getString(R.string.loading));
        userManager.queryUserById(getBaseContext(), activityHandler, HandlerMessage.QUERY_USER,
                AccessControlManager.getInstance().getLoginUserId(), userId);
    }

    private void loadUser(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            JSONObject jsonObject = serverResponse.getBody(JSONObject.class);
            // True only when the field equals the string "true"; a missing field or any other
            // value counts as not a friend.
            boolean isFriend = "true".equals(jsonObject.get("isFriend"));
            FriendResult entity = jsonObject.getObject("userBean", FriendResult.class);

            ImageUtil.loadImg(FileAreaEnum.用户头像, entity.getIconFileId(), ImageType.大图.getCode(), icon, R.drawable.placeholder_head);
            nickname.setText(entity.getNickName());
            level.setText(entity.getCurrentLevelDesc());
            remark.setText(entity.getFriendMemo());

            boolean isMe = userId.equals(AccessControlManager.getInstance().getLoginUserId());
            // method is cleared by acceptFriend, so this is false on every reload after an accept.
            boolean isRequest = "friendRequest".equals(method);

            // Cases: friend shows the remark and type rows and hides the rest; not a friend with
            // method "friendRequest" shows only the accept/refuse row; not a friend, another
            // method and not oneself shows only the add button; one's own profile without
            // friendship shows none of the four.
            remarkLayout.setVisibility(isFriend ? View.VISIBLE : View.GONE);
            typeLayout.setVisibility(isFriend ? View.VISIBLE : View.GONE);
            requestLayout.setVisibility(!isFriend && isRequest ? View.VISIBLE : View.GONE);
            add.setVisibility(!isFriend && !isRequest && !isMe ? View.VISIBLE : View.GONE);

            if (isFriend) {
                // Only friends see the type row, so the highlight is set only for them.
                showFriendType(entity.getFriendType());
            }
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void showFriendType(String friendType) {
        // Highlights the entry whose code equals friendType and greys the rest; a null or unknown
        // code leaves all four grey.
        for (int i = 0; i < typeViews.length; i++) {
            if (friendTypes[i].getCode().equals(friendType)) {
                typeViews[i].setBackgroundResource(R.drawable.rounded_view_red_small_corner);
                typeViews[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                typeViews[i].setBackgroundResource(R.color.transparent);
                typeViews[i].setTextColor(getResources().getColor(R.color.common_text_grey2));
            }
        }
    }

    private void acceptFriend(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.friend_request_accepted));
            // Cleared so the reload no longer treats this screen as a friend request; if the
            // server still reports isFriend false, the add button shows instead of accept/refuse,
            // unless it is the user's own profile.
            method = null;
            queryUser();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void refuseFriend(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.friend_request_refused));
            // Closes the screen after a refusal instead of reloading the profile.
            finish();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void modifyFriendType(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            FriendResult result = serverResponse.getBody(FriendResult.class);
            // Uses the returned type, so the highlight follows the server even if it differs from
            // the clicked one.
            showFriendType(result.getFriendType());
        } else {
            // Failure shows a toast here rather than an alert dialog, and the previous highlight
            // stays.
            MsgUtil.showToast(getBaseContext(), serverResponse.getErrorTip());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful remark edit updates the text; the new value is shown locally without
        // querying the server again.
        if (resultCode == RESULT_OK && requestCode == RequestCode.EDIT_REMARK) {
            remark.setText(data.getStringExtra("remark"));
        }
    }

}
