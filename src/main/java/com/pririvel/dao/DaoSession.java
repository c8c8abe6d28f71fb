/*
 * Holds the working DAO for each of the eleven tables over one database connection. The
 * constructor copies each DaoConfig from the master's map, gives the copy an identity scope of the
 * requested type, builds the DAO on that copy, and registers the DAO under its entity class so the
 * inherited generic methods can find it. The scope caches live in these copies, so they belong to
 * this session alone, and clear drops them all.
 */
package com.pririvel.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库会话，作用域，新建、删除、获取
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope,
     * which clear empties.
     */
    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig signInfoDaoConfig;
    private final DaoConfig notifyInfoDaoConfig;
    private final DaoConfig loginUserDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig friendInfoDaoConfig;
    private final DaoConfig userCardDaoConfig;
    private final DaoConfig userPredefinedDaoConfig;
    private final DaoConfig eventDraftDaoConfig;
    private final DaoConfig eventDraftVoteDaoConfig;
    private final DaoConfig userPropertyDaoConfig;

    /**
     * Built once in the constructor and returned as is by the getters, so every caller of one
     * session shares the same DAO instance.
     */
    private final ChatMessageDao chatMessageDao;
    private final SignInfoDao signInfoDao;
    private final NotifyInfoDao notifyInfoDao;
    private final LoginUserDao loginUserDao;
    private final UserInfoDao userInfoDao;
    private final FriendInfoDao friendInfoDao;
    private final UserCardDao userCardDao;
    private final UserPredefinedDao userPredefinedDao;
    private final EventDraftDao eventDraftDao;
    private final EventDraftVoteDao eventDraftVoteDao;
    private final UserPropertyDao userPropertyDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below, as the DaoMaster constructor
     * registers; a missing entry makes get return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope acts on the clone, not on the master's entry, so sessions built from
        // one DaoMaster each get their own cache.
        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        signInfoDaoConfig = daoConfigMap.get(SignInfoDao.class).clone();
        signInfoDaoConfig.initIdentityScope(type);

        notifyInfoDaoConfig = daoConfigMap.get(NotifyInfoDao.class).clone();
        notifyInfoDaoConfig.initIdentityScope(type);

        loginUserDaoConfig = daoConfigMap.get(LoginUserDao.class).clone();
        loginUserDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        friendInfoDaoConfig = daoConfigMap.get(FriendInfoDao.class).clone();
        friendInfoDaoConfig.initIdentityScope(type);

        userCardDaoConfig = daoConfigMap.get(UserCardDao.class).clone();
        userCardDaoConfig.initIdentityScope(type);

        userPredefinedDaoConfig = daoConfigMap.get(UserPredefinedDao.class).clone();
        userPredefinedDaoConfig.initIdentityScope(type);

        eventDraftDaoConfig = daoConfigMap.get(EventDraftDao.class).clone();
        eventDraftDaoConfig.initIdentityScope(type);

        eventDraftVoteDaoConfig = daoConfigMap.get(EventDraftVoteDao.class).clone();
        eventDraftVoteDaoConfig.initIdentityScope(type);

        userPropertyDaoConfig = daoConfigMap.get(UserPropertyDao.class).clone();
        userPropertyDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, since each DAO is handed its
        // config at construction.
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        signInfoDao = new SignInfoDao(signInfoDaoConfig, this);
        notifyInfoDao = new NotifyInfoDao(notifyInfoDaoConfig, this);
        loginUserDao = new LoginUserDao(loginUserDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        friendInfoDao = new FriendInfoDao(friendInfoDaoConfig, this);
        userCardDao = new UserCardDao(userCardDaoConfig, this);
        userPredefinedDao = new UserPredefinedDao(userPredefinedDaoConfig, this);
        eventDraftDao = new EventDraftDao(eventDraftDaoConfig, this);
        eventDraftVoteDao = new EventDraftVoteDao(eventDraftVoteDaoConfig, this);

        userPropertyDao = new UserPropertyDao(userPropertyDaoConfig, this);

        // Maps each entity class to its DAO, so session calls such as insert(entity) or
        // load(ChatMessage.class, key) reach the right table.
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(SignInfo.class, signInfoDao);
        registerDao(NotifyInfo.class, notifyInfoDao);
        registerDao(LoginUser.class, loginUserDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(FriendInfo.class, friendInfoDao);
        registerDao(UserCard.class, userCardDao);
        registerDao(UserPredefined.class, userPredefinedDao);
        registerDao(EventDraft.class, eventDraftDao);
        registerDao(EventDraftVote.class, eventDraftVoteDao);
        registerDao(UserProperty.class, userPropertyDao);
    }

    /**
     * Empties each table's identity scope, so later loads read rows afresh from the database;
     * entity objects already handed out keep their current field values.
     */
    public void clear() {
        chatMessageDaoConfig.getIdentityScope().clear();
        signInfoDaoConfig.getIdentityScope().clear();
        notifyInfoDaoConfig.getIdentityScope().clear();
        loginUserDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        friendInfoDaoConfig.getIdentityScope().clear();
        userCardDaoConfig.getIdentityScope().clear();
        userPredefinedDaoConfig.getIdentityScope().clear();
        eventDraftDaoConfig.getIdentityScope().clear();
        eventDraftVoteDaoConfig.getIdentityScope().clear();
        userPropertyDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter returns the DAO fixed in the constructor; none creates a new one.
     */
    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public SignInfoDao getSignInfoDao() {
        return signInfoDao;
    }

    public NotifyInfoDao getNotifyInfoDao() {
        return notifyInfoDao;
    }

    public LoginUserDao getLoginUserDao() {
        return loginUserDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public FriendInfoDao getFriendInfoDao() {
        return friendInfoDao;
    }

    public UserCardDao getUserCardDao() {
        return userCardDao;
    }

    public UserPredefinedDao getUserPredefinedDao() {
        return userPredefinedDao;
    }

    public EventDraftDao getEventDraftDao() {
        return eventDraftDao;
    }

    public EventDraftVoteDao getEventDraftVoteDao() {
        return eventDraftVoteDao;
    }

    public UserPropertyDao getUserPropertyDao() {
        return userPropertyDao;
    }

}
