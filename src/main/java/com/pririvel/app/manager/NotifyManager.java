/*
 * Keeps unread-badge state in the NotifyInfo table, keyed by userId and the NotifyType code.
 * saveNotifyInfo upserts the row as unread and markNotifyInfoAsRead flips an existing row to read.
 * Both hasNewNotifyInfo variants read the row back through queryNotifyInfo.
 */
package com.pririvel.app.manager;

import com.pririvel.app.App;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.dao.NotifyInfo;
import com.pririvel.dao.NotifyInfoDao;

import java.util.List;

/**
 * 通知(红点)管理, 每个用户每种类型一条记录; userId "0" 为全局通知
 */
public class NotifyManager {

    private static NotifyManager instance = null;

    private NotifyManager() {
    }

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    /**
     * Uses unique(), which expects at most one row per user and type; saveNotifyInfo keeps that by
     * reusing the row it finds rather than adding another.
     */
    private NotifyInfo queryNotifyInfo(String userId, NotifyType type) {
        NotifyInfoDao dao = App.getDaoSession().getNotifyInfoDao();
        return dao.queryBuilder().where(NotifyInfoDao.Properties.UserId.eq(userId))
                .where(NotifyInfoDao.Properties.NotifyType.eq(type.getCode())).unique();
    }

    /**
     * 是否有该类型的未读通知
     */
    public boolean hasNewNotifyInfo(String userId, NotifyType type) {
        NotifyInfo notifyInfo = queryNotifyInfo(userId, type);
        // A missing row counts as no unread notice; only a row whose isRead equals BooleanEnum.否's
        // code counts.
        return notifyInfo != null && BooleanEnum.否.getCode().equals(notifyInfo.getIsRead());
    }

    /**
     * 是否有其中任一类型的未读通知
     */
    public boolean hasNewNotifyInfo(String userId, List<NotifyType> types) {
        // Returns at the first unread type; an empty list returns false.
        for (NotifyType type : types) {
            if (hasNewNotifyInfo(userId, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存一条未读通知
     */
    public void saveNotifyInfo(String userId, NotifyType type) {
        NotifyInfo notifyInfo = queryNotifyInfo(userId, type);
        if (notifyInfo == null) {
            notifyInfo = new NotifyInfo();
            notifyInfo.setUserId(userId);
            notifyInfo.setNotifyType(type.getCode());
        }
        notifyInfo.setIsRead(BooleanEnum.否.getCode());
        // insertOrReplace overwrites the found row by its key or inserts the new one, so repeated
        // pushes of one type leave a single unread row.
        App.getDaoSession().getNotifyInfoDao().insertOrReplace(notifyInfo);
    }

    public void markNotifyInfoAsRead(String userId, NotifyType type) {
        NotifyInfo notifyInfo = queryNotifyInfo(userId, type);
        // With no row there is nothing to mark, and no row is created.
        if (notifyInfo != null) {
            notifyInfo.setIsRead(BooleanEnum.是.getCode());
            App.getDaoSession().getNotifyInfoDao().update(notifyInfo);
        }
    }
}
