// Stand-in for Mob ShareSDK (cn.sharesdk.framework.ShareSDK), sign-in and share service.
// No client app is installed: authorisation fails unless a test sets an account with setTestAccount.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK
{
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, String[]> testAccounts = new HashMap<String, String[]>();

    /**
     * 按名称取平台(Wechat.NAME等), 未知名称返回null
     */
    public static synchronized Platform getPlatform(Context context, String name)
    {
        Platform platform = platforms.get(name);
        if (platform == null)
        {
            if (Wechat.NAME.equals(name))
            {
                platform = new Wechat();
            }
            else if (WechatMoments.NAME.equals(name))
            {
                platform = new WechatMoments();
            }
            else if (QQ.NAME.equals(name))
            {
                platform = new QQ();
            }
            else if (QZone.NAME.equals(name))
            {
                platform = new QZone();
            }
            else
            {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * 仅供测试: 设置平台的已安装客户端账号(userId为null表示未安装), 并重置该平台的授权状态
     */
    public static synchronized void setTestAccount(String platformName, String userId, String nickname)
    {
        platforms.remove(platformName);
        if (userId == null)
        {
            testAccounts.remove(platformName);
        }
        else
        {
            testAccounts.put(platformName, new String[] { userId, nickname });
        }
    }

    static synchronized String[] getTestAccount(String platformName)
    {
        return testAccounts.get(platformName);
    }
}
