/*
 * Binds a list of chat message DTOs to ListView rows, picking one of six row layouts by two
 * things: whether the sender is the logged-in user, and whether the content is text, image or
 * audio. getView inflates a layout and fills a typed holder with its child views only when no
 * recycled view is passed. Then, for a non-null message, it rebinds through handleBaseMessage
 * (avatar, nickname, time header) and a per-content handler. Avatars, image thumbnails and voice
 * files can arrive asynchronously, and the holder records the message it currently shows so the
 * user lookup and voice download callbacks can tell whether the row was reused. The message list
 * is shared by reference with callers and changed in place, and each mutator ends with
 * notifyDataSetChanged.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pririvel.app.R;
import com.pririvel.app.activity.ChatActivity;
import com.pririvel.app.activity.OtherUserInfoActivity;
import com.pririvel.app.bitmap.util.BubbleImageHelper;
import com.pririvel.app.chat.ChatLocalData;
import com.pririvel.app.chat.ChatMessageManager;
import com.pririvel.app.chat.bean.ChatMessageDTO;
import com.pririvel.app.chat.view.GifTextView;
import com.pririvel.app.enums.ChatMessageContentType;
import com.pririvel.app.enums.ChatMessageSendStatus;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.DownloadManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.FriendResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.BitmapUtils;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.dao.ChatMessage;
import com.pririvel.dao.FriendInfo;
import com.pririvel.dao.UserInfo;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {

    private final String TAG = MessageAdapter.class.getSimpleName();

    /**
     * 正则表达式定义
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Same value as the -1 that getItemViewType returns when a row matches none of the six
     * layouts.
     */
    public static final int MESSAGE_TYPE_INVALID = -1;

    /**
     * Row view-type codes 1 to 6 come from getItemViewType, crossing sender (mine means the
     * logged-in user) with content type; getView inflates one layout per code.
     */
    public static final int MESSAGE_TYPE_MINE_TEXT = 1;
    public static final int MESSAGE_TYPE_MINE_IMAGE = 2;
    public static final int MESSAGE_TYPE_MINE_AUDIO = 3;
    public static final int MESSAGE_TYPE_OTHER_TEXT = 4;
    public static final int MESSAGE_TYPE_OTHER_IMAGE = 5;
    public static final int MESSAGE_TYPE_OTHER_AUDIO = 6;

    /**
     * These two codes also lie inside the range reserved by VIEW_TYPE_COUNT.
     */
    public static final int MESSAGE_TYPE_TIME_TITLE = 7;
    public static final int MESSAGE_TYPE_HISTORY_DIVIDER = 8;

    /**
     * ListView needs every view type to fall in 0..getViewTypeCount()-1, so this must stay above
     * the largest code, 8; adding a higher code means raising this too.
     */
    private static final int VIEW_TYPE_COUNT = 9;

    private Context mContext;
    /**
     * Held by reference, not copied: callers that pass the list in, or fetch it through
     * getDataList, share it with the adapter.
     */
    private List<ChatMessageDTO> mMsgList;
    private LayoutInflater mInflater;
    private AudioUtil audioUtil;
    private UploadManager uploadManager = UploadManager.getInstance();
    private ChatMessageManager chatMessageManager = new ChatMessageManager();

    public MessageAdapter(Context context, List<ChatMessageDTO> msgList) {
        mContext = context;
        mMsgList = msgList;
        mInflater = LayoutInflater.from(context);
        audioUtil = AudioUtil.getInstance();
    }

    /**
     * Drops the ten oldest messages only when more than twenty are held, since size - 10 > 10
     * means size > 20: 25 messages become 15, while 20 stay as they are.
     */
    public void removeHeadMsg()
    {
        if (mMsgList.size() - 10 > 10)
        {
            for (int i=0;i<10;i++)
            {
                mMsgList.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in the caller's own list; later changes the caller makes to it show only after another
     * notifyDataSetChanged.
     */
    public void setMsgList(List<ChatMessageDTO> msgList)
    {
        mMsgList = msgList;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end of the list, which is the bottom of the chat.
     */
    public void updateMsg(ChatMessageDTO msg)
    {
        mMsgList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list adds nothing but still refreshes the view.
     */
    public void updateMsgByList(List<ChatMessageDTO> list)
    {

        if (list != null && list.size()>0)
        {
            for (int i=0; i<list.size();i++)
            {
                mMsgList.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mMsgList.size() ;
    }

    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    public long getItemId(int position) {
        return mMsgList.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MessageHolderBase holder = new MessageHolderBase();
        ChatMessageDTO chatMessage = mMsgList.get(position);
        // Inflation and findViewById run only for a fresh view. A recycled view brings back the
        // holder stored in its tag, and ListView reuses views only within one view type, so that
        // holder's class matches the casts made below.
        if (convertView == null) {
            switch (type) {
                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = mInflater.inflate(R.layout.chat_mine_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    fillTextMessageHolder((TextMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = mInflater.inflate(R.layout.chat_mine_image_message_item, parent, false);
                    holder = new ImageMessageHolder();
                    fillImageMessageHolder((ImageMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = mInflater.inflate(R.layout.chat_mine_audio_message_item, parent, false);
                    holder = new AudioMessageHolder();
                    fillAudioMessageHolder((AudioMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = mInflater.inflate(R.layout.chat_other_text_message_item, parent, false);
                    holder = new TextMessageHolder();
                    fillTextMessageHolder((TextMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = mInflater.inflate(R.layout.chat_other_image_message_item, parent, false);
                    holder = new ImageMessageHolder();
                    fillImageMessageHolder((ImageMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = mInflater.inflate(R.layout.chat_other_audio_message_item, parent, false);
                    holder = new AudioMessageHolder();
                    fillAudioMessageHolder((AudioMessageHolder)holder, convertView, chatMessage);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (MessageHolderBase)convertView.getTag();
        }

        if (chatMessage != null) {
            int msgType = chatMessage.getContentType();
            ChatMessageContentType chatMessageContentTypeEnum = ChatMessageContentType.getEnumByCode(msgType);
            // prevSendTime stays 0 for the first row, so its time header always shows; later rows
            // compare against the message just above them.
            long prevSendTime = 0;
            if (position > 0) {
                ChatMessageDTO prevChatMessage = mMsgList.get(position - 1);
                prevSendTime = prevChatMessage.getSendTime();
            }
            // Dispatches on content type rather than view type; the holder casts hold because
            // getItemViewType picked the layout, and so the holder class, from the same content
            // type.
            switch (chatMessageContentTypeEnum) {
                case 文本:
                    handleTextMessage((TextMessageHolder)holder, chatMessage, parent, prevSendTime);
                    break;
                case 图片:
                    handleImageMessage((ImageMessageHolder)holder, chatMessage, parent, prevSendTime);
                    break;
                case 录音:
                    handleAudioMessage((AudioMessageHolder)holder, chatMessage, parent, prevSendTime);
                    break;
            }
        }

        return convertView;
    }

    private void handleTextMessage(TextMessageHolder holder, ChatMessageDTO chatMessageDTO, View parent, long prevSendTime) {
        handleBaseMessage(holder, chatMessageDTO, prevSendTime);
        // A space is appended before emoticon conversion, and the converted string goes to the
        // GifTextView's insertGif; because of that space, text from this path never takes the
        // bracketed-at-both-ends branch in convertNormalStringToSpannableString.
        holder.msg.insertGif(convertNormalStringToSpannableString(chatMessageDTO.getContent() + " "));
    }

    @SuppressWarnings("deprecation")
    private void handleImageMessage(ImageMessageHolder holder, final ChatMessageDTO chatMessageDTO, final View parent, long prevSendTime) {
        handleBaseMessage(holder, chatMessageDTO, prevSendTime);
        //获取图片缩略图url
        String messageContent = chatMessageDTO.getContent();
        if (messageContent != null) {
            // A message still sending has no server copy yet, so its local file path, held in
            // contentExt, is decoded through BitmapUtils.scaleFile with 300 by 300 and always
            // framed in the mine bubble. A sent message loads its server thumbnail asynchronously
            // and picks the bubble by sender.
            Bitmap bubbleBitmap = null;
            //图片消息
            if (chatMessageDTO.getSendStatus() == ChatMessageSendStatus.发送中.getCode()) {
                // 发送中的消息，直接显示本地图片文件
                Bitmap extBitmap = BitmapUtils.scaleFile(chatMessageDTO.getContentExt(), 300, 300);
                // 发送中的消息默认设置为我发送方的消息气泡
                bubbleBitmap = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(extBitmap, R.drawable.chat_mine_image_default_bk);
                holder.ivphoto.setImageBitmap(bubbleBitmap);
            } else if (chatMessageDTO.getSendStatus() == ChatMessageSendStatus.已发送.getCode()){
                ImageUtil.loadImg(FileAreaEnum.聊天, chatMessageDTO.getContent(), ImageType.缩略图.getCode(), holder.ivphoto, R.drawable.placeholder_card_thumb, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bubbleBitmap = null;
                        // The bubble frame is chosen by comparing the sender with the logged-in
                        // user, the same mine/other split that getItemViewType uses.
                        if(chatMessageDTO.getFromUserId().equals(AccessControlManager.getInstance().getLoginUserId())) {
                            bubbleBitmap = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(loadedImage, R.drawable.chat_mine_image_default_bk);
                        } else {
                            bubbleBitmap = BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(loadedImage, R.drawable.chat_other_image_default_bk);
                        }
                        holder.ivphoto.setImageBitmap(bubbleBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // The image frame is shown whenever content is non-null, whatever the send status.
            holder.flPickLayout.setVisibility(View.VISIBLE);
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("adapter", "onClick image " + chatMessageDTO.getContent());
                        // The send status is read again from ChatMessageManager by id at click
                        // time instead of from the DTO, so an upload that finished after the row
                        // was bound becomes previewable.
                        ChatMessage message = chatMessageManager.getMessage(chatMessageDTO.getId());
                        if (message.getSendStatus().intValue() == ChatMessageSendStatus.发送中.getCode()) {
                            MsgUtil.showToast(parent.getContext(), "图片上传中, 请稍后预览");
                        } else if (message.getSendStatus().intValue() == ChatMessageSendStatus.未发送.getCode()) {
                            MsgUtil.showToast(parent.getContext(), "图片发送失败, 无法预览");
                        } else {
                            // Casts the adapter's context to ChatActivity to get its fragment
                            // manager, so this click needs the adapter to be built with that
                            // activity.
                            ImageUtil.showImageFullScreen(chatMessageDTO.getContent(), FileAreaEnum.聊天, ((ChatActivity)mContext).getSupportFragmentManager());
                        }
                }
            });
        } else {
            holder.flPickLayout.setVisibility(View.GONE);
        }
        // Image rows always hide rlMessage, whether or not content was present.
        holder.rlMessage.setVisibility(View.GONE);
    }

    private void handleAudioMessage(final AudioMessageHolder holder, final ChatMessageDTO chatMessageDTO, final View parent, long prevSendTime) {
        handleBaseMessage(holder, chatMessageDTO, prevSendTime);
        final String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        // For audio messages, content is the uuid that names both the local voice file and the
        // download.
        final String uuid = chatMessageDTO.getContent();
        // contentExt holds the voice length in seconds; a non-numeric value makes parseInt throw
        // here, before any audio view is set.
        final int voiceTime = Integer.parseInt(chatMessageDTO.getContentExt());
        // 音频文件，并且下载音频文件
        String filePath = AudioUtil.getAudioFilePath(parent.getContext(), uuid);
        // When the voice file is not on disk yet, the duration text and click listener are cleared
        // first, so a recycled row cannot keep playing the previous message's audio while this one
        // downloads.
        if (!FileUtil.isFileExist(filePath)) {
            holder.voiceTime.setText("");
            holder.msg.setOnClickListener(null);
            // 异步加载, execute
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String resString = "success";
                    try {
                        // Any exception from the download turns the result into "fail", which
                        // leaves the row with empty duration and no click handler.
                        DownloadManager.getInstance().downloadVoice(parent.getContext(), uuid);
                    } catch (Exception e) {
                        resString = "fail";
                        e.printStackTrace();
                    }
                    return resString;
                }

                protected void onPostExecute(String result) {
                    // Binds only if the download succeeded and the holder still shows this exact
                    // message; identity is compared because the row may have been reused for
                    // another message while the download ran.
                    if (result.equals("success") && holder.chatMessage == chatMessageDTO) {
                        // 填写数据
                        fillInAudioData(holder, voiceTime, uuid, chatMessageDTO.getFromUserId(), loginUserId);
                    }
                };
            }.execute();

        } else {
            // 加载数据
            fillInAudioData(holder, voiceTime, uuid, chatMessageDTO.getFromUserId(), loginUserId);
        }
    }

    private void fillInAudioData(final AudioMessageHolder holder, final int voiceTime,
                                 final String filename, final String fromUserId, final String loginUserId) {
        // The duration is shown as DateUtil.secondsToMinutes(voiceTime) followed by two
        // apostrophes.
        holder.voiceTime.setText(DateUtil.secondsToMinutes(voiceTime) + "''");
        holder.msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromUserId.equals(loginUserId)) {
                    // Switches to the animated resource for the sender's side; the cast just below
                    // requires these anim resources to inflate as AnimationDrawables.
                    holder.msg.setImageResource(R.anim.chat_voice_myself);
                } else {
                    holder.msg.setImageResource(R.anim.chat_voice_other);
                }
                final AnimationDrawable animation = (AnimationDrawable) holder.msg.getDrawable();
                animation.start();
                try {
                    // When playback completes, and also when starting it throws, the player is
                    // released, the animation stopped and the static icon restored, so both paths
                    // leave the row in the same idle state.
                    audioUtil.playRecorder(mContext, filename, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            audioUtil.releaseRecord();
                            animation.stop();
                            if (fromUserId.equals(loginUserId)) {
                                holder.msg.setImageResource(R.drawable.icon_chat_voice_myself_static_36_36);
                            } else {
                                holder.msg.setImageResource(R.drawable.icon_chat_voice_other_static_36_36);
                            }
                        }
                    });
                } catch (Exception e) {
                    audioUtil.releaseRecord();
                    animation.stop();
                    if (fromUserId.equals(loginUserId)) {
                        holder.msg.setImageResource(R.drawable.icon_chat_voice_myself_static_36_36);
                    } else {
                        holder.msg.setImageResource(R.drawable.icon_chat_voice_other_static_36_36);
                    }
                }
            }
        });
    }

    private void handleBaseMessage(MessageHolderBase holder, ChatMessageDTO chatMessage, long prevSendTime) {
        // Recorded first: the server lookup below and the audio download check this field to tell
        // whether the holder still shows this message.
        holder.chatMessage = chatMessage;
        String fromUserId = chatMessage.getFromUserId();
        UserManager userManager = UserManager.getInstance();
        UserInfo userInfo = userManager.queryLocalUserInfo(fromUserId);
        String loginUserId = AccessControlManager.getInstance().getLoginUserId();
        // A locally stored profile with a non-blank icon is used directly; otherwise the profile
        // is fetched from the server.
        if(userInfo!=null && StringUtil.isNotBlank(userInfo.getUserIcon())) { // 存在缓存，直接从缓存获取
            ImageUtil.loadImg(FileAreaEnum.用户头像, userInfo.getUserIcon(), ImageType.缩略图.getCode(), holder.head, R.drawable.placeholder_head);
            FriendInfo friendInfo = userManager.queryLocalFriendInfo(loginUserId, fromUserId);
            // The friend remark is used only for other people's messages that have a non-blank
            // remark; the user's own messages, and friends without a remark, show the profile
            // nickname.
            if (!fromUserId.equals(loginUserId) && friendInfo != null && !StringUtil.isBlank(friendInfo.getRemark())) {
                holder.nickname.setText(friendInfo.getRemark());
            } else {
                holder.nickname.setText(userInfo.getNickname());
            }
        } else { // 从服务器获取
            userManager.queryUserById(mContext, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ServerResponse serverResponse = (ServerResponse) msg.obj;
                    // The result is applied only on success and only if the holder was not rebound
                    // meanwhile. isFriend is read as a String and compared with "true", and the
                    // friend memo replaces the nickname only when that matches and the memo is
                    // non-blank.
                    if(serverResponse.isSuccess() && holder.chatMessage == chatMessage) {
                        JSONObject jsonObject = serverResponse.getBody(JSONObject.class);
                        FriendResult entity = jsonObject.getObject("userBean", FriendResult.class);
                        ImageUtil.loadImg(FileAreaEnum.用户头像, entity.getIconFileId(), ImageType.缩略图.getCode(), holder.head, R.drawable.placeholder_head);
                        if (((String) jsonObject.get("isFriend")).equals("true") && StringUtil.isNotBlank(entity.getFriendMemo())) {
                            holder.nickname.setText(entity.getFriendMemo());
                        } else {
                            holder.nickname.setText(entity.getNickName());
                        }
                    }
                }
            }, 1, loginUserId, fromUserId);
        }
        // The listener is set again on every bind, so tapping the avatar opens the profile of the
        // row's current sender, passed as the "userId" extra.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跳转到用户个人信息页面
                Intent intent = new Intent();
                intent.setClass(mContext, OtherUserInfoActivity.class);
                intent.putExtra("userId", fromUserId);
                mContext.startActivity(intent);
            }
        });

        long messageTime = chatMessage.getSendTime();
        // A time header appears when this message was sent at least five minutes (300,000 ms)
        // after the one above it: a gap of 4 min 59 s hides it, exactly 5 min shows it.
        if ((messageTime - prevSendTime) >= 1000 * 60 * 5) {
            holder.time.setText(DateUtil.getChatTime(mContext, new Date(chatMessage.getSendTime())));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    private void fillBaseMessageHolder(MessageHolderBase holder, View convertView, ChatMessageDTO chatMessage) {
        // Looks up the child views shared by the row layouts; ids missing from a given layout
        // leave the matching holder field null.
        holder.head = (ImageView) convertView.findViewById(R.id.icon);
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
        holder.flPickLayout = (FrameLayout) convertView.findViewById(R.id.message_layout);
        holder.nickname = (TextView) convertView.findViewById(R.id.chat_nickname);
    }

    private void fillTextMessageHolder(TextMessageHolder holder, View convertView, ChatMessageDTO chatMessage) {
        fillBaseMessageHolder(holder, convertView, chatMessage);
        holder.msg = (GifTextView) convertView.findViewById(R.id.textView2);
    }

    private void fillImageMessageHolder(ImageMessageHolder holder, View convertView, ChatMessageDTO chatMessage) {
        fillBaseMessageHolder(holder, convertView, chatMessage);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
    }

    private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView, ChatMessageDTO chatMessage) {
        fillBaseMessageHolder(holder, convertView, chatMessage);
        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        // Audio rows reuse the textView2 id, here as the ImageView for the voice icon; in text
        // layouts the same id is a GifTextView.
        holder.msg = (ImageView) convertView.findViewById(R.id.textView2);
    }

    /**
     * 将正常文本转化成表情文本
     */
    private String convertNormalStringToSpannableString(String message) {
        // A message bracketed at both ends gets a trailing space only in the copy used for
        // matching; replacements are applied to the original message, so that space never reaches
        // the result.
        String hackTxt;
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        Matcher localMatcher = EMOTION_URL.matcher(hackTxt);
        // Finds each bracketed run, so "hi [smile][cry]" yields "[smile]" and then "[cry]" because
        // the pattern is non-greedy. A code found in the face map has every occurrence in message
        // replaced by the short face name from its string resource; unknown codes stay as typed.
        while (localMatcher.find()) {
            String faceCode = localMatcher.group(0);
            if (ChatLocalData.getInstance().getFaceMap().containsKey(faceCode)) {
                String faceName = mContext.getResources().getString(ChatLocalData.getInstance().getFaceMap().get(faceCode));
                CharSequence name = getShortFaceName(faceName);
                message = message.replace(faceCode, name);
            }
        }
        // Despite the method name, a plain String is returned.
        return message;
    }

    // 取路径最后一段并去掉4个字符的扩展名
    private CharSequence getShortFaceName(String faceName) {
        // Keeps the text after the last slash and drops the last four characters, so
        // "face/smile.gif" gives "smile"; with no slash, lastIndexOf gives -1 and the name is
        // taken from index 0.
        int start = faceName.lastIndexOf("/");
        CharSequence shortName = faceName.subSequence(start + 1, faceName.length() - 4);
        return shortName;
    }


    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the position is out of range, the message is null, the content type
        // matches none of the three cases, or an exception is caught and logged.
        int viewType = -1;
        try {
            if (position < mMsgList.size()) {
                ChatMessageDTO chatMessage = mMsgList.get(position);
                if (chatMessage != null) {
                    String fromUserId = chatMessage.getFromUserId();
                    Integer messageContentType = chatMessage.getContentType();
                    ChatMessageContentType chatMessageContentTypeEnum = ChatMessageContentType.getEnumByCode(messageContentType);
                    // Any sender other than the logged-in user maps to the OTHER layouts, and the
                    // user's own messages map to the MINE layouts.
                    if (!fromUserId.equals(AccessControlManager.getInstance().getLoginUserId())) {
                        switch (chatMessageContentTypeEnum) {
                            case 文本:
                                viewType = MESSAGE_TYPE_OTHER_TEXT;
                                break;
                            case 图片:
                                viewType = MESSAGE_TYPE_OTHER_IMAGE;
                                break;
                            case 录音:
                                viewType = MESSAGE_TYPE_OTHER_AUDIO;
                                break;
                        }
                    } else {
                        switch (chatMessageContentTypeEnum) {
                            case 文本:
                                viewType = MESSAGE_TYPE_MINE_TEXT;
                                break;
                            case 图片:
                                viewType = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case 录音:
                                viewType = MESSAGE_TYPE_MINE_AUDIO;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Returns the adapter's live list, not a copy; changes made through it need
     * notifyDataSetChanged to show.
     */
    public List<ChatMessageDTO> getDataList() {
        return mMsgList;
    }

    /**
     * MessageHolder基类
     */
    private static  class  MessageHolderBase {
        TextView nickname; // 消息头部的呢称
        ImageView head; // 头像图片
        TextView time; // 显示发送时间
        /**
         * Hidden on every image row.
         */
        RelativeLayout rlMessage;
        /**
         * Frame around the image, shown for image messages with non-null content and hidden
         * otherwise.
         */
        FrameLayout flPickLayout;
        ChatMessageDTO chatMessage; // 行当前显示的消息
    }

    /**
     * 文本消息Holder
     */
    private static class TextMessageHolder extends MessageHolderBase {
        GifTextView msg; // 显示文本消息内容
    }

    /**
     * 图片消息Holder
     */
    private static class ImageMessageHolder extends MessageHolderBase {
        ImageView ivphoto; // 显示图片消息图片的控件
    }

    /**
     * 语音消息Holder
     */
    private static class AudioMessageHolder extends MessageHolderBase {
        ImageView ivphoto;
        TextView voiceTime; // 显示时间长度的控件
        ImageView msg; // 显示语音图片的控件
    }

    static class ViewHolder {
        ImageView head;
        ImageView ivphoto;
        GifTextView msg;
        ImageView imageView;
        TextView time;
        TextView voiceTime;
        RelativeLayout rlMessage;
        FrameLayout  flPickLayout;
    }
}
