// Stand-in for Mob ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb): the authorised account of a platform.
package cn.sharesdk.framework;

public class PlatformDb
{
    String userId;
    String userName;
    String token;

    public String getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * 替身账号没有头像
     */
    public String getUserIcon()
    {
        return null;
    }

    public String getToken()
    {
        return token;
    }
}
