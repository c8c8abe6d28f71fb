/*
 * Shows the prize-draw results of one event. onCreate requests the reward records for the
 * logged-in user and the event. The reply arrives in activityHandler, which hides the loading
 * dialog and passes it to loadRewardResult. That method walks the records once: the first sets the
 * title, the user's own record fills the header, signed-in users go to rewardList and the rest go
 * to list, and totals are counted. Users who have not signed in are shown through the grid
 * adapter, while signed-in users are built row by row from rewardListAdapter into a plain
 * LinearLayout.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.bean.EventRewardVo;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.RewardStatus;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.RewardRecordResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventRewardAdapter;
import com.pririvel.app.view.adapter.EventRewardUserIconAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventRewardActivity extends BaseActivity {

	private static final String TAG = EventRewardActivity.class.getSimpleName();

	/**
	 * Code passed as msg.what with the request so activityHandler can route the reply.
	 */
	private class HandlerMessage {
		public static final int QUERY_REWARD = 1;
	}

	// 控件
	private TextView title;
	private View eventDetailBack;
	private TextView rewardItemName;
	private TextView overallTip;
	private TextView unsignTip;
	private ImageView userIcon;
	private TextView userNickname;
	/**
	 * A LinearLayout rather than a list view, so rewardListAdapter is never attached. Its rows are
	 * built by calling getView directly in loadRewardResult.
	 */
	private LinearLayout rewardListView;
	private GridView iconGridView;
	
	// 属性字段
	private String eventId;
	
	// 特殊字段
	List<UserIconVo> list = new ArrayList<UserIconVo>();
	List<EventRewardVo> rewardList = new ArrayList<EventRewardVo>();

	// 业务
	private EventManager eventManager = EventManager.getInstance();

	// 适配器
	EventRewardAdapter rewardListAdapter;
	EventRewardUserIconAdapter userUnSignAdapter;

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadingDialog();
			switch (msg.what) {
			case HandlerMessage.QUERY_REWARD: {
				loadRewardResult((ServerResponse) msg.obj);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 定义标题
		setContentView(R.layout.activity_event_reward);

		// 初始化数据
		initData();
		
		// 初始化顶部表头
		initSimpleTitle("");
		
		// 初始化视图
		initView();

		// 查询抽奖记录
		showLoadingDialog(getString(R.string.loading));
		eventManager.queryRewardRecord(getBaseContext(), activityHandler,
				HandlerMessage.QUERY_REWARD, AccessControlManager.getInstance().getLoginUserId(), eventId);
	}

	private void initView() {
		// 定义控件
		title = (TextView)findViewById(R.id.title);
		eventDetailBack = findViewById(R.id.event_reward_back);
		eventDetailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		rewardItemName = (TextView) findViewById(R.id.event_reward_item_name);
		overallTip = (TextView) findViewById(R.id.event_reward_overall_tip);
		// Both tips start at zero and are filled in when the records arrive.
		overallTip.setText(String.format(getString(R.string.event_reward_overall_tip), 0, 0));
		unsignTip = (TextView) findViewById(R.id.event_reward_unsign_tip);
		unsignTip.setText(String.format(getString(R.string.event_reward_unsign_tip), 0));
		userIcon = (ImageView)findViewById(R.id.event_reward_user_icon);
		userNickname = (TextView)findViewById(R.id.event_reward_user_nickname);
		iconGridView = (GridView)findViewById(R.id.event_reward_gridview);
		rewardListView = (LinearLayout)findViewById(R.id.event_reward_list_layout);
		
		// 赋值
		userUnSignAdapter = new EventRewardUserIconAdapter(getBaseContext(), list);
		iconGridView.setAdapter(userUnSignAdapter);
		rewardListAdapter = new EventRewardAdapter(getBaseContext(), rewardList);
	}

	private void initData() {
		eventId = getIntent().getStringExtra("eventId");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		rewardList.clear();
	}

	/**
	 * 加载抽奖结果
	 * 
	 * @param serverResponse
	 */
	private void loadRewardResult(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			RewardRecordResult rewardRecordResult = null;
			String userId = null;
			String signFlag = null;
			String userImgId = null;
			String userDisplayName = null;
			String rewardStatus = null;
			String rewardItemNameStr = null;
			Date rewardTime = null;
			int totalUser = 0;
			int signUser = 0;
			int rewardedUser = 0;
			for (int i=0;i<array.size();i++) {
				rewardRecordResult = array.getObject(i, RewardRecordResult.class);
				// 获取属性
				if (i == 0) {
					title.setText(rewardRecordResult.getEventName());
				}
				userId = rewardRecordResult.getUserId();
				signFlag = rewardRecordResult.getSignFlag();
				userImgId = rewardRecordResult.getUserImgId();
				userDisplayName = rewardRecordResult.getUserDisplayName(); 
				rewardStatus = rewardRecordResult.getRewardStatus();
				rewardItemNameStr = rewardRecordResult.getRewardItemName();
				rewardTime = rewardRecordResult.getRewardTime();
				// 判断是否是自己
				if (userId.equals(AccessControlManager.getInstance().getLoginUserId())) {
					ImageUtil.loadImg(FileAreaEnum.用户头像, userImgId, ImageType.缩略图.getCode(), userIcon, R.drawable.placeholder_head);
					userNickname.setText(userDisplayName);
					rewardItemName.setText(rewardItemNameStr);
				}
				// 判断是否签到
				if (BooleanEnum.是.getCode().equals(signFlag)) {
					// 已经签到的
					EventRewardVo eventRewardVo = new EventRewardVo();
					eventRewardVo.setUserId(userId);
					eventRewardVo.setIconFileId(userImgId);
					eventRewardVo.setDisplayName(userDisplayName);
					eventRewardVo.setRewardTime(rewardTime);
					eventRewardVo.setRewardItemName(rewardItemNameStr);
					eventRewardVo.setRewardStatus(rewardStatus);
					rewardList.add(eventRewardVo);
					signUser += 1;
				} else {
					// 未签到的
					UserIconVo userIconVo = new UserIconVo();
					userIconVo.setUserId(userId);
					userIconVo.setIconFileId(userImgId);
					userIconVo.setDisplayName(userDisplayName);
					list.add(userIconVo);
				}
				// 判断是否抽奖
				if (RewardStatus.已抽奖.getCode().equals(rewardStatus)) {
					rewardedUser += 1;
				}
				totalUser += 1;
			}
			// Example: 10 records with 7 signed in gives the overall tip (10, 7) and an unsigned
			// tip of 3.
			overallTip.setText(String.format(getString(R.string.event_reward_overall_tip), totalUser, signUser));
			unsignTip.setText(String.format(getString(R.string.event_reward_unsign_tip), totalUser - signUser));
			userUnSignAdapter.notifyDataSetChanged();
			// Rows are rebuilt from rewardList. getView is called with no convertView and no
			// parent, so each row is a new view added in list order.
			rewardListView.removeAllViews();
			for (int j=0;j<rewardList.size();j++) {
				View rewardView = rewardListAdapter.getView(j, null, null);
				rewardListView.addView(rewardView);
			}
		} else {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
}
