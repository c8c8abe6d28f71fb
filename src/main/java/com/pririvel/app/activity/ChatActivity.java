/*
 * Shows and sends the messages of one group chat whose room key is eventId. History comes from the
 * local ChatMessage table. Each outgoing message is first saved and shown with status sending.
 * Text then goes straight to the MultiUserChat room, while voice and images upload their bytes
 * first and are sent from UploadHandler when the upload replies. updateSendStatus writes the final
 * status and stanza id back to the row and refreshes the list. Two receivers, registered in
 * onCreate and unregistered in onDestroy, add incoming messages for this room and show or hide the
 * disconnected banner.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.App;
import com.pririvel.app.Manifest;
import com.pririvel.app.R;
import com.pririvel.app.chat.ChatMessageManager;
import com.pririvel.app.chat.bean.ChatMessageDTO;
import com.pririvel.app.chat.bean.ImageItem;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.ChatMessageContentType;
import com.pririvel.app.enums.ChatMessageReadStatus;
import com.pririvel.app.enums.ChatMessageSendStatus;
import com.pririvel.app.enums.ChatMessageType;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.fragment.AudioRecordPopupFragment;
import com.pririvel.app.fragment.PhotoAddFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.util.BitmapUtils;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.app.view.adapter.MessageAdapter;
import com.pririvel.dao.ChatMessage;
import com.pririvel.dao.ChatMessageDao;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 活动群聊（房间号为活动id）
 */
public class ChatActivity extends BaseActivity {

    /** PhotoAddFragment 使用的请求码 */
    private class RequestCode {
        public static final int CAMERA = 1;
        public static final int ALBUM = 2;
    }

    /** 文本消息的扩展内容；接收端按逗号拆分language，扩展内容不可为空 */
    private static final String TEXT_CONTENT_EXT = "0";

    private ListView listView;
    private EditText input;
    private TextView send;
    private TextView voice;
    private View photo;
    private TextView connectionState;

    /**
     * The room key is also the toUserId of every message this screen creates, and it filters
     * incoming broadcasts.
     */
    private String eventId;
    private String loginUserId;

    /**
     * Filled with local history in initView before MessageAdapter is built on it.
     */
    private List<ChatMessageDTO> msgList = new ArrayList<ChatMessageDTO>();
    private MessageAdapter adapter;

    private ChatMessageManager chatMessageManager = new ChatMessageManager();
    private UploadManager uploadManager = UploadManager.getInstance();

    /**
     * Kept from ACTION_DOWN to ACTION_UP so that the same popup is finished and read on release.
     */
    private AudioRecordPopupFragment audioRecordPopupFragment;
    /**
     * Kept so that onActivityResult and onSaveInstanceState can read its camera file path.
     */
    private PhotoAddFragment photoAddFragment;
    /** 界面重建后照相弹窗已不在, 照片路径从保存的状态取 */
    private String cameraTempPath;

    private MessageReceiver messageReceiver;
    private ConnectionStateReceiver connectionStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_chat);

        initData();
        initTitle();
        initView();
        initReceiver();
    }

    private void initData() {
        loginUserId = AccessControlManager.getInstance().getLoginUserId();
        eventId = getIntent().getStringExtra("eventId");

        // 从通知进入时没有参数：打开最后一条消息所在的群聊
        if (eventId == null) {
            // This is the logged-in user's newest message across all rooms by sendTime; its
            // toUserId becomes the room.
            ChatMessage lastMessage = App.getDaoSession().getChatMessageDao().queryBuilder()
                    .where(ChatMessageDao.Properties.UserId.eq(loginUserId))
                    .orderDesc(ChatMessageDao.Properties.SendTime)
                    .limit(1).unique();
            eventId = lastMessage.getToUserId();
        }
    }

    private void initTitle() {
        initSimpleTitle(getString(R.string.title_chat));

        ImageView setting = (ImageView) findViewById(R.id.title_button1);
        setting.setImageResource(R.drawable.icon_card_more_thumb);
        ((TextView) findViewById(R.id.title_button1_text)).setText("设置");
        setting.setVisibility(View.VISIBLE);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ChatSettingActivity.class);
                intent.putExtra("eventId", eventId);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.chat_listview);
        input = (EditText) findViewById(R.id.chat_input);
        send = (TextView) findViewById(R.id.chat_send);
        voice = (TextView) findViewById(R.id.chat_voice);
        photo = findViewById(R.id.chat_photo);
        connectionState = (TextView) findViewById(R.id.chat_connection_state);

        // This is only the starting state of the banner; ConnectionStateReceiver changes it later.
        connectionState.setVisibility(ChatService.getInstance().isConnected() ? View.GONE : View.VISIBLE);

        // 本地历史消息
        List<ChatMessage> messages = App.getDaoSession().getChatMessageDao().queryBuilder()
                .where(ChatMessageDao.Properties.UserId.eq(loginUserId), ChatMessageDao.Properties.ToUserId.eq(eventId))
                .orderAsc(ChatMessageDao.Properties.SendTime)
                .list();
        // History is sorted oldest first, so the newest message ends up at the bottom of the list.
        for (ChatMessage message : messages) {
            msgList.add(convertChatMessageDTO(message));
        }

        // 适配器需要本Activity（图片全屏查看）
        adapter = new MessageAdapter(this, msgList);
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                // Blank input sends nothing and leaves the text box unchanged.
                if (StringUtil.isBlank(content)) {
                    return;
                }
                // The box is cleared before sending, so if the send fails the text survives only
                // in the saved message row.
                input.setText("");

                // TEXT_CONTENT_EXT fills the fifth comma field of the language header, so that
                // field is never empty.
                ChatMessageDTO dto = createMessage(ChatMessageContentType.文本.getCode(), content, TEXT_CONTENT_EXT);
                sendChatMessage(dto);
            }
        });

        // 按住说话
        voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new popup is made for each press. executePendingTransactions attaches
                        // it at once, so even a quick release can call completeRecord on it.
                        audioRecordPopupFragment = new AudioRecordPopupFragment();
                        audioRecordPopupFragment.show(getSupportFragmentManager(), "audioRecordPopupFragment");
                        getSupportFragmentManager().executePendingTransactions();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        audioRecordPopupFragment.completeRecord();
                        // A cancelled recording is not dismissed here and is not sent.
                        if (!audioRecordPopupFragment.isCancelVoice()) {
                            audioRecordPopupFragment.dismiss();
                            sendVoice(audioRecordPopupFragment.getUuid(), audioRecordPopupFragment.getRecordPath(),
                                    audioRecordPopupFragment.getRecordTime());
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoAddFragment = new PhotoAddFragment();
                photoAddFragment.setMethod(2);
                photoAddFragment.setCancelable(true);
                photoAddFragment.show(getSupportFragmentManager(), "photoAddFragment");
            }
        });
    }

    private void initReceiver() {
        messageReceiver = new MessageReceiver();
        // Both receivers accept broadcasts only from senders holding the app's BROADCAST
        // permission.
        registerReceiver(messageReceiver, new IntentFilter("com.pririvel.app.chat.activity.MESSAGE"),
                Manifest.permission.BROADCAST, null);

        connectionStateReceiver = new ConnectionStateReceiver();
        registerReceiver(connectionStateReceiver, new IntentFilter("com.pririvel.app.chat.activity.CONNECTION_STATE"),
                Manifest.permission.BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initReceiver; each registered receiver must be unregistered when the activity
        // is destroyed.
        unregisterReceiver(messageReceiver);
        unregisterReceiver(connectionStateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live fragment's path is preferred. After the screen is rebuilt the fragment field is
        // null, so the restored cameraTempPath is saved again and lasts through repeated rebuilds.
        outState.putString("cameraTempPath", photoAddFragment != null ? photoAddFragment.getCameraPhotoFilePath() : cameraTempPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The default argument keeps the current value when the key is missing.
        cameraTempPath = savedInstanceState.getString("cameraTempPath", cameraTempPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.CAMERA) {
                // Uses the same fallback as onSaveInstanceState: the fragment's path while the
                // fragment exists, otherwise the restored path.
                sendImage(photoAddFragment != null ? photoAddFragment.getCameraPhotoFilePath() : cameraTempPath);
            } else if (requestCode == RequestCode.ALBUM) {
                @SuppressWarnings("unchecked")
                HashMap<Integer, ImageItem> selectedMap = (HashMap<Integer, ImageItem>) data.getExtras().get("selectedMap");
                for (ImageItem imageItem : selectedMap.values()) {
                    sendImage(imageItem.getImagePath());
                }
            }
        }
    }

    private ChatMessageDTO convertChatMessageDTO(ChatMessage message) {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setId(message.getId());
        dto.setFromUserId(message.getFromUserId());
        dto.setToUserId(message.getToUserId());
        dto.setType(message.getType());
        dto.setContentType(message.getContentType());
        dto.setContent(message.getContent());
        dto.setContentExt(message.getContentExt());
        // Dates are kept in the DTO as epoch milliseconds.
        dto.setSendTime(message.getSendTime().getTime());
        dto.setSendStatus(message.getSendStatus());
        dto.setReadStatus(message.getReadStatus());
        return dto;
    }

    /**
     * 新建一条本人的消息（发送中），保存到本地并显示
     */
    private ChatMessageDTO createMessage(int contentType, String content, String contentExt) {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setFromUserId(loginUserId);
        dto.setToUserId(eventId);
        dto.setType(ChatMessageType.群聊.getCode());
        dto.setContentType(contentType);
        dto.setContent(content);
        dto.setContentExt(contentExt);
        dto.setSendTime(DateUtil.getCurrentDate().getTime());
        dto.setReadStatus(ChatMessageReadStatus.已读.getCode());
        dto.setSendStatus(ChatMessageSendStatus.发送中.getCode());

        // The row is saved as read and with no stanza id; its generated id, copied into the DTO,
        // is how updateSendStatus finds it again.
        ChatMessage chatMessage = chatMessageManager.saveMessage(loginUserId, loginUserId, eventId, dto.getType(),
                contentType, content, contentExt, new Date(dto.getSendTime()), ChatMessageSendStatus.发送中.getCode(),
                ChatMessageReadStatus.已读.getCode(), null);
        dto.setId(chatMessage.getId());

        adapter.updateMsg(dto);
        listView.setSelection(adapter.getCount() - 1);

        return dto;
    }

    /**
     * 发送到群聊，并记录发送结果
     */
    private void sendChatMessage(ChatMessageDTO dto) {
        // Starts as not sent; only a sendMessage call that returns normally changes it to sent.
        int sendStatus = ChatMessageSendStatus.未发送.getCode();
        String stanzaId = null;

        // The room must already be in ChatService's map. With no entry nothing is sent, a toast is
        // shown and the row is marked not sent.
        MultiUserChat muc = ChatService.getInstance().getChatMap().get(eventId);
        if (muc != null) {
            org.jivesoftware.smack.packet.Message message = muc.createMessage();
            message.setBody(dto.getContent());
            // language 字段格式: 发送者,接收者,类型,内容类型,扩展内容
            message.setLanguage(dto.getFromUserId() + "," + dto.getToUserId() + "," + dto.getType() + ","
                    + dto.getContentType() + "," + dto.getContentExt());
            try {
                muc.sendMessage(message);
                sendStatus = ChatMessageSendStatus.已发送.getCode();
                stanzaId = message.getStanzaId();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }

        if (sendStatus != ChatMessageSendStatus.已发送.getCode()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.chat_send_fail));
        }

        updateSendStatus(dto, sendStatus, stanzaId);
    }

    private void updateSendStatus(ChatMessageDTO dto, int sendStatus, String stanzaId) {
        // The row is reloaded by id and its content rewritten too, because UploadHandler may have
        // replaced an image's uuid with the server fileId.
        ChatMessage chatMessage = chatMessageManager.getMessage(dto.getId());
        chatMessage.setContent(dto.getContent());
        chatMessage.setSendStatus(sendStatus);
        chatMessage.setStanzaId(stanzaId);
        App.getDaoSession().getChatMessageDao().update(chatMessage);

        dto.setSendStatus(sendStatus);
        adapter.notifyDataSetChanged();
    }

    /**
     * 录音消息：内容为录音标识，扩展内容为秒数
     */
    private void sendVoice(String uuid, String recordPath, int recordTime) {
        // The content is the uuid the voice is uploaded under, and the extension holds the
        // seconds, so a 7-second clip stores "7".
        ChatMessageDTO dto = createMessage(ChatMessageContentType.录音.getCode(), uuid, "" + recordTime);

        // Each upload gets its own UploadHandler bound to this message, which either sends it or
        // marks it not sent.
        uploadManager.uploadVoice(getBaseContext(), new UploadHandler(dto), 0, uuid, FileUtil.getBytes(recordPath));
    }

    /**
     * 图片消息：上传前扩展内容为本地路径，上传后内容为图片标识
     */
    private void sendImage(String imagePath) {
        // The uuid is the upload key and stands as the content until the server returns a fileId.
        String uuid = UUIDUtil.generateShortUuid();
        ChatMessageDTO dto = createMessage(ChatMessageContentType.图片.getCode(), uuid, imagePath);

        // The image is scaled with the 800 by 800 limits and then encoded as JPEG at quality 100
        // before upload.
        Bitmap bitmap = BitmapUtils.scaleFile(imagePath, 800, 800);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        uploadManager.uploadImg(getBaseContext(), new UploadHandler(dto), 0, uuid, FileAreaEnum.聊天,
                baos.toByteArray(), BooleanEnum.是);
    }

    /**
     * 上传完成后发送消息
     */
    @SuppressLint("HandlerLeak")
    private class UploadHandler extends Handler {

        /**
         * Holding the DTO lets each reply update the message it belongs to, even when several
         * uploads are pending.
         */
        private ChatMessageDTO dto;

        public UploadHandler(ChatMessageDTO dto) {
            this.dto = dto;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServerResponse response = (ServerResponse) msg.obj;

            if (response.isSuccess()) {
                // Only images take the server fileId as content; voice keeps its uuid, which was
                // already its upload key.
                if (dto.getContentType() == ChatMessageContentType.图片.getCode()) {
                    dto.setContent(response.getBody(JSONObject.class).getString("fileId"));
                }
                sendChatMessage(dto);
            } else {
                MsgUtil.showToast(getBaseContext(), response.getErrorTip());
                // A failed upload never reaches sendChatMessage; the row is marked not sent here
                // instead.
                updateSendStatus(dto, ChatMessageSendStatus.未发送.getCode(), null);
            }
        }
    }

    /**
     * 接收群聊消息
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessageDTO dto = (ChatMessageDTO) intent.getSerializableExtra("chatMessage");
            // Messages for other rooms are ignored, because the room id is compared with the
            // message's toUserId.
            if (dto != null && eventId.equals(dto.getToUserId())) {
                adapter.updateMsg(dto);
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * 聊天服务连接状态
     */
    private class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the state "authenticated" hides the banner; any other or missing state shows
            // it.
            if ("authenticated".equals(intent.getStringExtra("state"))) {
                connectionState.setVisibility(View.GONE);
            } else {
                connectionState.setVisibility(View.VISIBLE);
            }
        }
    }

}
