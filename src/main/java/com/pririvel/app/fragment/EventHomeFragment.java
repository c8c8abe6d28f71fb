/*
 * Drives the signed-in home screen for events: a swipeable card strip, a scrolling list of every
 * loaded event, an invitation counter and a sound-wave view tied to the shared audio player.
 * onResume asks EventManager for the first page and the invite count, passing activityHandler plus
 * a message code; each reply comes back through handleMessage, which sends it to loadEvent,
 * loadEventByPage or loadEventNotify. eventList backs the list rows and cardList backs the cards,
 * and both are rebuilt from scratch on a first-page load. Pull-down reloads page one, pull-up
 * appends page pageNo + 1, and a push broadcast re-queries only the invite count.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pririvel.app.R;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.activity.EventInvitationListActivity;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UserBeginnerGuideActivity;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.EventSimpleResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.adapter.EventHomeCardAdapter;
import com.pririvel.app.view.adapter.EventHomeListAdapter;
import com.pririvel.app.view.visualizer.LineRenderer;
import com.pririvel.app.view.visualizer.VisualizerView;
import com.pririvel.app.view.widget.FancyCoverFlow;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EventHomeFragment extends BaseFragment {

	private final static String TAG = EventHomeFragment.class.getSimpleName();
	
	/**
	 * Set in onAttach and used for intents, the broadcast receiver and the navigation badge, so
	 * the host must be a HomeActivity.
	 */
	private HomeActivity parentActivity;
	
    //事件的事务控制类
    private EventManager eventManager = EventManager.getInstance();
	//通知信息的事务控制类
	private NotifyManager notifyManager = NotifyManager.getInstance();
    
	/**
	 * Kept across onCreateView calls so the layout is inflated and wired only once per fragment
	 * instance.
	 */
	private View rootView;
	//声波效果
    private VisualizerView visualizer;
    //事件列表父布局
    private LinearLayout eventListView;
    //事件列表的适配器类
    private EventHomeListAdapter eventListAdapter;
    //通知数量所在的布局
    private LinearLayout notifyLayout;
    //通知数量
    private TextView notifyCount;
    //事件卡片父布局
    private FancyCoverFlow fancyCoverFlow;
    //事件卡片的适配器类
    private EventHomeCardAdapter eventHomeCardAdapter;
    //可以下拉/上拉的事件列表
    private PullToRefreshScrollView refresh;
    
    //每页查询记录数
    private int pageSize = 20;
    //查询当前页数
    private int pageNo = 1;
    
    /**
     * 包含所有事件的集合
     */
    private List<EventListVo> eventList  = new ArrayList<EventListVo>();
    
    /**
     * cardList是包含所有的事件列表中的首屏加载的事件,以及引导卡片和创建事件卡片.
     */
    private List<EventListVo> cardList  = new ArrayList<EventListVo>();
    
    //消息类型
    private class HandlerMessage {
    	
    	/**
    	 * Reply to the first-page load from onResume; the only case that closes the loading
    	 * dialog.
    	 */
    	public static final int QUERY_EVENT = 1;
    	
    	/**
    	 * Reply to a pull-down refresh, which reloads page one without a dialog.
    	 */
    	public static final int QUERY_EVENT_PULL_DOWN = 2;
    	
    	/**
    	 * Reply to a pull-up request; its rows are appended, not swapped in.
    	 */
    	public static final int QUERY_EVENT_PULL_UP = 3;
    	
    	/**
    	 * Reply to an invitation-count query, sent from onResume, pull-down and the push receiver.
    	 */
    	public static final int QUERY_EVENT_NOTIFY = 4;
    }
    
    //handler类，初始化了接收回调后的处理
    @SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // msg.what is the code handed to EventManager with the request and msg.obj carries the
            // ServerResponse, so each request type has its own parser.
            switch (msg.what) {
            
        		case HandlerMessage.QUERY_EVENT:
        			hideLoadingDialog();
        			loadEvent((ServerResponse) msg.obj);
        			break;
        			
        		case HandlerMessage.QUERY_EVENT_PULL_DOWN:
        			loadEvent((ServerResponse) msg.obj);
        			break;
        			
        		case HandlerMessage.QUERY_EVENT_PULL_UP:
        			loadEventByPage((ServerResponse) msg.obj);
        			break;
        			
        		case HandlerMessage.QUERY_EVENT_NOTIFY:
        			loadEventNotify((ServerResponse) msg.obj);
        			break;
        			
            }
        }
    };
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is some other activity.
		parentActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Only the first call builds the view; later calls return the cached one.
		if(null == rootView){
			rootView = inflater.inflate(R.layout.activity_event_home, container, false);
			
			initData();
	        // initView creates both adapters, so it has to run before the notifyDataSetChanged
	        // below and before any reply reaches the handler.
	        initView(rootView);
	        
	        //登录状态下,显示加载对话框,数据在onResume中加载
	        if (AccessControlManager.getInstance().isLogin()) {
	        	
	        	//网络加载数据时loading对话框
				showLoadingDialog(getString(R.string.loading));
				
			}
	        //未登录状态下,显示引导卡片和创建活动卡片
	        else {
	        	// Signed-out users see just two cards: the guide card, eventId "-2", then the
	        	// create card, eventId "-1".
	        	cardList.add(getBeginnerGuideVo());
	        	cardList.add(getEventAddVo());
	    		
	    		eventHomeCardAdapter.notifyDataSetChanged();
			}
		}else{
			// A view can have only one parent, so the cached view is detached from the old
			// container before the framework attaches it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
		}

		return rootView;
    }
	
	/**
	 * Registers on the host activity; onDestroy unregisters it, so this runs once because
	 * onCreateView only calls it when rootView is null.
	 */
	private void initData() {
		//消息广播信息
		pushInfoReceiver = new PushInfoReceiver();
		parentActivity.registerReceiver(pushInfoReceiver, new IntentFilter(
				"com.pririvel.app.event.home.PUSH_INFO"));
    }
    
    private void initView(View v) {
    	
    	//声波效果
    	visualizer = (VisualizerView) v.findViewById(R.id.event_home_audio_visualizer);
    	// Tapping the wave view stops playback and hides it.
    	visualizer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetAudio();
			}
		});
    	
    	//事件列表父布局
    	eventListView = (LinearLayout) v.findViewById(R.id.event_home_list_layout);
    	eventListView.setFocusable(false);
    	//事件列表的adapter类
    	eventListAdapter = new EventHomeListAdapter(parentActivity, eventList);
    	
    	//通知数量所在的布局
    	notifyLayout = (LinearLayout) v.findViewById(R.id.event_home_notify_layout);
    	// Marks activity invitations read, hides the navigation badge, then opens the invitation
    	// list; the count here is refreshed on the next query.
    	notifyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//标记为已读,标记就可以了,不必处理
    			notifyManager.markNotifyInfoAsRead(AccessControlManager.getInstance().getLoginUserId(), NotifyType.活动邀请);	
    			//隐藏导航条的消息图标
    			parentActivity.eventNewMessageImg.setVisibility(View.GONE);
    			
    			Intent intent = new Intent();
    			intent.setClass(parentActivity, EventInvitationListActivity.class);
    			startActivity(intent);
			}
		});
    	
    	//通知的数量显示
    	notifyCount = (TextView) v.findViewById(R.id.event_home_notify_count);
    	
    	//可以滑动选择的卡片父布局
    	fancyCoverFlow = (FancyCoverFlow) v.findViewById(R.id.event_home_card);
    	//点击卡片的相应
    	fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The view type at the tapped position picks the action; positions match cardList
				// indices, which the analytics call relies on.
				int viewType = eventHomeCardAdapter.getItemViewType(position);
				
				switch (viewType) {
				case EventHomeCardAdapter.VIEW_TYPE_EVENT:
					MobclickAgent.onEvent(parentActivity, "PAGE_Event_ClickCardIndex", cardList.get(position).getCardId());
					
					Intent intent = new Intent();
					intent.setClass(parentActivity, EventDetailActivity.class);
					// The adapter's long item id is passed as a string extra.
					intent.putExtra("eventId", "" + id);
					startActivity(intent);
					
					break;
					
				case EventHomeCardAdapter.VIEW_TYPE_EVENT_ADD:
					//友盟数据统计
					MobclickAgent.onEvent(parentActivity, "PAGE_Event_ClickIndexAddCard");
					Intent intentEdit = new Intent(parentActivity, EventManageActivity.class);
					// isEdit false opens the manage screen in create mode.
					intentEdit.putExtra("isEdit", false);
					startActivity(intentEdit);
					
					break;
					
				case EventHomeCardAdapter.VIEW_TYPE_BEGINNER_GUIDE:
					Intent intent1 = new Intent();
					intent1.setClass(parentActivity, UserBeginnerGuideActivity.class);
					startActivity(intent1);
					
					break;

				default:
					break;
				}
			}
		});
    	//adapter
    	eventHomeCardAdapter = new EventHomeCardAdapter(parentActivity, cardList);
    	//设置监听器
    	eventHomeCardAdapter.setOnAudioPlayListener(new EventHomeCardAdapter.OnAudioPlayListener() {
			
			// Blocks the calling thread 100 ms before linking so the player has started; the
			// renderer added here is removed by clearRenderers in the completion listener or
			// resetAudio.
			@Override
			public void onPlay() {
				//MediaPlayer播放了,延时100毫秒后绑定visualizer
				try {
		            Thread.sleep(100);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		        //添加LineRenderer对象
		        addLineRenderer();
		        // 绑定Visualizer
		        visualizer.link(AudioUtil.getInstance().getMediaPlayer());
		        //设置Visualizer可见
		        visualizer.setVisibility(View.VISIBLE);
			}
		});
    	//设置监听器
    	eventHomeCardAdapter.setOnAudioCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			// Same teardown as resetAudio, minus stopping the player, which has already finished.
			@Override
			public void onCompletion(MediaPlayer mp) {
				//在MediaPlayer播放完成之后,清除Renderer,设置不可见
				// 清除所有Renderer
				visualizer.clearRenderers();
				//释放visualizer对象
				visualizer.release();
				//设置不可见
				visualizer.setVisibility(View.GONE);
			}
		});
    	//事件卡片的adapter类
    	fancyCoverFlow.setAdapter(eventHomeCardAdapter);
    	
    	// Its refresh listener is attached in onResume and only for a signed-in user.
    	refresh = (PullToRefreshScrollView) v.findViewById(R.id.event_home_scroll_view);
    }
    
    //加载数据,并初始化可以下拉刷新,上拉翻页的布局
    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen reloads page one and the invite count;
        // a signed-out user gets no queries and no refresh listener.
        super.onResume();
        
        if (AccessControlManager.getInstance().isLogin()) {
        	
        	String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        	
        	//首次加载事件列表,只加载第一页
    		eventManager.queryEvent(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT, loginUserId , 1, pageSize);
    		//加载通知数量
    		eventManager.queryInviteCount(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT_NOTIFY, loginUserId);
    		
    		// A new listener replaces the old one on each resume, each reading the current login
    		// id when it fires.
    		refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

    			// 下拉刷新
    			@Override
    			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    				String loginUserId = AccessControlManager.getInstance().getLoginUserId();
    				//重新加载第一页的数据
    				eventManager.queryEvent(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT_PULL_DOWN, loginUserId, 1, pageSize);
    				eventManager.queryInviteCount(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT_NOTIFY, loginUserId);
    			}

    			// 上拉加载更多
    			@Override
    			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    				// Asks for the page after the last one appended: with pageNo 1 it requests
    				// page 2, and pageNo only becomes 2 once a full page of 20 rows comes back, so
    				// a failed or short reply doesn't skip a page.
    				eventManager.queryEvent(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT_PULL_UP, AccessControlManager.getInstance().getLoginUserId(), pageNo + 1, pageSize);
    			}
    		});
		}
    }
    
    /**
     * 从首页切换到其他界面时候,停止播放声音
     */
    @Override
    public void onPause() {
    	// Stops the shared player when this screen is left so sound doesn't keep playing behind
    	// another screen.
    	super.onPause();
    	
    	if (AudioUtil.getInstance().isPlaying()) {
			resetAudio();
		}
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Pairs with the registration in initData.
    	parentActivity.unregisterReceiver(pushInfoReceiver);
    	
    	//如果正在播放声音,则停止播放
    	if (AudioUtil.getInstance().isPlaying()) {
			resetAudio();
		}
    	
        //清空事件集合
        eventList.clear();
        //清空卡片集合
        cardList.clear();
    }
    
    //添加视图
    private void addLineRenderer() {
        // 创建画笔
        Paint linePaint = new Paint();
        // 声波线条宽度
        linePaint.setStrokeWidth(getResources().getInteger(R.integer.visualizer_line_thin_width));
        linePaint.setAntiAlias(true);
        // 声波线条颜色
        linePaint.setColor(getResources().getColor(R.color.visualizer_line_thin));
        // Create flash paint
        Paint lineFlashPaint = new Paint();
        // 闪烁区域的线条宽度
        lineFlashPaint.setStrokeWidth(getResources().getInteger(R.integer.visualizer_line_thick_width));
        lineFlashPaint.setAntiAlias(true);
        // 闪烁区域的线条颜色
        lineFlashPaint.setColor(getResources().getColor(R.color.visualizer_line_thick));
        // 创建LineRenderer对象
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, false);
        // 添加Renderer
        visualizer.addRenderer(lineRenderer);
    }
	
    //停止播放并重置声波效果
	private void resetAudio() {
		// Stops the shared player first, then takes apart the wave view the same way the
		// completion listener does; called from a tap, onPause and onDestroy.
		AudioUtil.getInstance().stopPlayer();
		// 清除所有Renderer
		visualizer.clearRenderers();
		visualizer.release();
		visualizer.setVisibility(View.GONE);
	}
	
	/**
	 * 在网络请求后的回掉函数中执行的解析代码
	 * @param serverResponse
	 */
    private void loadEvent(ServerResponse serverResponse) {
    	
    	//如果解析成功
    	if (serverResponse.isSuccess()) {
    		//加载成功,置为第一页
    		pageNo = 1;
    		//把解析后的字符串转为JSONArray类型
    		JSONArray array = serverResponse.getBody(JSONArray.class);
    		
    		//清空集合
    		eventList.clear();
    		//清空集合
    		cardList.clear();
    		
    		//所有事件加入总集合,前20个加入卡片集合
    		for (int i = 0; i < array.size(); i++) {
    			//转换为eventSimpleResult对象
    			EventSimpleResult result = array.getObject(i, EventSimpleResult.class);
    			
    			EventListVo vo = convertEventListVo(result);
    			//把事件添加到总集合中
    			eventList.add(vo);
    			
    			// Cards take the first 20 events: with 35 results, eventList holds 35 and cardList
    			// holds 20 events plus an optional guide card plus the create card, at most 22.
    			if (i < 20) {
    				//添加到cardList集合中
    				cardList.add(vo);
				}
			}
    		
    		//查询当前用户是否为引导类型
    		UserInfo loginUserInfo = UserManager.getInstance().queryLoginInfo();
    		
    		//引导状态不为"1"时,显示引导卡片
    		if (loginUserInfo != null && !"1".equals(loginUserInfo.getBeginnerGuideStatus())) {
				//把引导卡片添加至集合中
        		cardList.add(getBeginnerGuideVo());
			}
    		//把创建活动的卡片添加到集合的最后一位
    		cardList.add(getEventAddVo());
    		
    		//先清除事件列表所在父布局
    		eventListView.removeAllViews();
    		// Old rows are removed first so a reload doesn't duplicate them.
    		for (int i = 0; i < eventListAdapter.getCount(); i++) {
    			
    			// The final copy lets the listener capture the index.
    			final int j = i;
    			
				View v = eventListAdapter.getView(j, null, null);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 友盟数据统计
						MobclickAgent.onEvent(parentActivity, "PAGE_Event_ClickCardList", eventList.get(j).getCardId());
						
						Intent intent = new Intent();
						intent.setClass(parentActivity, EventDetailActivity.class);
						intent.putExtra("eventId", "" + eventListAdapter.getItemId(j));
						startActivity(intent);
					}
				});
   
				eventListView.addView(v, i);
			}
    		
    		eventHomeCardAdapter.notifyDataSetChanged();
    		
    		// Ends the pull spinner for a pull-down reply; for the onResume reply nothing is
    		// refreshing.
    		refresh.onRefreshComplete();

    		//如果加载完毕之后,事件总数小于查询的数,就把列表设置为只能下拉刷新
        	if (eventList.size() >= pageSize) {
        		//设置为允许上拉
        		refresh.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				//只允许下拉刷新
				refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
		}
    	//解析失败
    	else {
			// On failure the lists, rows and pageNo stay as they were; only the spinner ends and
			// the server's message is shown.
			refresh.onRefreshComplete();
			//弹出框显示错误提示
			MsgUtil.showAlertDialog(parentActivity, serverResponse.getErrorTip());
		}
    }

	/**
	 * 在网络请求后的回掉函数中执行的解析代码
	 * @param serverResponse
	 */
    private void loadEventByPage(ServerResponse serverResponse) {
    	
    	//如果解析成功
    	if (serverResponse.isSuccess()) {
    		//获取当前页之前的总数
    		int oldCount = eventListAdapter.getCount();
    		//把解析后的字符串转为JSONArray类型
    		JSONArray array = serverResponse.getBody(JSONArray.class);
    		
    		for (int i = 0; i < array.size(); i++) {
    			//把字符串直接转为对象
    			EventSimpleResult result = array.getObject(i, EventSimpleResult.class);
    			//把JAV对象里的属性赋予自定义对象的属性
    			EventListVo vo = convertEventListVo(result);
    			eventList.add(vo);
			}
    		
    		//为新加载的数据创建视图
    		for (int i = oldCount; i < eventListAdapter.getCount(); i++) {
    			
    			final int j = i;
				View v = eventListAdapter.getView(i, null, null);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 友盟数据统计
						MobclickAgent.onEvent(parentActivity, "PAGE_Event_ClickCardList", eventList.get(j).getCardId());
						
						Intent intent = new Intent();
						intent.setClass(parentActivity, EventDetailActivity.class);
						intent.putExtra("eventId", "" + eventListAdapter.getItemId(j));
						startActivity(intent);
					}
				});
				// Inserting at i puts each new row after the ones already shown.
				eventListView.addView(v, i);
			}

    		refresh.onRefreshComplete();
    		
    		// A short or empty page ends paging by leaving only pull-down; a full page moves
    		// pageNo forward so the next pull-up asks for the page after it.
    		if (array.isEmpty() || array.size() < pageSize) {
    			refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				//当前页数+1
				pageNo = pageNo + 1;
			}
			
		}
    	//解析失败,弹窗提示
    	else {
			// pageNo is unchanged on failure, so the next pull-up asks for the same page again.
			refresh.onRefreshComplete();
			//弹出提示框
			MsgUtil.showAlertDialog(parentActivity, serverResponse.getErrorTip());
		}
    }
    
    /**
     * 能创建活动的卡片(最后一页一直显示的)
     * @return
     */
    private EventListVo getEventAddVo() {
		EventListVo vo = new EventListVo();
		// Only the "-1" marker is set; nothing else on this card is filled in.
		vo.setEventId("-1");
		
		return vo;
    }
    
    /**
     * 新手引导卡片
     * @return
     */
    private EventListVo getBeginnerGuideVo() {
		EventListVo vo = new EventListVo();
		// Only the "-2" marker is set, unlike the "-1" create card.
		vo.setEventId("-2");
		
		return vo;
    }
    
	//把EventSimpleResult对象的值转换成EventListVo对象进行返回
    private EventListVo convertEventListVo(EventSimpleResult result) {
    	
		EventListVo vo = new EventListVo();
		
		// Both ids are turned into strings with toString, so the result must carry them.
		vo.setEventId(result.getEventId().toString());
		vo.setCardId(result.getCardId().toString());
		vo.setCardImgId(result.getCardImgId());
		vo.setImgId(result.getImgId());
		
		vo.setCreatorDisplayName(result.getCreatorDisplayName());
		vo.setEventName(result.getEventName());
		vo.setPayType(result.getPayType());
		vo.setEventStatus(result.getStatus());
		
		vo.setTime(result.getEventTime());
		vo.setEventUserStatus(result.getEventUserStatus());
		
		vo.setVideoId(result.getVideoId());
		vo.setVoiceId(result.getVoiceId());
		
		vo.setEventDesc(result.getEventDesc());
		vo.setCardFontColor(result.getCardFontColor());
		
		vo.setLocation(result.getLocation());
		vo.setTime(result.getEventTime());
		
		vo.setSignFlag(result.getSignFlag());
		
		vo.setRewardStatus(result.getRewardStatus());
		
		vo.setCardBgColor(result.getCardBgColor());
		vo.setCardFontBgColor(result.getCardFontBgColor());
		
        vo.setCreatorIconId(result.getCreatorIconId());
        vo.setIsDisplayHeadIcon(result.getIsDisplayHeadIcon());
		
		List<String> locationList = new ArrayList<String>();
		List<Long> timeList = new ArrayList<Long>();
		
		// Both vote lists are iterated directly and must be present; each vote value is copied in
		// server order.
		List<EventVoteResult> locationVoteBeanList = result.getLocationVoteBeanList();
		for (EventVoteResult eventVoteResult : locationVoteBeanList) {
			locationList.add(eventVoteResult.getVoteValue());
		}
		
		List<EventVoteResult> timeVoteBeanList = result.getTimeVoteBeanList();
		for (EventVoteResult eventVoteResult : timeVoteBeanList) {
			// Time votes must be decimal strings; any other value throws NumberFormatException
			// from inside the handler.
			timeList.add(Long.parseLong(eventVoteResult.getVoteValue()));
		}
		
		vo.setTimeList(timeList);
		vo.setLocationList(locationList);
		
		return vo;
	}
	
	private class PushInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any broadcast with the push-info action only re-queries the invite count; the reply
			// goes through QUERY_EVENT_NOTIFY.
			Log.i(TAG, "onReceive intent=" + intent);
			
			// 首先向服务器请求对应用户的邀请数量
			eventManager.queryInviteCount(parentActivity, activityHandler, HandlerMessage.QUERY_EVENT_NOTIFY, AccessControlManager.getInstance().getLoginUserId());
		}
	}
	
	/**
	 * Created in initData and unregistered in onDestroy.
	 */
	private PushInfoReceiver pushInfoReceiver;
	
	//加载通知信息
    private void loadEventNotify(ServerResponse serverResponse) {
    	// The body must hold "cnt"; zero or less marks invitations read and hides both the badge
    	// and the count row, a positive value shows it, and a failed query hides the row without a
    	// message.
    	if (serverResponse.isSuccess()) {
    		
    		//把Json字符串重新转换为Json对象
    		JSONObject body = serverResponse.getBody(JSONObject.class);
    		//获取被邀请数量值
    		int count = body.getInteger("cnt");
    		
    		//如果被邀请数量小于等于0
    		if (count <= 0) {
    			//把活动邀请通知标记为已读
    			notifyManager.markNotifyInfoAsRead(AccessControlManager.getInstance().getLoginUserId(), NotifyType.活动邀请);
    			parentActivity.eventNewMessageImg.setVisibility(View.GONE);
    			//隐藏活动邀请通知布局
    			notifyLayout.setVisibility(View.GONE);
    		}
    		//被邀请数量大于0
    		else {
    			//设置被邀请数量
    			notifyCount.setText("" + count);
    			//显示通知布局
    			notifyLayout.setVisibility(View.VISIBLE);
			}
		}
    	//数据加载失败
    	else {
    		//不需要提示,隐藏通知布局
    		notifyLayout.setVisibility(View.GONE);
		}
	}
}
