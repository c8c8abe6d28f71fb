/*
 * Drives the account flows J1 to J7 through real activities under Robolectric: each test opens a
 * screen, clicks and types into it, follows the intents it starts with next(), and checks toasts,
 * dialogs, the login state held by AccessControlManager and the server's records read back through
 * UserManager. Setup such as signing up, binding accounts or logging out goes straight through the
 * managers via call() instead of the screens. The helpers entry, account, twice and keypad chain
 * the usual screen sequences, so a test reads as one user's path.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UpdateIconNicknameActivity;
import com.pririvel.app.activity.UserAuthActivity;
import com.pririvel.app.activity.UserBeginnerGuideActivity;
import com.pririvel.app.activity.VerifyCodeActivity;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.dao.LoginUser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/** 账号作业 J1-J7: 从界面经 app 的 manager 到后台替身, 再看界面显示的结果 */
public class AccountJobsTest extends AppTestBase
{
    /**
     * Phone account used by every test but J5; tests that need it registered sign it up
     * themselves, and J3 expects it to start out unregistered.
     */
    private static final String MOBILE = "13800001111";
    /**
     * Singletons, so the login state read and cleared here is the same state the activities under
     * test see.
     */
    private final AccessControlManager acm = AccessControlManager.getInstance();
    private final UserManager um = UserManager.getInstance();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * ShareSDK test accounts and the WeChat-installed flag are static, so they are cleared after
     * each test; J5 relies on starting with neither set.
     */
    @After
    public void noSignInAccounts()
    {
        ShareSDK.setTestAccount(Wechat.NAME, null, null);
        ShareSDK.setTestAccount(QQ.NAME, null, null);
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void j1TabsOpenLoginEntryAndLoginRunsPendingCallback() throws Exception
    {
        // Sign up, then log out, so the account exists but the home tabs see no user.
        signUp(MOBILE, "secret1");
        acm.logout();
        HomeActivity home = open(HomeActivity.class);
        // Tabs 1 and 2 each start the auth entry while logged out; started() consumes the intent,
        // so each iteration checks the intent its own click started.
        for (int tab = 1; tab < 3; tab++)
        {
            tab(home, tab);
            assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());
        }
        Activity guide = open(UserBeginnerGuideActivity.class);
        // Three taps on the click area page through the guide before the complete button starts
        // the auth entry that next() opens.
        for (int page = 0; page < 3; page++)
        {
            click(guide, R.id.user_beginner_guide_click_area);
        }
        click(guide, R.id.user_beginner_guide_complete_button);
        Activity login = account(next(), R.id.user_auth_mobile_login, MOBILE);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        // After login the app returns to Home, which then restarts the guide that needed login,
        // tagged with loginRedirect "1".
        assertTrue(next() instanceof HomeActivity);
        Intent resumed = started();
        assertEquals(UserBeginnerGuideActivity.class.getName(), resumed.getComponent().getClassName());
        assertEquals("1", resumed.getStringExtra("loginRedirect"));
    }

    @Test
    public void j2LoginWithMobileOrEmailAndPassword() throws Exception
    {
        signUp(MOBILE, "secret1");
        acm.logout();
        // A second, email account with its own password lets both login kinds be checked.
        register(UserAuthType.邮箱授权.getCode(), "me@pririvel.com", "secret2");
        acm.logout();
        Activity login = account(entry(), R.id.user_auth_mobile_login, MOBILE);
        click(login, R.id.login_submit);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_password, "wrong12");
        click(login, R.id.login_submit);
        // A wrong password shows the alert dialog and leaves the user logged out.
        assertEquals("登录密码错误", dialog());
        assertFalse(acm.isLogin());
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_submit);
        assertTrue(next() instanceof HomeActivity);
        // Login stores the account and a token, and the follow-up query checks the server answers
        // for the signed-in user's id.
        assertEquals(MOBILE, acm.getLoginUser().getUserAuthAccount());
        assertNotNull(acm.getLoginUser().getToken());
        assertTrue(call(h -> um.queryUserById(ctx, h, 1, acm.getLoginUserId())).isSuccess());

        acm.logout();
        login = account(entry(), R.id.user_auth_email_login, "me@pririvel.com");
        type(login, R.id.login_password, "secret2");
        click(login, R.id.login_submit);
        assertTrue(next() instanceof HomeActivity);
        assertEquals("me@pririvel.com", acm.getLoginUser().getUserAuthAccount());

        // 域名有多个点的邮箱也能提交 (新账号去收验证码)
        acm.logout();
        assertTrue(account(entry(), R.id.user_auth_email_login, "li@mail.pririvel.com.cn") instanceof VerifyCodeActivity);
    }

    @Test
    public void j3RegisterWithVerifyCodeAndPassword() throws Exception
    {
        Activity verify = account(entry(), R.id.user_auth_mobile_login, MOBILE);
        String code = server.lastVerifyCode(MOBILE);
        // Builds a wrong code of the same length by changing the first digit: 4821 becomes 1821,
        // and 1821 becomes 2821, so it never equals the real code.
        keypad(verify, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        assertEquals("验证码错误", dialog());
        // A rejected code clears all four boxes.
        assertEquals("", boxes(verify));
        keypad(verify, code);
        Activity pwd = next();
        // 验证后关闭的验证码界面不再倒计时
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(verify);
        // The settle after the sleep runs any update a live timer would have posted, so an
        // unchanged label means the countdown stopped.
        settle();
        String resend = text(verify, R.id.verify_code_resend);
        Thread.sleep(1500);
        settle();
        assertEquals(resend, text(verify, R.id.verify_code_resend));
        // Each refused password only shows its toast, so the loop keeps typing into the same pwd
        // screen.
        for (String[] refused : new String[][] {{"12345", "密码不能少于6位"}, {"aaaaaa", "密码不能全是相同的字符"}})
        {
            type(pwd, R.id.login_pwd, refused[0]);
            click(pwd, R.id.login_pwd_submit);
            assertEquals(refused[1], toast());
        }
        twice(pwd, "abc123");
        // A newly registered account goes to the icon-and-nickname screen rather than Home.
        assertTrue(next() instanceof UpdateIconNicknameActivity);
        assertEquals(MOBILE, acm.getLoginUser().getUserAuthAccount());
        // A null verify token makes this a plain password login, proving the password set through
        // the screens was saved.
        assertTrue(call(h -> um.login(ctx, h, 1, UserAuthType.手机授权.getCode(), MOBILE, "abc123", null)).isSuccess());

        // 设了头像的微信用户绑定的手机没有密码: 也走注册; 激活页带着原头像和昵称, 直接完成
        acm.logout();
        // Set up through the managers: a WeChat login creates the user, who then gets an icon and
        // binds a second phone via send code, check code and bind.
        call(h -> um.loginThirdParty(ctx, h, 1, UserAuthType.微信授权.getCode(), "wx-zhu", "wx-token", null, "竹林", "wx-zhu"));
        final String zhu = acm.getLoginUserId();
        call(h -> um.updateIconNickname(ctx, h, 1, zhu, "icon-zhu", "竹林"));
        call(h -> um.sendVerifyCode(ctx, h, 1, UserAuthType.手机授权.getCode(), "13312345678"));
        // The verifyToken from checkVerifyCode's body is what bindAuthAccount needs.
        final String token = call(h -> um.checkVerifyCode(ctx, h, 1, "13312345678", server.lastVerifyCode("13312345678")))
                .getBody(JSONObject.class).getString("verifyToken");
        call(h -> um.bindAuthAccount(ctx, h, 1, zhu, UserAuthType.手机授权.getCode(), "13312345678", token, null, null));
        acm.logout();
        // The bound phone has no password, so entering it leads to the verify screen like a new
        // account.
        verify = account(entry(), R.id.user_auth_mobile_login, "13312345678");
        keypad(verify, server.lastVerifyCode("13312345678"));
        twice(next(), "Zhu12345");
        Activity activate = next();
        // The activation screen is prefilled with the WeChat user's nickname, and submitting it
        // unchanged ends on Home as that same user.
        assertEquals("竹林", text(activate, R.id.login_update_nickname));
        click(activate, R.id.login_update_submit);
        assertTrue(next() instanceof HomeActivity);
        assertEquals(zhu, acm.getLoginUserId());
    }

    @Test
    public void j4ResetForgottenPassword() throws Exception
    {
        signUp(MOBILE, "oldpass1");
        acm.logout();
        Activity login = account(entry(), R.id.user_auth_mobile_login, MOBILE);
        // The forgot-password link starts the verify screen for the typed account; its code is
        // then read from the server.
        click(login, R.id.forget_password);
        keypad(next(), server.lastVerifyCode(MOBILE));
        twice(next(), "newpass2");
        assertTrue(next() instanceof HomeActivity);
        assertTrue(acm.isLogin());
        // After the reset, logging in with the old password returns response code U10 instead of
        // success.
        assertEquals("U10", call(h -> um.login(ctx, h, 1, UserAuthType.手机授权.getCode(), MOBILE, "oldpass1", null)).getRespCode());
    }

    @Test
    public void j5WeixinAndQqLoginThroughTheSignInStandIn() throws Exception
    {
        // With nothing configured, WeChat reports it is not installed and QQ, lacking a test
        // account, fails authorisation; neither logs in.
        Activity auth = entry();
        click(auth, R.id.user_auth_weixin_login);
        assertEquals("请安装最新版微信", toast());
        click(auth, R.id.user_auth_qq_login);
        assertEquals("第三方授权异常", toast());
        assertFalse(acm.isLogin());

        // With WeChat marked installed and a test account set, the button completes a login and
        // the server keeps the account's nickname.
        WXAPIFactory.setWXAppInstalled(true);
        ShareSDK.setTestAccount(Wechat.NAME, "wx-openid-1", "微信小明");
        click(auth, R.id.user_auth_weixin_login);
        assertTrue(next() instanceof HomeActivity);
        assertEquals("微信小明", call(h -> um.queryUserById(ctx, h, 1, acm.getLoginUserId()))
                .getBody(JSONObject.class).getString("nickName"));

        acm.logout();
        ShareSDK.setTestAccount(QQ.NAME, "qq-openid-1", "QQ小红");
        click(entry(), R.id.user_auth_qq_login);
        assertTrue(next() instanceof HomeActivity);
        // A QQ login records the QQ openid as the account name.
        assertEquals("qq-openid-1", acm.getLoginUser().getUserAuthAccount());
    }

    @Test
    public void j6TokenErrorLogsOutAndHomeShowsTheAlert() throws Exception
    {
        signUp(MOBILE, "secret1");
        LoginUser user = acm.getLoginUser();
        // Only the locally stored token changes, written straight through the DAO.
        user.setToken("expired");
        App.getDaoSession().getLoginUserDao().update(user);
        // Opening Home must end the session and restart Home with errorCode 08; only that
        // restarted Home shows the expired-login alert.
        open(HomeActivity.class);
        assertFalse(acm.isLogin());
        Intent restarted = started();
        assertEquals("08", restarted.getStringExtra("errorCode"));
        open(HomeActivity.class, restarted);
        assertEquals("您的登录已失效，请重新登录", dialog());
    }

    @Test
    public void j7RandomAvatarAndNicknameFromTheMeTab() throws Exception
    {
        signUp(MOBILE, "secret1");
        HomeActivity home = open(HomeActivity.class);
        tab(home, HomeActivity.Tab.ME);
        click(home, R.id.user_home_userinfo_layout);
        final Activity edit = next();
        final String before = text(edit, R.id.login_update_nickname);
        // The nickname is updated after the click returns, so await polls until it differs from
        // the one read before.
        click(edit, R.id.login_update_switch_icon);
        await(() -> !before.equals(text(edit, R.id.login_update_nickname)));
        String picked = text(edit, R.id.login_update_nickname);
        // The picked nickname must come from the local predefined list; the assert message shows
        // it on failure.
        assertTrue(picked, um.queryLocalUserPredefined().stream().anyMatch(p -> picked.equals(p.getNickname())));
        // Empty and 17-character nicknames are refused with their toasts.
        for (String[] refused : new String[][] {{"", "请输入昵称"}, {"12345678901234567", "昵称长度为1到16个字符"}})
        {
            type(edit, R.id.login_update_nickname, refused[0]);
            click(edit, R.id.login_update_submit);
            assertEquals(refused[1], toast());
        }
        type(edit, R.id.login_update_nickname, picked);
        // 后台不通时上传头像失败, 不再挡着 "加载中"; 通了再提交
        server.stop();
        click(edit, R.id.login_update_submit);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_loading_view) != null));
        // Restarts on the port from the app's configured server URL, so the app reaches it again
        // without other changes.
        server.start(URI.create(App.getServerURL()).getPort());
        click(edit, R.id.login_update_submit);
        assertEquals("操作成功", toast());
        assertTrue(edit.isFinishing());
        // The server copy must hold the new nickname and an icon file id, and a fresh Home opened
        // on the ME tab shows the nickname.
        JSONObject saved = call(h -> um.queryUserById(ctx, h, 1, acm.getLoginUserId())).getBody(JSONObject.class);
        assertEquals(picked, saved.getString("nickName"));
        assertNotNull(saved.getString("iconFileId"));
        Intent me = new Intent(ctx, HomeActivity.class).putExtra("tabIndex", HomeActivity.Tab.ME);
        assertEquals(picked, text(open(HomeActivity.class, me), R.id.user_home_nickname));
    }

    /**
     * Clicks the tab at index in Home's TabWidget and settles.
     */
    private static void tab(HomeActivity home, int index)
    {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
        settle();
    }

    /** 未登录时在主页点 "我" 标签, 打开登录入口 */
    private static Activity entry() throws Exception
    {
        // Requires no logged-in user, since only then does the ME tab start the auth entry that
        // next() opens.
        tab(open(HomeActivity.class), HomeActivity.Tab.ME);
        return next();
    }

    /** 在登录入口选手机或邮箱, 输入账号并提交, 打开下一个界面 (LoginActivity 或 VerifyCodeActivity) */
    private static Activity account(Activity auth, int button, String account) throws Exception
    {
        // button picks mobile or email; in these tests a registered account ends on the login
        // screen and a new one on the verify screen.
        click(auth, button);
        Activity input = next();
        type(input, R.id.user_account_input, account);
        click(input, R.id.user_account_submit);
        return next();
    }

    /** 在设置密码界面输入密码, 再在确认界面输入一遍并提交 */
    private static void twice(Activity pwd, String password) throws Exception
    {
        // The same password goes into both screens; the screen started by the confirm submit is
        // left for the caller's next().
        type(pwd, R.id.login_pwd, password);
        click(pwd, R.id.login_pwd_submit);
        Activity confirm = next();
        type(confirm, R.id.login_pwd_confirm, password);
        click(confirm, R.id.login_pwd_confirm_submit);
    }

    /** 在验证码界面的数字键盘上逐个按键 */
    private static void keypad(Activity verify, String digits)
    {
        // The listener is fetched by reflection because getOnKeyboardActionListener is protected;
        // each char is sent as its own code, so '7' arrives as 55.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                verify.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char c : digits.toCharArray())
        {
            keys.onKey(c, null);
        }
        // Settles once after all keys, so the checks see the outcome of the whole code.
        settle();
    }

    /** 验证码的 4 个输入框里的文字 */
    private static String boxes(Activity verify)
    {
        // Joins the text of the first four child views of the code input; an empty result means
        // every box was cleared.
        LinearLayout input = (LinearLayout) verify.findViewById(R.id.verify_code_input);
        String code = "";
        for (int i = 0; i < 4; i++)
        {
            code += ((TextView) input.getChildAt(i)).getText();
        }
        return code;
    }

    /** 同 signUp, 用给定的账号类型 (如邮箱) 注册并登录 */
    private void register(final String authType, final String account, final String password)
    {
        // Sends a code, checks the one the server recorded, and logs in with the returned
        // verifyToken, which registers the account and leaves it logged in.
        call(h -> um.sendVerifyCode(ctx, h, 1, authType, account));
        final String token = call(h -> um.checkVerifyCode(ctx, h, 1, account, server.lastVerifyCode(account)))
                .getBody(JSONObject.class).getString("verifyToken");
        call(h -> um.login(ctx, h, 1, authType, account, password, token));
    }
}
