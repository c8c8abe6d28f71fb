/*
 * Tracks the logged-in user in the LoginUser table of the app's DAO session. A user counts as
 * logged in while a row with IsLogout 0 exists, and the newest such row by LastLoginTime wins, so
 * isLogin and getLoginUserId both derive from getLoginUser. saveLoginUser records a login and
 * logout flips the flag and stops ChatService. redirectToLogin parks a LoginCallback in App before
 * opening UserAuthActivity.
 */
package com.pririvel.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pririvel.app.App;
import com.pririvel.app.activity.UserAuthActivity;
import com.pririvel.app.service.ChatService;
import com.pririvel.dao.LoginUser;
import com.pririvel.dao.LoginUserDao;

/**
 * 登录状态管理
 */
public class AccessControlManager {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still make
     * one instance.
     */
    private static AccessControlManager instance = null;

    private AccessControlManager() {
    }

    public static synchronized AccessControlManager getInstance() {
        if (instance == null) {
            instance = new AccessControlManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return getLoginUser() != null;
    }

    /**
     * 当前登录用户ID, 未登录时为null
     */
    public String getLoginUserId() {
        LoginUser user = getLoginUser();
        return user == null ? null : user.getUserId();
    }

    /**
     * 当前登录用户: 未注销且最近登录的一条
     */
    public LoginUser getLoginUser() {
        LoginUserDao dao = App.getDaoSession().getLoginUserDao();
        return dao.queryBuilder().where(LoginUserDao.Properties.IsLogout.eq(0))
                .orderDesc(LoginUserDao.Properties.LastLoginTime).limit(1).unique();
    }

    /**
     * Deletes before inserting: every earlier row for the same userId, logged out or not, is
     * removed, so the table holds one row per user.
     */
    public void saveLoginUser(LoginUser user) {
        LoginUserDao dao = App.getDaoSession().getLoginUserDao();
        // 同一用户只保留最近一次登录
        dao.queryBuilder().where(LoginUserDao.Properties.UserId.eq(user.getUserId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.insert(user);
    }

    /**
     * 注销: 标记为已注销, 并停止聊天服务
     */
    public void logout() {
        LoginUser user = getLoginUser();
        if (user != null) {
            // Only the row getLoginUser returned is flagged; a row for a different userId still at
            // IsLogout 0 becomes the logged-in user afterwards.
            user.setIsLogout(1);
            App.getDaoSession().getLoginUserDao().update(user);
        }
        // Drops any callback left pending by redirectToLogin, so it cannot run after a later
        // login.
        App.setLoginCallback(null);
        App.getInstance().stopService(new Intent(App.getInstance(), ChatService.class));
    }

    /**
     * 跳转到登录, 登录完成后由HomeActivity执行callback
     * 
     * @param isFinish 是否关闭当前页面
     */
    public void redirectToLogin(Activity activity, boolean isFinish, LoginCallback callback) {
        // Stored before the activity starts and replaces any earlier pending callback.
        App.setLoginCallback(callback);
        activity.startActivity(new Intent(activity, UserAuthActivity.class));
        // Finishing after startActivity takes the current page off the back stack while the login
        // screen opens.
        if (isFinish) {
            activity.finish();
        }
    }

    public interface LoginCallback {

        /**
         * 登录完成后的回调
         */
        void callback(Context context);
    }
}
