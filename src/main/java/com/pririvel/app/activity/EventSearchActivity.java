/*
 * Search screen for events. It shows EventListVo items through EventSearchListAdapter, and tapping
 * a row opens EventDetailActivity with the row id as the "eventId" extra. The search button and
 * the keyboard's search action both hide the soft keyboard. Replies are routed by activityHandler
 * under SEARCH_EVENT to searchEvent, which shows the error tip when the request failed.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventSearchListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventSearchActivity extends BaseActivity {

	private static final String TAG = EventSearchActivity.class.getSimpleName();

	// 控件
	private ListView eventListView;
	private ImageView searchButton;
	private EditText searchInput;

	// 特殊字段
	private List<EventListVo> list = new ArrayList<EventListVo>();
	
	// 业务
	private InputMethodManager inputMethodManager;
	
	// 适配器
	private EventSearchListAdapter adapter;

	private class HandlerMessage {
		public static final int SEARCH_EVENT = 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is hidden before dispatch, whatever the message type.
			hideLoadingDialog();
			switch (msg.what) {
			case HandlerMessage.SEARCH_EVENT: {
				searchEvent((ServerResponse) msg.obj);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 定义标题
		setContentView(R.layout.activity_event_search);

		// 初始化数据
		initData();

		// 初始化顶部表头
		initSimpleTitle(getString(R.string.title_event_search));

		// 初始化视图
		initView();
	}

	private void initView() {
		// 定义控件
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		eventListView = (ListView)findViewById(R.id.event_search_list);
		searchButton = (ImageView)findViewById(R.id.event_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// searchInput is assigned just after this listener is set, and both happen in
				// onCreate before any click can arrive.
				inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
			
		});
		searchInput = (EditText)findViewById(R.id.event_search_input);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, marking it handled; other editor
				// actions return false so default handling runs.
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					ret = true;
				}
				return ret;
			}
			
		});
		
		// 赋值
		adapter = new EventSearchListAdapter(getBaseContext(), list);
		EventListVo eventListVo = new EventListVo();
		eventListVo.setEventId("1");
		eventListVo.setEventName("AAAA");
		list.add(eventListVo);
		list.add(eventListVo);
		list.add(eventListVo);
		list.add(eventListVo);
		list.add(eventListVo);
		list.add(eventListVo);
		eventListView.setAdapter(adapter);
		
		// 绑定事件
		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getBaseContext(), EventDetailActivity.class);
				// The id is the adapter's item id for the tapped row, passed on as a string.
				intent.putExtra("eventId", id+"");
				startActivity(intent);
			}
			
		});
	}

	private void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询活动
	 * 
	 * @param serverResponse
	 */
	private void searchEvent(ServerResponse serverResponse) {
		// Only failure is handled here; a successful reply changes nothing on screen.
		if (!serverResponse.isSuccess()) {
			MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
		}
	}
}
