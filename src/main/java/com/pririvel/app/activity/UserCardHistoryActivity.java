/*
 * Lists the logged-in user's card usage records in a paged pull-to-refresh list. onCreate shows a
 * loading dialog and requests page 1, and activityHandler routes each reply by its code. The first
 * load and a pull-down go to loadCardHistory, which resets to page 1 and replaces voList. A
 * pull-up asks for page pageNo + 1 and goes to loadCardHistoryByPage, which appends. Both loaders
 * change voList in place and call notifyDataSetChanged on the adapter built over it in initView,
 * and the list mode set after each load decides whether pull-up paging is offered.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pririvel.app.R;
import com.pririvel.app.bean.CardHistoryVo;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserCardHistoryResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.UserCardHistoryListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCardHistoryActivity extends BaseActivity {

	private EventManager eventManager = EventManager.getInstance();
	private PullToRefreshListView cardHistoryListView;
	private UserCardHistoryListAdapter adapter;
	private List<CardHistoryVo> voList = new ArrayList<CardHistoryVo>();
	private View emptyTip;
	/**
	 * Sent with every query and also the threshold for paging: a reply with at least this many
	 * entries keeps pull-up on.
	 */
	private int pageSize = 20;
	/**
	 * Last page merged into voList. It advances only after a full page arrives.
	 */
	private int pageNo = 1;

	/**
	 * Separate codes keep the reply paths apart: only the initial load hides the loading dialog,
	 * and only a pull-up appends.
	 */
	private class HandlerMessage {
		public static final int QUERY_CARD_HISTORY = 1;
		public static final int QUERY_CARD_HISTORY_PULL_DOWN = 2;
		public static final int QUERY_CARD_HISTORY_PULL_UP = 3;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case HandlerMessage.QUERY_CARD_HISTORY:
				hideLoadingDialog();
				loadCardHistory((ServerResponse) msg.obj);
				break;
			case HandlerMessage.QUERY_CARD_HISTORY_PULL_DOWN:
				loadCardHistory((ServerResponse) msg.obj);
				break;
			case HandlerMessage.QUERY_CARD_HISTORY_PULL_UP:
				loadCardHistoryByPage((ServerResponse) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_card_history);

		initSimpleTitle("卡片使用记录");
		initView();
		
		showLoadingDialog(getString(R.string.loading));
		eventManager.queryUserCardHistory(getBaseContext(), activityHandler,
				HandlerMessage.QUERY_CARD_HISTORY, AccessControlManager.getInstance().getLoginUserId(), 1, pageSize);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		voList.clear();
	}

	private void initView() {
		emptyTip = findViewById(R.id.user_card_history_empty_tip);
		cardHistoryListView = (PullToRefreshListView) findViewById(R.id.user_card_history_list);
		
		cardHistoryListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				eventManager.queryUserCardHistory(getBaseContext(), activityHandler,
						HandlerMessage.QUERY_CARD_HISTORY_PULL_DOWN, AccessControlManager.getInstance().getLoginUserId(), 1, pageSize);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				eventManager.queryUserCardHistory(getBaseContext(), activityHandler,
						HandlerMessage.QUERY_CARD_HISTORY_PULL_UP, AccessControlManager.getInstance().getLoginUserId(), pageNo + 1,
							pageSize);
			}

		});
		
		adapter = new UserCardHistoryListAdapter(this, voList);
		cardHistoryListView.getRefreshableView().setAdapter(adapter);
		
	}

	/**
	 * Replaces the list with page 1. With pageSize 20, a 20-entry reply sets Mode.BOTH so a
	 * pull-up can fetch page 2, while 7 entries set PULL_FROM_START, which leaves only pull-down.
	 * An empty reply shows emptyTip and hides the list. On failure voList and pageNo stay as they
	 * were and the server's error tip is shown.
	 */
	protected void loadCardHistory(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			pageNo = 1;
			voList.clear();
			JSONArray array = serverResponse.getBody(JSONArray.class);
			for(int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				UserCardHistoryResult entity = JSON.toJavaObject(jsonObject, UserCardHistoryResult.class);
				voList.add(convertCardHistoryVo(entity));
			}
			
			if(voList.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				cardHistoryListView.setVisibility(View.GONE);
				cardHistoryListView.onRefreshComplete();
			}else {
				emptyTip.setVisibility(View.GONE);
				cardHistoryListView.setVisibility(View.VISIBLE);
				
				adapter.notifyDataSetChanged();
				cardHistoryListView.onRefreshComplete();			
				if(voList.size() >= pageSize) {
					cardHistoryListView.setMode(Mode.BOTH);
				}else {
					cardHistoryListView.setMode(Mode.PULL_FROM_START);
				}
			}
		} else {
			cardHistoryListView.onRefreshComplete();
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * Appends the next page. From pageNo 1, a 20-entry reply makes pageNo 2 and the next pull-up
	 * asks for page 3. A 5-entry or empty reply leaves pageNo at 1 and switches to
	 * PULL_FROM_START, which ends pull-up. On failure nothing is added and pageNo is unchanged, so
	 * the same page is asked for again.
	 */
	protected void loadCardHistoryByPage(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			for(int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				UserCardHistoryResult entity = JSON.toJavaObject(jsonObject, UserCardHistoryResult.class);
				voList.add(convertCardHistoryVo(entity));
			}

			adapter.notifyDataSetChanged();	
			cardHistoryListView.onRefreshComplete();			
			
			if((null == array || array.isEmpty()) || array.size() < pageSize) {
				cardHistoryListView.setMode(Mode.PULL_FROM_START);
			}else {
				pageNo++;
			}
		} else {
			cardHistoryListView.onRefreshComplete();
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * Keeps only the card id, name, description, image id and use time, which goes into the vo's
	 * use date.
	 */
	private CardHistoryVo convertCardHistoryVo(UserCardHistoryResult entity) {
		CardHistoryVo vo = new CardHistoryVo();
		vo.setCardId(entity.getCardId());
		vo.setCardName(entity.getCardName());
		vo.setCardDesc(entity.getCardDesc());
		vo.setCardImgId(entity.getCardImgId());
		vo.setUseDate(entity.getUseTime());
		return vo;
	}
}
