/*
 * Sets process-wide defaults for HttpsURLConnection. allowAllSSL installs a hostname verifier that
 * forwards to the default verifier captured when the class loaded. It also installs an SSL socket
 * factory from a TLS context whose only trust manager is this class. checkServerTrusted builds the
 * platform default trust manager on each call and delegates to it. Setup failures are only
 * printed, leaving the previous defaults in place.
 */
package com.pririvel.app.server;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS设置: 按系统信任的证书校验服务器证书, 按系统默认规则校验主机名
 */
public class HttpsTrustManager implements X509TrustManager
{
	private static TrustManager[] trustManagers;

	private static final X509Certificate[] acceptedIssuers = new X509Certificate[] {};

	/**
	 * Captured at class load, before allowAllSSL replaces the default, so the new verifier calls
	 * the original verifier rather than itself.
	 */
	private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
		}
		catch (NoSuchAlgorithmException | KeyStoreException e)
		{
			// Wrapping keeps the checked-exception contract: if the default trust manager cannot
			// be built, the chain is rejected.
			throw new CertificateException(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return acceptedIssuers;
	}

	public static void allowAllSSL()
	{
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
		{
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				return defaultHostnameVerifier.verify(hostname, session);
			}
		});

		// Created on the first call and reused by later calls.
		if (trustManagers == null)
		{
			trustManagers = new TrustManager[] { new HttpsTrustManager() };
		}

		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyManagementException e)
		{
			e.printStackTrace();
		}
	}
}
