// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): records nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
    public static void onEvent(Context context, String eventId)
    {
    }

    public static void onEvent(Context context, String eventId, String label)
    {
    }
}
