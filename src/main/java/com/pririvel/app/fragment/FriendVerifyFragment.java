/*
 * A dialog for sending a friend request to the user given by setUserId, with an editable
 * verification message. The message is prefilled with a fixed prefix and the logged-in user's
 * nickname. Confirm rejects blank text with a toast. Otherwise it shows a loading dialog and calls
 * UserManager.addFriend with a one-off Handler. The reply closes both dialogs, shows a toast and,
 * on success, calls the OnSuccessListener if one is set. setUserId should be called before confirm
 * is tapped, since its value is read only at that moment.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 添加好友
 * 
 */
public class FriendVerifyFragment extends DialogFragment {

    private static final String TAG = FriendVerifyFragment.class.getSimpleName();

    private String userId;

    private EditText verifyInput;

    private UserManager userManager = UserManager.getInstance();

    private OnSuccessListener onSuccessListener;

    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created.
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_friend_verify, null, false);
        // A fully transparent window background leaves only the layout's own shape visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        initView(v);
        return v;
    }

    private void initView(View v) {
        verifyInput = (EditText) v.findViewById(R.id.friend_verify_input);
        verifyInput.setText("我是" + UserManager.getInstance().queryLoginInfo().getNickname());
        TextView confirm = (TextView) v.findViewById(R.id.alert_confirm);
        TextView cancel = (TextView) v.findViewById(R.id.alert_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView gap = (TextView) v.findViewById(R.id.alert_button_gap);
        gap.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, including taps with a blank message.
                MobclickAgent.onEvent(getActivity(), "PAGE_Friend_ClickSendAddRequestBtn");
                if (StringUtil.isBlank(verifyInput.getText().toString())) {
                    MsgUtil.showToast(getActivity(), "请填写验证消息");
                } else {
                    // The current loadingDialog is passed in and the returned one is kept, so the
                    // reply can hide the same instance.
                    loadingDialog = MsgUtil.showLoadingDialog(getActivity(), getActivity().getString(R.string.loading),
                            loadingDialog);
                    userManager.addFriend(v.getContext(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The reply can arrive after the dialog is gone; the result is then
                            // dropped with no toast and no listener call.
                            if (getActivity() == null) {// 应答到达时已离开界面
                                return;
                            }
                            // The verify dialog is closed whatever the result, so a failed request
                            // must be retried from a new dialog.
                            dismiss();
                            MsgUtil.hideLoadingDialog(loadingDialog);
                            ServerResponse response = (ServerResponse) msg.obj;
                            if (response.isSuccess()) {
                                MsgUtil.showToast(getActivity(),
                                        getActivity().getString(R.string.friend_search_add_success));
                                if (onSuccessListener != null) {
                                    onSuccessListener.onSuccess();
                                }
                            } else {
                                MsgUtil.showToast(getActivity(), response.getErrorTip());
                            }
                        }
                    }, 0, AccessControlManager.getInstance().getLoginUserId(), userId, verifyInput.getText()
                            .toString());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Read when confirm is tapped, as the target user of addFriend.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Optional; a null listener only skips the success callback.
     */
    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public static interface OnSuccessListener {
        public void onSuccess();
    }

}
