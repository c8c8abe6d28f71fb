/*
 * Holds process-wide state in static fields, filled once in onCreate: server addresses from string
 * resources, the version name and channel, the current network class, the sign key pair and the
 * database session. Every getter returns null, or the field's initial value, until onCreate or the
 * matching setter has run. onCreate restores the key pair from the first stored SignInfo row, then
 * starts the upgrade service. It starts the chat service only for a user who is already logged in;
 * initAfterLogin starts it after a fresh login.
 */
package com.pririvel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.service.ChatService;
import com.pririvel.app.service.UpgradeService;
import com.pririvel.app.util.NetworkUtil;
import com.pririvel.dao.DaoMaster;
import com.pririvel.dao.DaoSession;
import com.pririvel.dao.SignInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class App extends Application {

    /**
     * Set first in onCreate; getWxapi uses it as the context.
     */
    private static App instance;

    /**
     * One session shared by every screen for the local tables; null until onCreate has run.
     */
    private static DaoSession daoSession;

    /* 服务器地址, 取自 config.xml */
    private static String serverURL;
    private static String fileServerURL;
    private static String downloadServerURL;
    private static String chatServerIP;

    private static String appVersion;
    private static String channel;

    /* 当前网络状态 */
    private static NetworkUtil.NetworkClassEnum currentNetworkStatus = NetworkUtil.NetworkClassEnum.UNKNOWN;

    /* 签到所得的秘钥信息 */
    private static String pKeyId;
    /**
     * setSignInfo always sets both halves together, and isSigned needs both to be non-null.
     */
    private static String RSAPublicKey;

    /* 当前显示的Activity */
    private static Activity currentActivity;

    /* 登录完成后的回调 */
    private static AccessControlManager.LoginCallback loginCallback;

    private static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // These are read before the services are started at the end of onCreate, so they are
        // already set when the services run.
        serverURL = getString(R.string.server_url);
        fileServerURL = getString(R.string.file_server_url);
        downloadServerURL = getString(R.string.download_server_url);
        chatServerIP = getString(R.string.chat_server);

        // If the package lookup fails, appVersion stays null and channel keeps the default.
        initAppInfo();
        currentNetworkStatus = NetworkUtil.getCurrentNetworkState(this);

        // ImageLoader must be initialised once before any display call; the default configuration
        // is used here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The session is built on the writable handle of the database named Constant.DB_NAME.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, Constant.DB_NAME, null).getWritableDatabase()).newSession();

        // 恢复上次签到的秘钥
        setSignInfo(null, null);
        // setSignInfo was just called with nulls, so with no stored row isSigned stays false; if
        // there are several rows, only the first one is used.
        List<SignInfo> signInfoList = daoSession.getSignInfoDao().loadAll();
        if (!signInfoList.isEmpty()) {
            SignInfo signInfo = signInfoList.get(0);
            setSignInfo(signInfo.getPKeyId(), signInfo.getRSAPublicKey());
        }

        startService(new Intent(this, UpgradeService.class));
        // A user still logged in from an earlier run gets the chat service now; otherwise
        // initAfterLogin starts it.
        if (AccessControlManager.getInstance().isLogin()) {
            startService(new Intent(this, ChatService.class));
        }
    }

    /**
     * 版本号与渠道 (渠道取自 manifest 的 UMENG_CHANNEL)
     */
    private void initAppInfo() {
        // This is set before the try, so the default survives both a missing meta-data key and a
        // failed lookup.
        channel = Constant.DEFAULT_CHANNEL;
        try {
            PackageManager pm = getPackageManager();
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Both checks are needed because metaData is null when the manifest declares no
            // meta-data at all.
            if (appInfo.metaData != null && appInfo.metaData.getString("UMENG_CHANNEL") != null) {
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录成功后调用: 启动聊天服务
     */
    public void initAfterLogin() {
        startService(new Intent(this, ChatService.class));
    }

    public static App getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static String getServerURL() {
        return serverURL;
    }

    public static String getFileServerURL() {
        return fileServerURL;
    }

    public static String getDownloadServerURL() {
        return downloadServerURL;
    }

    public static String getChatServerIP() {
        return chatServerIP;
    }

    /**
     * Any status other than UNKNOWN counts as available, so the last value passed to
     * setCurrentNetworkStatus decides this.
     */
    public static boolean isNetworkAvailable() {
        return currentNetworkStatus != NetworkUtil.NetworkClassEnum.UNKNOWN;
    }

    public static void setCurrentNetworkStatus(NetworkUtil.NetworkClassEnum networkStatus) {
        currentNetworkStatus = networkStatus;
    }

    public static String getMnet() {
        return String.valueOf(currentNetworkStatus);
    }

    public static boolean isSigned() {
        return pKeyId != null && RSAPublicKey != null;
    }

    /**
     * This changes only the in-memory pair; nothing is written to the SignInfo table here.
     */
    public static void setSignInfo(String pKeyId, String RSAPublicKey) {
        App.pKeyId = pKeyId;
        App.RSAPublicKey = RSAPublicKey;
    }

    public static String getpKeyId() {
        return pKeyId;
    }

    public static String getRSAPublicKey() {
        return RSAPublicKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * 定位城市代码 (未接入定位, 暂无)
     */
    public static String getGpsCityCode() {
        return null;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static AccessControlManager.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(AccessControlManager.LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * The first call creates the instance and registers it with Constant.WEIXIN_APP_ID; later
     * calls return that same object.
     */
    public static IWXAPI getWxapi() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(instance, Constant.WEIXIN_APP_ID);
            wxapi.registerApp(Constant.WEIXIN_APP_ID);
        }
        return wxapi;
    }
}
