/*
 * Exercises the "me" page and the settings behind it: each test signs up or logs in a user, taps
 * through HomeActivity's tabs and the screens they start, then checks both what the screens show
 * and what the backend stored via UserManager. meTab opens the home page once per test and selects
 * the tab; settings and pickCover start from it, bind walks the input and verify screens, and back
 * returns a finished child's result to its parent and resumes it. Images are checked against the
 * image loader's memory cache, and third-party login state set during a test is undone after it.
 */
package com.pririvel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UserAuthActivity;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.PushType;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.receiver.PushReceiver;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.NetworkUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.app.view.widget.FancyCoverFlow;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

/** 我的资料和设置 (J8-J19): 从"我"页起, 在界面上操作, 经 app 的 manager 到后台替身, 再看界面显示 */
public class ProfileJobsTest extends AppTestBase
{
    private final UserManager um = UserManager.getInstance();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Reused by helpers within one test; JUnit builds a new instance for each test, so it starts
     * null every time.
     */
    private FragmentActivity home;

    @After
    public void uninstallThirdParty()
    {
        // Clears the WeChat installed flag and both platform test accounts that
        // bindWechatAndQqFromThirdPartyScreen sets, so they do not carry into later tests.
        WXAPIFactory.setWXAppInstalled(false);
        ShareSDK.setTestAccount(Wechat.NAME, null, null);
        ShareSDK.setTestAccount(QQ.NAME, null, null);
    }

    @Test
    public void meTabShowsProfileAndCardCountFromServer() throws Exception
    {
        final String userId = signUp("13800000001", "abc123");
        final String icon = upload(FileAreaEnum.用户头像);
        final String cover = upload(FileAreaEnum.用户中心背景);
        call(h -> um.updateIconNickname(ctx, h, 1, userId, icon, "小明"));
        call(h -> um.modifyUserInfo(ctx, h, 1, userId, null, null, null, cover));
        // Gives the user two cards of the "504" kind, so the count reads "(2)".
        server.purchaseCard(userId, "504", 2);
        meTab();
        assertEquals("小明", text(home, R.id.user_home_nickname));
        assertEquals("(2)", text(home, R.id.user_home_card_count));
        // The avatar is expected at its thumbnail URL and the cover at its large-image URL, each
        // built from the file id its upload returned.
        assertTrue(shows(home, R.id.user_home_user_icon, ImageUtil.getImgUrl(FileAreaEnum.用户头像, icon, ImageType.缩略图.getCode())));
        assertTrue(shows(home, R.id.user_home_bg, ImageUtil.getImgUrl(FileAreaEnum.用户中心背景, cover, ImageType.大图.getCode())));
    }

    @Test
    public void coverTakesThePickedImage() throws Exception
    {
        final String userId = signUp("13800000002", "abc123");
        mountSdCard();
        // 图片传完后网络断了, 改封面失败: 提示, 加载框关掉
        pickCover();
        // The network status turns unknown after the pick but before settle runs the cover update,
        // so only that request fails; the loading dialog must close and a toast explain.
        App.setCurrentNetworkStatus(NetworkUtil.NetworkClassEnum.UNKNOWN);
        settle();
        assertEquals("网络不可用", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real network state is restored before the second pick, which then saves a non-null
        // cover id that the home page shows.
        App.setCurrentNetworkStatus(NetworkUtil.getCurrentNetworkState(ctx));
        pickCover();
        settle();
        String cover = call(h -> um.queryUserById(ctx, h, 1, userId)).getBody(UserResult.class).getBgImgId();
        assertNotNull(cover);
        assertTrue(shows(home, R.id.user_home_bg, ImageUtil.getImgUrl(FileAreaEnum.用户中心背景, cover, ImageType.大图.getCode())));
    }

    @Test
    public void genderAndBirthdayAreSavedAndBirthdayThenReadOnly() throws Exception
    {
        final String userId = signUp("13800000003", "abc123");
        Activity settings = settings();
        click(settings, R.id.user_setting_gender_layout);
        Activity gender = next();
        // Choosing female saves at once with a success toast, and the server stores gender as "2".
        click(gender, R.id.edit_gender_female);
        assertEquals("操作成功", toast());
        back(settings, gender);
        assertEquals("女", text(settings, R.id.user_setting_gender));

        click(settings, R.id.user_setting_birthday_layout);
        Activity birthday = next();
        ((DatePicker) birthday.findViewById(R.id.edit_birthday_datepicker)).updateDate(1990, 4, 20);
        // DatePicker months start at 0, so updateDate(1990, 4, 20) above means May and displays as
        // "1990-05-20".
        click(birthday, R.id.edit_birthday_submit);
        back(settings, birthday);
        assertEquals("1990-05-20", text(settings, R.id.user_setting_birthday));

        UserResult saved = call(h -> um.queryUserById(ctx, h, 1, userId)).getBody(UserResult.class);
        assertEquals("2", saved.getGender());
        assertEquals("1990-05-20", DateUtil.formatDate(saved.getBirthday(), "yyyy-MM-dd"));

        // Once a birthday is set, the screen shows it as text and hides both picker and submit, so
        // it cannot be changed.
        click(settings, R.id.user_setting_birthday_layout);
        Activity again = next();
        assertEquals("1990-05-20", text(again, R.id.edit_birthday_current));
        assertEquals(View.GONE, again.findViewById(R.id.edit_birthday_datepicker).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.edit_birthday_submit).getVisibility());
    }

    @Test
    public void passwordChangeIsGatedAndNeedsTheOldPassword() throws Exception
    {
        // The WeChat user has no mobile, email or password, so the first tap only shows a dialog;
        // binding a mobile changes the reason to the missing password.
        wechatUser();
        Activity settings = settings();
        click(settings, R.id.user_setting_login_pwd_layout);
        assertEquals("无法修改密码\n您还没有绑定过手机或邮箱", dialog());
        bind(settings, R.id.user_setting_mobile_layout, R.id.bind_account_input, R.id.bind_account_submit, "13800000004");
        click(settings, R.id.user_setting_login_pwd_layout);
        assertEquals("无法修改密码\n您还未设置密码，请登录重新设置", dialog());

        AccessControlManager.getInstance().logout();
        // A user signed up by mobile has a password, so the modify screen opens.
        signUp("13800000005", "abc123");
        settings = settings();
        click(settings, R.id.user_setting_login_pwd_layout);
        Activity modify = next();
        type(modify, R.id.modify_login_pwd_old, "wrong1");
        type(modify, R.id.modify_login_pwd_new, "xyz789");
        type(modify, R.id.modify_login_pwd_confirm, "xyz789");
        click(modify, R.id.modify_login_pwd_submit);
        assertEquals("旧密码错误", dialog());
        // The new and confirm fields keep "xyz789"; only the old field is retyped after the wrong
        // attempt.
        type(modify, R.id.modify_login_pwd_old, "abc123");
        click(modify, R.id.modify_login_pwd_submit);
        assertEquals(ctx.getString(R.string.success), toast());
        assertTrue(modify.isFinishing());
        // Logging in through the manager with the new password proves the change reached the
        // server.
        assertTrue(call(h -> um.login(ctx, h, 1, UserAuthType.手机授权.getCode(), "13800000005", "xyz789", null)).isSuccess());
    }

    @Test
    public void bindMobileAndEmailShowInSettings() throws Exception
    {
        String userId = wechatUser();
        Activity settings = settings();
        bind(settings, R.id.user_setting_mobile_layout, R.id.bind_account_input, R.id.bind_account_submit, "13800000006");
        bind(settings, R.id.user_setting_email_layout, R.id.bind_account_input, R.id.bind_account_submit, "ming@example.com");
        // Mobiles keep the first 3 and last 4 digits, "13800000006" to "138****0006"; emails keep
        // the first letter of the local part, "ming" to "m****".
        assertEquals("138****0006", text(settings, R.id.user_setting_mobile));
        assertEquals("m****@example.com", text(settings, R.id.user_setting_email));
        // The bound email resolves on the server to the same user id.
        assertEquals(userId, call(h -> um.queryUserByAccount(ctx, h, 1, UserAuthType.邮箱授权.getCode(), "ming@example.com"))
                .getBody(UserResult.class).getId());
    }

    @Test
    public void bindWechatAndQqFromThirdPartyScreen() throws Exception
    {
        signUp("13800000007", "abc123");
        // Both platforms are prepared before the screen opens, so each bind click completes with
        // the given nickname.
        WXAPIFactory.setWXAppInstalled(true);
        ShareSDK.setTestAccount(Wechat.NAME, "wx-openid-7", "微信小明");
        ShareSDK.setTestAccount(QQ.NAME, "qq-openid-7", "QQ小明");
        Activity settings = settings();
        click(settings, R.id.user_setting_thirdparty_layout);
        Activity third = next();
        assertEquals("绑定", text(third, R.id.user_thirdparty_wechat_status));
        click(third, R.id.user_thirdparty_wechat_status);
        assertEquals("已绑定", text(third, R.id.user_thirdparty_wechat_status));
        assertEquals("微信小明", text(third, R.id.user_thirdparty_wechat_username));
        // 授权令牌不写进日志
        String token = ShareSDK.getPlatform(ctx, Wechat.NAME).getDb().getToken();
        // Every captured log message is scanned for the WeChat token the bind stored.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
        {
            assertFalse(log.msg, log.msg.contains(token));
        }
        click(third, R.id.user_thirdparty_qq_status);
        assertEquals("已绑定", text(third, R.id.user_thirdparty_qq_status));
        assertEquals("QQ小明", text(third, R.id.user_thirdparty_qq_username));
    }

    @Test
    public void copyAccountIdThenLogOut() throws Exception
    {
        signUp("13800000008", "abc123");
        Activity settings = settings();
        // The account text read from the row must match what the confirm button copies to the
        // clipboard.
        String account = text(settings, R.id.user_setting_pririvel_account);
        assertFalse(account.isEmpty());
        click(settings, R.id.user_setting_pririvel_account_layout);
        assertEquals("点击确定复制碰头账号", dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("碰头账号已复制到剪贴板", toast());

        // Logging out finishes settings, starts HomeActivity and clears the login.
        click(settings, R.id.user_setting_logout_layout);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertFalse(AccessControlManager.getInstance().isLogin());
        assertEquals(ctx.getString(R.string.logout_success), toast());
    }

    @Test
    public void beginnerGuideGivesFiveCardsOnlyOnce() throws Exception
    {
        signUp("13800000009", "abc123");
        home = open(HomeActivity.class);
        Activity guide = guideFromEventTab();
        String reward = text(guide, R.id.user_beginner_guide_complete_reward_text);
        // The reward text must list exactly five lines each ending "X 1", matching the five cards
        // the me tab then counts.
        assertTrue(reward, reward.matches("恭喜您获得5张卡\n(.+ X 1 \n){5}"));
        click(guide, R.id.user_beginner_guide_complete_button);
        assertTrue(guide.isFinishing());
        meTab();
        assertEquals("(5)", text(home, R.id.user_home_card_count));

        // 未登录时再走一遍指引, 登录后领取: 已领过
        AccessControlManager.getInstance().logout();
        // Logged out, finishing the guide sends the user to UserAuthActivity; after login the
        // reward is requested again and the server refuses it with a dialog.
        home = open(HomeActivity.class);
        guide = guideFromEventTab();
        click(guide, R.id.user_beginner_guide_complete_button);
        assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());
        loginAs("13800000009", "abc123");
        open(HomeActivity.class);
        next();
        assertEquals("您已获得过该礼包", dialog());
    }

    @Test
    public void feedbackIsStoredByServer() throws Exception
    {
        String userId = signUp("13800000010", "abc123");
        Activity settings = settings();
        click(settings, R.id.user_setting_feedback_layout);
        Activity feedback = next();
        type(feedback, R.id.send_feedback_text, "希望增加夜间模式");
        click(feedback, R.id.send_feedback_submit);
        assertTrue(feedback.isFinishing());
        assertEquals("希望增加夜间模式", server.lastFeedback(userId));
    }

    @Test
    public void customerServiceSendReplyPushAndOlderMessages() throws Exception
    {
        String userId = signUp("13800000011", "abc123");
        // Ten staff replies are seeded before the screen opens.
        for (int i = 1; i <= 10; i++)
        {
            server.putStaffReply(userId, "欢迎" + i);
        }
        Activity settings = settings();
        click(settings, R.id.user_setting_customer_service_layout);
        Activity cs = next();
        type(cs, R.id.user_customer_service_msg, "怎么创建活动?");
        click(cs, R.id.user_customer_service_submit);
        assertEquals("你的问题已提交，我们会尽快回复", toast());
        // The submitted question appears as the last row straight away.
        assertEquals("我:怎么创建活动?", last(rows(cs)));

        server.putStaffReply(userId, "点首页的加号");
        click(settings, R.id.user_setting_customer_service_layout);
        cs = next();
        // Twelve messages are stored now, 10 seeded plus the question and the new reply, and the
        // reopened list shows only the newest 10, ending with those two at positions 8 and 9.
        List<String> rows = rows(cs);
        assertEquals(10, rows.size());
        assertEquals("[我:怎么创建活动?, 客服:点首页的加号]", rows.subList(8, 10).toString());
        // The push action's receiver is registered behind the broadcast permission.
        assertEquals(Manifest.permission.BROADCAST, receiverPermission("com.pririvel.app.user.customerservice.PUSH_INFO"));
        // 后台不通时下拉失败, 列表不停在刷新中; 通了再拉
        server.stop();
        // The pull fails while the server is down, and the list must leave its refreshing state.
        pull(cs, R.id.user_customer_service_msg_list, true);
        assertFalse(((PullToRefreshListView) cs.findViewById(R.id.user_customer_service_msg_list)).isRefreshing());
        // Restarting on the port from App.getServerURL keeps the app's configured address valid;
        // the next pull adds the two oldest messages, so rows begin with "欢迎1".
        server.start(URI.create(App.getServerURL()).getPort());
        pull(cs, R.id.user_customer_service_msg_list, true);
        rows = rows(cs);
        assertEquals(12, rows.size());
        assertEquals("[客服:欢迎1, 客服:欢迎2, 客服:欢迎3]", rows.subList(0, 3).toString());

        String msgId = server.putStaffReply(userId, "还有问题吗?");
        Bundle push = new Bundle();
        // The receiver is called directly with the action code and a JSON payload carrying user,
        // push type, message id and text; the open screen then shows the reply last.
        push.putInt("action", 10001);
        push.putByteArray("payload", new JSONObject().fluentPut("userId", userId).fluentPut("pushType", PushType.客服通知.getCode())
                .fluentPut("msgId", msgId).fluentPut("msgValue", "还有问题吗?").toJSONString().getBytes());
        new PushReceiver().onReceive(ctx, new Intent().putExtras(push));
        settle();
        assertEquals("客服:还有问题吗?", last(rows(cs)));
    }

    // ---------------------------------------- 辅助 ----------------------------------------

    /** 打开主页并切到"我"页, 返回其视图 */
    private View meTab()
    {
        // The home page is opened only once per test, so repeated calls reuse it.
        if (home == null)
        {
            home = open(HomeActivity.class);
        }
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        // Tab 2 is the me tab; settle lets its fragment build before it is found by the "tab_me"
        // tag.
        settle();
        return home.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
    }

    /** 从"我"页的封面编辑选相册里的一张图 (裁剪后开始上传) */
    private void pickCover() throws Exception
    {
        meTab().findViewById(R.id.user_home_cover_edit).performClick();
        settle();
        // The photo-add dialog is a child fragment of the me tab, not of the activity.
        DialogFragment add = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tab_me")
                .getChildFragmentManager().findFragmentByTag("photoAddFragment");
        add.getView().findViewById(R.id.photo_add_album).performClick();
        // The pick intent carries a file URI in EXTRA_OUTPUT; a 64 by 48 JPEG is written there
        // before RESULT_OK is returned, so the page has a file to read.
        Intent pick = started();
        FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.write(jpeg(64, 48));
        out.close();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent());
    }

    /** 从"我"页打开设置 */
    private Activity settings() throws Exception
    {
        // Settings is the screen the me tab's setting row starts.
        meTab().findViewById(R.id.user_home_setting_layout).performClick();
        settle();
        return next();
    }

    /** 以微信账号登录 (没有手机、邮箱和密码), 返回用户ID */
    private String wechatUser()
    {
        // Logs in through the manager with WeChat credentials, then reads the new user's id from
        // the access manager's session.
        call(h -> um.loginThirdParty(ctx, h, 1, UserAuthType.微信授权.getCode(), "wx-openid", "wx-token", null, "微信用户", "wx-openid"));
        return AccessControlManager.getInstance().getLoginUserId();
    }

    /** 在设置中绑定手机或邮箱: 输入账号, 收验证码, 在验证界面的键盘上输入 */
    private void bind(Activity settings, int row, int input, int submit, String account) throws Exception
    {
        click(settings, row);
        Activity bind = next();
        type(bind, input, account);
        click(bind, submit);
        Activity verify = next();
        KeyboardView keyboard = (KeyboardView) verify.findViewById(R.id.keyboard_view);
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        // KeyboardView's listener getter is not public, so reflection reaches it, and each
        // character of the code the server last sent to this account is fed as a key.
        for (char c : server.lastVerifyCode(account).toCharArray())
        {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(c, null);
        }
        settle();
        // Children return innermost first: verify to bind, then bind to settings.
        back(bind, verify);
        back(settings, bind);
    }

    /** child 结束后回到 parent: 交还结果, parent 重新显示 */
    private static void back(Activity parent, Activity child)
    {
        assertTrue(child.isFinishing());
        // The child's own intent serves as the request intent; resuming the parent lets it reload
        // what the child changed.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(parent);
        settle();
    }

    /** 点活动页的新手指引卡片, 翻完三页 */
    private Activity guideFromEventTab() throws Exception
    {
        FancyCoverFlow flow = (FancyCoverFlow) home.findViewById(R.id.event_home_card);
        int pos = 0;
        // The first card whose view type is 2 is taken as the guide; the loop has no bound, so
        // such a card must be in the adapter.
        while (flow.getAdapter().getItemViewType(pos) != 2)
        {
            pos++;
        }
        flow.performItemClick(null, pos, flow.getAdapter().getItemId(pos));
        Activity guide = next();
        // Three taps page through the guide to its end.
        for (int i = 0; i < 3; i++)
        {
            click(guide, R.id.user_beginner_guide_click_area);
        }
        return guide;
    }

    /** 客服消息列表的各行: "我:..." 或 "客服:..." */
    private static List<String> rows(Activity cs)
    {
        PullToRefreshListView list = (PullToRefreshListView) cs.findViewById(R.id.user_customer_service_msg_list);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
        {
            // Header wrapping is removed so only message rows are counted.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, list.getRefreshableView());
            TextView mine = (TextView) row.findViewById(R.id.layout_customer_service_msg_me_content);
            // Rows holding the "me" content view become "我:" entries; any other row is read as
            // staff.
            rows.add(mine != null ? "我:" + mine.getText()
                    : "客服:" + ((TextView) row.findViewById(R.id.layout_customer_service_msg_other_content)).getText());
        }
        return rows;
    }

    private static String last(List<String> rows)
    {
        // An empty list makes this throw IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    /** 等待图片加载, 视图显示的是从 url 取得的图片时为 true */
    private static boolean shows(Activity a, int id, String url) throws InterruptedException
    {
        ImageView view = (ImageView) a.findViewById(id);
        // Polls up to 300 times with 20 ms sleeps, about 6 seconds plus settle time, until the
        // view's bitmap is one cached for url.
        for (int i = 0; i < 300; i++)
        {
            settle();
            List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
            if (view.getDrawable() instanceof BitmapDrawable && loaded.contains(((BitmapDrawable) view.getDrawable()).getBitmap()))
            {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private String upload(final FileAreaEnum area) throws Exception
    {
        final byte[] img = jpeg(40, 40);
        // Uploads under a fresh short UUID and returns the "fileId" from the JSON body.
        return call(h -> UploadManager.getInstance().uploadImg(ctx, h, 1, UUIDUtil.generateShortUuid(), area, img, BooleanEnum.否))
                .getBody(JSONObject.class).getString("fileId");
    }

    private static byte[] jpeg(int width, int height) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size, encoded as JPEG by ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
