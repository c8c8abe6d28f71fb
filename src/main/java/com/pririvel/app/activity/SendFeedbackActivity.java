/*
 * Collects free-text feedback and sends it for the user id given in the starting intent, closing
 * on success. The submit click shows a loading dialog and hands UserManager the activity's Handler
 * and the SEND_FEEDBACK code. The reply arrives as a Message whose obj is a ServerResponse, and
 * the Handler routes it to sendFeedback, which hides the dialog and then either finishes or shows
 * the server's error tip in an alert.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pririvel.app.R;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;

public class SendFeedbackActivity extends BaseActivity {

    private UserManager userManager = UserManager.getInstance();
    private EditText feedback;
    private View submit;
    private String userId;

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case (HandlerMessage.SEND_FEEDBACK):
                    sendFeedback((ServerResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_send_feedback);
        initData();
        initSimpleTitle(getString(R.string.title_user_feedback));
        initView();
    }

    private void initData() {
        // Null when the intent has no "userId" extra; it is passed to UserManager as it is.
        userId = getIntent().getStringExtra("userId");
    }

    private void initView() {
        feedback = (EditText) findViewById(R.id.send_feedback_text);
        submit = findViewById(R.id.send_feedback_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getString(R.string.loading));
                // The text is read at click time, so whatever the box holds when the button is
                // tapped is what gets sent.
                userManager.sendFeedback(getBaseContext(), activityHandler, HandlerMessage.SEND_FEEDBACK,
                        userId, feedback.getText().toString());
            }
        });
    }

    private void sendFeedback(ServerResponse serverResponse) {
        // Hidden before the branch so the dialog closes on both success and failure.
        hideLoadingDialog();
        if (serverResponse.isSuccess()) {
            finish();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /**
     * The code passed to UserManager must match a case in the Handler switch, or the reply is
     * dropped.
     */
    private class HandlerMessage {
        public static final int SEND_FEEDBACK = 1;
    }

}
