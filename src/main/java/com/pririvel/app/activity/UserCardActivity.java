/*
 * Shows the logged-in user's cards in a pull-to-refresh grid and opens a preview dialog for a
 * tapped card. onCreate sets up the custom title bar and the grid, shows a loading dialog and asks
 * EventManager for the cards with code QUERY_CARD. activityHandler passes the ServerResponse from
 * msg.obj to loadCard, which rebuilds voList and the grid adapter. Pulling the grid and dismissing
 * a preview send the same query, so every reload ends in loadCard. The title buttons open the
 * purchase history and usage history screens.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pririvel.app.R;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.fragment.EventCardPreviewFragment;
import com.pririvel.app.fragment.EventCardPreviewFragment.OnDismissRefreshListener;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserCardResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.UserCardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCardActivity extends BaseActivity {

	private EventManager eventManager = EventManager.getInstance();
	private TextView title;
	private PullToRefreshGridView cardGridView;
	private UserCardListAdapter cardListAdapter;
	/**
	 * Cards behind the grid. loadCard clears and refills this list on each successful reply, and
	 * the click listener reads it at tap time, so a position maps to the last loaded list.
	 */
	private List<CardInfoVo> voList = new ArrayList<CardInfoVo>();
	private View titleBack;
	private ImageView cardPurchaseHistory;	
	private ImageView cardHistory;
	
	private class HandlerMessage {
		public static final int QUERY_CARD = 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case HandlerMessage.QUERY_CARD:
				// All queries use QUERY_CARD, so this runs after every refresh too, not only after
				// the first load.
				hideLoadingDialog();
				loadCard((ServerResponse) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and the setFeatureInt call in
		// initTitle depends on it, so this order must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_card);
		
		initData();
		initTitle();
		initView();
		
		showLoadingDialog(getString(R.string.loading));
		// The same fixed "all" argument is sent here, on a pull and when a preview is dismissed,
		// so all three loads ask for the same thing.
		eventManager.queryUserCard(getBaseContext(), activityHandler, HandlerMessage.QUERY_CARD, AccessControlManager.getInstance().getLoginUserId(), "all");
	}
	
	private void initTitle() {
		// Installs the title bar layout. The title and button views looked up below come from it,
		// so this call must run first.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_normal);
		title = ((TextView) findViewById(R.id.title));
		title.setText("卡片");
		
		titleBack = findViewById(R.id.title_back_layout);						
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
						
		cardPurchaseHistory = (ImageView) findViewById(R.id.title_button1);
		cardHistory = (ImageView) findViewById(R.id.title_button2);
		
		cardPurchaseHistory.setImageResource(R.drawable.icon_tools_pay_history_white);
		((TextView) findViewById(R.id.title_button1_text)).setText("购买记录");
		cardPurchaseHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				Intent intent = new Intent(getBaseContext(), UserCardPurchaseHistoryActivity.class);
				startActivity(intent);							
			}
		});
		
		cardHistory.setImageResource(R.drawable.icon_tools_history_white);
		((TextView) findViewById(R.id.title_button2_text)).setText("使用记录");
		cardHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				Intent intent = new Intent(getBaseContext(), UserCardHistoryActivity.class);
				startActivity(intent);							
			}
		});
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

	private void initData() {
		
	}

	private void initView() {
		title = ((TextView) findViewById(R.id.title));
		cardGridView = (PullToRefreshGridView) findViewById(R.id.user_card_list);
		
		// The refresh indicator stays until loadCard calls onRefreshComplete, which it does on
		// success and on failure.
		cardGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				eventManager.queryUserCard(getBaseContext(), activityHandler, HandlerMessage.QUERY_CARD, AccessControlManager.getInstance().getLoginUserId(), "all");
			}
		});
	}
	
	/**
	 * On success each JSON element is read as UserCardResult and copied field by field into a new
	 * CardInfoVo, replacing voList in server order. A fresh adapter and click listener are then
	 * installed. On failure only the refresh ends and the server's error tip is shown, leaving the
	 * previous cards on screen.
	 */
	private void loadCard(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONArray array = serverResponse.getBody(JSONArray.class);
			voList.clear();
			for(int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				UserCardResult entity = JSON.toJavaObject(jsonObject, UserCardResult.class);
				CardInfoVo cardInfoVo = new CardInfoVo();
				cardInfoVo.setCardId(entity.getId());
				cardInfoVo.setCardName(entity.getCardName());
				cardInfoVo.setCardDesc(entity.getCardDesc());
				cardInfoVo.setCardImgId(entity.getImgId());
				cardInfoVo.setStatus(entity.getStatus());
				cardInfoVo.setIsOwn(entity.getIsOwn());
				cardInfoVo.setIsFree(entity.getIsFree());
				cardInfoVo.setObtainDate(entity.getObtainDate());
				cardInfoVo.setCardNum(entity.getCardNum());
				cardInfoVo.setFontColor(entity.getFontColor());
				cardInfoVo.setBgColor(entity.getBgColor());
				cardInfoVo.setIntroBgColor(entity.getIntroBgColor());
				cardInfoVo.setIntroFontColor(entity.getIntroFontColor());
				cardInfoVo.setIsDisplayEventDesc(entity.getIsDisplayEventDesc());
				cardInfoVo.setIsDisplayHeadIcon(entity.getIsDisplayHeadIcon());			
				cardInfoVo.setPrice(entity.getPrice());
				voList.add(cardInfoVo);
			}	
			
			cardListAdapter = new UserCardListAdapter(this, voList);
			cardGridView.getRefreshableView().setAdapter(cardListAdapter);
			
			// The preview gets the tapped CardInfoVo. Dismissing it queries again with QUERY_CARD,
			// so the grid is rebuilt through loadCard.
			cardGridView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					EventCardPreviewFragment cardPreviewFragment = new EventCardPreviewFragment();
					cardPreviewFragment.setCardInfoVo(voList.get(position));
					cardPreviewFragment.setCancelable(true);
					cardPreviewFragment.setMainLayoutResId(R.id.user_card_list);
					cardPreviewFragment.setOnDismissRefreshListener(new OnDismissRefreshListener() {								
						@Override
						public void onDismiss() {
							eventManager.queryUserCard(getBaseContext(), activityHandler, HandlerMessage.QUERY_CARD, AccessControlManager.getInstance().getLoginUserId(), "all");					
						}
					});
					cardPreviewFragment.show(getSupportFragmentManager(), "eventCardPreview");
				}
			});
			cardGridView.onRefreshComplete();
		}else {
			cardGridView.onRefreshComplete();
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
}
