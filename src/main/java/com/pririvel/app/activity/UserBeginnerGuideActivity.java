/*
 * Walks a new user through three full-screen guide pages and then a completion page that claims
 * the beginner reward. Each page step clears `rootView` and inflates one layout. A tap area on
 * each page moves to the next step. A logged-out user on the completion page is sent to login. The
 * login callback relaunches this activity with `loginRedirect` set to "1", and that instance opens
 * straight on the completion page. `completeGuide` posts the request. `loadCompleteGuideResult`
 * lists the rewards in the widgets that `toComplete1` binds, or closes the screen on error.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.RewardItemResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;

/**
 * 新人指引
 * 
 */
public class UserBeginnerGuideActivity extends BaseActivity {

	private LayoutInflater inflater;
	private LinearLayout rootView;

	// 完成页奖励文字描述、按钮文字描述、奖励图标
	private TextView rewardText;
	private TextView button;
	private ImageView rewardIcon;

	// 是否是登录重定向过来的
	private String loginRedirect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beginner_guide);
		initData();
		initView();
	}

	/**
	 * 初始化参数
	 */
	private void initData() {

		// "1" marks an instance started by the login callback in toComplete1; any other value,
		// including null, starts from the first guide page.
		loginRedirect = getIntent().getStringExtra("loginRedirect");

	}

	private void initView() {

		// 初始化
		inflater = LayoutInflater.from(this);
		rootView = (LinearLayout) findViewById(R.id.user_beginner_guide);

		// After a login redirect the three intro pages are skipped and the completion page loads
		// at once.
		if ("1".equals(loginRedirect)) {
			toComplete1();
		} else {
			toStage1_1();
		}

	}

	// --------------- 指引页面切换Start ---------------

	/**
	 * 第一阶段 第一页
	 */
	private void toStage1_1() {

		View view = inflater.inflate(R.layout.layout_user_beginner_guide_1_1,
				null);
		ImageView bg = (ImageView) view.findViewById(R.id.user_beginner_guide_bg);
		ImageUtil.loadStaticImg(R.drawable.img_new_hand_1_1, bg);

		View clickArea = view.findViewById(R.id.user_beginner_guide_click_area);
		clickArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toStage1_2();
			}
		});
		// No removeAllViews here because this is the first page placed into the still-empty root.
		rootView.addView(view);
	}

	/**
	 * 第一阶段 第二页
	 */
	private void toStage1_2() {
		// Each step replaces the previous page instead of stacking views in the LinearLayout.
		rootView.removeAllViews();
		View view = inflater.inflate(R.layout.layout_user_beginner_guide_1_2,
				null);

		ImageView bg = (ImageView) view.findViewById(R.id.user_beginner_guide_bg);
		ImageUtil.loadStaticImg(R.drawable.img_new_hand_1_2, bg);

		View clickArea = view.findViewById(R.id.user_beginner_guide_click_area);
		clickArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toStage1_3();
			}
		});

		rootView.addView(view);
	}

	/**
	 * 第一阶段 第三页
	 */
	private void toStage1_3() {
		rootView.removeAllViews();
		View view = inflater.inflate(R.layout.layout_user_beginner_guide_1_3,
				null);
		ImageView bg = (ImageView) view.findViewById(R.id.user_beginner_guide_bg);
		ImageUtil.loadStaticImg(R.drawable.img_new_hand_1_3, bg);

		View clickArea = view.findViewById(R.id.user_beginner_guide_click_area);
		clickArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users claim the reward directly. loadCompleteGuideResult then inflates
				// the completion page, since rewardText and the other widgets are still unbound on
				// this path.
				if (AccessControlManager.getInstance().isLogin()) {
					completeGuide();
				} else {
					toComplete1();
				}
			}
		});

		rootView.addView(view);
	}

	/**
	 * 新人指引完成页 第一页
	 */
	private void toComplete1() {

		// Binds rewardText, button and rewardIcon, which loadCompleteGuideResult writes into
		// later.
		rootView.removeAllViews();
		View view = inflater.inflate(
				R.layout.layout_user_beginner_guide_complete_1, null);
		rewardText = (TextView) view
				.findViewById(R.id.user_beginner_guide_complete_reward_text);
		button = (TextView) view
				.findViewById(R.id.user_beginner_guide_complete_button);
		rewardIcon = (ImageView) view
				.findViewById(R.id.user_beginner_guide_complete_reward_icon);

		// When logged in without a redirect, this only builds the page: loadCompleteGuideResult
		// calls this method itself, and the redirect check keeps it from sending the request a
		// second time.
		if (AccessControlManager.getInstance().isLogin()) {
			if ("1".equals(loginRedirect)) {
				completeGuide();
			}
		} else {
			rewardText.setText(getString(R.string.user_beginner_guide_reward_bind_tip));
			rewardIcon.setImageResource(R.drawable.icon_new_hand_reward_0);
			button.setText(R.string.user_beginner_guide_reward_bind);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After login the callback starts a new instance flagged with "1", which skips
					// the intro and claims the reward on creation.
					AccessControlManager.getInstance().redirectToLogin(
							UserBeginnerGuideActivity.this, false,
							new AccessControlManager.LoginCallback() {
								@Override
								public void callback(Context context) {
									Intent intent = new Intent(context,
											UserBeginnerGuideActivity.class);
									intent.putExtra("loginRedirect", "1");
									startActivity(intent);
								}
							});
				}
			});
		}

		rootView.addView(view);
	}

	// --------------- 指引页面切换End ---------------

	// --------------- 异步数据处理Start ---------------

	private class HandlerMessage {

		public static final int COMPLETE_GUIDE = 1;

	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ServerResponse serverResponse = null;

			switch (msg.what) {

			// 完成新人指引
			case HandlerMessage.COMPLETE_GUIDE:
				serverResponse = (ServerResponse) msg.obj;
				loadCompleteGuideResult(serverResponse);

				break;
			}
		}
	};

	// --------------- 请求服务Start ---------------

	/**
	 * 完成新人指引
	 */
	private void completeGuide() {
		// The dialog stays up until COMPLETE_GUIDE arrives; loadCompleteGuideResult hides it first
		// thing.
		showLoadingDialog(getString(R.string.loading));
		UserManager userManager = UserManager.getInstance();
		userManager
				.completeBeginnerGuide(
						UserBeginnerGuideActivity.this.getBaseContext(),
						activityHandler, HandlerMessage.COMPLETE_GUIDE,
						AccessControlManager.getInstance().getLoginUserId(),
						"1");
	}

	/**
	 * 完成新人指引
	 */
	private void loadCompleteGuideResult(ServerResponse serverResponse) {

		hideLoadingDialog();

		if (serverResponse.isSuccess()) {

			// On success the body is read as a JSON array with one object per reward item.
			JSONArray rewardArray = serverResponse.getBody(JSONArray.class);

			StringBuffer rewardTextValue = new StringBuffer();
			rewardTextValue.append("恭喜您获得5张卡");

			rewardTextValue.append("\n");

			// Each item adds one line, so items named A and B give the fixed heading, a newline,
			// "A X 1 \n" and "B X 1 \n".
			for (int i = 0; i < rewardArray.size(); i++) {

				JSONObject rewardItem = rewardArray.getJSONObject(i);

				RewardItemResult rewardItemResult = JSON.toJavaObject(
						rewardItem, RewardItemResult.class);

				String name = rewardItemResult.getItemName();

				rewardTextValue.append(name + " X 1 \n");

			}

			// With a redirect the completion page is already shown; otherwise it must be inflated
			// now so the widgets written below exist.
			if (!"1".equals(loginRedirect)) {
				toComplete1();
			}

			rewardText.setText(rewardTextValue.toString());
			button.setText(R.string.user_beginner_guide_reward_close);
			rewardIcon.setImageResource(R.drawable.icon_new_hand_reward_1);

			// Once the reward is shown, the button only closes the screen.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserBeginnerGuideActivity.this.finish();
				}
			});

		} else {

			// On failure the error is shown and the activity closes when the dialog button is
			// pressed.
			MsgUtil.showAlertDialog(UserBeginnerGuideActivity.this,
					serverResponse.getErrorTip(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							UserBeginnerGuideActivity.this.finish();
						}
					});

		}

	}

	// --------------- 请求服务End ---------------

	// --------------- 异步数据处理End ---------------

}
