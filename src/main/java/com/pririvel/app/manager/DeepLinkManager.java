/*
 * Turns an incoming deep-link Uri into a screen. The host is mapped to a DeepLinkHost, and only
 * the event-detail host opens EventDetailActivity, passing the eventId query parameter as a String
 * extra. A null Uri or any other host does nothing.
 */
package com.pririvel.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.enums.DeepLinkHost;

/**
 * 外部链接跳转, 如 pririvel://eventDetail?eventId=1
 */
public class DeepLinkManager {

    private static DeepLinkManager instance = null;

    private DeepLinkManager() {
    }

    public static synchronized DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    public void handleDeepLink(Activity activity, Uri data) {
        if (data == null) {
            return;
        }
        DeepLinkHost host = DeepLinkHost.getEnumByCode(data.getHost());
        if (host == DeepLinkHost.活动详情) {
            Intent intent = new Intent(activity, EventDetailActivity.class);
            // getQueryParameter returns null when eventId is absent, so the extra may be null.
            intent.putExtra("eventId", data.getQueryParameter("eventId"));
            activity.startActivity(intent);
        }
    }
}
