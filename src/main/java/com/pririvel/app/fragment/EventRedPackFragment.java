/*
 * Shows a transparent dialog with a red pack image. A tap logs an analytics event, shows a loading
 * dialog and asks EventManager to reward the logged-in user for eventId. The reply comes back to
 * activityHandler as an EVENT_REWARD message. loadRewardResult then either closes the dialog and
 * opens EventRewardActivity for the same event, or shows the error tip as a toast. setEventId has
 * to be called before the tap, as both the request and the next screen use that id.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventRewardActivity;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class EventRedPackFragment extends DialogFragment {
    
    private static final String TAG = EventRedPackFragment.class.getSimpleName();
    
    /**
     * Event whose reward is claimed; it is null unless setEventId was called.
     */
    private String eventId;
    private EventManager eventManager = EventManager.getInstance();
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_event_red_pack, null);
        // Clears the window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(v);
        return v;
    }


    private void initView(View v) {
        ImageView redPack = (ImageView) v
                .findViewById(R.id.dialog_event_red_pack_img);
        redPack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventLotteryBtn");
                loadingDialog = MsgUtil.showLoadingDialog(getActivity(), getString(R.string.loading), loadingDialog);
                // The reply goes to activityHandler tagged EVENT_REWARD, and the loading dialog
                // stays up until it arrives.
                eventManager.reward(getActivity(), activityHandler, HandlerMessage.EVENT_REWARD, AccessControlManager.getInstance().getLoginUserId(), eventId);
            }
        });
    }
    
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 领取活动奖励
            case HandlerMessage.EVENT_REWARD:
                MsgUtil.hideLoadingDialog(loadingDialog);
                loadRewardResult((ServerResponse)msg.obj);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * On success, the dialog closes before the reward screen starts; on failure, it stays open so
     * the image can be tapped again.
     */
    private void loadRewardResult(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            dismiss();
            Intent intent = new Intent();
            intent.setClass(getActivity(), EventRewardActivity.class);
            intent.putExtra("eventId", eventId);
            startActivity(intent);
        } else {
            MsgUtil.showToast(getActivity(), serverResponse.getErrorTip());
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    
    /**
     * Message codes for activityHandler; EVENT_REWARD tags the reward reply.
     */
    private class HandlerMessage {
        public static final int EVENT_REWARD = 1;
    }
}
