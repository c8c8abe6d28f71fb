/*
 * Shows and edits the logged-in user's account settings, and offers logout, a version check and
 * customer service. On create it lays out the rows, wires their click listeners and asks the
 * server for the user by login id; each resume refills the rows from the locally stored login
 * record and toggles the two notice dots. Server replies come back as messages to activityHandler,
 * which closes any loading dialog and sends each one to loadUser or loadCheckVersionResult by its
 * what code. Edit screens that are started for a result report back through onActivityResult,
 * which patches single text fields.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.enums.UserGender;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UpgradeManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.CheckVersionResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends BaseActivity {

	/**
	 * 日志
	 */
	private static final String TAG = UserSettingActivity.class.getSimpleName();

	/**
	 * 页面事件处理对象
	 */
	private UserManager userManager = UserManager.getInstance();
	/**
	 * The managers are fetched once, when the activity instance is built, and shared by the
	 * lifecycle methods, the click listeners and the handler.
	 */
	private UpgradeManager upgradeManager = UpgradeManager.getInstance();
	private NotifyManager notifyManager = NotifyManager.getInstance();
	/**
	 * Supplies the login user id that is passed to every server query, notice check and "userId"
	 * intent extra on this screen.
	 */
	private AccessControlManager accessControlManager = AccessControlManager
			.getInstance();

	/**
	 * 界面显示数据
	 */
	private UserInfo userInfo; // 用户信息

	/**
	 * 界面控件
	 */
	private View logoutView; // 注销
	private View loginPwdView; // 登录密码
	private View payPwdView; // 支付密码
	private View genderView; // 性别
	private View birthdayView; // 生日
	private View mobileView; // 手机号码
	private View emailView; // 邮箱
	private View pririvelAccountView; // 碰头账号
	private View aboutView; // 关于碰头
	private View rateView; // 好评碰头
	private View feedbackView; // 意见反馈
	private View cacheView; // 缓存清理
	private View upgradeView; // 版本更新
	private View customerServiceView; // 客服
	/**
	 * Both version labels get the same "V " + App.getAppVersion() text in initView; neither
	 * changes after that.
	 */
	private TextView version; // 当前版本
	private TextView upgradeCurrentVersion; // 版本更新中的当前版本号
	private TextView gender; // 性别
	private TextView birthday; // 生日
	private TextView mobile; // 手机
	private TextView email; // 邮箱
	private TextView pririvelAccount; // 碰头账号

	/**
	 * Shows the organize count followed by the R.string.organize_unit text, and is filled by
	 * fillInfo.
	 */
	private TextView organizeCount; // 发起数
	private TextView joinCount; // 参与数
	private TextView evaluation; // 综合评价
	private ImageView wechatIcon; // 微信
	private ImageView qqIcon; // 腾讯QQ
	private ImageView googleIcon; // 谷歌
	private ImageView facebookIcon; // Facebook
	private ImageView twitterIcon; // Twitter
	/**
	 * Shown or hidden on each onResume, depending on whether NotifyManager reports an unread
	 * version-update notice.
	 */
	private ImageView upgradeNotice; // 版本更新提示
	private ImageView customerServiceNotice; // 客服消息提示

	// 第三方账号设置
	private View thirdpartyView;
	private View thirdpartyIcons;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// This runs before dispatch for every message, so the loading dialog opened by the
			// upgrade click is closed whichever reply arrives first.
			hideLoadingDialog();
			
			switch(msg.what){
			// For both known codes msg.obj must be a ServerResponse, or the cast fails.
			case HandlerMessage.QUERY_USER_BY_ID:{
				loadUser((ServerResponse) msg.obj);
				
				break;
			}
			case HandlerMessage.CHECK_VERSION:{
				loadCheckVersionResult((ServerResponse) msg.obj);

				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before setContentView, so these two
		// calls must keep this order.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_setting);

		initSimpleTitle(getString(R.string.title_user_setting));
		// initView must run before the query below and before onResume, because the handler and
		// initLocalData write to the views it looks up.
		initView();
		
		// The reply comes back as QUERY_USER_BY_ID. On success loadUser re-reads the local login
		// record instead of reading the response body. Because onResume runs right after onCreate,
		// local data is on screen before this reply arrives.
		userManager.queryUserById(getBaseContext(), activityHandler, HandlerMessage.QUERY_USER_BY_ID, accessControlManager.getLoginUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This also sets userInfo, which the login-password click reads, so the field is filled
		// before the user can tap anything.
		initLocalData();
		
		// Version-update notices are looked up under the fixed id "0", while customer-service
		// notices below use the login user id.
		boolean hasUpgradeNotice = notifyManager.hasNewNotifyInfo("0", NotifyType.版本更新);
		if (hasUpgradeNotice){
			upgradeNotice.setVisibility(View.VISIBLE);
		} else {
			upgradeNotice.setVisibility(View.GONE);
		}
		boolean hasCustomerServiceNotice = notifyManager.hasNewNotifyInfo(
				AccessControlManager.getInstance().getLoginUserId(),
				NotifyType.客服消息);
		if (hasCustomerServiceNotice) {
			customerServiceNotice.setVisibility(View.VISIBLE);
		} else {
			customerServiceNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 初始化控件
		logoutView = findViewById(R.id.user_setting_logout_layout);
		loginPwdView = findViewById(R.id.user_setting_login_pwd_layout);
		payPwdView = findViewById(R.id.user_setting_pay_pwd_layout);
		genderView = findViewById(R.id.user_setting_gender_layout);
		birthdayView = findViewById(R.id.user_setting_birthday_layout);
		mobileView = findViewById(R.id.user_setting_mobile_layout);
		emailView = findViewById(R.id.user_setting_email_layout);
		pririvelAccountView = findViewById(R.id.user_setting_pririvel_account_layout);
		aboutView = findViewById(R.id.user_setting_about_layout);
		rateView = findViewById(R.id.user_setting_rate_layout);
		feedbackView = findViewById(R.id.user_setting_feedback_layout);
		cacheView = findViewById(R.id.user_setting_cache_layout);
		upgradeView = findViewById(R.id.user_setting_upgrade_layout);
		customerServiceView = findViewById(R.id.user_setting_customer_service_layout);

		// 初始化控件显示数据
		version = (TextView) findViewById(R.id.user_setting_version);
		upgradeCurrentVersion = (TextView) findViewById(R.id.user_setting_upgrade_current_version);
		gender = (TextView) findViewById(R.id.user_setting_gender);
		birthday = (TextView) findViewById(R.id.user_setting_birthday);
		mobile = (TextView) findViewById(R.id.user_setting_mobile);
		email = (TextView) findViewById(R.id.user_setting_email);
		pririvelAccount = (TextView) findViewById(R.id.user_setting_pririvel_account);

		organizeCount = (TextView) findViewById(R.id.user_setting_organize_count);
		joinCount = (TextView) findViewById(R.id.user_setting_join_count);
		evaluation = (TextView) findViewById(R.id.user_setting_evaluation);
		wechatIcon = (ImageView) findViewById(R.id.user_setting_wechat_icon);
		qqIcon = (ImageView) findViewById(R.id.user_setting_qq_icon);
		googleIcon = (ImageView) findViewById(R.id.user_setting_google_icon);
		facebookIcon = (ImageView) findViewById(R.id.user_setting_facebook_icon);
		twitterIcon = (ImageView) findViewById(R.id.user_setting_twitter_icon);
		upgradeNotice = (ImageView) findViewById(R.id.user_setting_upgrade_notice);
		customerServiceNotice = (ImageView) findViewById(R.id.user_setting_customer_service_notice);
		
		thirdpartyView = findViewById(R.id.user_setting_thirdparty_layout);
		thirdpartyIcons = findViewById(R.id.user_setting_thirdparty_icons);

		// Prefixes the app version with "V ", so a version string "2.1" is shown as "V 2.1".
		version.setText("V " + App.getAppVersion());
		upgradeCurrentVersion.setText("V " + App.getAppVersion());

		// 初始化控件事件操作
		// 注销
		logoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout happens before navigation. NEW_TASK together with CLEAR_TASK empties
				// the task, so HomeActivity becomes its only activity and Back cannot return here.
				accessControlManager.logout();

				Intent intent = new Intent(getBaseContext(), HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

				// The toast uses the base context, so it still shows after finish() has been
				// called on this activity.
				MsgUtil.showToast(getBaseContext(),
						getString(R.string.logout_success));
			}
		});

		// 性别
		genderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						EditGenderActivity.class);
				intent.putExtra("userId", accessControlManager.getLoginUserId());
				// The chosen gender comes back in onActivityResult under EDIT_GENDER, with the
				// code in the "gender" extra.
				startActivityForResult(intent, RequestCode.EDIT_GENDER);
			}
		});

		// 生日
		birthdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						EditBirthdayActivity.class);
				intent.putExtra("userId", accessControlManager.getLoginUserId());
				startActivityForResult(intent, RequestCode.EDIT_BIRTHDAY);
			}
		});

		// 意见反馈
		feedbackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						SendFeedbackActivity.class);
				intent.putExtra("userId", accessControlManager.getLoginUserId());
				// Started without a request code, so nothing comes back to onActivityResult from
				// feedback.
				startActivity(intent);
			}
		});

		// 登录密码
		loginPwdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order. With both email and mobile blank, the user is told to
				// bind one first. Otherwise, if hasPassword equals the BooleanEnum.否 code, the
				// user is told to set a password through login. Only when neither case applies
				// does the password editor open. For example, a blank email, a filled mobile and
				// the 否 code give the second alert.
				if (StringUtil.isBlank(userInfo.getEmail()) && StringUtil.isBlank(userInfo.getMobileNo())) {
					MsgUtil.showAlertDialog(UserSettingActivity.this, "无法修改密码\n您还没有绑定过手机或邮箱");
				} else if (BooleanEnum.否.getCode().equals(userInfo.getHasPassword())) {
					MsgUtil.showAlertDialog(UserSettingActivity.this, "无法修改密码\n您还未设置密码，请登录重新设置");
				} else {
					Intent intent = new Intent(getBaseContext(), ModifyLoginPwdActivity.class);
					intent.putExtra("userId", accessControlManager.getLoginUserId());
					startActivity(intent);
				}
			}
		});

		// 手机
		mobileView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						BindMobileActivity.class);
				intent.putExtra("userId", accessControlManager.getLoginUserId());
				// The new number comes back in the "mobileNo" extra under BIND_MOBILE.
				startActivityForResult(intent, RequestCode.BIND_MOBILE);
			}
		});
		// 邮箱
		emailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						BindEmailActivity.class);
				intent.putExtra("userId", accessControlManager.getLoginUserId());
				// The new address comes back in the "email" extra under BIND_EMAIL.
				startActivityForResult(intent, RequestCode.BIND_EMAIL);
			}
		});
		
		// 第三方
		thirdpartyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						UserThirdPartyActivity.class);
				// Unlike the other rows, no "userId" extra is passed and no result is expected.
				UserSettingActivity.this.startActivity(intent);
			}
		});
		
		// 碰头账号
		pririvelAccountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created first so that the confirm listener can dismiss this same
				// instance. Passing null as the cancel listener leaves cancel to MsgUtil.
				final Dialog dialog = MsgUtil
						.getAlertDialog(UserSettingActivity.this);
				MsgUtil.showConfirmDialog(dialog, UserSettingActivity.this,
						"点击确定复制碰头账号", null,
						getString(R.string.dialog_alert_confirm),
						getString(R.string.dialog_alert_cancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								// 复制碰头账号到剪贴板
								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								// Copies the text currently shown in the account field, not
								// userInfo, with a null clip label.
								cmb.setPrimaryClip(ClipData.newPlainText(null,
										pririvelAccount.getText().toString()));

								MsgUtil.showToast(getBaseContext(),
										"碰头账号已复制到剪贴板");

								dialog.dismiss();
							}
						}, null);
			}
		});
		// 版本更新
		upgradeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog stays up until activityHandler receives a message and calls
				// hideLoadingDialog.
				showLoadingDialog(getString(R.string.loading));
				upgradeManager.checkNewVersion(activityHandler, HandlerMessage.CHECK_VERSION);
			}
		});

		// 客服
		customerServiceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						UserCustomerServiceActivity.class);
				startActivity(intent);
				// The notice is marked read right after the service screen is started. When the
				// user comes back, onResume checks again and hides the dot.
				notifyManager.markNotifyInfoAsRead(
						accessControlManager.getLoginUserId(),
						NotifyType.客服消息);
			}
		});
	}
	
	/**
	 * 填充本地数据并显示
	 */
	private void initLocalData(){
		// 查询本地用户信息
		userInfo = userManager.queryLoginInfo();
		
		fillInfo(userInfo.getGender(), userInfo.getBirthday(),
				userInfo.getMobileNo(), userInfo.getEmail(),
				userInfo.getWeixin(), userInfo.getQq(),
				userInfo.getOrganizeCount(), userInfo.getJoinCount(),
				userInfo.getEvaluation(), userInfo.getPengAccount());
	}

	/**
	 * 加载用户信息
	 * 
	 * @param serverResponse
	 */
	private void loadUser(ServerResponse serverResponse) {
		// On failure only an alert with the error tip is shown, and the rows keep the local values
		// that onResume filled in.
		if (serverResponse.isSuccess()) {
			initLocalData();
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * 加载版本检测结果
	 * 
	 * @param serverResponse
	 */
	private void loadCheckVersionResult(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			final CheckVersionResult result = serverResponse
					.getBody(CheckVersionResult.class);
			// The download prompt appears only when isLastVersion equals the 否 code. Any other
			// value, null included, gives the "already latest" alert.
			if (BooleanEnum.否.getCode().equals(result.getIsLastVersion())) {
				final Dialog dialog = MsgUtil
						.getAlertDialog(UserSettingActivity.this);
				MsgUtil.showConfirmDialog(dialog, UserSettingActivity.this,
						"立即下载最新版本",
						null, getString(R.string.dialog_alert_confirm),
						getString(R.string.dialog_alert_cancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								// 友盟统计
								MobclickAgent.onEvent(UserSettingActivity.this,
										"PAGE_UserCenter_ClickDownloadBtn",
										result.getLastVersion());
								// The upgrade is started with a null second argument, and the
								// dialog is dismissed afterwards.
								upgradeManager.upgrade(UserSettingActivity.this, null);
								
								dialog.dismiss();
							}
						}, null);
			} else {
				MsgUtil.showAlertDialog(
						this,
						"目前已是最新版本");
			}
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * 填充显示
	 * 
	 * @param _gender
	 * @param _birthday
	 * @param _mobileNo
	 * @param _email
	 * @param _weixin
	 * @param _qq
	 * @param _organizeCount
	 * @param _joinCount
	 * @param _evaluation
	 * @param _pengAccount
	 */
	private void fillInfo(String _gender, Date _birthday, String _mobileNo,
			String _email, String _weixin, String _qq, int _organizeCount,
			int _joinCount, String _evaluation, String _pengAccount) {
		// 性别
		gender.setText(UserGender.getDescByCode(_gender));

		// 生日
		birthday.setText(DateUtil.formatDate(_birthday, "yyyy-MM-dd"));

		// 手机
		mobile.setText(_mobileNo);

		// 邮箱
		email.setText(_email);

		// 微信
		if (StringUtil.isNotBlank(_weixin)) {
			// A non-blank weixin value shows the colored WeChat icon; a null or blank value shows
			// the grey one.
			wechatIcon.setImageResource(R.drawable.logo_wechat_small);
		} else {
			wechatIcon.setImageResource(R.drawable.logo_wechat_small_grey);
		}
		
		// QQ
		if (StringUtil.isNotBlank(_qq)) {
			// The QQ icon follows the same rule: colored when the qq value is non-blank, grey
			// otherwise.
			qqIcon.setImageResource(R.drawable.logo_qq_small);
		} else {
			qqIcon.setImageResource(R.drawable.logo_qq_small_grey);
		}

		// The int is joined with the unit string, so a count of 3 is shown as "3" followed by
		// R.string.organize_unit.
		organizeCount.setText(_organizeCount
				+ getString(R.string.organize_unit));
		joinCount.setText(_joinCount + getString(R.string.join_unit));
		// The evaluation and account strings are shown exactly as stored, with no formatting.
		evaluation.setText(_evaluation);
		pririvelAccount.setText(_pengAccount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, leaves every field unchanged.
		// onResume runs after this and refills all these fields from the local login record, so
		// what stays on screen depends on that record.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCode.EDIT_GENDER) { // 编辑性别
				String returnGender = data.getStringExtra("gender");
				String genderDesc = UserGender.getDescByCode(returnGender);
				// An unknown or blank gender code maps to a blank description, and in that case
				// the previous text is kept.
				if (StringUtil.isNotBlank(genderDesc)) {
					gender.setText(UserGender.getDescByCode(data.getStringExtra("gender")));
				}
			} else if (requestCode == RequestCode.EDIT_BIRTHDAY) { // 编辑生日
				String returnBirthday = data.getStringExtra("birthday");
				// The birthday string is shown as returned and is not reformatted to the
				// yyyy-MM-dd pattern that fillInfo uses.
				birthday.setText(returnBirthday);
			} else if (requestCode == RequestCode.BIND_MOBILE) { // 绑定手机号码
				String mobileNo = data.getStringExtra("mobileNo");
				mobile.setText(mobileNo);
			} else if (requestCode == RequestCode.BIND_EMAIL) { // 绑定邮箱
				String returnEmail = data.getStringExtra("email");
				// Like the mobile branch above, this only sets the label; userInfo is not updated
				// until the next initLocalData.
				email.setText(returnEmail);
			}
		}
	}

	/**
	 * <p>
	 * <b>页面请求码</b> - RequestCode
	 * </p>
	 * 页面之间请求数据用的请求码常量类。
	 */
	private class RequestCode {
		/**
		 * 编辑性别
		 */
		public static final int EDIT_GENDER = 1;
		
		/**
		 * 编辑生日
		 */
		public static final int EDIT_BIRTHDAY = 2;
		
		/**
		 * 绑定手机号码
		 */
		public static final int BIND_MOBILE = 3;
		
		/**
		 * 绑定邮箱
		 */
		public static final int BIND_EMAIL = 4;
	}
	
	/**
	 * <p><b>消息处理</b> - HandlerMessage</p>
	 * 
	 * 用于判断分辨异步Handler消息。
	 */
	private class HandlerMessage {
		/**
		 * 信息查询
		 */
		public static final int QUERY_USER_BY_ID = 1;
		
		/**
		 * 检测最新版本
		 */
		public static final int CHECK_VERSION = 2;
	}
}
