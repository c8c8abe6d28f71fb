/*
 * Lets the user pick male or female and saves the choice immediately. Tapping an option marks it,
 * shows a loading dialog and calls UserManager.modifyUserInfo with activityHandler. The reply
 * comes back as a MODIFY_USER_GENDER message. modifyGender then either returns the server's gender
 * to the caller as the "gender" extra and finishes, or shows the error tip.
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

import com.pririvel.app.R;
import com.pririvel.app.enums.UserGender;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class EditGenderActivity extends BaseActivity {

	private String userId;

	private UserManager userManager = UserManager.getInstance();

	private class HandlerMessage {

		public static final int MODIFY_USER_GENDER = 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.MODIFY_USER_GENDER:
				modifyGender((ServerResponse) msg.obj);
				break;
			}
		}
	};

	private View male;

	private View female;

	private ImageView maleSelected;

	private ImageView femaleSelected;

	private View submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_edit_gender);

		initData();

		initSimpleTitle(getString(R.string.title_edit_gender));

		initView();
	}

	private void initData() {
		this.userId = getIntent().getStringExtra("userId");
	}

	private void initView() {

		male = findViewById(R.id.edit_gender_male);
		female = findViewById(R.id.edit_gender_female);
		maleSelected = (ImageView) findViewById(R.id.edit_gender_male_selected);
		femaleSelected = (ImageView) findViewById(R.id.edit_gender_female_selected);

		UserInfo userInfo = userManager.queryLocalUserInfo(userId);

		if (userInfo != null) {
			String genderCode = userInfo.getGender();
			// The stored code is compared with the two UserGender codes; a code matching neither
			// leaves both check marks as the layout defines them.
			if (genderCode.equals(UserGender.男.getCode())) {
				maleSelected.setVisibility(View.VISIBLE);
				femaleSelected.setVisibility(View.GONE);
			} else if (genderCode.equals(UserGender.女.getCode())) {
				femaleSelected.setVisibility(View.VISIBLE);
				maleSelected.setVisibility(View.GONE);
			}
		}

		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(EditGenderActivity.this, "PAGE_UserCenter_ClickSaveGenderBtn", "男");
				// The mark is switched before the request, so it already shows the new choice
				// while the server call runs, and it stays that way if the call fails.
				maleSelected.setVisibility(View.VISIBLE);
				femaleSelected.setVisibility(View.GONE);
				showLoadingDialog(getString(R.string.loading));
				// The gender code goes in the slot after userId, while the birthday slot and the
				// last two slots are null.
				userManager.modifyUserInfo(getBaseContext(), activityHandler, HandlerMessage.MODIFY_USER_GENDER, userId, UserGender.男.getCode(), null, null, null);
			}
		});

		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(EditGenderActivity.this, "PAGE_UserCenter_ClickSaveGenderBtn", "女");
				femaleSelected.setVisibility(View.VISIBLE);
				maleSelected.setVisibility(View.GONE);
				showLoadingDialog(getString(R.string.loading));
				userManager.modifyUserInfo(getBaseContext(), activityHandler, HandlerMessage.MODIFY_USER_GENDER, userId, UserGender.女.getCode(), null, null, null);
			}
		});

	}

	private void modifyGender(ServerResponse serverResponse) {
		hideLoadingDialog();

		if (serverResponse.isSuccess()) {

			UserResult userResult = serverResponse.getBody(UserResult.class);
			Intent intent = new Intent();
			intent.putExtra("gender", userResult.getGender());
			this.setResult(RESULT_OK, intent);
			// finish only schedules the activity to close, so the toast below still runs.
			this.finish();

			MsgUtil.showToast(this, "操作成功");
		} else {
			// On failure the activity stays open with the tapped option still marked.
			MsgUtil.showToast(this, serverResponse.getErrorTip());
		}
	}
}
