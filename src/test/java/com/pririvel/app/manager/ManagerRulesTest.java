package com.pririvel.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pririvel.app.chat.ChatMessageManager;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.dao.LoginUser;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 登录状态、红点通知和聊天消息查询的规则 */
@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest
{
    private static LoginUser user(String userId, long loginTime)
    {
        LoginUser u = new LoginUser();
        u.setUserId(userId);
        u.setToken("t" + userId);
        u.setIsLogout(0);
        u.setLastLoginTime(new Date(loginTime));
        return u;
    }

    @Test
    public void loginStateFollowsTheLatestSavedUserUntilLogout()
    {
        AccessControlManager acm = AccessControlManager.getInstance();
        assertFalse(acm.isLogin());
        acm.saveLoginUser(user("1", 1000));
        acm.saveLoginUser(user("2", 2000));
        assertEquals("2", acm.getLoginUserId());
        assertEquals("t2", acm.getLoginUser().getToken());
        acm.logout();
        assertEquals("1", acm.getLoginUserId());
        acm.logout();
        assertFalse(acm.isLogin());
        assertNull(acm.getLoginUserId());
    }

    @Test
    public void noticeFlagsArePerUserAndType()
    {
        NotifyManager nm = NotifyManager.getInstance();
        nm.saveNotifyInfo("1", NotifyType.好友申请);
        assertTrue(nm.hasNewNotifyInfo("1", NotifyType.好友申请));
        assertFalse(nm.hasNewNotifyInfo("1", NotifyType.活动邀请));
        assertFalse(nm.hasNewNotifyInfo("2", NotifyType.好友申请));
        assertTrue(nm.hasNewNotifyInfo("1", Arrays.asList(NotifyType.活动邀请, NotifyType.好友申请)));
        nm.markNotifyInfoAsRead("1", NotifyType.好友申请);
        assertFalse(nm.hasNewNotifyInfo("1", Arrays.asList(NotifyType.活动邀请, NotifyType.好友申请)));
    }

    @Test
    public void chatMessagesAreFoundByStanzaIdIdAndLatestPerRoom()
    {
        ChatMessageManager cm = new ChatMessageManager();
        cm.saveMessage("1", "1", "ev1", 2, 1, "early", null, new Date(1000), 1, 1, "s1");
        Long id = cm.saveMessage("1", "2", "ev1", 2, 1, "late", null, new Date(2000), 1, 1, "s2").getId();
        cm.saveMessage("1", "2", "ev2", 2, 1, "other room", null, new Date(3000), 1, 1, "s3");
        cm.saveMessage("9", "2", "ev1", 2, 1, "other user", null, new Date(4000), 1, 1, "s4");
        assertEquals("late", cm.getLastMessage("1", "ev1").getContent());
        assertEquals("early", cm.getMessage("1", "s1").getContent());
        assertNull(cm.getMessage("1", "s4"));
        assertEquals("s2", cm.getMessage(id).getStanzaId());
    }
}
