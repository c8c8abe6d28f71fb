package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.activity.EventConfirmActivity;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动管理
 */
public class EventManageFragment extends DialogFragment {

	/**
	 * Owner actions for one event: edit, confirm and disband. setEventId and setEventStatus must
	 * be called before the dialog is shown, because initView reads the status only once.
	 */
	private static final String TAG = EventManageFragment.class.getSimpleName();
	private Activity activity;
	private Dialog loadingDialog;
	private String eventId;
	private String eventStatus;
	private EventManager eventManager;
	
	public EventManageFragment() {
		eventManager = EventManager.getInstance();
	}

	/**
	 * Called to do initial creation of a fragment. This is called after
	 * {@link #onAttach(Activity)} and before
	 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
	 * 
	 * <p>
	 * Note that this can be called while the fragment's activity is still in
	 * the process of being created. As such, you can not rely on things like
	 * the activity's content view hierarchy being initialized at this point. If
	 * you want to do work once the activity itself is created, see
	 * {@link #onActivityCreated(android.os.Bundle)}.
	 * 
	 * 
	 * @param savedInstanceState
	 *            If the fragment is being re-created from a previous saved
	 *            state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
	}

	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null (which is the
	 * default implementation). This will be called between
	 * {@link #onCreate(android.os.Bundle)} and
	 * {@link #onActivityCreated(android.os.Bundle)}.
	 * 
	 * <p>
	 * If you return a View from here, you will later be called in
	 * {@link #onDestroyView} when the view is being released.
	 * 
	 * 
	 * @param inflater
	 *            The LayoutInflater object that can be used to inflate any views
	 *            in the fragment,
	 * @param container
	 *            If non-null, this is the parent view that the fragment's UI
	 *            should be attached to. The fragment should not add the view
	 *            itself, but this can be used to generate the LayoutParams of
	 *            the view.
	 * @param savedInstanceState
	 *            If non-null, this fragment is being re-constructed from a
	 *            previous saved state as given here.
	 * 
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View v = inflater.inflate(R.layout.layout_event_manage_dialog, null);
		// A ColorDrawable of 0 is fully transparent ARGB, so only the layout's own background
		// shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initView(v);
		return v;
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		View edit = v.findViewById(R.id.event_manage_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEditBtn");
				// The menu closes before the edit screen starts. The "isEdit" extra opens
				// EventManageActivity on the existing event.
				dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, EventManageActivity.class);
				intent.putExtra("eventId", eventId);
				intent.putExtra("isEdit", true);
				startActivity(intent);
			}
		});
		View confirm = v.findViewById(R.id.event_manage_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventConfirmBtn");
				// The previous loading dialog is passed in for reuse. Both response handlers
				// dismiss loadingDialog unconditionally, so it must be set before either request
				// is sent.
				loadingDialog = MsgUtil.showLoadingDialog(getActivity(), v.getContext().getString(R.string.loading), loadingDialog);
				eventManager.queryEventUser(activity, activityHandler,
						HandlerMessage.EVENT_USER_FOR_CONFIRM,
						AccessControlManager.getInstance().getLoginUserId(), eventId);
			}
		});
		View disband = v.findViewById(R.id.event_manage_disband);
		disband.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventCancelBtn");
				// The cancel action is null, so cancelling only closes the confirmation dialog.
				final Dialog dialog = MsgUtil.getAlertDialog(activity);
				MsgUtil.showConfirmDialog(dialog, activity, "解散活动确认",
						"活动解散后将不可恢复，并通知所有报名者\n您确认要继续吗",
						getString(R.string.dialog_alert_confirm),
						getString(R.string.dialog_alert_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								loadingDialog = MsgUtil.showLoadingDialog(getActivity(), v.getContext().getString(R.string.loading), loadingDialog);
								// 解散活动
								eventManager.dismiss(
										activity,
										activityHandler,
										HandlerMessage.EVENT_DISBAND,
										AccessControlManager
												.getInstance().getLoginUserId(),
										eventId);
							}
						}, null);
			}
		});
		// All three actions appear only while the status equals 待確認's code. Any other status,
		// including null, hides them all.
		if (EventStatus.待确认.getCode().equals(eventStatus)) {
			confirm.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			disband.setVisibility(View.VISIBLE);
		} else {
			confirm.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			disband.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载解散活动结果
	 * 
	 * @param serverResponse
	 */
	private void loadDisbandResult(ServerResponse serverResponse) {
		// The loading dialog is closed on both the success path and the failure path.
		loadingDialog.dismiss();
		if (serverResponse.isSuccess()) {
			// 返回活动列表页面，刷新当前状态
			dismiss();
			// After a successful disband the host activity finishes, so the user goes back to the
			// previous screen.
			activity.finish();
			MsgUtil.showToast(activity, "操作成功");
		} else {
			MsgUtil.showToast(activity, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * 加载活动界面
	 * 
	 * @param serverResponse
	 */
	protected void loadEventUser4Confirm(ServerResponse serverResponse) {
		loadingDialog.dismiss();
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			// The list returned includes the creator, so at least two entries are needed to
			// confirm. A list with only the creator, an empty list or a null body shows the limit
			// alert; two entries open the confirm screen.
			if (array == null || array.size() <= 1) {// 忽略创建者用户，如果有其他参与者
				MsgUtil.showAlertDialog(activity, getString(R.string.event_confirm_user_limit));
			} else {
				dismiss();										
				Intent intent = new Intent();
				intent.setClass(activity, EventConfirmActivity.class);
				intent.putExtra("eventId", eventId);
				startActivity(intent);
			}
		} else {
			MsgUtil.showAlertDialog(activity, serverResponse.getErrorTip());
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A response can arrive after the fragment has left its activity. It is then dropped,
			// so no UI call runs without a host.
			if (getActivity() == null) {// 应答到达时已离开界面
				return;
			}
			switch (msg.what) {
				case HandlerMessage.EVENT_DISBAND:
					// 加载解散活动结果
					loadDisbandResult((ServerResponse) msg.obj);
					break;
				case HandlerMessage.EVENT_USER_FOR_CONFIRM:
					// 加载参与用户列表
					loadEventUser4Confirm((ServerResponse) msg.obj);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Each request passes its code as the message's what, and handleMessage routes on these same
	 * values. The values must stay distinct.
	 */
	public static class HandlerMessage {
		public static final int EVENT_DISBAND = 1;
		public static final int EVENT_USER_FOR_CONFIRM = 2;
		
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}
	
}
