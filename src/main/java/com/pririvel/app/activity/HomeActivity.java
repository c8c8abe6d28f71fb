/*
 * Hosts the main three-tab screen (event, friend, me) in a FragmentTabHost, under a custom title
 * bar whose text and buttons change with the selected tab. onCreate reads the starting tab and an
 * optional error code from the intent, registers a push broadcast receiver, builds the tabs and
 * title, then passes the intent's data URI to DeepLinkManager and runs any pending login callback.
 * The red-dot badge views are captured in addTab and shared by two paths. onResume sets them from
 * NotifyManager for the logged-in user, and PushInfoReceiver turns them on as pushes arrive.
 */
package com.pririvel.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.Manifest;
import com.pririvel.app.R;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.enums.PushType;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.fragment.EventHomeFragment;
import com.pririvel.app.fragment.FriendHomeFragment;
import com.pririvel.app.fragment.UserHomeFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.DeepLinkManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

/**
 *    主视图
 */
public class HomeActivity extends BaseActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Indexes match the order in which onCreate calls addTab, so they can be passed straight to
	 * setCurrentTab; the "tabIndex" intent extra uses these values.
	 */
	public static class Tab{
		public static final int HOME  	= 0;
		public static final int FRIEND  = 1;
		public static final int ME  	= 2;
	}

	public static class RequestCode{
		public static final int UPDATE_ICON_NICKNAME = 1;
	}

	private FragmentTabHost tabHost;
	private ImageView titleBack;
	private TextView title;
	private ImageView titleButton1;
	private ImageView titleButton2;
	private TextView titleButton1Text;
	private TextView titleButton2Text;
	/**
	 * Tab to show at start, read in initData from the "tabIndex" extra; it defaults to Tab.HOME
	 * when the extra is absent.
	 */
	private int tabIndex;
	/**
	 * Badge views are assigned in addTab from each tab's indicator layout, so they are null until
	 * the matching tab has been added.
	 */
	public ImageView eventNewMessageImg;
	public ImageView friendNewMessageImg;
	public ImageView chatNewMessageImg;
	public ImageView userNewMessageImg;

	private NotifyManager notifyManager = NotifyManager.getInstance();
	private AccessControlManager accessControlManager = AccessControlManager.getInstance();
	private PushInfoReceiver pushInfoReceiver;

	/**
	 * Notify types grouped per tab badge; onResume asks NotifyManager whether any type in a group
	 * has new info for the logged-in user.
	 */
	private List<NotifyType> eventNotifyType = Arrays.asList(new NotifyType[] {NotifyType.活动邀请});
	private List<NotifyType> friendNotifyType = Arrays.asList(new NotifyType[] {NotifyType.好友申请});
	private List<NotifyType> userNotifyType = Arrays.asList(new NotifyType[] {NotifyType.版本更新, NotifyType.客服消息});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; initTitle later supplies the
		// custom title layout through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home);

		// initData runs first so tabIndex is set before the switch and setCurrentTab below read
		// it.
		initData();
		this.tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup binds the host to this activity's fragment manager and the tabcontent container,
        // and it must be called before any addTab.
        this.tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        addTab(EventHomeFragment.class, R.drawable.icon_nav_event_nonselected_60_60, R.drawable.icon_nav_event_selected_60_60, getString(R.string.home_nav_event), "tab_event");
        addTab(FriendHomeFragment.class, R.drawable.icon_nav_friend_nonselected_60_60, R.drawable.icon_nav_friend_selected_60_60, getString(R.string.home_nav_friend), "tab_friend");
        addTab(UserHomeFragment.class, R.drawable.icon_nav_me_nonselected_60_60, R.drawable.icon_nav_me_selected_60_60, getString(R.string.home_nav_me), "tab_me");

        TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
        // Covers indexes 1 and 2 (friend and me) only. A click on either one goes to the login
        // screen when the user is not logged in, instead of switching tabs, while the event tab
        // switches freely.
        for (int i = 1; i < 3; i++) {
        	// Final copy of the index so the anonymous listener can capture it.
        	final int j = i;
            View child = tabs.getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!accessControlManager.isLogin()){
						accessControlManager.redirectToLogin(HomeActivity.this, false, null);
					}else{
						tabHost.setCurrentTab(j);
					}
				}
			});
        }

        initTitle();
        // The listener is set after initTitle because switchTitle writes to the title views, which
        // are null until initTitle looks them up.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
            	switchTitle(tabId);
            }
        });

        // The first addTab already made tab 0 current while no listener was set, and setCurrentTab
        // on the current tab fires no change event. Without this explicit call, a tabIndex of 0
        // would leave the title empty.
        switch (tabIndex) {
			case Tab.HOME:
				switchTitle("tab_event");
				break;
			case Tab.FRIEND:
				switchTitle("tab_friend");
				break;
			case Tab.ME:
				switchTitle("tab_me");
				break;
			default:
				break;
		}

        // For index 1 or 2 this also fires onTabChanged, which applies the same title a second
        // time.
        this.tabHost.setCurrentTab(this.tabIndex);

        // 判断是否需要打开指定的Activity
        DeepLinkManager.getInstance().handleDeepLink(this, getIntent().getData());

        // 处理是否需要调用callback
        if (App.getLoginCallback() != null && accessControlManager.isLogin()) {
            // The callback is cleared right after it runs, so it fires at most once.
            App.getLoginCallback().callback(this);
            App.setLoginCallback(null);
        }
	}

	/**
	 * Each branch sets the title, both buttons' icons, labels and visibility, and replaces the
	 * click listener of each visible button, so a previous tab's action is not left on a shown
	 * button. An unknown tag changes nothing.
	 */
	private void switchTitle(String tabId){
		if (tabId.equals("tab_event")) {
			this.title.setText(getString(R.string.title_event_home));
			this.titleButton1.setVisibility(View.GONE);
			this.titleButton2.setImageResource(R.drawable.icon_tools_add_36_36);
			// Clears the hidden button's label so text left from the friend tab does not remain.
			this.titleButton1Text.setText(null);
			this.titleButton2Text.setText("创建");
			this.titleButton2.setVisibility(View.VISIBLE);
			this.titleButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(HomeActivity.this, "PAGE_Event_ClickAddBtn");
					Intent intent = new Intent(getBaseContext(), EventManageActivity.class);
					intent.putExtra("isEdit", false);
					startActivity(intent);
				}
			});
		}else if (tabId.equals("tab_chat")) {
			this.title.setText(getString(R.string.title_chat_home));
			this.titleButton1.setImageResource(R.drawable.icon_toolbar_search_42_42);
			this.titleButton1Text.setText("搜索");
			this.titleButton1.setVisibility(View.VISIBLE);
			this.titleButton1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			this.titleButton2.setImageResource(R.drawable.icon_toolbar_photo_42_42);
			this.titleButton2Text.setText("相册");
			this.titleButton2.setVisibility(View.VISIBLE);
			this.titleButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), EventPhotoActivity.class);
					startActivity(intent);
				}
			});
		}else if (tabId.equals("tab_friend")) {
			this.title.setText(getString(R.string.title_friend_home));
			this.titleButton1.setImageResource(R.drawable.icon_tools_add_friend_white);
			this.titleButton1Text.setText("加朋友");
			this.titleButton1.setVisibility(View.VISIBLE);
			this.titleButton1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(HomeActivity.this, "PAGE_Friend_ClickAddBtn");
					Intent intent = new Intent(getBaseContext(), FriendAddActivity.class);
					startActivity(intent);
				}
			});
			// Button 2 is hidden and its label cleared, but its earlier listener stays attached to
			// the hidden view.
			this.titleButton2.setVisibility(View.GONE);
			this.titleButton2Text.setText(null);
		} else if (tabId.equals("tab_me")) {
			this.title.setText(getString(R.string.title_user_home));
			this.titleButton1.setVisibility(View.GONE);
			this.titleButton2.setVisibility(View.GONE);
			this.titleButton1Text.setText(null);
			this.titleButton2Text.setText(null);
		}
	}

	/**
	 * Badges are recomputed each time the screen resumes, but only when logged in; otherwise they
	 * keep their previous visibility.
	 */
	public void onResume() {
		super.onResume();
		if(this.accessControlManager.isLogin()){
			String userId = this.accessControlManager.getLoginUserId();

			boolean hasEventNotifyInfo = this.notifyManager.hasNewNotifyInfo(userId, this.eventNotifyType);
			if(hasEventNotifyInfo){
				eventNewMessageImg.setVisibility(View.VISIBLE);
			}else {
				eventNewMessageImg.setVisibility(View.GONE);
			}

			boolean hasFriendNotifyInfo = this.notifyManager.hasNewNotifyInfo(userId, this.friendNotifyType);
			if(hasFriendNotifyInfo){
				friendNewMessageImg.setVisibility(View.VISIBLE);
			}else {
				friendNewMessageImg.setVisibility(View.GONE);
			}

			// The me badge also shows for NotifyType.版本更新 info recorded under the id "0",
			// regardless of which user is logged in.
			boolean hasUserNotifyInfo = this.notifyManager.hasNewNotifyInfo(userId, this.userNotifyType) || this.notifyManager.hasNewNotifyInfo("0", NotifyType.版本更新);
			if(hasUserNotifyInfo){
				userNewMessageImg.setVisibility(View.VISIBLE);
			}else {
				userNewMessageImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides any loading dialog shown by this screen so it does not stay up after the screen is
		// left.
		hideLoadingDialog();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData.
		this.unregisterReceiver(pushInfoReceiver);
	}


	private void initTitle() {
		// Runs after setContentView and the earlier requestWindowFeature, which the custom title
		// requires.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_normal);
		this.titleBack = (ImageView) findViewById(R.id.title_back_icon);
		this.title = (TextView) findViewById(R.id.title);
		this.titleButton1 = (ImageView) findViewById(R.id.title_button1);
		this.titleButton2 = (ImageView) findViewById(R.id.title_button2);
		this.titleButton1Text = (TextView) findViewById(R.id.title_button1_text);
		this.titleButton2Text = (TextView) findViewById(R.id.title_button2_text);

		// The back icon from the shared title layout is hidden on this screen.
		this.titleBack.setVisibility(View.GONE);
	}


	private void initData(){
		Intent intent = getIntent();
		this.tabIndex = intent.getIntExtra("tabIndex", Tab.HOME);

		// 判断是否需要显示错误提示
		String errorCode = intent.getStringExtra("errorCode");
		// Calling equals on the enum's code treats an absent extra (null) as no match.
		if(ResponseCode.USER_TOKEN_ERROR.getCode().equals(errorCode)){
			MsgUtil.showAlertDialog(this, getString(R.string.alert_token_expire));
		}

		this.pushInfoReceiver = new PushInfoReceiver();
		// Only broadcasts with this action, from senders holding Manifest.permission.BROADCAST,
		// reach the receiver; a null handler delivers them on the main thread.
		this.registerReceiver(this.pushInfoReceiver, new IntentFilter("com.pririvel.app.home.PUSH_INFO"),
				Manifest.permission.BROADCAST, null);
	}


	/**
	 * Inflates one tab indicator, records its badge view by tag, gives its icon pressed, focused
	 * and selected states, and adds the tab with the fragment class to show.
	 */
	private void addTab(Class<?> clss, int imageIdNormal, int imageIdHighlight, String name, String tabTag){
		Resources resources = getResources();

		View view = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_indicator, null);
		if (tabTag.equals("tab_event")) {
			this.eventNewMessageImg = (ImageView) view.findViewById(R.id.home_tab_new_message);
		}else if (tabTag.equals("tab_chat")) {
			this.chatNewMessageImg = (ImageView) view.findViewById(R.id.home_tab_new_message);
		}else if (tabTag.equals("tab_friend")) {
			this.friendNewMessageImg = (ImageView) view.findViewById(R.id.home_tab_new_message);
		}else if (tabTag.equals("tab_me")) {
			this.userNewMessageImg = (ImageView) view.findViewById(R.id.home_tab_new_message);
		}

		ImageView tabImg = (ImageView) view.findViewById(R.id.home_tab_image);
		tabImg.setImageResource(imageIdNormal);

		// StateListDrawable uses the first entry that matches the view's state, so the empty state
		// set must stay last as the fallback to the normal icon.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(imageIdHighlight));
		drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(imageIdHighlight));
		drawable.addState(new int[]{android.R.attr.state_selected}, resources.getDrawable(imageIdHighlight));
		drawable.addState(new int[] {}, resources.getDrawable(imageIdNormal));

		tabImg.setImageDrawable(drawable);

		TextView textView = (TextView) view.findViewById(R.id.home_tab_text);
		textView.setText(name);

		TabSpec tabSpec = this.tabHost.newTabSpec(tabTag);
		tabSpec.setIndicator(view);
		tabHost.addTab(tabSpec, clss, null);
	}

	/**
	 * Only ever turns badges on; they are turned off solely by onResume. A pushType matching none
	 * of the three codes is logged and ignored.
	 */
	private class PushInfoReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive intent="+intent);

			String pushType = intent.getStringExtra("pushType");
			if (pushType.equals(PushType.活动邀请.getCode())) {
				eventNewMessageImg.setVisibility(View.VISIBLE);
			} else if (pushType.equals(PushType.好友申请.getCode())) {
				friendNewMessageImg.setVisibility(View.VISIBLE);
			} else if (pushType.equals(PushType.客服通知.getCode())) {
				userNewMessageImg.setVisibility(View.VISIBLE);
			}
		}
	}
}
