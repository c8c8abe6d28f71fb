package com.pririvel.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pririvel.app.App;
import com.pririvel.app.AppTestBase;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 签到握手和加密字段, 经 app 自己的 RequestExecutor 到后台替身 */
public class HandshakeTest extends AppTestBase
{
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UserManager um = UserManager.getInstance();

    @Test
    public void theAppSignsFirstAndItsEncryptedLoginRoundTrips()
    {
        assertFalse(App.isSigned());
        signUp("13800000001", "abc123");
        assertTrue(App.isSigned());
        assertEquals(App.getpKeyId(), App.getDaoSession().getSignInfoDao().loadAll().get(0).getPKeyId());
        assertNotNull(AccessControlManager.getInstance().getLoginUser().getToken());
    }

    @Test
    public void aStaleKeyMakesTheAppSignAgainAndResend()
    {
        final String userId = signUp("13800000002", "abc123");
        App.setSignInfo("stale", App.getRSAPublicKey());
        ServerResponse response = call(h -> um.queryUserById(ctx, h, 1, userId));
        assertTrue(response.isSuccess());
        assertNotEquals("stale", App.getpKeyId());
    }
}
