/*
 * Edits the remark the logged-in user keeps for another user. The current remark from the intent
 * is placed in a text field, and submitting sends it with both user ids to
 * UserManager.modifyFriendRemark. The reply comes back through activityHandler as
 * MODIFY_FRIEND_REMARK, and modifyRemark returns the field's text as the "remark" extra and
 * finishes.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pririvel.app.R;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

public class EditRemarkActivity extends BaseActivity {

	private String userId;

	private String remark;

	private UserManager userManager = UserManager.getInstance();

	private class HandlerMessage {

		public static final int MODIFY_FRIEND_REMARK = 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.MODIFY_FRIEND_REMARK:
				modifyRemark((ServerResponse) msg.obj);
				break;
			}
		}
	};

	private EditText remarkText;

	private View submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_edit_remark);

		initData();

		initSimpleTitle(getString(R.string.title_friend_remark));

		initView();

	}

	private void initData() {
		Intent intent = this.getIntent();
		this.userId = intent.getStringExtra("userId");
		this.remark = intent.getStringExtra("remark");
	}

	private void initView() {
		remarkText = (EditText) findViewById(R.id.edit_remark_text);
		remarkText.setText(remark);

		submit = findViewById(R.id.edit_remark_submit);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local remark shadows the field of the same name, which only holds the value
				// passed in.
				String remark = remarkText.getText().toString();

				// 16个字符
				if (!StringUtil.isBlank(remark) && remark.length() > 16) {
					MsgUtil.showToast(getBaseContext(), "备注不能超过16个字符");
				} else {
					showLoadingDialog(getString(R.string.loading));
					// The logged-in user's id comes first and the remarked user's id second.
					userManager.modifyFriendRemark(getBaseContext(), activityHandler, HandlerMessage.MODIFY_FRIEND_REMARK, AccessControlManager.getInstance().getLoginUserId(), userId, remark);
				}
			}
		});

	}

	private void modifyRemark(ServerResponse serverResponse) {

		hideLoadingDialog();

		if (serverResponse.isSuccess()) {

			Intent intent = new Intent();
			// The result carries the text currently in the field, not a value read from the server
			// response.
			intent.putExtra("remark", remarkText.getText().toString());
			this.setResult(RESULT_OK, intent);
			this.finish();

		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}

	}

}
