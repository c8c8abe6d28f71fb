/*
 * Shows one event's details from an EventResult that setEventResult must supply before the view is
 * created. onCreateView binds the views, then loadEvent fills the card colors, description, media
 * icons, the time and location vote lists and the participant icons. Adding a vote option either
 * appends a local row (for an invited user) or calls EventManager.createVote. The reply arrives
 * through activityHandler, which on success asks the activity to re-query and calls loadEvent
 * again. Voice and video files are downloaded on an AsyncTask if missing, then played, and audio
 * playback drives the VisualizerView until it is reset.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.activity.EventUserActivity;
import com.pririvel.app.bean.EventDetailLocationVo;
import com.pririvel.app.bean.EventDetailTimeVo;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.DownloadManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.server.bean.EventUserResult;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.VideoUtil;
import com.pririvel.app.view.adapter.EventDetailLocationAdapter;
import com.pririvel.app.view.adapter.EventDetailTimeAdapter;
import com.pririvel.app.view.adapter.EventDetailUserIconAdapter;
import com.pririvel.app.view.visualizer.LineRenderer;
import com.pririvel.app.view.visualizer.VisualizerView;
import com.pririvel.app.view.widget.NonScrollListView;
import com.pririvel.app.view.widget.RoundedDrawable;
import com.pririvel.app.view.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * loadEvent reads eventResult without a null check, so a host must call setEventResult before
 * onCreateView runs.
 */
public class EventDetailFragment extends Fragment
{
	private static final String TAG = EventDetailFragment.class.getSimpleName();

	/**
	 * Set by casting getActivity() in onCreateView, so the host must be an EventDetailActivity; it
	 * provides getSupportFragmentManager for the popups and queryEventDetail after a vote is
	 * created.
	 */
	private EventDetailActivity activity;
	
	/**
	 * Source of every value shown; read in full on each loadEvent, including the reload after a
	 * successful createVote.
	 */
	private EventResult eventResult;
	/**
	 * Assigned from eventResult in loadEvent and copied into every time and location row built
	 * there or added locally.
	 */
	private String userId;
	private String eventId;
	private String shortUrl;

	private VisualizerView visualizer;
	
	private Dialog loadingDialog;
		
	/**
	 * A blank value means the event has no such media: it hides the icon and makes the click
	 * handler do nothing.
	 */
	private String voiceUUID;
	private String videoUUID;
	private String eventName;
	private String eventDesc;
	/**
	 * Copied into every time and location row so the adapters can color their text to match the
	 * card.
	 */
	private String cardFontColor;
	
	private EventDetailTimeAdapter timeListAdapter;
	private EventDetailLocationAdapter locationListAdapter;
	
	private EventDetailUserIconAdapter iconListAdapter;
		
	/****
	 * 同时展示的用户图标数量，默认为 （6 - 1）。
	 * 因为最后一个位置为“扩展”按钮。	
	 */
	private int maxUserIcon = 5 + 1;
	/**
	 * Reset from the size of userBeanList on each load and passed to the icon adapter.
	 */
	private int totalUser = 0;
	
	private EventManager eventManager = EventManager.getInstance();
	/**
	 * Reused across reloads: loadEvent clears and refills this same instance, so the getters and
	 * the adapter built from it see the new contents, and rows added locally last only until the
	 * next load.
	 */
	private List<EventDetailLocationVo> locationVoList = new ArrayList<EventDetailLocationVo>();
	private List<EventDetailTimeVo> timeVoList = new ArrayList<EventDetailTimeVo>();
	
	private View main;
	private ImageView cardBg;
	private TextView desc;

	private View descContainer;
	private RoundedImageView descBg;
	private TextView descMore;
	private View descIcon;
	private View voiceIcon;
	private View videoIcon;
	private View resourceView;
	private View topView;
	
	private ImageView creatorIcon;
	
	private TextView addLocation;
	private TextView addTime;
	private NonScrollListView locationListView;
	private NonScrollListView timeListView;
	private LinearLayout userIconView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity = (EventDetailActivity) getActivity();
		
		// Inflated with attachToRoot false because the framework attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.layout_event_detail, container, false);

		// initView must run before loadEvent, since loadEvent writes into every cached view and
		// attaches their listeners.
		initView(v);
		
		loadEvent();
		
		return v;
	}

	/**
	 * Caches every view loadEvent uses; the two vote lists are set non-focusable.
	 */
	private void initView(View v)
	{
		main = v.findViewById(R.id.event_detail_main);
		cardBg = (ImageView) v.findViewById(R.id.event_detail_card_bg); 
		
		locationListView = (NonScrollListView) v.findViewById(R.id.event_detail_location_list_layout);
		locationListView.setFocusable(false);
		
		timeListView = (NonScrollListView) v.findViewById(R.id.event_detail_time_list_layout);
		timeListView.setFocusable(false);
		
		userIconView = (LinearLayout) v.findViewById(R.id.event_detail_usericon_layout);
		
		topView = v.findViewById(R.id.event_detail_top_layout);
		descIcon = v.findViewById(R.id.event_detail_desc_icon);
		voiceIcon = v.findViewById(R.id.event_detail_voice_icon);
		videoIcon = v.findViewById(R.id.event_detail_video_icon);
		desc = (TextView) v.findViewById(R.id.event_detail_desc);
		descMore = (TextView) v.findViewById(R.id.event_detail_desc_more);
		
		addLocation = (TextView) v.findViewById(R.id.event_detail_add_location);
		addTime = (TextView) v.findViewById(R.id.event_detail_add_time);
		
		resourceView = v.findViewById(R.id.event_detail_resource_layout);
		visualizer = (VisualizerView) v.findViewById(R.id.event_detail_audio_visualizer);

		creatorIcon = (ImageView) v.findViewById(R.id.event_detail_creator_icon);
		descBg = (RoundedImageView) v.findViewById(R.id.event_detail_desc_bg);
		
		descContainer = v.findViewById(R.id.event_detail_desc_container);
	}

	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Hides any loading dialog and stops audio that is playing so it does not continue after the
	 * screen loses the foreground.
	 */
	public void onPause()
	{
		super.onPause();
		MsgUtil.hideLoadingDialog(loadingDialog);
		
		if (AudioUtil.getInstance().isPlaying())
		{
			resetAudio();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Repeats the onPause cleanup for when the view hierarchy is torn down.
		super.onDestroyView();
		
		MsgUtil.hideLoadingDialog(loadingDialog);
		
		if (AudioUtil.getInstance().isPlaying())
		{
			resetAudio();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// Recycles the card background bitmap held by the RoundedDrawable; afterwards the bitmap
		// cannot be drawn again, so this runs only once the fragment is finished.
		super.onDestroy();
		
		RoundedDrawable cardBgDrawable = (RoundedDrawable) cardBg.getDrawable();
		if (cardBgDrawable != null)
		{
			Bitmap cardBgBitmap = cardBgDrawable.getSourceBitmap();
			if (cardBgBitmap != null)
			{
				cardBgBitmap.recycle();
			}
		}
	}

	/**
	 * Builds a new adapter on every call instead of notifying the old one, so the user status and
	 * vote mode passed in take effect.
	 */
	private void refreshLocationVoteList(List<EventDetailLocationVo> locationVoList, final String eventUserStatus, final String voteMode)
	{
		locationListAdapter = new EventDetailLocationAdapter(activity, locationVoList, eventUserStatus, voteMode, true);
		locationListView.setAdapter(locationListAdapter);
	}
	
	private void refreshTimeVoteList(List<EventDetailTimeVo> timeVoList, final String eventUserStatus, final String voteMode)
	{
		timeListAdapter = new EventDetailTimeAdapter(activity, timeVoList, eventUserStatus, voteMode, true);
		timeListView.setAdapter(timeListAdapter);
	}
	
	/**
	 * Builds each icon directly from the adapter into a LinearLayout rather than a ListView. When
	 * hasMoreUser is set, an entry with userId "-1" is appended. Every icon, including that one,
	 * opens EventUserActivity with the event id and status.
	 */
	private void refreshUserList(List<UserIconVo> userVoList, boolean hasMoreUser, String eventId)
	{
		iconListAdapter = new EventDetailUserIconAdapter(activity, userVoList, totalUser);
		
		// Cleared first so that a reload after createVote does not add a second set of icons.
		userIconView.removeAllViews();
		
		if (hasMoreUser)
		{
			UserIconVo vo = new UserIconVo();
			vo.setUserId("-1");
			userVoList.add(vo);
		}
		
		for (int i = 0; i < userVoList.size(); i++)
		{
			// A null convertView and parent make the adapter create a fresh view for each
			// position.
			View itemView = iconListAdapter.getView(i, null, null);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventUserListBtn");
					
					Intent intent = new Intent(v.getContext(), EventUserActivity.class);
					intent.putExtra("eventId", eventResult.getId());
					intent.putExtra("eventStatus", eventResult.getStatus());
					
					v.getContext().startActivity(intent);
				}
			});
			userIconView.addView(itemView);
		}
	}
	
	/**
	 * Runs from onCreateView and again after a successful createVote. It rebuilds every view state
	 * from eventResult and reattaches all click listeners, so nothing from a previous load is kept
	 * except the two reused lists, which it clears.
	 */
	protected void loadEvent()
	{
		eventId = eventResult.getId();
		userId = eventResult.getUserId();
		
		String status = eventResult.getStatus();
		String eventUserStatus = eventResult.getEventUserStatus();
		String isCreateNewLocation = eventResult.getIsCreateNewLocation();
		String isCreateNewTime = eventResult.getIsCreateNewTime();
		String creatorId = eventResult.getCreatorId();
		String timeVoteMode = eventResult.getTimeVoteMode();
		String locationVoteMode = eventResult.getLocationVoteMode();
		
		String cardImgId = eventResult.getCardImgId();
		String cardBgColor = eventResult.getCardBgColor();
		String cardIntroBgColor = eventResult.getCardIntroBgColor();
		String cardIntroFontColor = eventResult.getCardIntroFontColor();
		String isDisplayHeadIcon = eventResult.getIsDisplayHeadIcon();
		String isDisplayEventDesc = eventResult.getIsDisplayEventDesc();
		
		Date eventTime = eventResult.getEventTime();
		String location = eventResult.getLocation();
		
		shortUrl = eventResult.getShortUrl();
		eventName = eventResult.getEventName();
		eventDesc = eventResult.getEventDesc();
		voiceUUID = eventResult.getVoiceId();
		videoUUID = eventResult.getVideoId();
		cardFontColor = eventResult.getCardFontColor();
		
		desc.setText(eventDesc);
		
		// The creator icon is shown only when isDisplayHeadIcon equals the BooleanEnum.是 code; any
		// other value, including null, hides it.
		if (BooleanEnum.是.getCode().equals(isDisplayHeadIcon))
		{
			creatorIcon.setVisibility(View.VISIBLE);
			ImageUtil.loadImg(FileAreaEnum.用户头像, eventResult.getCreatorIconId(), ImageType.大图.getCode(), creatorIcon, R.drawable.placeholder_head);
		}
		else
		{
			creatorIcon.setVisibility(View.GONE);
		}
		
		// The resource strip is hidden only when the description, the voice id and the video id
		// are all blank.
		if (StringUtil.isBlank(eventDesc) && StringUtil.isBlank(voiceUUID) && StringUtil.isBlank(videoUUID))
		{
			resourceView.setVisibility(View.GONE);
		}
		else
		{
			resourceView.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.isBlank(voiceUUID))
		{
			voiceIcon.setVisibility(View.GONE);
		}
		else
		{
			voiceIcon.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.isBlank(videoUUID))
		{
			videoIcon.setVisibility(View.GONE);
		}
		else
		{
			videoIcon.setVisibility(View.VISIBLE);
		}
		
		// A blank color falls back to transparent; otherwise the string must be in a form
		// Color.parseColor accepts, such as "#RRGGBB".
		if (StringUtil.isBlank(cardBgColor))
		{
			main.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		}
		else
		{
			main.setBackgroundColor(Color.parseColor(cardBgColor));
		}
		
		if (StringUtil.isBlank(eventDesc))
		{
			descIcon.setVisibility(View.GONE);
		}
		else
		{
			descIcon.setVisibility(View.VISIBLE);
		}

		// The description box is shown only when the display flag is set and the text is
		// non-blank. INVISIBLE rather than GONE keeps its space in the layout.
		if (BooleanEnum.是.getCode().equals(isDisplayEventDesc))
		{
			if (StringUtil.isBlank(eventDesc))
			{
				descContainer.setVisibility(View.INVISIBLE);
			}
			else
			{
				descContainer.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			descContainer.setVisibility(View.INVISIBLE);
		}
		
		if (StringUtil.isBlank(cardIntroBgColor))
		{
			descBg.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		}
		else
		{
			descBg.setBackgroundColor(Color.parseColor(cardIntroBgColor));
		}
		
		// The text layout exists only after measuring, so this waits for the next global layout
		// and removes itself so it runs once. If the last line has ellipsized characters, for
		// example a long description cut at the view's line limit, the "more" link is shown.
		ViewTreeObserver vto = desc.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				desc.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				Layout layout = desc.getLayout();

				if (layout != null)
				{
					int lines = layout.getLineCount();

					if (lines > 0)
					{
						if (layout.getEllipsisCount(lines - 1) > 0)
						{
							descMore.setVisibility(View.VISIBLE);
						}
						else
						{
							descMore.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		// Blank falls back to black; the same color is applied to the text and its "more" link.
		if (StringUtil.isBlank(cardIntroFontColor))
		{
			desc.setTextColor(activity.getResources().getColor(R.color.black));
			descMore.setTextColor(activity.getResources().getColor(R.color.black));
		}
		else
		{
			desc.setTextColor(Color.parseColor(cardIntroFontColor));
			descMore.setTextColor(Color.parseColor(cardIntroFontColor));
		}
		
		ImageUtil.loadImg(FileAreaEnum.卡片, cardImgId, "-2-bg", cardBg, R.drawable.placeholder_card_bg);

		// 时间List处理
		List<EventVoteResult> timeVoteList = eventResult.getTimeVoteBeanList();
		// 地点List处理
		List<EventVoteResult> locationVoteList = eventResult.getLocationVoteBeanList();

		// New time options can be added only when isCreateNewTime equals the 是 code and the event
		// status is the 待确认 code.
		if (isCreateNewTime.equals(BooleanEnum.是.getCode()) && EventStatus.待确认.getCode().equals(status))
		{
			addTime.setVisibility(View.VISIBLE);
		}
		else
		{
			addTime.setVisibility(View.GONE);
		}
		
		// 清空上次设置的值
		timeVoList.clear();
		
		// While the status is 待确认, each vote option becomes a row whose value is parsed as epoch
		// milliseconds. Otherwise a single row for eventTime is added, marked voted, with no vote
		// id or count.
		if (EventStatus.待确认.getCode().equals(status))
		{
			for (EventVoteResult eventVote : timeVoteList)
			{
				EventDetailTimeVo vo = new EventDetailTimeVo();

				vo.setEventId(eventId);
				vo.setUserId(userId);
				vo.setIsVote(eventVote.getCurrentUserSelect());
				vo.setTime(Long.parseLong(eventVote.getVoteValue()));
				vo.setVoteCount(eventVote.getVoteCount());
				vo.setVoteId(eventVote.getId());
				vo.setCardFontColor(cardFontColor);

				timeVoList.add(vo);
			}
		}
		else
		{
			EventDetailTimeVo vo = new EventDetailTimeVo();

			vo.setEventId(eventId);
			vo.setUserId(userId);
			vo.setIsVote(BooleanEnum.是.getCode());
			vo.setTime(eventTime.getTime());
			vo.setCardFontColor(cardFontColor);
			
			timeVoList.add(vo);
		}

		refreshTimeVoteList(timeVoList, eventUserStatus, timeVoteMode);

		// The total is capped at 10 rows. For the 邀请中 user status, new options stay local with a
		// null voteId, at most 3 of them. With 2 server options and 3 local ones, a fourth local
		// add is refused although the total is 5. Any other status sends the new option to the
		// server.
		addTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventNewTimeBtn");
				
				if (timeVoList.size() >= 10)
				{
					MsgUtil.showAlertDialog(activity, "时间投票项已达上限, 无法添加");
					return;
				}

				if (eventUserStatus.equals(EventUserStatus.邀请中.getCode()))
				{
					int inviteVoteAddCount = 0;

					for (EventDetailTimeVo eventDetailTimeVo : timeVoList)
					{
						if (eventDetailTimeVo.getVoteId() == null)
						{
							inviteVoteAddCount += 1;
						}
					}

					if (inviteVoteAddCount >= 3)
					{
						MsgUtil.showAlertDialog(activity, "时间新增投票项已达上限, 无法添加");
						return;
					}

					popUpTimeAdd(new EventTimeFragment.OnSaveListener()
					{
						@Override
						public void onSave(Date date)
						{
							// A null voteId marks this row as local; it is what the counter above
							// counts. The adapter built from timeVoList is then told to redraw.
							EventDetailTimeVo vo = new EventDetailTimeVo();

							vo.setEventId(eventId);
							vo.setIsVote(BooleanEnum.否.getCode());
							vo.setTime(date.getTime());
							vo.setUserId(userId);
							vo.setVoteCount(0);
							vo.setVoteId(null);
							vo.setCardFontColor(cardFontColor);

							timeVoList.add(vo);

							timeListAdapter.notifyDataSetChanged();
						}
					});
				}
				else
				{
					popUpTimeAdd(new EventTimeFragment.OnSaveListener()
					{
						@Override
						public void onSave(Date date)
						{
							// The loading dialog stays up until activityHandler receives
							// CREATE_VOTE. The time is sent as epoch milliseconds in decimal text.
							loadingDialog = MsgUtil.showLoadingDialog(activity, getString(R.string.loading), loadingDialog);
							eventManager.createVote(activity, activityHandler, HandlerMessage.CREATE_VOTE, AccessControlManager.getInstance().getLoginUserId(), eventId, EventVoteType.活动时间, date.getTime() + "");
						}
					});
				}
			}
		});
		
		if (isCreateNewLocation.equals(BooleanEnum.是.getCode()) && EventStatus.待确认.getCode().equals(status))
		{
			addLocation.setVisibility(View.VISIBLE);
		}
		else
		{
			addLocation.setVisibility(View.GONE);
		}
		
		// Unlike the add button, the location list is always visible, even when it holds a single
		// fixed row.
		locationListView.setVisibility(View.VISIBLE);

		locationVoList.clear();
		
		// Same split as for times: vote rows while the status is 待确认, otherwise one row for the
		// fixed location, marked voted.
		if (EventStatus.待确认.getCode().equals(status))
		{
			for (EventVoteResult eventVote : locationVoteList)
			{
				EventDetailLocationVo vo = new EventDetailLocationVo();
				vo.setEventId(eventId);
				vo.setUserId(userId);
				vo.setIsVote(eventVote.getCurrentUserSelect());
				vo.setLocation(eventVote.getVoteValue());
				vo.setVoteCount(eventVote.getVoteCount());
				vo.setVoteId(eventVote.getId());
				vo.setCardFontColor(cardFontColor);

				locationVoList.add(vo);
			}
		}
		else
		{
			EventDetailLocationVo vo = new EventDetailLocationVo();
			vo.setEventId(eventId);
			vo.setUserId(userId);
			vo.setIsVote(BooleanEnum.是.getCode());
			vo.setLocation(location);
			vo.setCardFontColor(cardFontColor);
			
			locationVoList.add(vo);
		}

		refreshLocationVoteList(locationVoList, eventUserStatus, locationVoteMode);
		
		addLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventNewLocationBtn");
				
				// Same limits as for times: 10 rows in total, and at most 3 local rows (null
				// voteId) for an invited user.
				if (locationVoList.size() >= 10)
				{
					MsgUtil.showAlertDialog(activity, "地点投票项已达上限, 无法添加");
					
					return;
				}

				if (eventUserStatus.equals(EventUserStatus.邀请中.getCode()))
				{
					int inviteVoteAddCount = 0;

					for (EventDetailLocationVo eventDetailLocationVo : locationVoList)
					{
						if (eventDetailLocationVo.getVoteId() == null)
						{
							inviteVoteAddCount += 1;
						}
					}

					if (inviteVoteAddCount >= 3)
					{
						MsgUtil.showAlertDialog(activity, "地点新增投票项已达上限, 无法添加");
						return;
					}

					popUpLocationAdd(new EventLocationFragment.OnSaveListener()
					{
						@Override
						public void onSave(String location)
						{
							EventDetailLocationVo vo = new EventDetailLocationVo();

							vo.setEventId(eventId);
							vo.setLocation(location);
							vo.setIsVote(BooleanEnum.否.getCode());
							vo.setUserId(userId);
							vo.setVoteCount(0);
							vo.setVoteId(null);
							vo.setCardFontColor(cardFontColor);

							locationVoList.add(vo);

							locationListAdapter.notifyDataSetChanged();
						}
					});
				}
				else
				{
					popUpLocationAdd(new EventLocationFragment.OnSaveListener()
					{
						@Override
						public void onSave(String location)
						{
							loadingDialog = MsgUtil.showLoadingDialog(activity, getString(R.string.loading), loadingDialog);
							// The location text itself is the vote value sent to the server.
							eventManager.createVote(activity, activityHandler, HandlerMessage.CREATE_VOTE, AccessControlManager.getInstance().getLoginUserId(), eventId, EventVoteType.活动地点, location);
						}
					});
				}
			}
		});
		
		List<EventUserResult> userList = eventResult.getUserBeanList();
		totalUser = userList.size();

		List<UserIconVo> userVoList = new ArrayList<UserIconVo>();
		
		boolean hasMoreUser = false;
		
		int displayUserCount = 0;

		// Cuts the list to maxUserIcon - 1 shown users when there are more than maxUserIcon;
		// refreshUserList then appends the expand entry.
		if (userList.size() > maxUserIcon)
		{
			hasMoreUser = true;
			displayUserCount = maxUserIcon - 1;
		}
		else
		{
			displayUserCount = userList.size();
		}

		for (int i = 0; i < displayUserCount; i++)
		{
			EventUserResult eventUser = userList.get(i);
			
			UserIconVo vo = new UserIconVo();

			vo.setUserId(eventUser.getId());
			vo.setIconFileId(eventUser.getIconFileId());
			vo.setNickname(eventUser.getNickName());
			vo.setDisplayName(eventUser.getDisplayName());
			
			userVoList.add(vo);
		}

		refreshUserList(userVoList, hasMoreUser, eventId);
		
		// Tapping the open description box hides it again.
		descContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				descContainer.setVisibility(View.INVISIBLE);
			}
		});
		
		// Opens the complete description in a cancelable full-screen dialog, for text cut off by
		// the ellipsis.
		descMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventDescFullScreenFragment fragment = new EventDescFullScreenFragment();
				fragment.setDesc(eventDesc);
				fragment.setCancelable(true);
				fragment.show(activity.getSupportFragmentManager(), "eventDescFullScreenFragment");
			}
		});
		
		descIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isShown is true only when the box and all of its ancestors are visible, so a box
				// inside a hidden parent is opened rather than closed.
				if (descContainer.isShown())
				{
					descContainer.setVisibility(View.INVISIBLE);
				}
				else
				{
					descContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		// Plays the cached file if it exists; otherwise it downloads first with a loading dialog.
		// Playback starts only after a successful download.
		voiceIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickEventAudioIntroBtn");
				
				if (!StringUtil.isBlank(voiceUUID))
				{
					String filePath = AudioUtil.getAudioFilePath(activity, voiceUUID);

					if (!FileUtil.isFileExist(filePath))
					{
						loadingDialog = MsgUtil.showLoadingDialog(activity, getString(R.string.loading), loadingDialog);
						new AsyncTask<Void, Void, String>()
						{
							@Override
							protected String doInBackground(Void... _message)
							{
								try
								{
									DownloadManager downloadManager = DownloadManager.getInstance();
									downloadManager.downloadVoice(activity, voiceUUID);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									// Any exception from the download becomes "fail", which
									// onPostExecute reports as a playback failure.
									return "fail";
								}
								return "success";
							}

							protected void onPostExecute(String result)
							{
								// 下载完成时已离开界面
								if (getActivity() == null)
								{
									return;
								}
								MsgUtil.hideLoadingDialog(loadingDialog);

								if (result.equals("success"))
								{
									playVoice();
								}
								else
								{
									MsgUtil.showAlertDialog(getActivity(), "录音播放失败");
								}
							}
						}.execute();
					}
					else
					{
						playVoice();
					}
				}
			}
		});
		
		// Same flow as the voice icon: play the local file, or download it on a background thread
		// first.
		videoIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!StringUtil.isBlank(videoUUID))
				{
					String filePath = VideoUtil.getVideoPath(activity, videoUUID);

					if (!FileUtil.isFileExist(filePath))
					{
						loadingDialog = MsgUtil.showLoadingDialog(getActivity(), v.getContext().getString(R.string.loading), loadingDialog);
						new AsyncTask<Void, Void, String>()
						{
							@Override
							protected String doInBackground(Void... _message)
							{
								try
								{
									DownloadManager downloadManager = DownloadManager.getInstance();
									downloadManager.downloadVideo(activity, videoUUID);
								
									return "success";
								}
								catch(Exception e)
								{
									e.printStackTrace();
									
									return "fail";
								}
							}

							protected void onPostExecute(String result)
							{
								// 下载完成时已离开界面
								if (getActivity() == null)
								{
									return;
								}
								MsgUtil.hideLoadingDialog(loadingDialog);
								
								if (result.equals("success"))
								{
									playVideo(videoUUID);
								}
								else
								{
									MsgUtil.showAlertDialog(activity, "视频播放失败");
								}
							}
						}.execute();
					}
					else
					{
						playVideo(videoUUID);
					}
				}
			}
		});
		
		// Tapping the visualizer stops playback and hides it.
		visualizer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetAudio();
			}
		});
	}
	
	/**
	 * Order matters: initMediaPlayer creates the player that visualizer.link attaches to, and the
	 * renderer is added before linking. On completion or on any exception, the renderers are
	 * cleared, the visualizer is released and hidden.
	 */
	private void playVoice()
	{
		AudioUtil.getInstance().initMediaPlayer();
		
		try
		{
			// Pauses the calling thread for 100 ms between creating the player and linking the
			// visualizer to it.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		addLineRenderer();

		visualizer.link(AudioUtil.getInstance().getMediaPlayer());
		visualizer.setVisibility(View.VISIBLE);
		
		try
		{
			AudioUtil.getInstance().playRecorder(activity, voiceUUID, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					visualizer.clearRenderers();
					visualizer.release();
					visualizer.setVisibility(View.GONE);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			visualizer.clearRenderers();
			visualizer.release();
			visualizer.setVisibility(View.GONE);
			
			MsgUtil.showToast(getActivity(), "录音播放失败");
		}
	}
	
	/**
	 * Shows a cancelable dialog that reads the video id from the "uuid" argument and dismisses
	 * itself when playback completes.
	 */
	private void playVideo(String videoUUID)
	{
		final VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
		videoPlayFragment.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				videoPlayFragment.dismiss();
			}
		});
		
		videoPlayFragment.setCancelable(true);
		
		Bundle bundle = new Bundle();
		bundle.putString("uuid", videoUUID);
		videoPlayFragment.setArguments(bundle);
		videoPlayFragment.show(activity.getSupportFragmentManager(), "videoPlayFragment");
	}
	
	/**
	 * Stops the player and then applies the same visualizer cleanup as playback completion.
	 */
	private void resetAudio()
	{
		AudioUtil.getInstance().stopPlayer();
		visualizer.clearRenderers();
		visualizer.release();
		visualizer.setVisibility(View.GONE);
	}
	
	/**
	 * Adds one LineRenderer with a thin paint and a thick paint, whose widths and colors come from
	 * resources.
	 */
	private void addLineRenderer()
	{
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(getActivity().getResources().getInteger(R.integer.visualizer_line_thin_width));
		linePaint.setAntiAlias(true);
		linePaint.setColor(getActivity().getResources().getColor(R.color.visualizer_line_thin));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(getActivity().getResources().getInteger(R.integer.visualizer_line_thick_width));
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(getActivity().getResources().getColor(R.color.visualizer_line_thick));

		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, false);

		visualizer.addRenderer(lineRenderer);
	}
	
	/**
	 * Both popups are shown through the host's support fragment manager and given
	 * R.id.event_detail as their main layout id; the listener receives the entered value.
	 */
	private void popUpLocationAdd(EventLocationFragment.OnSaveListener onLocationSaveListener)
	{
		EventLocationFragment eventLocationFragment = new EventLocationFragment();
		eventLocationFragment.setMainLayoutResId(R.id.event_detail);
		eventLocationFragment.setOnLocationSaveListener(onLocationSaveListener);
		eventLocationFragment.show(activity.getSupportFragmentManager(), "eventLocationFragment");
	}
	
	private void popUpTimeAdd(EventTimeFragment.OnSaveListener onTimeSaveListener)
	{
		EventTimeFragment eventTimeFragment = new EventTimeFragment();
		eventTimeFragment.setMainLayoutResId(R.id.event_detail);
		eventTimeFragment.setOnTimeSaveListener(onTimeSaveListener);
		eventTimeFragment.show(activity.getSupportFragmentManager(), "eventTimeFragment");
	}

	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
	 * Only CREATE_VOTE is handled; any other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case HandlerMessage.CREATE_VOTE:
				{
					MsgUtil.hideLoadingDialog(loadingDialog);
					// The dialog is hidden before the result is processed, so it is closed whether
					// or not the call succeeded.
					createVote((ServerResponse) msg.obj);
					break;
				}
			}
		}
	};
	
	// 新建投票完成
	private void createVote(ServerResponse serverResponse)
	{
		// On success, asks the activity to query the event again, then reloads at once from
		// whatever eventResult holds at that moment. On failure, shows the server's error tip.
		if (serverResponse.isSuccess())
		{
			activity.queryEventDetail();
			loadEvent();
		}
		else
		{
			MsgUtil.showAlertDialog(activity, serverResponse.getErrorTip());
		}
	}
	
	private class RequestCode
	{
		public static final int LOCATION_ADD = 1;
		public static final int TIME_ADD = 2;
	}

	private class HandlerMessage
	{
		/**
		 * Message id passed to EventManager.createVote and matched in activityHandler.
		 */
		public static final int CREATE_VOTE = 2;
	}

	public void setEventResult(EventResult eventResult)
	{
		// Must be set before onCreateView, which calls loadEvent.
		this.eventResult = eventResult;
	}

	public List<EventDetailLocationVo> getLocationVoList()
	{
		// Returns the live list, not a copy; it is cleared and refilled on each loadEvent and
		// grows when local options are added.
		return locationVoList;
	}

	public List<EventDetailTimeVo> getTimeVoList()
	{
		return timeVoList;
	}

	public void setEventId(String eventId)
	{
		// loadEvent overwrites eventId from eventResult, so a value set here lasts only until the
		// next load.
		this.eventId = eventId;
	}

	public EventDetailTimeAdapter getTimeListAdapter()
	{
		// Null until the first loadEvent, and replaced by a new adapter on each reload.
		return timeListAdapter;
	}

	public EventDetailLocationAdapter getLocationListAdapter()
	{
		return locationListAdapter;
	}
}
