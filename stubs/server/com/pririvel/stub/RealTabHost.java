/*
 * 宿主 Robolectric 的设置: 它自带的 TabHost 影子不把标签加进 TabWidget (HomeActivity 要取标签视图),
 * 这里用一个空的影子换下它, 让 android.widget.TabHost 的真实代码运行. 由 robolectric.properties 登记.
 */
package com.pririvel.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }
}
