// Stand-in for Mob ShareSDK's Platform (cn.sharesdk.framework.Platform), sign-in and share service.
// Authorisation reports onError (client not installed) unless a test set an account via ShareSDK.setTestAccount;
// a share completes through onComplete, or reports onError when it carries no link.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform
{
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name)
    {
        this.name = name;
    }

    public PlatformDb getDb()
    {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * 是否关闭客户端SSO授权; 替身没有网页授权, 此设置无效
     */
    public void SSOSetting(boolean disable)
    {
    }

    public void showUser(String account)
    {
        login(ACTION_USER_INFOR);
    }

    /**
     * Here the listener is called at once on the caller's thread; ShareSDK itself sends the share
     * to the platform and reports the result later.
     */
    public void share(ShareParams params)
    {
        if (params.url == null && params.titleUrl == null)
        {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException(name + ": no link to share"));
            return;
        }
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public void removeAccount()
    {
        db.userId = null;
        db.userName = null;
        db.token = null;
    }

    private void login(int action)
    {
        String[] account = ShareSDK.getTestAccount(name);
        if (account == null)
        {
            listener.onError(this, action, new IllegalStateException(name + " client is not installed"));
            return;
        }
        db.userId = account[0];
        db.userName = account[1];
        // A random token, whereas ShareSDK stores one issued by the platform.
        db.token = UUID.randomUUID().toString();
        HashMap<String, Object> res = new HashMap<String, Object>();
        if (action == ACTION_USER_INFOR)
        {
            res.put("nickname", db.userName);
        }
        listener.onComplete(this, action, res);
    }

    public static class ShareParams
    {
        public int shareType;
        public String text;
        public String title;
        public String url;
        public String titleUrl;
        public Bitmap imageData;
        public String imagePath;
        public String imageUrl;
    }
}
