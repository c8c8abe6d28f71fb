/*
 * Lists the logged-in user's card purchase records in a paged pull-to-refresh list. onCreate shows
 * a loading dialog and requests page 1 through queryUserCardPurchaseHistory, and activityHandler
 * routes each reply by its code. The first load and a pull-down reach loadCardHistory, which
 * resets to page 1 and replaces voList. A pull-up asks for page pageNo + 1 and reaches
 * loadCardHistoryByPage, which appends. Both change voList in place and notify the adapter built
 * over it in initView, and the list mode they set decides whether pull-up paging is offered.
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
import com.pririvel.app.bean.CardPurchaseHistoryVo;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserCardPurchaseResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.UserCardPurchaseHistoryListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCardPurchaseHistoryActivity extends BaseActivity {

	private EventManager eventManager = EventManager.getInstance();
	private PullToRefreshListView cardPurchaseHistoryListView;
	private UserCardPurchaseHistoryListAdapter adapter;
	private List<CardPurchaseHistoryVo> voList = new ArrayList<CardPurchaseHistoryVo>();
	private View emptyTip;
	/**
	 * Sent with each query and used as the full-page test: a reply with fewer entries than this
	 * turns pull-up off.
	 */
	private int pageSize = 20;
	/**
	 * Highest page merged into voList. A pull-up asks for the page after it, and it grows only
	 * when that page comes back full.
	 */
	private int pageNo = 1;

	/**
	 * These codes separate the reply paths: only QUERY_CARD_HISTORY hides the loading dialog, and
	 * only QUERY_CARD_HISTORY_PULL_UP appends.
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
		setContentView(R.layout.activity_user_card_purchase_history);

		initSimpleTitle("卡片购买记录");
		initView();
		
		showLoadingDialog(getString(R.string.loading));
		// Starts at page 1 whatever pageNo holds. The reply goes to the branch that hides the
		// loading dialog shown just above.
		eventManager.queryUserCardPurchaseHistory(getBaseContext(), activityHandler,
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
		emptyTip = findViewById(R.id.user_card_purchase_history_empty_tip);
		cardPurchaseHistoryListView = (PullToRefreshListView) findViewById(R.id.user_card_purchase_history_list);
		
		cardPurchaseHistoryListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				eventManager.queryUserCardPurchaseHistory(getBaseContext(), activityHandler,
						HandlerMessage.QUERY_CARD_HISTORY_PULL_DOWN, AccessControlManager.getInstance().getLoginUserId(), 1, pageSize);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				eventManager.queryUserCardPurchaseHistory(getBaseContext(), activityHandler,
						HandlerMessage.QUERY_CARD_HISTORY_PULL_UP, AccessControlManager.getInstance().getLoginUserId(), pageNo + 1,
							pageSize);
			}

		});
		
		adapter = new UserCardPurchaseHistoryListAdapter(this, voList);
		cardPurchaseHistoryListView.getRefreshableView().setAdapter(adapter);
		
	}

	/**
	 * Rebuilds the list from page 1. With pageSize 20, a 20-entry reply sets Mode.BOTH so page 2
	 * can be pulled up. A 12-entry reply sets PULL_FROM_START so only pull-down remains, and an
	 * empty reply shows emptyTip and hides the list. A failed reply keeps the records on screen
	 * and pageNo, and shows the server's error tip.
	 */
	protected void loadCardHistory(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			// Reset before parsing, and only on success, so the next pull-up asks for page 2.
			pageNo = 1;
			voList.clear();
			JSONArray array = serverResponse.getBody(JSONArray.class);
			for(int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				UserCardPurchaseResult entity = JSON.toJavaObject(jsonObject, UserCardPurchaseResult.class);
				voList.add(convertCardHistoryVo(entity));
			}
			
			if(voList.isEmpty()) {
				emptyTip.setVisibility(View.VISIBLE);
				cardPurchaseHistoryListView.setVisibility(View.GONE);
				cardPurchaseHistoryListView.onRefreshComplete();
			}else {
				emptyTip.setVisibility(View.GONE);
				cardPurchaseHistoryListView.setVisibility(View.VISIBLE);
				
				adapter.notifyDataSetChanged();
				cardPurchaseHistoryListView.onRefreshComplete();			
				if(voList.size() >= pageSize) {
					cardPurchaseHistoryListView.setMode(Mode.BOTH);
				}else {
					cardPurchaseHistoryListView.setMode(Mode.PULL_FROM_START);
				}
			}
		} else {
			cardPurchaseHistoryListView.onRefreshComplete();
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * Adds the next page below the current records. From pageNo 2, a full 20-entry reply makes it
	 * 3. An 8-entry reply leaves it at 2 and sets PULL_FROM_START, so no further pages are
	 * requested. A failure adds nothing and leaves pageNo, so the next pull-up asks for the same
	 * page.
	 */
	protected void loadCardHistoryByPage(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			for(int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				UserCardPurchaseResult entity = JSON.toJavaObject(jsonObject, UserCardPurchaseResult.class);
				voList.add(convertCardHistoryVo(entity));
			}

			adapter.notifyDataSetChanged();	
			cardPurchaseHistoryListView.onRefreshComplete();			
			
			if((null == array || array.isEmpty()) || array.size() < pageSize) {
				cardPurchaseHistoryListView.setMode(Mode.PULL_FROM_START);
			}else {
				pageNo++;
			}
		} else {
			cardPurchaseHistoryListView.onRefreshComplete();
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
	
	/**
	 * Copies nine fields one to one from the purchase result, with the result's image id going
	 * into setImgId.
	 */
	private CardPurchaseHistoryVo convertCardHistoryVo(UserCardPurchaseResult entity) {
		CardPurchaseHistoryVo vo = new CardPurchaseHistoryVo();
		vo.setCardId(entity.getCardId());
		vo.setCardName(entity.getCardName());
		vo.setCardDesc(entity.getCardDesc());
		vo.setImgId(entity.getImgId());
		vo.setFinishTime(entity.getFinishTime());
		vo.setAmount(entity.getAmount());
		vo.setUserId(entity.getUserId());
		vo.setCardNum(entity.getCardNum());
		vo.setCardType(entity.getCardType());
		return vo;
	}
	
}
