/*
 * Lets the user set a birthday once. If the locally stored user already has a birthday, it is
 * shown read-only; otherwise a date picker and a submit button are shown. Submitting sends the
 * date to UserManager.modifyUserInfo with activityHandler. The reply arrives as a
 * MODIFY_USER_BIRTHDAY message, and modifyBirthday either returns the saved date to the caller as
 * the "birthday" extra and finishes, or shows the error.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pickerview.TimePopupWindow;
import com.pririvel.app.R;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class EditBirthdayActivity extends BaseActivity {

	private TimePopupWindow timePopUpWindow;

	private String userId;

	private UserManager userManager = UserManager.getInstance();

	private DatePicker datePicker;

	private TextView submit;

	private TextView notice;

	private View birthdayExist;

	private TextView currentBirthday;

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.MODIFY_USER_BIRTHDAY:
				modifyBirthday((ServerResponse) msg.obj);
				break;
			}
		}
	};

	private class HandlerMessage {

		public static final int MODIFY_USER_BIRTHDAY = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_edit_birthday);

		initData();

		initSimpleTitle(getString(R.string.title_edit_birthday));

		initView();
	}

	private void initData() {
		this.userId = getIntent().getStringExtra("userId");
	}

	private void initView() {
		datePicker = (DatePicker) findViewById(R.id.edit_birthday_datepicker);
		submit = (TextView) findViewById(R.id.edit_birthday_submit);
		notice = (TextView) findViewById(R.id.edit_birthday_notice);
		birthdayExist = findViewById(R.id.edit_birthday_exist);
		currentBirthday = (TextView) findViewById(R.id.edit_birthday_current);

		// When no local record exists for userId, none of the visibilities below are changed, so
		// the layout's defaults stay in effect.
		UserInfo userInfo = userManager.queryLocalUserInfo(userId);
		if (userInfo != null) {
			Date birthday = userInfo.getBirthday();
			if (birthday != null) {
				// birthday already set
				notice.setText(getString(R.string.edit_birthday_changed_notice));
				datePicker.setVisibility(View.GONE);
				birthdayExist.setVisibility(View.VISIBLE);
				currentBirthday.setText(DateUtil.formatDate(birthday, "yyyy-MM-dd"));
				submit.setVisibility(View.GONE);
			} else {
				// birthday not set yet
				submit.setVisibility(View.VISIBLE);
				birthdayExist.setVisibility(View.GONE);
				datePicker.setVisibility(View.VISIBLE);
				// DatePicker months are zero-based, so this starts the picker at 1 January 2000.
				datePicker.init(2000, 0, 1, null);
			}
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(EditBirthdayActivity.this, "PAGE_UserCenter_ClickSaveBirthdayBtn");
				Calendar calendar = Calendar.getInstance();
				// The picker's zero-based month matches Calendar's, so 2000, 0, 1 formats below as
				// "20000101". The time-of-day fields keep the current clock values, but the
				// pattern drops them.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				String birthday = DateUtil.formatDate(calendar.getTime(), "yyyyMMdd");
				showLoadingDialog(getString(R.string.loading));
				// Only the birthday slot is filled; the gender slot and the last two slots are
				// null, mirroring EditGenderActivity, which fills only the gender slot.
				userManager.modifyUserInfo(getBaseContext(), activityHandler, HandlerMessage.MODIFY_USER_BIRTHDAY, userId, null, birthday, null, null);
			}
		});
	}

	private void modifyBirthday(ServerResponse serverResponse) {

		// The dialog is hidden before the success check so that it closes on both outcomes; on
		// failure the screen stays open behind the alert.
		hideLoadingDialog();

		if (serverResponse.isSuccess()) {
			UserResult userResult = serverResponse.getBody(UserResult.class);
			Intent intent = new Intent();
			intent.putExtra("birthday", DateUtil.formatDate_YYYY_MM_DD(userResult.getBirthday()));
			this.setResult(RESULT_OK, intent);
			finish();
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
}
