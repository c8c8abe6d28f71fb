/*
 * Lets the user pick friends to invite to the event named by the "eventId" intent extra. onCreate
 * builds the views, then asks UserManager for the logged-in user's friends. Each reply comes back
 * through activityHandler, which hides the loading dialog and routes it by message code to
 * queryFriend or invite. queryFriend refills the shared list the adapter shows, with every entry
 * starting unselected. Row clicks flip an entry's flag and keep selectedCount and the submit label
 * in step, and submit sends the selected user ids to EventManager, closing the screen on success.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.FriendResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventInviteUserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventInviteActivity extends BaseActivity {

	private static final String TAG = EventInviteActivity.class.getSimpleName();
	
	// 属性字段
	private String eventId;

	// 特殊字段
	private List<FriendInfoVo> list = new ArrayList<FriendInfoVo>();
	/**
	 * Wraps the same list instance, so queryFriend must change list in place and then call
	 * notifyDataSetChanged rather than assign a new list.
	 */
	private EventInviteUserListAdapter adapter;

	// 控件
	private ListView friendListView;
	private TextView friendEmpty;
	private TextView submit;
	
	// 业务
	private UserManager userManager = UserManager.getInstance();
	private EventManager eventManager = EventManager.getInstance();
	/**
	 * Number of entries currently flagged as selected; it drives the count shown in brackets on
	 * the submit button.
	 */
	private int selectedCount = 0;

	/**
	 * Codes passed as msg.what with each request so activityHandler knows which method should
	 * handle the reply.
	 */
	private class HandlerMessage {
		public static final int QUERY_FRIEND = 1;
		public static final int INVITE = 2;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both requests show the loading dialog before they are sent, so it is hidden here
			// whatever the message type.
			hideLoadingDialog();
			switch (msg.what) {
			case HandlerMessage.QUERY_FRIEND: {
				queryFriend((ServerResponse) msg.obj);
				break;
			}
			case HandlerMessage.INVITE: {
				invite((ServerResponse) msg.obj);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 定义标题
		setContentView(R.layout.activity_event_invite);
		
		// 初始化数据
		initData();
		
		// 初始化顶部表头
		initSimpleTitle(getString(R.string.title_event_invite));
		
		// 初始化视图
		initView();

		// 查询好友
		showLoadingDialog(getString(R.string.loading));
		// Runs asynchronously; the reply arrives in activityHandler under QUERY_FRIEND and is
		// handled by queryFriend.
		userManager
				.queryFriend(getBaseContext(), activityHandler,
						HandlerMessage.QUERY_FRIEND, AccessControlManager.getInstance().getLoginUserId(), "");
	}

	private void initView() {
		// 定义控件
		friendEmpty = (TextView)findViewById(R.id.event_invite_user_empty);
		submit = (TextView)findViewById(R.id.event_invite_user_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取选中的好友
				List<String> userIdList = new ArrayList<String>();
				// Selection is read from each item's flag, not from the row views. equals is
				// called on the flag, so it must be non-null; queryFriend sets every new entry to
				// 否.
				for (FriendInfoVo friendInfoVo : list) {
					if (friendInfoVo.getIsSelected().equals(BooleanEnum.是.getCode())) {
						userIdList.add(friendInfoVo.getUserId());
					}
				}
				// With nothing selected, no request is sent and only a toast is shown.
				if (userIdList.isEmpty()) {
					MsgUtil.showToast(getBaseContext(), "请选择至少一个好友");
				} else {
					// 提交
					showLoadingDialog(getString(R.string.loading));
					eventManager.invite(getBaseContext(), activityHandler, HandlerMessage.INVITE, AccessControlManager.getInstance().getLoginUserId(), eventId, userIdList);
				}
			}
			
		});
		friendListView = (ListView)findViewById(R.id.event_invite_user_list);
		
		// 赋值
		adapter = new EventInviteUserListAdapter(getBaseContext(), list); 
		friendListView.setAdapter(adapter);
		
		// 动作
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 改变选中状态
				FriendInfoVo friendInfoVo = list.get(position);
				String isSelected = friendInfoVo.getIsSelected();
				View selectedView = v.findViewById(R.id.event_invite_user_selected);
				// A null flag counts as unselected, so the first click on such an entry selects
				// it.
				if (isSelected != null && !isSelected.equals(BooleanEnum.否.getCode())) {
					// 选中变取消
					friendInfoVo.setIsSelected(BooleanEnum.否.getCode());
					v.setBackgroundColor(v.getContext().getResources().getColor(R.color.background_white));
					selectedView.setVisibility(View.INVISIBLE);
					// Example: with two friends selected, deselecting one shows the label with
					// "(1)"; deselecting the last one drops the bracket entirely.
					selectedCount -= 1;
					if (selectedCount > 0) {
						submit.setText(v.getContext().getString(R.string.event_invite_submit) + "(" + selectedCount + ")");
					} else {
						submit.setText(v.getContext().getString(R.string.event_invite_submit));
					}
				} else {
					// 取消变选中
					friendInfoVo.setIsSelected(BooleanEnum.是.getCode());
					v.setBackgroundColor(v.getContext().getResources().getColor(R.color.whitesmoke));
					selectedView.setVisibility(View.VISIBLE);
					selectedCount += 1;
					submit.setText(v.getContext().getString(R.string.event_invite_submit) + "(" + selectedCount + ")");
				}
			}
			
		});
	}

	private void initData() {
		eventId = getIntent().getStringExtra("eventId");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询好友
	 * @param serverResponse
	 */
	private void queryFriend(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			// Cleared before refilling so entries from an earlier reply are not kept alongside the
			// new ones.
			list.clear();
			FriendInfoVo friendInfoVo = null;
			JSONObject jsonObject = null;
			FriendResult entity = null;
			for (int i = 0; i < array.size(); i++) {
				jsonObject = array.getJSONObject(i);
				// Each array element is mapped by fastjson to FriendResult, and its fields are
				// then copied into a FriendInfoVo for the adapter.
				entity = JSON.toJavaObject(jsonObject, FriendResult.class);
				friendInfoVo = new FriendInfoVo();
				friendInfoVo.setIconFileId(entity.getIconFileId());
				friendInfoVo.setNickname(entity.getNickName());
				friendInfoVo.setUserId(entity.getId());
				friendInfoVo.setIsSelected(BooleanEnum.否.getCode());
				friendInfoVo.setType(entity.getFriendType());
				friendInfoVo.setLastEventName(entity.getLastEventName());
				list.add(friendInfoVo);
			}
			// An empty friend list shows the empty text and hides submit, so the invite button
			// cannot be pressed.
			if (list.isEmpty()) {
				friendEmpty.setVisibility(View.VISIBLE);
				submit.setVisibility(View.GONE);
			} else {
				friendEmpty.setVisibility(View.GONE);
				submit.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * 邀请好友
	 * @param serverResponse
	 */
	private void invite(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			// On success the screen is closed before the confirmation toast is shown; on failure
			// it stays open with the server's error tip.
			onBackPressed();
			finish();
			MsgUtil.showToast(getBaseContext(), "邀请好友成功");
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
}
