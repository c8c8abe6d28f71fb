/*
 * Shows a newly created event's card and name, and lets the user share it to four platforms,
 * invite people, or open the event's detail. The event arrives as a serialized extra named
 * eventBean. Each share button builds a share bean from it and hands it to ThirdPartyShareManager
 * together with activityHandler and the SHARE code. The handler turns SHARE messages into a
 * success or error toast.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.ThirdPartyShareResult;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.manager.ThirdPartyShareManager;
import com.pririvel.app.server.bean.EventResult;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动创建后的分享
 */
public class EventShareActivity extends BaseActivity {

    /**
     * Message codes for activityHandler. SHARE is passed to the share manager so its reply is
     * routed to loadShareResult.
     */
    private class HandlerMessage {
        public static final int SHARE = 1;
    }

    private ImageView card;
    private TextView eventName;

    private EventResult eventResult;

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.SHARE:
                    loadShareResult((ThirdPartyShareResult) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView so that initSimpleTitle can
        // install the title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_share);

        // getExtras() is used directly, so this screen must be started with the eventBean extra.
        eventResult = (EventResult) getIntent().getExtras().getSerializable("eventBean");

        initSimpleTitle(getString(R.string.title_event_share));
        initView();
    }

    private void initView() {
        card = (ImageView) findViewById(R.id.event_share_card);
        eventName = (TextView) findViewById(R.id.event_share_name);

        // The same -2-thumb suffix is passed here and when building the share image URL, so the
        // shared image matches the one displayed.
        ImageUtil.loadImg(FileAreaEnum.卡片, eventResult.getCardImgId(), "-2-thumb", card, R.drawable.placeholder_card_thumb);
        eventName.setText(eventResult.getEventName());

        setShareListener(R.id.event_share_weixin, PlatformEnum.WEIXIN);
        setShareListener(R.id.event_share_timeline, PlatformEnum.WEIXIN_TIMELINE);
        setShareListener(R.id.event_share_qq, PlatformEnum.QQ);
        setShareListener(R.id.event_share_qzone, PlatformEnum.QZONE);

        findViewById(R.id.event_share_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EventInviteActivity.class);
                intent.putExtra("eventId", eventResult.getId());
                startActivity(intent);
            }
        });

        findViewById(R.id.event_share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EventDetailActivity.class);
                intent.putExtra("eventId", eventResult.getId());
                startActivity(intent);
                // Only the detail button finishes this screen; returning from the invite screen
                // comes back here.
                finish();
            }
        });
    }

    private void setShareListener(int viewId, final PlatformEnum platform) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event labelled with the platform's description before sharing.
                MobclickAgent.onEvent(EventShareActivity.this, "PAGE_Event_ClickShareBtn", platform.getDesc());

                ShareBean shareBean = new ShareBean();
                shareBean.title = eventResult.getEventName();
                // A blank event description falls back to the generic share text string.
                shareBean.content = StringUtil.isBlank(eventResult.getEventDesc())
                        ? getString(R.string.event_share_content) : eventResult.getEventDesc();
                shareBean.shareUrl = eventResult.getShortUrl();
                shareBean.imgUrl = ImageUtil.getImgUrl(FileAreaEnum.卡片, eventResult.getCardImgId(), "-2-thumb");

                // A new manager is created for each click. The platform is given both to its
                // constructor and to doShare.
                new ThirdPartyShareManager(platform, activityHandler, HandlerMessage.SHARE).doShare(platform, shareBean);
            }
        });
    }

    private void loadShareResult(ThirdPartyShareResult result) {
        // Any code other than SUCCESS is looked up in ResponseCode, and its description is shown
        // instead.
        if (ResponseCode.SUCCESS.getCode().equals(result.getRespCode())) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.success));
        } else {
            MsgUtil.showToast(getBaseContext(), ResponseCode.getEnumByCode(result.getRespCode()).getDesc());
        }
    }

}
