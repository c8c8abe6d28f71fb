/*
 * Drives the app's sign handshake and encrypted requests through the AppTestBase helpers signUp
 * and call, then checks that plain HTTPS in the same JVM still verifies certificates. The app must
 * start unsigned, and after sign-up it must hold a key id that matches the stored SignInfo row and
 * a login token. A planted stale key id must be replaced while a query still succeeds. A local
 * HTTPS server with a self-signed localhost certificate then shows that trust and host name checks
 * both still apply.
 */
package com.pririvel.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pririvel.app.App;
import com.pririvel.app.AppTestBase;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
        // The key id held in memory must equal the first persisted SignInfo row, so signing also
        // writes the key to the database.
        assertEquals(App.getpKeyId(), App.getDaoSession().getSignInfoDao().loadAll().get(0).getPKeyId());
        assertNotNull(AccessControlManager.getInstance().getLoginUser().getToken());
    }

    @Test
    public void aStaleKeyMakesTheAppSignAgainAndResend()
    {
        final String userId = signUp("13800000002", "abc123");
        // Only the key id is made wrong; the current public key is kept.
        App.setSignInfo("stale", App.getRSAPublicKey());
        ServerResponse response = call(h -> um.queryUserById(ctx, h, 1, userId));
        assertTrue(response.isSuccess());
        // The query succeeded and the id is no longer "stale", so the app signed again before the
        // response came back.
        assertNotEquals("stale", App.getpKeyId());
    }

    @Test
    public void afterTheAppsRequestsHttpsStillChecksTheCertificateAndTheHostName() throws Exception
    {
        signUp("13800000003", "abc123");
        // The same store serves as the server's key material and later as the client's trust
        // store.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/https-localhost.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back below; a backlog of 0
        // takes the system default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        // Every request gets 200 with no body, since a length of -1 means no response body.
        https.createContext("/", e -> {
            e.sendResponseHeaders(200, -1);
            e.close();
        });
        https.start();
        String port = ":" + https.getAddress().getPort() + "/";
        try
        {
            // localhost 的自签证书: 系统不信任
            assertRefused((HttpsURLConnection) new URL("https://localhost" + port).openConnection());
            // 信任它时, 只对 localhost 有效
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext trusting = SSLContext.getInstance("TLS");
            trusting.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection ok = (HttpsURLConnection) new URL("https://localhost" + port).openConnection();
            ok.setSSLSocketFactory(trusting.getSocketFactory());
            assertEquals(200, ok.getResponseCode());
            // Same server and certificate reached by IP address: the default host name check must
            // refuse it even though the certificate is now trusted.
            HttpsURLConnection other = (HttpsURLConnection) new URL("https://127.0.0.1" + port).openConnection();
            other.setSSLSocketFactory(trusting.getSocketFactory());
            assertRefused(other);
        }
        finally
        {
            // stop(0) shuts the server down without waiting, and sits in finally so the port is
            // released even when an assertion fails.
            https.stop(0);
        }
    }

    /**
     * Passes only if reading the response code throws IOException, the form a failed TLS handshake
     * or host name mismatch takes here; any response code fails the test.
     */
    private static void assertRefused(HttpsURLConnection c)
    {
        try
        {
            fail("connected: " + c.getResponseCode());
        }
        catch (IOException expected)
        {
        }
    }
}
