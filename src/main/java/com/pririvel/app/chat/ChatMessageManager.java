/*
 * Reads and writes locally stored chat messages through the DAO session obtained from App. The two
 * query-builder lookups filter by the owning userId plus a room id or stanza id, getMessage(Long)
 * loads by primary key alone, and saveMessage inserts a new row. Each method opens the DAO afresh
 * and keeps no state of its own.
 */
package com.pririvel.app.chat;

import com.pririvel.app.App;
import com.pririvel.dao.ChatMessage;
import com.pririvel.dao.ChatMessageDao;

import java.util.Date;

/**
 * 本地聊天消息存取
 */
public class ChatMessageManager {

    public ChatMessageManager() {
    }

    /**
     * 查询群聊(房间号为活动id)本地最后一条消息
     *
     * @param userId  登录用户
     * @param eventId 活动id
     */
    public ChatMessage getLastMessage(String userId, String eventId) {
        ChatMessageDao dao = App.getDaoSession().getChatMessageDao();
        // Sorting by send time descending and taking one row yields the newest message in that
        // room, or null when none is stored; limit(1) ensures unique() never sees more than one
        // row.
        return dao.queryBuilder()
                .where(ChatMessageDao.Properties.UserId.eq(userId), ChatMessageDao.Properties.ToUserId.eq(eventId))
                .orderDesc(ChatMessageDao.Properties.SendTime)
                .limit(1).unique();
    }

    /**
     * 按消息标识(stanzaId)查询本地消息
     */
    public ChatMessage getMessage(String userId, String stanzaId) {
        ChatMessageDao dao = App.getDaoSession().getChatMessageDao();
        // limit(1) keeps unique() from failing if the same stanza id was stored twice for this
        // user; null is returned when none matches.
        return dao.queryBuilder()
                .where(ChatMessageDao.Properties.UserId.eq(userId), ChatMessageDao.Properties.StanzaId.eq(stanzaId))
                .limit(1).unique();
    }

    /**
     * 按主键查询本地消息
     */
    public ChatMessage getMessage(Long id) {
        return App.getDaoSession().getChatMessageDao().load(id);
    }

    /**
     * 保存消息，返回带有主键的消息
     */
    public ChatMessage saveMessage(String userId, String fromUserId, String toUserId, int type, int contentType,
                                   String content, String contentExt, Date sendTime, int sendStatus, int readStatus,
                                   String stanzaId) {
        // The null id leaves the primary key to the DAO, which fills it in on insert, so callers
        // can later reload the row with getMessage(Long).
        ChatMessage chatMessage = new ChatMessage(null, userId, fromUserId, toUserId, type, contentType, content,
                contentExt, sendTime, sendStatus, readStatus, stanzaId);
        App.getDaoSession().getChatMessageDao().insert(chatMessage);
        return chatMessage;
    }
}
