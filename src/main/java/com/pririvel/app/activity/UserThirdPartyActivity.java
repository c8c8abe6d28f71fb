/*
 * Shows whether the logged-in user has linked a WeChat and a QQ account, and lets them link
 * whichever is missing. Tapping an unbound status button starts an auth call through UserManager.
 * Results arrive on activityHandler, which chains three steps: auth result, then account lookup,
 * then bind request. Each step posts back to the same handler with its own message code. The
 * fields authType, thirdpartyUserId, token, username and wxOpenId carry data from the auth step to
 * the bind step, so they must be set before loadAccountResult runs.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.bean.ThirdPartyAuthResult;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.dao.UserInfo;
import com.pririvel.dao.UserInfoDao;
import com.umeng.analytics.MobclickAgent;

public class UserThirdPartyActivity extends BaseActivity {

	private static final String TAG = UserThirdPartyActivity.class.getSimpleName();

    private View wechatView;
    private TextView wechatUsername;
	private TextView wechatStatus;
    private ImageView wechatIcon;
	private View updateView;
    private TextView qqUsername;
    private TextView qqStatus;

    /**
     * Copied from a successful auth result in loadThirdPartyResult and passed unchanged to
     * bindAuthAccount. Each new auth attempt overwrites them.
     */
    private String thirdpartyUserId;
    private String token;
    private String username;
    private String wxOpenId;
    /**
     * Auth type code of the button last tapped. It is set in the click handler before auth starts,
     * and every later step reads it to choose the lookup and bind type and the row to update.
     */
    private String authType;
    private ThirdPartyAuthResult thirdPartyAuthResult;
    private UserManager userManager = UserManager.getInstance();

	/**
	 * Message codes given to UserManager calls; the handler dispatches on msg.what to route each
	 * reply.
	 */
	private class HandlerMessage {
		public final static int QUERY_ACCOUNT = 1;
        public final static int THIRDPARTY_AUTH = 2;
        public final static int THIRDPARTY_BIND = 3;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden for every message before dispatch; steps that start another request show it
			// again themselves.
			hideLoadingDialog();
			
			switch (msg.what) {
				case HandlerMessage.QUERY_ACCOUNT:
                    loadAccountResult((ServerResponse)msg.obj);
					break;

				case HandlerMessage.THIRDPARTY_AUTH:
                    // Kept in a field as well as passed on, so the latest auth result stays
                    // available after this message.
                    thirdPartyAuthResult = (ThirdPartyAuthResult)msg.obj;
					loadThirdPartyResult(thirdPartyAuthResult);
					break;

				case HandlerMessage.THIRDPARTY_BIND:
                    loadBindResult((ServerResponse)msg.obj);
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
		setContentView(R.layout.activity_user_thirdparty);
		initSimpleTitle(getString(R.string.title_user_thirdparty));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the rows reflect the login user's locally stored nicknames each
		// time the screen returns.
		initLocalData();
		hideLoadingDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideLoadingDialog();
	}
	
	private void initView() {
        wechatView = findViewById(R.id.user_thirdparty_wechat_layout);
        wechatUsername = (TextView) findViewById(R.id.user_thirdparty_wechat_username);
		wechatStatus = (TextView) findViewById(R.id.user_thirdparty_wechat_status);
        qqUsername = (TextView) findViewById(R.id.user_thirdparty_qq_username);
        qqStatus = (TextView) findViewById(R.id.user_thirdparty_qq_status);
	}
	
	private void initLocalData() {
		UserInfoDao dao = App.getDaoSession().getUserInfoDao();
		UserInfo user = dao.load(AccessControlManager.getInstance().getLoginUserId());
		// A blank stored nickname is what marks a platform as unbound in fillInfo.
		fillInfo(user.getWeixinNickname(), UserAuthType.微信授权.getCode(), PlatformEnum.WEIXIN, wechatUsername, wechatStatus);
		fillInfo(user.getQqNickname(), UserAuthType.QQ授权.getCode(), PlatformEnum.QQ, qqUsername, qqStatus);
	}

    private void setBtnBound(TextView v) {
        v.setText("已绑定");
        // Clears the listener that fillInfo attached to an unbound button, so a bound row cannot
        // start another auth.
        v.setOnClickListener(null);
        v.setBackgroundResource(R.color.transparent);
        v.setTextColor(getResources().getColor(R.color.grey));
    }

    private void setBtnUnBound(TextView v) {
        v.setText("绑定");
        v.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
        v.setTextColor(getResources().getColor(R.color.white));
    }

	/**
	 * The username parameter is a TextView and hides the String field of the same name inside this
	 * method. With a blank nickname the button gets an auth listener; otherwise the row is shown
	 * as bound with the nickname.
	 */
	private void fillInfo(final String nickname, final String _authType, final PlatformEnum platform, final TextView username, final TextView btn) {
		if (StringUtil.isBlank(nickname)) {
            setBtnUnBound(btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    authType = _authType;
					showLoadingDialog(getString(R.string.loading));
                    // WeChat uses the dedicated weixinAuth call; any other platform is passed as
                    // an enum to thirdPartyAuth.
                    if(_authType.equals(UserAuthType.微信授权.getCode())){
                        MobclickAgent.onEvent(UserThirdPartyActivity.this, "PAGE_UserCenter_ClickSaveThirdPartyBtn", PlatformEnum.WEIXIN.getDesc());
                        userManager.weixinAuth(getBaseContext(), activityHandler, HandlerMessage.THIRDPARTY_AUTH);
                    }else{
                        MobclickAgent.onEvent(UserThirdPartyActivity.this, "PAGE_UserCenter_ClickSaveThirdPartyBtn", platform.getDesc());
                        userManager.thirdPartyAuth(getBaseContext(), activityHandler, HandlerMessage.THIRDPARTY_AUTH, platform);
                    }
				}
			});
		} else {
            setBtnBound(btn);
			username.setText(nickname);
		}
	}

	/**
	 * 处理三方授权获取到的结果
	 * @param resp - 三方授权服务器响应结果
	 */
	private void loadThirdPartyResult(ThirdPartyAuthResult resp) {
        Log.i(TAG, "loadThirdPartyResult respCode=" + resp.getRespCode());
        // On success, asks the server whether this third-party ID already belongs to an account,
        // using the authType saved at click time.
        if(resp.isSuccess()){
            thirdpartyUserId = resp.getUserId();
            token = resp.getToken();
            username = resp.getUsername();
            wxOpenId = resp.getWxOpenId();
            showLoadingDialog(getString(R.string.loading));
            userManager.queryUserByAccount(getBaseContext(), activityHandler, HandlerMessage.QUERY_ACCOUNT, authType, thirdpartyUserId);
        }else{
            MsgUtil.showToast(getBaseContext(), resp.getRespMsg());
        }
	}

    /**
     * 处理获取用户信息的结果
     * @param resp - 服务器响应结果
     */
    private void loadAccountResult(ServerResponse resp) {
        // A successful lookup means the third-party account already exists, so the user must
        // confirm before binding. USER_DOES_NOT_EXIST binds directly. Any other code only shows
        // the error tip.
        if(resp.isSuccess()){
			final Dialog dialog = MsgUtil.getAlertDialog(this);
			MsgUtil.showConfirmDialog(dialog, this, getString(R.string.thirdparty_bind_exist), null, getString(R.string.dialog_alert_confirm), getString(R.string.dialog_alert_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showLoadingDialog(getString(R.string.loading));
							userManager.bindAuthAccount(getBaseContext(), activityHandler, HandlerMessage.THIRDPARTY_BIND,
									AccessControlManager.getInstance().getLoginUserId(), authType, thirdpartyUserId, token, username, wxOpenId);
                            // Dismissed after the bind request is sent; the cancel button has no
                            // listener.
                            dialog.dismiss();
						}
					}, null);
        }else if(resp.getRespCode().equals(ResponseCode.USER_DOES_NOT_EXIST.getCode())){
            showLoadingDialog(getString(R.string.loading));
            userManager.bindAuthAccount(getBaseContext(), activityHandler, HandlerMessage.THIRDPARTY_BIND,
                    AccessControlManager.getInstance().getLoginUserId(), authType, thirdpartyUserId, token, username, wxOpenId);
        }else{
            MsgUtil.showToast(UserThirdPartyActivity.this, resp.getErrorTip());
        }
    }

	/**
	 * 处理三方账号绑定的结果
	 * @param resp - 服务器响应结果
	 */
	private void loadBindResult(ServerResponse resp) {
        if(resp.isSuccess()){
            UserResult result = resp.getBody(UserResult.class);
            // Only the row matching authType is updated; any other code leaves the screen
            // unchanged.
            if(authType.equals(UserAuthType.微信授权.getCode())){
                wechatUsername.setText(result.getWeixinNickName());
                setBtnBound(wechatStatus);
            }else if(authType.equals(UserAuthType.QQ授权.getCode())){
                qqUsername.setText(result.getQqNickName());
                setBtnBound(qqStatus);
            }
        }else{
            MsgUtil.showToast(getBaseContext(), resp.getRespMsg());
        }
	}
}
