/*
 * Builds platform-specific share parameters from a ShareBean, hands them to ShareSDK, and reports
 * the outcome to the caller as a message on a Handler. doShare picks the parameter class from its
 * own type argument, not the one given to the constructor, and copies the text, title, link and
 * image fields into it. execute looks up the SDK platform and attaches a new listener before
 * sharing. The inner listener turns each SDK callback into a ThirdPartyShareResult holding a
 * response code and delivers it with the message code given at construction.
 */
package com.pririvel.app.manager;

import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pririvel.app.App;
import com.pririvel.app.activity.ShareBean;
import com.pririvel.app.bean.ThirdPartyShareResult;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.util.HandlerUtil;

import java.util.HashMap;

public class ThirdPartyShareManager {

    private static final String TAG = ThirdPartyShareManager.class.getSimpleName();

    private PlatformEnum type;
    /**
     * Read by the listener when the SDK calls back, together with handlerMsgCode, so both must
     * stay set until the share finishes.
     */
    private Handler handler;
    private int handlerMsgCode;

    public ThirdPartyShareManager(PlatformEnum type, Handler handler, int handlerMsgCode) {
        this.type = type;
        this.handler = handler;
        this.handlerMsgCode = handlerMsgCode;
    }

    /**
     * The platform is found by the enum's code, and the listener is attached before share is
     * called so that callbacks from this share reach it.
     */
    private void execute(PlatformEnum type, Platform.ShareParams shareParams) {
        Platform platform = ShareSDK.getPlatform(App.getInstance(), type.getCode());
        platform.setPlatformActionListener(new MobPlatformActionListener());
        platform.share(shareParams);
    }

    /**
     * Enum values with no case here fall to default, so nothing is shared and no message ever
     * reaches the handler for them.
     */
    public void doShare(PlatformEnum type, ShareBean shareBean) {
        switch (type) {
        case WEIXIN: // 微信分享
            Wechat.ShareParams spWechat = new Wechat.ShareParams();
            /* 网页分享 */
            spWechat.shareType = 4;
            spWechat.text = shareBean.content;
            spWechat.title = shareBean.title;
            spWechat.url = shareBean.shareUrl;
            spWechat.imageData = shareBean.imgBm;
            spWechat.imagePath = shareBean.imgPath;
            spWechat.imageUrl = shareBean.imgUrl;
            execute(type, spWechat);
            break;
        case WEIXIN_TIMELINE: // 微信朋友圈分享
            WechatMoments.ShareParams spWechatMoments = new WechatMoments.ShareParams();
            /* 网页分享 */
            spWechatMoments.shareType = 4;
            spWechatMoments.text = shareBean.content;
            spWechatMoments.title = shareBean.title;
            spWechatMoments.url = shareBean.shareUrl;
            spWechatMoments.imageData = shareBean.imgBm;
            spWechatMoments.imagePath = shareBean.imgPath;
            spWechatMoments.imageUrl = shareBean.imgUrl;
            execute(type, spWechatMoments);
            break;
        case QQ: // QQ分享
            // QQ and QZone take the link as titleUrl instead of url and get no bitmap data, only
            // the image path and URL.
            QQ.ShareParams spQQ = new QQ.ShareParams();
            spQQ.title = shareBean.title;
            spQQ.text = shareBean.content;
            spQQ.titleUrl = shareBean.shareUrl;
            spQQ.imagePath = shareBean.imgPath;
            spQQ.imageUrl = shareBean.imgUrl;
            execute(type, spQQ);
            break;
        case QZONE: // QQ空间分享
            QZone.ShareParams spQZone = new QZone.ShareParams();
            spQZone.title = shareBean.title;
            spQZone.text = shareBean.content;
            spQZone.titleUrl = shareBean.shareUrl;
            spQZone.imagePath = shareBean.imgPath;
            spQZone.imageUrl = shareBean.imgUrl;
            execute(type, spQZone);
        default:
            break;
        }
    }

    /**
     * Maps each SDK callback to exactly one response code (error, success or cancel); as an inner
     * class it reaches the outer handler and message code.
     */
    private class MobPlatformActionListener implements PlatformActionListener {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.i(TAG, "PlatformActionListener onError");
            t.printStackTrace();
            // Clears the platform's stored account before reporting the error, as onCancel also
            // does.
            platform.removeAccount();
            ThirdPartyShareResult obj = new ThirdPartyShareResult();
            obj.setRespCode(ResponseCode.THRIDPARTY_SHARE_ERROR.getCode());
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> paramHashMap) {
            Log.i(TAG, "PlatformActionListener onComplete");
            // Unlike error and cancel, success keeps the platform account, and the paramHashMap
            // from the platform is not passed on.
            ThirdPartyShareResult obj = new ThirdPartyShareResult();
            obj.setRespCode(ResponseCode.SUCCESS.getCode());
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i(TAG, "PlatformActionListener onCancel");
            platform.removeAccount();
            ThirdPartyShareResult obj = new ThirdPartyShareResult();
            obj.setRespCode(ResponseCode.THRIDPARTY_SHARE_CANCEL.getCode());
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }
    }
}
