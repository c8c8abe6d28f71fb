/*
 * Runs the greenDAO entities against a real SQLite file under Robolectric. Each test opens test.db
 * through DevOpenHelper with a fresh session, and the database is closed afterwards. One test
 * stores an event draft with two votes and reads them back by user id and draft id. The other
 * checks that an upsert with an existing id leaves one friend row, and that UserInfo loads by its
 * String key.
 */
package com.pririvel.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.dao.query.WhereCondition;

/** The greenDAO store as EventManager and UserManager use it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DaoStoreTest
{
    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void openDb()
    {
        // DevOpenHelper creates all tables when the database file is first made.
        db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test.db", null).getWritableDatabase();
        session = new DaoMaster(db).newSession();
    }

    @After
    public void closeDb()
    {
        db.close();
    }

    @Test
    public void eventDraftAndItsVotesRoundTrip()
    {
        EventDraft draft = new EventDraft();
        draft.setUserId("-1");
        draft.setEventName("周末聚餐");
        draft.setMaxUser(8);
        session.getEventDraftDao().insertOrReplace(draft);
        // insertOrReplace writes the generated key back into the entity, so getId is set here.
        Long draftId = draft.getId();
        session.getEventDraftVoteDao().insertOrReplaceInTx(Arrays.asList(
                new EventDraftVote(null, "" + draftId, "TIME", "1442460600000"),
                new EventDraftVote(null, "" + draftId, "LOCATION", "南京西路")));
        // Clearing the session's identity scope makes the reads below come from the database, not
        // from cached objects.
        session.clear();

        EventDraft read = session.getEventDraftDao().queryBuilder()
                .where(EventDraftDao.Properties.UserId.eq("-1")).unique();
        assertEquals(draftId, read.getId());
        assertEquals("周末聚餐", read.getEventName());
        assertEquals(Integer.valueOf(8), read.getMaxUser());
        // EventManager looks the votes up by the Long draft id on the String column
        List<EventDraftVote> votes = session.getEventDraftVoteDao().queryBuilder()
                .where(EventDraftVoteDao.Properties.EventDraftId.eq(draftId)).list();
        assertEquals(2, votes.size());
        assertEquals("南京西路", votes.get(1).getVoteValue());
    }

    @Test
    public void friendUpsertKeepsOneRowAndUserInfoLoadsByStringKey()
    {
        FriendInfoDao friendDao = session.getFriendInfoDao();
        friendDao.insertOrReplace(new FriendInfo(null, "u1", "f1", "1", null, "老王", null));
        WhereCondition wc1 = FriendInfoDao.Properties.UserId.eq("u1");
        WhereCondition wc2 = FriendInfoDao.Properties.FriendId.eq("f1");
        FriendInfo found = friendDao.queryBuilder().where(wc1).where(wc2).unique();
        // Reusing the found row's id makes insertOrReplace overwrite that row instead of adding a
        // new one, which the count of 1 below checks.
        FriendInfo entity = new FriendInfo(found.getId(), "u1", "f1", "1", null, "小王", null);
        friendDao.insertOrReplace(entity);
        List<FriendInfo> all = friendDao.queryBuilder().where(wc1).list();
        assertEquals(1, all.size());
        assertEquals("小王", all.get(0).getRemark());

        UserInfo user = new UserInfo("10086");
        user.setNickname("碰头");
        user.setCardCount(0);
        session.getUserInfoDao().insertOrReplace(user);
        session.clear();
        assertEquals("碰头", session.getUserInfoDao().load("10086").getNickname());
        // An unknown key gives null, not an exception.
        assertNull(session.getUserInfoDao().load("10087"));
    }
}
