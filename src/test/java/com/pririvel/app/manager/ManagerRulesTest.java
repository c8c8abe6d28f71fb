/*
 * Saves four chat messages across two users and two rooms, then checks three look-ups: the latest
 * message per user and room, a message by user and stanza id, and a message by row id.
 */
package com.pririvel.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pririvel.app.chat.ChatMessageManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 聊天消息查询的规则 */
@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest
{
    @Test
    public void chatMessagesAreFoundByStanzaIdIdAndLatestPerRoom()
    {
        ChatMessageManager cm = new ChatMessageManager();
        cm.saveMessage("1", "1", "ev1", 2, 1, "early", null, new Date(1000), 1, 1, "s1");
        Long id = cm.saveMessage("1", "2", "ev1", 2, 1, "late", null, new Date(2000), 1, 1, "s2").getId();
        cm.saveMessage("1", "2", "ev2", 2, 1, "other room", null, new Date(3000), 1, 1, "s3");
        cm.saveMessage("9", "2", "ev1", 2, 1, "other user", null, new Date(4000), 1, 1, "s4");
        // Of user 1's two ev1 messages the later one, "late", is returned; the rows dated 3000 and
        // 4000 do not count because they are in ev2 or belong to user 9.
        assertEquals("late", cm.getLastMessage("1", "ev1").getContent());
        assertEquals("early", cm.getMessage("1", "s1").getContent());
        // s4 exists, but it belongs to user 9, so user 1's look-up gives null.
        assertNull(cm.getMessage("1", "s4"));
        assertEquals("s2", cm.getMessage(id).getStanzaId());
    }
}
