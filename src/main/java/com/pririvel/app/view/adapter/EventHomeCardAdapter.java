/*
 * Feeds a FancyCoverFlow carousel with fixed-size cards built from EventListVo entries: ordinary
 * event cards, an add-event card (event id "-1") and a beginner-guide card ("-2").
 * getCoverFlowItem uses getItemViewType to choose a builder. Event cards reuse a tagged ViewHolder
 * and bind the background, font colour, tool icons, status badge, time and click handlers. The
 * voice and video buttons play a local file if it exists; otherwise they download it in an
 * AsyncTask behind a shared loading dialog and then play it. Voice playback runs through the
 * AudioUtil singleton and reports its start and end through listeners set by the host.
 */
package com.pririvel.app.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.BaseActivity;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.fragment.VideoPlayFragment;
import com.pririvel.app.manager.DownloadManager;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.ColorUtil;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.DensityUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.VideoUtil;
import com.pririvel.app.view.widget.FancyCoverFlow;
import com.pririvel.app.view.widget.FancyCoverFlowAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventHomeCardAdapter extends FancyCoverFlowAdapter {

    /**
     * The three type codes stay within 0..getViewTypeCount()-1, which adapters require because
     * they index view recycling by type.
     */
    public static final int VIEW_TYPE_EVENT = 0;
    public static final int VIEW_TYPE_EVENT_ADD = 1;
    public static final int VIEW_TYPE_BEGINNER_GUIDE = 2;

    /**
     * Holds the caller's list itself; a null list makes getCount return 0.
     */
    List<EventListVo> data = new ArrayList<EventListVo>();

    private OnAudioPlayListener onAudioPlayListener;

    /**
     * Called when voice playback ends, and also called directly when playback fails, so it must be
     * set before any voice button is tapped.
     */
    private MediaPlayer.OnCompletionListener onAudioCompletionListener;

    /**
     * A single dialog field serves every card: each download passes it into showLoadingDialog,
     * stores the result, and hides it when the task finishes.
     */
    private Dialog loadingDialog;

    /**
     * Card size in dp; every builder converts both values with DensityUtil so that all three card
     * kinds have the same pixel size.
     */
    private int widthInDp = 230;
    private int heightInDp = 320;

    LayoutInflater flater;
    
    /**
     * Used by playVideo, which casts it to BaseActivity, so the adapter must be created with a
     * BaseActivity to play video.
     */
    private Context context;

    public EventHomeCardAdapter(Context context, List<EventListVo> data) {
        flater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        // Parses the event id as a long, so the add card gives -1 and the guide card gives -2.
        return Long.parseLong(data.get(pos).getEventId());
    }

    @Override
    public int getItemViewType(int position) {

        EventListVo vo = data.get(position);

        String eventId = vo.getEventId();

        // "-1" is the add-event card, "-2" the beginner guide card
        if ("-1".equals(eventId)) {
            return VIEW_TYPE_EVENT_ADD;
        } else if ("-2".equals(eventId)) {
            return VIEW_TYPE_BEGINNER_GUIDE;
        } else {
            return VIEW_TYPE_EVENT;
        }
    }

    @Override
    public int getViewTypeCount() {

        return 3;
    }

    @Override
    public View getCoverFlowItem(int position, View v, ViewGroup viewGroup) {

        final View result;

        int viewType = getItemViewType(position);

        switch (viewType) {

        case VIEW_TYPE_EVENT:

            result = getEventView(v, position);

            break;

        case VIEW_TYPE_EVENT_ADD:

            result = getEventAddView(v);

            break;

        case VIEW_TYPE_BEGINNER_GUIDE:

            result = getBeginnerGuideView(v);

            break;

        default:
            // getItemViewType returns only the three constants, so this branch is not reached.
            result = null;
            break;
        }
        return result;
    }

    class ViewHolder {
        TextView time;
        TextView eventName;
        ImageView descImg;
        ImageView voiceImg;
        ImageView videoImg;
        View voiceBtn;
        View videoBtn;
        View descBtn;
        TextView status;
        TextView descText;
        ImageView cardBg;
        ImageView creatorIcon;
        View mainView;
        View descView;
    }

    /**
     * Fills an event card; holder is a final copy of viewHolder so that the anonymous click
     * listeners below can capture it.
     */
    private View getEventView(View v, final int position) {
        ViewHolder viewHolder;
        final ViewHolder holder;
        // Inflates and tags a new card only when no view is passed in; a non-null v is assumed to
        // carry a ViewHolder tag.
        if (v == null) {
            v = flater.inflate(R.layout.layout_event_home_card_list_content, null);
            FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams(
                            DensityUtil.dip2px(v.getContext(), widthInDp), DensityUtil.dip2px(v.getContext(), heightInDp));
            v.setLayoutParams(lp);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) v.findViewById(R.id.event_home_card_time);
            viewHolder.eventName = (TextView) v.findViewById(R.id.event_home_card_name);
            viewHolder.descImg = (ImageView) v.findViewById(R.id.event_home_card_desc_img);
            viewHolder.voiceImg = (ImageView) v.findViewById(R.id.event_home_card_voice_img);
            viewHolder.videoImg = (ImageView) v.findViewById(R.id.event_home_card_video_img);
            viewHolder.voiceBtn = v.findViewById(R.id.event_home_card_voice_btn);
            viewHolder.videoBtn = v.findViewById(R.id.event_home_card_video_btn);
            viewHolder.descBtn = v.findViewById(R.id.event_home_card_desc_btn);
            viewHolder.status = (TextView) v.findViewById(R.id.event_home_card_status);
            viewHolder.descText = (TextView) v.findViewById(R.id.event_home_card_desc);
            viewHolder.cardBg = (ImageView) v.findViewById(R.id.event_home_card_bg);
            // The background image is given the same pixel size as the card root so that it covers
            // the whole card.
            viewHolder.cardBg.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(DensityUtil.dip2px(v.getContext(), widthInDp),
                            DensityUtil.dip2px(v.getContext(), heightInDp)));
            viewHolder.mainView = v.findViewById(R.id.event_home_card_main_layout);
            viewHolder.descView = v.findViewById(R.id.event_home_card_desc_layout);
            viewHolder.creatorIcon= (ImageView) v.findViewById(R.id.event_home_card_creator_icon);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        holder = viewHolder;

        EventListVo vo = data.get(position);

        List<Long> timeList = vo.getTimeList();

        Long time = vo.getTime();

        final String voiceUUID = vo.getVoiceId();
        final String videoUUID = vo.getVideoId();
        String eventStatus = vo.getEventStatus();
        String eventUserStatus = vo.getEventUserStatus();

        final String eventDesc = vo.getEventDesc();

        // 加载卡片背景图
        String cardImgId = vo.getCardImgId();

        String cardFontColor = vo.getCardFontColor();

        // Loads the card background by its image id, showing the index-card placeholder until the
        // image arrives.
        ImageUtil.loadImg(FileAreaEnum.卡片, cardImgId, "-2-index", viewHolder.cardBg, R.drawable.placeholder_card_index);

        // A malformed or missing colour string makes parseColor throw, and both texts then fall
        // back to black.
        try {
            int fontColorInt = Color.parseColor(cardFontColor);
            viewHolder.time.setTextColor(fontColorInt);
            viewHolder.eventName.setTextColor(fontColorInt);
        } catch (Exception e) {
            viewHolder.time.setTextColor(v.getContext().getResources().getColor(R.color.black));
            viewHolder.eventName.setTextColor(v.getContext().getResources().getColor(R.color.black));
        }

        // Icons are black on deep colours, white on light colours, and black when ColorUtil places
        // the colour in neither series.
        if (ColorUtil.isDeepSeries(cardFontColor)) {
            viewHolder.descImg.setImageResource(R.drawable.icon_tools_text_black);
            viewHolder.voiceImg.setImageResource(R.drawable.icon_tools_audio_black);
            viewHolder.videoImg.setImageResource(R.drawable.icon_tools_video_black);
        } else if (ColorUtil.isLightSeries(cardFontColor)) {
            viewHolder.descImg.setImageResource(R.drawable.icon_tools_text_white);
            viewHolder.voiceImg.setImageResource(R.drawable.icon_tools_audio_white);
            viewHolder.videoImg.setImageResource(R.drawable.icon_tools_video_white);
        } else {
            viewHolder.descImg.setImageResource(R.drawable.icon_tools_text_black);
            viewHolder.voiceImg.setImageResource(R.drawable.icon_tools_audio_black);
            viewHolder.videoImg.setImageResource(R.drawable.icon_tools_video_black);
        }
        
        //初始化创建者头像
        if (BooleanEnum.是.getCode().equals(vo.getIsDisplayHeadIcon())){
            
            viewHolder.creatorIcon.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(FileAreaEnum.用户头像, vo.getCreatorIconId(),
                    ImageType.大图.getCode(), viewHolder.creatorIcon, R.drawable.placeholder_head);
            
        }else{
            
            viewHolder.creatorIcon.setVisibility(View.GONE);
        }
        

        viewHolder.eventName.setText(vo.getEventName());

        // Each of the three visibility checks sets both states, which resets recycled cards; a
        // blank description hides both its button and its text.
        if (StringUtil.isBlank(eventDesc)) {
            viewHolder.descBtn.setVisibility(View.GONE);
            viewHolder.descText.setVisibility(View.GONE);
        } else {
            viewHolder.descBtn.setVisibility(View.VISIBLE);
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText(eventDesc);
        }

        if (StringUtil.isBlank(voiceUUID)) {
            viewHolder.voiceBtn.setVisibility(View.GONE);
        } else {
            viewHolder.voiceBtn.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isBlank(videoUUID)) {
            viewHolder.videoBtn.setVisibility(View.GONE);
        } else {
            viewHolder.videoBtn.setVisibility(View.VISIBLE);
        }

        // eventUserStatus must be non-null because equals is called on it. The confirmed state
        // gets a red-bordered badge, the two meeting states get a solid red badge, and every other
        // state gets a grey badge.
        if (eventUserStatus.equals(EventUserStatus.活动已确认.getCode())) {
            viewHolder.status.setText("即将开始");
            viewHolder.status.setBackgroundResource(R.drawable.rounded_view_white_bg_red_border_top_tiny_corner_top);
            viewHolder.status.setTextColor(v.getResources().getColor(R.color.common_red));
        } else if (eventUserStatus.equals(EventUserStatus.碰头中.getCode()) || eventUserStatus.equals(EventUserStatus.可碰头.getCode())) {
            viewHolder.status.setText("进行中");
            viewHolder.status.setBackgroundResource(R.drawable.rounded_view_red_tiny_corner_top);
            viewHolder.status.setTextColor(v.getResources().getColor(R.color.common_text_white));
        } else {
            // Two states have fixed labels; any other code takes its label from
            // EventUserStatus.getDescByCode.
            if (eventUserStatus.equals(EventUserStatus.已报名.getCode()))
                viewHolder.status.setText("待确认");
            
            else if (eventUserStatus.equals(EventUserStatus.活动完成.getCode()))
                viewHolder.status.setText("结束");
            else
                viewHolder.status.setText(EventUserStatus.getDescByCode(eventUserStatus));
            viewHolder.status.setBackgroundResource(R.drawable.rounded_view_white_bg_dimgrey_border_top_tiny_corner_top);
            viewHolder.status.setTextColor(v.getResources().getColor(R.color.dimgrey));
        }

        // The description button and the description text switch between the main panel and the
        // description panel by flipping the visibility of each.
        viewHolder.descText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.mainView.setVisibility(View.VISIBLE);
                holder.descView.setVisibility(View.GONE);
            }
        });

        viewHolder.descBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.mainView.setVisibility(View.GONE);
                holder.descView.setVisibility(View.VISIBLE);

            }
        });

        // Checks voiceUUID again at tap time. The file is played at once if it is already on disk
        // at AudioUtil's path; otherwise it is downloaded first.
        View.OnClickListener voiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!StringUtil.isBlank(voiceUUID)) {
                    final String audioFilePath = AudioUtil.getAudioFilePath(v.getContext(), voiceUUID);
                    // 如果文件存在，直接播放音频
                    if (FileUtil.isFileExist(audioFilePath)) {
                        playVoice(v.getContext(), voiceUUID);
                    } else {
                        // 如果文件不存在，从远程获取音频
                        loadingDialog = MsgUtil.showLoadingDialog(v.getContext(), v.getContext().getString(R.string.loading), loadingDialog);
                        // doInBackground runs off the UI thread, and onPostExecute runs back on
                        // the UI thread, where the dialog and playback can be touched.
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected String doInBackground(Void... params) {
                                String downResult = null;
                                try {
                                    DownloadManager instance = DownloadManager.getInstance();
                                    instance.downloadVoice(v.getContext(), voiceUUID);
                                    // A download counts as a success only if downloadVoice returns
                                    // without throwing; any exception becomes "fail" and leads to
                                    // an alert instead of playback.
                                    downResult = "success";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    downResult = "fail";
                                }
                                return downResult;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                MsgUtil.hideLoadingDialog(loadingDialog);
                                if (result.equals("success")) {
                                    playVoice(v.getContext(), voiceUUID);
                                } else {
                                    MsgUtil.showAlertDialog(v.getContext(), "录音播放失败");
                                }
                            };
                        }.execute();
                    }
                }
            }
        };

        viewHolder.voiceBtn.setOnClickListener(voiceClickListener);

        // Follows the same local-first, download-otherwise flow as the voice listener; on success
        // playVideo receives only the uuid, not the path.
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!StringUtil.isBlank(videoUUID)) {
                    final String videoFilePath = VideoUtil.getVideoPath(v.getContext(), videoUUID);
                    // 如果文件存在，直接播放视频
                    if (FileUtil.isFileExist(videoFilePath)) {
                        playVideo(videoUUID);
                    } else {
                        // 如果文件不存在，从远程获取视频
                        loadingDialog = MsgUtil.showLoadingDialog(v.getContext(), v.getContext().getString(R.string.loading), loadingDialog);
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                String downResult = null;
                                try {
                                    DownloadManager instance = DownloadManager.getInstance();
                                    instance.downloadVideo(v.getContext(), videoUUID);
                                    downResult = "success";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    downResult = "fail";
                                }
                                return downResult;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                MsgUtil.hideLoadingDialog(loadingDialog);
                                if (result.equals("success")) {
                                    playVideo(videoUUID);
                                } else {
                                    MsgUtil.showAlertDialog(v.getContext(), "视频播放失败");
                                }
                            };
                        }.execute();
                    }
                }
            }
        };
        viewHolder.videoBtn.setOnClickListener(videoClickListener);

        // A fixed event time is shown as a day label from DateUtil followed by HH:mm.
        if (time != null) {
            viewHolder.time.setText(DateUtil.getEventDay(v.getContext(), new Date(time)) + " " + DateUtil.formatDate(new Date(time), "HH:mm"));

        } else {

            // The text is cleared first so a recycled card never shows an earlier time. Only an
            // event whose status is 待确认 then fills it in: with 3 candidate times it shows the
            // voting text, with exactly 1 it shows that time, and with 0 it stays blank.
            // eventStatus and timeList must be non-null here.
            viewHolder.time.setText("");
            if (eventStatus.equals(EventStatus.待确认.getCode())) {
                if (timeList.size() > 1) {
                    viewHolder.time.setText(v.getContext().getString(R.string.event_voting_txt));
                } else if (timeList.size() == 1) {
                    viewHolder.time.setText(DateUtil.getEventDay(v.getContext(), new Date(timeList.get(0))) + " " + DateUtil.formatDate(new Date(timeList.get(0)), "HH:mm"));
                }
            }
        }

        return v;
    }

    /**
     * Always inflates a new card and ignores v, so this card kind is never reused and carries no
     * holder tag.
     */
    private View getEventAddView(View v) {

        v = flater.inflate(R.layout.layout_event_home_card_add, null);

        FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams(DensityUtil.dip2px(v.getContext(), widthInDp), DensityUtil.dip2px(v.getContext(), heightInDp));
        v.setLayoutParams(lp);

        ImageView bg = (ImageView) v.findViewById(R.id.event_home_card_add_bg);

        ImageUtil.loadStaticImg(R.drawable.img_add_event_card, bg);

        return v;
    }

    private View getBeginnerGuideView(View v) {

        v = flater.inflate(R.layout.layout_event_home_card_beginner_guide, null);
        FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams(DensityUtil.dip2px(v.getContext(), widthInDp), DensityUtil.dip2px(v.getContext(), heightInDp));
        v.setLayoutParams(lp);

        ImageView bg = (ImageView) v.findViewById(R.id.user_beginner_guide_bg);

        ImageUtil.loadStaticImg(R.drawable.img_new_hand_card, bg);
        return v;
    }

    /**
     * Called just before voice playback starts, after the player has been initialised.
     */
    public interface OnAudioPlayListener {
        void onPlay();
    }

    /**
     * Opens a cancelable VideoPlayFragment dialog with the uuid under the "uuid" argument key,
     * using the activity's support fragment manager.
     */
    private void playVideo(String videoUUID) {
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        videoPlayFragment.setCancelable(true);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", videoUUID);
        videoPlayFragment.setArguments(bundle);
        BaseActivity activity = (BaseActivity) context;
        videoPlayFragment.show(activity.getSupportFragmentManager(), "videoPlayFragment");
    }

    /**
     * Initialises the shared player, notifies onAudioPlayListener if it is set, then plays the
     * voice. If playback throws, the completion listener is still called with the current player
     * so the host can reset its state, and a failure toast is shown.
     */
    private void playVoice(Context context, String voiceUUID) {
        // 初始化录音播放器
        AudioUtil.getInstance().initMediaPlayer();

        // 若回调函数不为空，则调用回调函数
        if (onAudioPlayListener != null) {
            onAudioPlayListener.onPlay();
        }

        try {
            AudioUtil.getInstance().playRecorder(context, voiceUUID, onAudioCompletionListener);
        } catch (Exception e) {
            e.printStackTrace();
            onAudioCompletionListener.onCompletion(AudioUtil.getInstance().getMediaPlayer());
            MsgUtil.showToast(context, "录音播放失败");
        }
    }

    public void setOnAudioPlayListener(OnAudioPlayListener onAudioPlayListener) {
        this.onAudioPlayListener = onAudioPlayListener;
    }

    /**
     * Needed before any voice can play, because the failure path in playVoice calls this listener
     * without a null check.
     */
    public void setOnAudioCompletionListener(MediaPlayer.OnCompletionListener onAudioCompletionListener) {
        this.onAudioCompletionListener = onAudioCompletionListener;
    }
}
