/*
 * Runs the screen that creates a new event or edits an existing one, holding every form value in
 * activity fields that its public getters and setters expose. In create mode it loads a local
 * draft and shows the simple fragment at once. In edit mode it first queries the event and fills
 * the fields from the reply, then shows the fragment. Pressing save validates the fields and
 * resolves local media paths. It then chains through activityHandler: upload voice, then upload
 * video, then send a create or modify request whose reply is handled on the same handler. While
 * creating, the form is written back to the local draft on back press and on state save until a
 * create succeeds.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.bean.EventDraftVo;
import com.pririvel.app.bean.EventModifyReq;
import com.pririvel.app.bean.EventVoteManageVo;
import com.pririvel.app.bean.PayInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventPayType;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.enums.PayBizTypeEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.fragment.EventManageSimpleFragment;
import com.pririvel.app.fragment.EventManagerAdvancedFragment;
import com.pririvel.app.fragment.PayFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.VideoUtil;
import com.pririvel.dao.EventDraft;
import com.pririvel.dao.EventDraftVote;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Can flip between a simple and an advanced fragment in one container. Keeps upload and completion
 * flags across save attempts, so a retried save resumes where the last one stopped.
 */
public class EventManageActivity extends BaseActivity {
	
	/************************** 常量 **************************/
	private class HandlerMessage{
		/**
		 * Values for msg.what on activityHandler. The three request codes carry a ServerResponse
		 * in msg.obj; the two upload codes carry null and only start an upload.
		 */
		public static final int QUERY_EVENT    = 0x01;
		public static final int CREATE_EVENT   = 0x02;
		public static final int MODIFY_EVENT   = 0x03;
		public static final int UPLOAD_VOICE   = 0x04;
		public static final int UPLOAD_VIDEO   = 0x05;
	}
	
	/**
	 * Log tag, taken from the class's simple name.
	 */
	private static final String TAG  = EventManageActivity.class.getSimpleName();
	
	/**************************变量**************************/
	// 视图操作
	private TextView save;
	/**
	 * Taken from the fragment manager when the activity is recreated, so it may be a restored
	 * instance rather than a new one.
	 */
	private EventManageSimpleFragment   eventManageSimpleFragment;
	/**
	 * Created lazily on the first flip to the back and then reused, so its views keep their state
	 * across flips.
	 */
	private EventManagerAdvancedFragment eventAdvancedFragment;
	
	// 界面传递参数
	private Intent intent;
	/**
	 * Read from the "isEdit" intent extra. It picks the title, loading by query or from the draft,
	 * the create or modify request, and whether drafts are saved.
	 */
	public boolean isEdit;
	private String cardId;
	private String name;
	private String eventId;
	private String eventDesc;
	private CardInfoVo selectedCardInfoVo;
	/**
	 * In create mode each voteValue must be a millisecond count in decimal text, because submit
	 * turns it into a Date with Long.parseLong; for example "60000" becomes one minute after the
	 * epoch.
	 */
	private List<EventVoteManageVo> timeList = new ArrayList<EventVoteManageVo>();
	private List<EventVoteManageVo> locationList = new ArrayList<EventVoteManageVo>();
	
	// 活动可选卡片列表
	private List<CardInfoVo> cardVoList = new ArrayList<CardInfoVo>();
	
    // 活动创建参数
	private String voicePath;
	/**
	 * Set only by handleUploadResource; handleSubmitData uploads only when a file exists at this
	 * path.
	 */
	private String videoPath;
	/**
	 * Sent as the voice id in the request and used to locate the recorded file on disk.
	 */
	private String voiceUUID;
	private String videoUUID;
	/**
	 * Stays null in create mode unless a draft or the setter supplies it; saveLocalDraft skips it
	 * while null.
	 */
	private EventPayType payType;
	private EventVoteMode timeVoteMode;
	private EventVoteMode locationVoteMode;
	private BooleanEnum isCreateNewTime;
	private BooleanEnum isCreateNewLocation;
	private BooleanEnum needAudit;
	private BooleanEnum userLimit;
	/**
	 * Held as text and parsed with Integer.parseInt only when userLimit is 是 and the text is not
	 * blank; non-numeric text makes the parse throw.
	 */
	private String maxUser;
	
	/**
	 * Gates path resolution in handleUploadResource; initDraft sets it when the draft already
	 * names a voice id.
	 */
	private boolean isVoiceChanged = false;
	private boolean isVideoChanged = false;
	/**
	 * Stays true after a successful upload, so a later save attempt, for example after a failed
	 * create, does not upload the same file again.
	 */
	private boolean isVoiceUploaded = false;
	private boolean isVideoUploaded = false;
	/**
	 * Set by a successful create so that later saveLocalDraft calls no longer write the finished
	 * event back as a draft.
	 */
	private boolean isCreateFinished = false;
	
	// 成员变量
	private EventManager eventManager = EventManager.getInstance();
	private UploadManager uploadManager = UploadManager.getInstance();
	
	/************************** 方法实现 **************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_event_manage);

		// Must run before the title is chosen, because it reads isEdit from the intent.
		initData();
		if(isEdit){
			initSimpleTitle(getString(R.string.title_event_manage));
		}else{
			initSimpleTitle(getString(R.string.title_event_create));
		}
		initView();
	}
	
	/**
	 * Defaults apply only in create mode; a draft loaded later may replace them, and in edit mode
	 * queryEvent fills them all.
	 */
	private void initData() {
		intent = this.getIntent();
		this.isEdit = intent.getBooleanExtra("isEdit", false);
		isCreateFinished = false;
		
		if(!isEdit){
			timeVoteMode = EventVoteMode.单选;
			locationVoteMode = EventVoteMode.单选;
			isCreateNewTime = BooleanEnum.否;
			isCreateNewLocation = BooleanEnum.否;
			needAudit = BooleanEnum.否;
			userLimit = BooleanEnum.否;
		}
	}
	
	/**
	 * Called only once the fields hold their data: right after the draft loads in create mode, or
	 * after a successful query in edit mode.
	 */
	private void initFragment() {
        // 第一次进入必须为正面，创建正面Fragment; 界面重建后沿用恢复的正面, 恢复的是背面时换回正面
		FragmentManager fm = this.getFragmentManager();
		Fragment eventManageSimpleFragment = fm.findFragmentById(R.id.event_manage_fragment);
		FragmentTransaction  ft = fm.beginTransaction();
        // Also true when the container is empty, since instanceof is false for null.
        if (!(eventManageSimpleFragment instanceof EventManageSimpleFragment)){
        	eventManageSimpleFragment = new EventManageSimpleFragment();
        	ft.replace(R.id.event_manage_fragment, eventManageSimpleFragment);
        }
        this.eventManageSimpleFragment = (EventManageSimpleFragment) eventManageSimpleFragment;
        // The listener is attached on every call, including to a restored fragment that lost the
        // one set before recreation.
        this.eventManageSimpleFragment.setOnAdvancedClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 flipCardBack();
			}
		});
        // In edit mode this runs from a handler callback that may arrive after the state is saved,
        // where a plain commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
	}
	
	private void initView(){
		this.save = (TextView)findViewById(R.id.event_manage_save);
		
		if(isEdit){
			eventId   = intent.getStringExtra("eventId");
			showLoadingDialog(getString(R.string.loading));
			// The fragment is not shown until the reply reaches activityHandler as QUERY_EVENT.
			eventManager.queryEventDetail(this.getBaseContext(), activityHandler, HandlerMessage.QUERY_EVENT, AccessControlManager.getInstance().getLoginUserId(), eventId);
		}else {
			initDraft();
			// A non-blank card id from the intent overrides the one restored from the draft.
			String cardIdIntent = intent.getStringExtra("cardId");
			if(StringUtil.isNotBlank(cardIdIntent)){
				cardId = cardIdIntent;
			}
			initFragment();
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card check applies only when creating, since in edit mode the card id comes
				// from the queried event.
				if (StringUtil.isBlank(cardId) && !isEdit){
					MsgUtil.showAlertDialog(EventManageActivity.this, "请选择卡片");
				}else if (StringUtil.isBlank(name)){
					MsgUtil.showAlertDialog(EventManageActivity.this, "请填写活动名");
				}else if (timeList.isEmpty()){
					MsgUtil.showAlertDialog(EventManageActivity.this, "请添加活动时间");
				}else if (locationList.isEmpty()){
					MsgUtil.showAlertDialog(EventManageActivity.this, "请添加活动地点");
				}else if (name.length() > 16) {	
					MsgUtil.showAlertDialog(EventManageActivity.this, "活动名不能超过16个字符");
				}else if (!AccessControlManager.getInstance().isLogin()){
					// The callback opens a fresh instance without extras, so it starts in create
					// mode and reloads the draft saved on the way out.
					AccessControlManager.getInstance().redirectToLogin(EventManageActivity.this,false,new AccessControlManager.LoginCallback() {
						@Override
						public void callback(Context context) {
							Intent intent = new Intent(getBaseContext(), EventManageActivity.class);
							context.startActivity(intent);
						}
					});
				}else{
					// Paths must be resolved first, because handleSubmitData decides what to
					// upload by checking whether those files exist.
					showLoadingDialog(getString(R.string.loading));
					handleUploadResource();
					handleSubmitData();
				}
			}
		});
	}
	
	/**
	 * Only fills the paths. With a blank id or an unchanged flag, the path keeps its previous
	 * value, null at first, so nothing is uploaded for that medium.
	 */
	private void handleUploadResource(){
		Log.i(TAG, "eventAdvancedFragment.isVoiceChanged()=" + isVoiceChanged);

    	if (StringUtil.isNotBlank(voiceUUID) && isVoiceChanged){
			voicePath = AudioUtil.getAudioFilePath(getBaseContext(), voiceUUID);
		}
		
		if (StringUtil.isNotBlank(videoUUID) && isVideoChanged){
			videoPath = VideoUtil.getVideoPath(getBaseContext(), videoUUID);
		}
	}
	
	/**
	 * Re-entered after each successful upload, so it runs voice, then video, then submit. For
	 * example, with both files present and neither uploaded, the first call posts UPLOAD_VOICE.
	 * Voice success calls it again and posts UPLOAD_VIDEO. Video success calls it a third time,
	 * which submits.
	 */
	private void handleSubmitData(){
		
		if(FileUtil.isFileExist(voicePath) && !isVoiceUploaded){
			// Posting to the handler runs the upload on a later turn of the message loop instead
			// of inside the click callback.
			HandlerUtil.delivery2Handler(activityHandler, HandlerMessage.UPLOAD_VOICE, null);
		}else if(FileUtil.isFileExist(videoPath) && !isVideoUploaded){
			HandlerUtil.delivery2Handler(activityHandler, HandlerMessage.UPLOAD_VIDEO, null);
		}else{
			submit();
		}
	}
	
	/**
	 * The two branches differ mainly in the vote lists. Create sends plain Dates and strings.
	 * Modify sends the EventVoteManageVo lists themselves, keeping the vote ids that queryEvent
	 * filled in.
	 */
	private void submit() {		
		if(!isEdit){
			EventCreateReq eventCreateReq = new EventCreateReq();
			eventCreateReq.setCardId(cardId);
			eventCreateReq.setEventName(name);
			eventCreateReq.setEventDesc(eventDesc);
			eventCreateReq.setEventType(EventType.通用类型);
			eventCreateReq.setPayType(payType);
			eventCreateReq.setIsCreateNewTime(isCreateNewTime);
			eventCreateReq.setIsCreateNewLocation(isCreateNewLocation);
			eventCreateReq.setNeedAudit(needAudit);
			eventCreateReq.setUserLimit(userLimit);
			// The maximum is sent only when a limit is on and a value was given; otherwise the
			// request leaves it unset.
			if(BooleanEnum.是.equals(userLimit) && StringUtil.isNotBlank(maxUser)){
				eventCreateReq.setMaxUser(Integer.parseInt(maxUser));
			}
			eventCreateReq.setVideoId(videoUUID);
			eventCreateReq.setVoiceId(voiceUUID);
			eventCreateReq.setCreatorId(AccessControlManager.getInstance().getLoginUserId());
			// Both vote flags are always 是, so time and location are always offered as votes.
			eventCreateReq.setTimeVoteFlag(BooleanEnum.是);
			List<Date> timeListReq = new ArrayList<Date>();
			for (EventVoteManageVo eventTimeManageVo : timeList) {
				// Throws NumberFormatException if a time entry holds anything but a decimal
				// millisecond count.
				timeListReq.add(new Date(Long.parseLong(eventTimeManageVo.getVoteValue())));
			}
			eventCreateReq.setTimeVoteList(timeListReq);
			eventCreateReq.setLocationVoteFlag(BooleanEnum.是);
			List<String> locationListReq = new ArrayList<String>();
			for (EventVoteManageVo eventVoteManageVo : locationList) {
				locationListReq.add(eventVoteManageVo.getVoteValue());
			}
			eventCreateReq.setLocationVoteList(locationListReq);
			eventCreateReq.setTimeVoteMode(timeVoteMode);
			eventCreateReq.setLocationVoteMode(locationVoteMode);
			// The reply arrives on activityHandler as CREATE_EVENT.
			eventManager.createEvent(this.getBaseContext(), activityHandler, HandlerMessage.CREATE_EVENT, eventCreateReq);
		}else{
			
			EventModifyReq eventModifyReq = new EventModifyReq();
			eventModifyReq.setCardId(cardId);
			eventModifyReq.setEventId(eventId);
			eventModifyReq.setEventName(name);
			eventModifyReq.setEventDesc(eventDesc);
			eventModifyReq.setEventType(EventType.通用类型);
			eventModifyReq.setPayType(payType);
			eventModifyReq.setIsCreateNewTime(isCreateNewTime);
			eventModifyReq.setIsCreateNewLocation(isCreateNewLocation);
			eventModifyReq.setNeedAudit(needAudit);
			eventModifyReq.setUserLimit(userLimit);
			if(BooleanEnum.是.equals(userLimit) && StringUtil.isNotBlank(maxUser)){
				eventModifyReq.setMaxUser(Integer.parseInt(maxUser));
			}
			eventModifyReq.setVideoId(videoUUID);
			eventModifyReq.setVoiceId(voiceUUID);
			eventModifyReq.setCreatorId(AccessControlManager.getInstance().getLoginUserId());
			eventModifyReq.setTimeVoteFlag(BooleanEnum.是);
			// Passes the activity's own list objects, not copies.
			eventModifyReq.setTimeVoteList(timeList);
			eventModifyReq.setLocationVoteFlag(BooleanEnum.是);
			eventModifyReq.setLocationVoteList(locationList);
			eventModifyReq.setTimeVoteMode(timeVoteMode);
			eventModifyReq.setLocationVoteMode(locationVoteMode);
			eventManager.updateEvent(this.getBaseContext(), activityHandler, HandlerMessage.MODIFY_EVENT, eventModifyReq);
		}
	}

	/**
	 * On success it opens the share screen with the EventResult under "eventBean", closes this
	 * screen, then joins new chat rooms and shows a toast.
	 */
	private void createEvent(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			// Set before anything else so that no later saveLocalDraft call from the lifecycle
			// writes the created event back as a draft.
			this.isCreateFinished = true;
			
			EventResult eventResult = serverResponse.getBody(EventResult.class);
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), EventShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("eventBean", eventResult);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			ChatService.getInstance().joinNewRooms();
			MsgUtil.showToast(this.getBaseContext(),"活动创建成功");
		} else if(serverResponse.getRespCode().equals(ResponseCode.EVENT_CARD_NOT_AVAILABLE.getCode())){
			showBuyCardDialog();
		} else {
			MsgUtil.showAlertDialog(EventManageActivity.this,serverResponse.getErrorTip());
		}
	}
	
	/**
	 * onBackPressed runs saveLocalDraft first, which does nothing in edit mode, so it only closes
	 * the screen.
	 */
	private void modifyEvent(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			
			this.onBackPressed();
			finish();
			MsgUtil.showToast(this.getBaseContext(),"活动修改成功");
		} else if(serverResponse.getRespCode().equals(ResponseCode.EVENT_CARD_NOT_AVAILABLE.getCode())){
			showBuyCardDialog();
		} else {
			MsgUtil.showAlertDialog(EventManageActivity.this,serverResponse.getErrorTip());
		}
	}
	
	/**
	 * Precondition: selectedCardInfoVo must be set through its setter before the buy button is
	 * pressed, because its id, name, description and price fill the PayInfoVo.
	 */
	private void showBuyCardDialog() {
		final Dialog dialog = MsgUtil.getAlertDialog(EventManageActivity.this);
		MsgUtil.showConfirmDialog(dialog, EventManageActivity.this, getString(R.string.card_purchase_tip),
            null, "立即购买", getString(R.string.dialog_alert_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MobclickAgent.onEvent(EventManageActivity.this, "PAGE_PAY_ClickBuyBtnFromNewEvent", selectedCardInfoVo.getCardId());
                PayFragment payFragment = new PayFragment();
                PayInfoVo payInfoVo = new PayInfoVo();
                payInfoVo.setBizType(PayBizTypeEnum.卡片购买.getCode());
                payInfoVo.setItemDesc(selectedCardInfoVo.getCardDesc());
                payInfoVo.setItemId(selectedCardInfoVo.getCardId());
                payInfoVo.setItemName(selectedCardInfoVo.getCardName());
                payInfoVo.setItemPrice(selectedCardInfoVo.getPrice());
                payFragment.setPayInfoVo(payInfoVo);
                // PayFragment goes through the support fragment manager, not the platform manager
                // that hosts the card fragments.
                payFragment.show(getSupportFragmentManager(), "payFragment");
            }
        }, null);
	}
	
	/**
	 * Copies the queried event into the same fields the draft path fills, then shows the fragment.
	 * On failure the alert's button closes the screen.
	 */
	protected void queryEvent(ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			EventResult eventResult = serverResponse.getBody(EventResult.class);
			
			this.name = eventResult.getEventName();
			this.eventDesc = eventResult.getEventDesc();
			this.cardId = eventResult.getCardId();
			if(StringUtil.isNotBlank(eventResult.getPayType())){
				// Maps the code to its description and passes that to valueOf, so each description
				// must match a constant name of EventPayType exactly, or valueOf throws
				// IllegalArgumentException.
				this.payType = EventPayType.valueOf(EventPayType.getDescByCode(eventResult.getPayType()));
			}
			this.timeVoteMode = EventVoteMode.getEnumByCode(eventResult.getTimeVoteMode());
			this.locationVoteMode = EventVoteMode.getEnumByCode(eventResult.getLocationVoteMode());
			this.isCreateNewTime = BooleanEnum.getEnumByCode(eventResult.getIsCreateNewTime());
			this.isCreateNewLocation = BooleanEnum.getEnumByCode(eventResult.getIsCreateNewLocation());
			this.needAudit = BooleanEnum.getEnumByCode(eventResult.getNeedAudit());
			this.userLimit = BooleanEnum.getEnumByCode(eventResult.getUserLimit());
			if(eventResult.getMaxUser() != null){
				this.maxUser = eventResult.getMaxUser().toString();
			}
			this.voiceUUID = eventResult.getVoiceId();
			this.videoUUID = eventResult.getVideoId();
			List<EventVoteResult> locationVoteBeanList = eventResult.getLocationVoteBeanList();
			// Cleared before filling, so a repeated query replaces the entries instead of adding
			// duplicates.
			locationList.clear();
			for(EventVoteResult eventVoteResult:locationVoteBeanList){
				EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
				eventVoteManageVo.setVoteType(EventVoteType.活动地点.getCode());
				// The server vote id is kept so that a modify request can refer to the existing
				// vote.
				eventVoteManageVo.setVoteId(eventVoteResult.getId());
				eventVoteManageVo.setVoteValue(eventVoteResult.getVoteValue());
				locationList.add(eventVoteManageVo);
			}
			List<EventVoteResult> timeVoteBeanList = eventResult.getTimeVoteBeanList();
			timeList.clear();
			for(EventVoteResult eventVoteResult:timeVoteBeanList){
				EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
				eventVoteManageVo.setVoteType(EventVoteType.活动时间.getCode());
				eventVoteManageVo.setVoteId(eventVoteResult.getId());
				eventVoteManageVo.setVoteValue(eventVoteResult.getVoteValue());
				timeList.add(eventVoteManageVo);
			}
			hideLoadingDialog();
			// The fragment is created only after every field is filled, so it shows the loaded
			// values.
			initFragment();
		} else {
			hideLoadingDialog();
			MsgUtil.showAlertDialog(EventManageActivity.this,serverResponse.getErrorTip(),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
					finish();
				}
			});
		}		
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Server replies hide the loading dialog here; upload codes leave it up while the
	 * chain continues.
	 */
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case HandlerMessage.QUERY_EVENT:
					hideLoadingDialog();
					queryEvent((ServerResponse)msg.obj);
					break;
				case HandlerMessage.CREATE_EVENT:
					hideLoadingDialog();
					createEvent((ServerResponse)msg.obj);
					break;
				case HandlerMessage.MODIFY_EVENT:
					hideLoadingDialog();
					modifyEvent((ServerResponse)msg.obj);
					break;
				case HandlerMessage.UPLOAD_VOICE:
					uploadVoice();
					break;
				case HandlerMessage.UPLOAD_VIDEO:
					uploadVideo();
					break;
				default:break;
			}
		}
	};
	
	/**
	 * Reads the whole file into memory and sends it with voiceUUID. Success re-enters
	 * handleSubmitData for the next step. Failure clears the flag, hides the loading dialog and
	 * shows the error, so pressing save again restarts the chain from the voice upload.
	 */
	private void uploadVoice() {
		uploadManager.uploadVoice(getBaseContext(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ServerResponse response = (ServerResponse) msg.obj;
				if(response.isSuccess()){
					isVoiceUploaded = true;
					handleSubmitData();
				}else{
					isVoiceUploaded = false;
					hideLoadingDialog();
					MsgUtil.showAlertDialog(EventManageActivity.this, response.getErrorTip());
				}
			}
		}, 0, voiceUUID, FileUtil.getBytes(voicePath));
	}
	
	/**
	 * Mirrors uploadVoice for the video file. It runs only after the voice step is finished or
	 * skipped, and success re-enters handleSubmitData, which then submits.
	 */
	private void uploadVideo() {
		uploadManager.uploadVideo(getBaseContext(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ServerResponse response = (ServerResponse) msg.obj;
				if(response.isSuccess()){
					isVideoUploaded = true;
					handleSubmitData();
				}else{
					isVideoUploaded = false;
					hideLoadingDialog();
					MsgUtil.showAlertDialog(EventManageActivity.this, response.getErrorTip());
				}
			}
		}, 0, videoUUID, FileUtil.getBytes(videoPath));
	}
	
	/**
	 * Drafts are stored per user id, with "-1" used when nobody is logged in. It appends to the
	 * vote lists without clearing them, so it relies on running once, from initView.
	 */
	private void initDraft() {
		EventDraft eventDraft = null;
		
		if(AccessControlManager.getInstance().isLogin()){
			eventDraft = eventManager.queryLocalEventDraft(AccessControlManager.getInstance().getLoginUserId());
		}else{
			eventDraft = eventManager.queryLocalEventDraft("-1");
		}
		
		if(eventDraft != null){
			this.name = eventDraft.getEventName();
			this.eventDesc = eventDraft.getEventDesc();
			this.cardId = eventDraft.getCardId();
			if(StringUtil.isNotBlank(eventDraft.getPayType())){
				this.payType = EventPayType.valueOf(EventPayType.getDescByCode(eventDraft.getPayType()));
			}
			this.timeVoteMode = EventVoteMode.getEnumByCode(eventDraft.getTimeVoteMode());
			this.locationVoteMode = EventVoteMode.getEnumByCode(eventDraft.getLocationVoteMode());
			this.isCreateNewTime = BooleanEnum.getEnumByCode(eventDraft.getIsCreateNewTime());
			this.isCreateNewLocation = BooleanEnum.getEnumByCode(eventDraft.getIsCreateLocation());
			this.needAudit = BooleanEnum.getEnumByCode(eventDraft.getNeedAudit());
			this.userLimit = BooleanEnum.getEnumByCode(eventDraft.getUserLimit());
			if(eventDraft.getMaxUser() != null){
				this.maxUser = eventDraft.getMaxUser().toString();
			}
			this.voiceUUID = eventDraft.getVoiceId();
			this.videoUUID = eventDraft.getVideoId();
			// A draft's media counts as changed, so its file paths are resolved and the files
			// uploaded on save.
			if(StringUtil.isNotBlank(voiceUUID)){
				isVoiceChanged = true;
			}
			if(StringUtil.isNotBlank(videoUUID)){
				isVideoChanged = true;
			}
			// The numeric draft id is turned into text, because votes are looked up by its string
			// form.
			List<EventDraftVote> draftVoteList = eventManager.queryLocalEventDraftVote(""+eventDraft.getId());
			for(EventDraftVote eventDraftVote : draftVoteList){
				if(eventDraftVote.getVoteType().equals(EventVoteType.活动地点.getCode())){
					// Draft votes get no vote id or type, only the value, since they do not exist
					// on the server yet.
					EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
					eventVoteManageVo.setVoteValue(eventDraftVote.getVoteValue());
					locationList.add(eventVoteManageVo);
				}else if(eventDraftVote.getVoteType().equals(EventVoteType.活动时间.getCode())){
					EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
					eventVoteManageVo.setVoteValue(eventDraftVote.getVoteValue());
					timeList.add(eventVoteManageVo);
				}
			}
		}
	}
	
	
	/**
	 * Writes the draft only while creating and before a create has succeeded. Enum fields that are
	 * still null are skipped.
	 */
	private void saveLocalDraft() {
		if(!isEdit && !isCreateFinished){
			EventDraftVo eventDraftVo = new EventDraftVo();
			eventDraftVo.setCardId(cardId);
			eventDraftVo.setEventName(name);
			eventDraftVo.setEventDesc(eventDesc);
			if(AccessControlManager.getInstance().isLogin()){
				eventDraftVo.setUserId(AccessControlManager.getInstance().getLoginUserId());
			}else{
				eventDraftVo.setUserId("-1");
			}
			eventDraftVo.setVideoId(videoUUID);
			eventDraftVo.setVoiceId(voiceUUID);
			
			if(isCreateNewTime != null){
				eventDraftVo.setIsCreateNewTime(isCreateNewTime.getCode());
			}
			
			if(timeVoteMode != null){
				eventDraftVo.setTimeVoteMode(timeVoteMode.getCode());
			}
			
			if(isCreateNewLocation != null){
				eventDraftVo.setIsCreateNewLocation(isCreateNewLocation.getCode());
			}
			
			if(locationVoteMode != null){
				eventDraftVo.setLocationVoteMode(locationVoteMode.getCode());
			}
			if(needAudit != null){
				eventDraftVo.setNeedAudit(needAudit.getCode());
			}
			if(payType != null){
				eventDraftVo.setPayType(payType.getCode());
			}
			// The limit and maximum are stored only when the limit is 是, so a 否 limit is stored as
			// absent and read back as whatever getEnumByCode gives for a missing code.
			if(userLimit != null && userLimit.equals(BooleanEnum.是)){
				eventDraftVo.setUserLimit(userLimit.getCode());
				if(!StringUtil.isBlank(maxUser)){
					eventDraftVo.setMaxUser(Integer.parseInt(maxUser));
				}
			}
			
			eventDraftVo.setTimeVoteFlag(BooleanEnum.是.getCode());
			eventDraftVo.setLocationVoteFlag(BooleanEnum.是.getCode());
			eventDraftVo.setTimeVoteBeanList(timeList);
			eventDraftVo.setLocationVoteBeanList(locationList);
			
			// Reads the activity's fields directly, so it still sees the form values after
			// super.onBackPressed has run.
			eventManager.saveLocalEventDraft(eventDraftVo);
		}
	}

    /**
     * Becomes true once flipCardBack puts the advanced fragment in the container, and false again
     * after flipCardFront swaps it out.
     */
    private boolean showingBack = false;
    /**
     * Flips the card from the advanced view back to the simple view.
     */
	private void flipCardFront() {
		if(!showingBack){
			getFragmentManager().popBackStack();
		}else{
			getFragmentManager()
            	.beginTransaction()
            	.setCustomAnimations(
            			R.animator.card_flip_left_in, R.animator.card_flip_left_out) // flip from left side again when removing the advanced fragment
            	.replace(R.id.event_manage_fragment, eventManageSimpleFragment)
            	.commit();
			showingBack = false;
		}
	}
	
	/**
	 * Uses the right-side flip animation. The same fragment instance and its flip-front listener
	 * are reused on every flip after the first.
	 */
	private void flipCardBack() {
		if(showingBack){
			getFragmentManager().popBackStack();
		}else{
			if (eventAdvancedFragment == null){
				eventAdvancedFragment = new EventManagerAdvancedFragment();
				eventAdvancedFragment.setOnSimpleClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						flipCardFront();
					}
				});
			}
			getFragmentManager()
            	.beginTransaction()
            	.setCustomAnimations(
            			R.animator.card_flip_right_in, R.animator.card_flip_right_out)
            	.replace(R.id.event_manage_fragment, eventAdvancedFragment)
            	.commit();
			showingBack = true;
		}
	}
	
	/**
	 * The draft is saved after the default handling, which starts closing the activity but leaves
	 * its fields intact.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveLocalDraft();
	}
	
	/**
	 * Also saves the draft here, so a new event in progress can be loaded from the draft if the
	 * activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveLocalDraft();
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CardInfoVo getSelectedCardInfoVo() {
        return selectedCardInfoVo;
    }
	
	public void setSelectedCardInfoVo(CardInfoVo selectedCardInfoVo) {
        this.selectedCardInfoVo = selectedCardInfoVo;
    }
	
	public List<EventVoteManageVo> getTimeList() {
		return timeList;
	}

	/**
	 * Replaces the list object itself; submit and saveLocalDraft use whichever list is stored at
	 * the time they run.
	 */
	public void setTimeList(List<EventVoteManageVo> timeList) {
		this.timeList = timeList;
	}

	public List<EventVoteManageVo> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<EventVoteManageVo> locationList) {
		this.locationList = locationList;
	}

	public EventPayType getPayType() {
		return payType;
	}

	public void setPayType(EventPayType payType) {
		this.payType = payType;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getVoiceUUID() {
		return voiceUUID;
	}

	public void setVoiceUUID(String voiceUUID) {
		this.voiceUUID = voiceUUID;
	}

	public String getVideoUUID() {
		return videoUUID;
	}

	public void setVideoUUID(String videoUUID) {
		this.videoUUID = videoUUID;
	}

	public EventVoteMode getTimeVoteMode() {
		return timeVoteMode;
	}

	public void setTimeVoteMode(EventVoteMode timeVoteMode) {
		this.timeVoteMode = timeVoteMode;
	}

	public EventVoteMode getLocationVoteMode() {
		return locationVoteMode;
	}

	public void setLocationVoteMode(EventVoteMode locationVoteMode) {
		this.locationVoteMode = locationVoteMode;
	}

	public BooleanEnum getIsCreateNewTime() {
		return isCreateNewTime;
	}

	public void setIsCreateNewTime(BooleanEnum isCreateNewTime) {
		this.isCreateNewTime = isCreateNewTime;
	}

	public BooleanEnum getIsCreateNewLocation() {
		return isCreateNewLocation;
	}

	public void setIsCreateNewLocation(BooleanEnum isCreateNewLocation) {
		this.isCreateNewLocation = isCreateNewLocation;
	}

	public BooleanEnum getNeedAudit() {
		return needAudit;
	}

	public void setNeedAudit(BooleanEnum needAudit) {
		this.needAudit = needAudit;
	}

    public BooleanEnum getUserLimit() {
		return userLimit;
	}

	public void setUserLimit(BooleanEnum userLimit) {
		this.userLimit = userLimit;
	}

	public String getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(String maxUser) {
		this.maxUser = maxUser;
	}

	public boolean isVoiceChanged() {
		return isVoiceChanged;
	}

	/**
	 * Setting this to true makes the next save resolve the voice file path from voiceUUID and
	 * upload it if that file exists.
	 */
	public void setVoiceChanged(boolean isVoiceChanged) {
		this.isVoiceChanged = isVoiceChanged;
	}

	public boolean isVideoChanged() {
		return isVideoChanged;
	}

	public void setVideoChanged(boolean isVideoChanged) {
		this.isVideoChanged = isVideoChanged;
	}

	/**
	 * Only read and written through these accessors; the class's own methods do not use it.
	 */
	public List<CardInfoVo> getCardVoList() {
		return cardVoList;
	}

	public void setCardVoList(List<CardInfoVo> cardVoList) {
		this.cardVoList = cardVoList;
	}
	
}
