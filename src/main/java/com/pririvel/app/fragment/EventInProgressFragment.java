package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.bean.EventUserVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventUserResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventInProgressUserIconAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the users of one event, with the total count and the count of users whose sign flag is
 * set. The list is fetched on every resume and again whenever a push broadcast for this same event
 * arrives.
 */
public class EventInProgressFragment extends Fragment {

	private static final String TAG = EventInProgressFragment.class
			.getSimpleName();
	private Dialog loadingDialog;
	private Activity activity;
	private String eventId;
	private GridView iconGridView;
	private TextView userReady;
	private TextView userTotal;
	private List<EventUserVo> list;
	private EventManager eventManager;
	private EventInProgressUserIconAdapter adapter;
	private PushInfoReceiver pushInfoReceiver;
	private View.OnClickListener onCloseListener;
	private View close;

	public EventInProgressFragment() {
		eventManager = EventManager.getInstance();
		list = new ArrayList<EventUserVo>();
	}

	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null (which is the
	 * default implementation). This will be called between
	 * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
	 * 
	 * <p>
	 * If you return a View from here, you will later be called in
	 * {@link #onDestroyView} when the view is being released.
	 * 
	 * @param inflater
	 *            The LayoutInflater object that can be used to inflate any
	 *            views in the fragment,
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
		View v = inflater.inflate(R.layout.layout_event_in_progress, container,
				false);
		activity = getActivity();
		initView(v);
		return v;
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		iconGridView = (GridView) v
				.findViewById(R.id.event_in_progress_gridview);
		userReady = (TextView) v.findViewById(R.id.event_in_progress_user_ready);
		userTotal = (TextView) v.findViewById(R.id.event_in_progress_user_total);

		close = v.findViewById(R.id.event_in_progress_close);
		// The close listener is read only here, so setOnCloseListener must be called before the
		// view is created. A listener set later is never attached.
		close.setOnClickListener(onCloseListener);

		// The adapter and loadEventUser share this same list instance. It is only cleared and
		// refilled, never replaced, so notifyDataSetChanged sees the new rows.
		adapter = new EventInProgressUserIconAdapter(activity, list);
		iconGridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 查询活动
		eventManager.queryEventUser(activity, activityHandler,
				HandlerMessage.QUERY_EVENT, AccessControlManager.getInstance()
						.getLoginUserId(), eventId);
		// A new receiver is registered on every resume and unregistered in onPause, so each
		// registration is paired with exactly one pause.
		initReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(pushInfoReceiver);
	}

	/**
	 * 注册接收信息
	 */
	private void initReceiver() {
		pushInfoReceiver = new PushInfoReceiver();
		// Senders must use this exact action and put the event id in the "eventId" extra.
		getActivity().registerReceiver(pushInfoReceiver,
				new IntentFilter("com.pririvel.app.event.inprogress.PUSH_INFO"));
	}

	private class HandlerMessage {
		public static final int QUERY_EVENT = 0x01;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HandlerMessage.QUERY_EVENT:
					loadEventUser((ServerResponse) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 加载活动界面
	 * 
	 * @param serverResponse
	 */
	private void loadEventUser(ServerResponse serverResponse) {
		// The list is rebuilt from scratch and both counters are taken from it. For example, 5
		// users of whom 3 have the sign flag equal to the 是 code show total "5" and ready "3".
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			list.clear();
			int signedUser = 0;
			for (int i = 0; i < array.size(); i++) {
				EventUserResult result = array.getObject(i,
						EventUserResult.class);
				EventUserVo vo = new EventUserVo();
				vo.setUserId(result.getId());
				vo.setIconFileId(result.getIconFileId());
				vo.setDisplayName(result.getDisplayName());
				vo.setEventUserStatus(result.getEventUserStatus());
				vo.setRewardStatus(result.getRewardStatus());
				// The constant's code is on the left, so a null sign flag counts as not signed
				// instead of throwing.
				if (BooleanEnum.是.getCode().equals(result.getSignFlag())) {
					signedUser ++;
				}
				vo.setSignFlag(result.getSignFlag());
				list.add(vo);
			}
			adapter.notifyDataSetChanged();
			int userCount = list.size();
			userTotal.setText(userCount + "");
			userReady.setText(signedUser + "");
		} else {
			MsgUtil.showAlertDialog(activity, serverResponse.getErrorTip());
		}
	}

	/**
	 * This must be set before onResume, because both the first query and the push filter read it.
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setOnCloseListener(View.OnClickListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	/**
	 * 接收推送信息
	 * 
	 */
	private class PushInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive intent=" + intent);
			String eventIdPush = intent.getStringExtra("eventId");
			// Only a push whose "eventId" extra matches this fragment's event triggers a new
			// query. Pushes for other events are ignored.
			if (eventId.equals(eventIdPush)) {
				// 查询活动
				eventManager.queryEventUser(activity, activityHandler,
						HandlerMessage.QUERY_EVENT, AccessControlManager.getInstance()
								.getLoginUserId(), eventId);
			}
		}
	}
}
