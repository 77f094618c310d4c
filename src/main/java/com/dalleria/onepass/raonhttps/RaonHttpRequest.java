/*
 * Gathers constants and static entry points for HTTPS requests. Two methods hand a request to a
 * task object and start it, one reads the server certificate from a connection, and one builds an
 * SSLContext around a CertTrustManager. The string constants name fields of request and response
 * messages, and resultOk and resultError are result values. The connection and read timeouts are
 * read once from OPDataManager when the class is initialised. The certificate and SSL helpers log
 * or print their failures and return null instead of throwing.
 */
package com.dalleria.onepass.raonhttps;

import android.content.Context;
import android.os.Handler;

import com.dalleria.onepass.client.OPRegister;
import com.dalleria.onepass.client.fido.uaf.asm.api.AuthenticateOut;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.data.OPDataManager;
import com.priretec.lockmodule.network.CertTrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class RaonHttpRequest {
	private static final String logTag = "RaonHTTPRequest";
	public static final String errorMsgKey = "ERRORMSG";
	public static final String errorCodeKey = "ERRORCODE";

	public static final String commandIdKey = "COMMAND_ID";
	public static final String resultKey = "RESULT";
	public static final String dataKey = "DATA";

	public static final int resultOk = 1;
	public static final int resultError = 2;
	
    public static final String jsonWebTokenKey = "jsonWebToken";

	/**
	 * These are static final, so the values OPDataManager returns when the class is initialised
	 * are kept, and later changes to its settings do not reach these fields.
	 */
	final static int connectionTimeoutMillis = OPDataManager.GetConnectionTimeoutMillis();
	final static int readTimeoutMillis = OPDataManager.GetReadTimeoutMillis();

	public RaonHttpRequest() {
	}
	
	/**
	 * Async Request
	 * 
	 * @param context application context
	 * @param requestUrl request URL
	 * @param cmd_id command id
	 * @param request_message request message
	 * @param callback : IRaonHTTPCallback
	 */
	public static void executeRequest(Context context, String requestUrl, int cmd_id, String request_message, IRaonHTTPCallback callback) {
        // The task takes its arguments in a different order from this method's parameters, with
        // the context last.
        RaonHttpRequestTask task = new RaonHttpRequestTask(requestUrl, cmd_id, request_message, callback, context);		
		task.start();
	}

	/**
	 * Async request reporting to a Handler
	 * 
	 * @param requestUrl request URL
	 * @param request_message request message
	 * @param signedAPI - signed API
	 * @param caller - handler for the result
	 */
	public static void executeRequestAsync(String requestUrl, String signedAPI, String request_message, final Handler caller) {

		// request_message is passed before signedAPI here, the reverse of this method's parameter
		// order.
		new RaonHttpHandlerTask(requestUrl, request_message, signedAPI, caller).start();
	}
	
	public static byte[] getServerCertificate(HttpsURLConnection conn) {
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		Certificate[] certificates = null;
		byte[] encodedCertArr = null;
		try {
			// getServerCertificates lists the peer's own certificate first, so index 0 is the
			// server certificate. An empty array, a connection that is not yet established or an
			// encoding error falls into the catch and leaves the result null.
			certificates = conn.getServerCertificates();
			encodedCertArr = certificates[0].getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		return encodedCertArr;
	}
	
	public static SSLContext createSslContext() {		
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OPRegister.decodeLiteral(""));
		SSLContext sslContext = null;		
		try {
			// Create an SSLContext that uses our TrustManager
			sslContext = SSLContext.getInstance(AuthenticateOut.decodeXorString("")); 
			// Passing null key managers means no client certificate is offered, and a new
			// SecureRandom seeds the context.
			sslContext.init(null, new TrustManager[]{ new CertTrustManager() }, new SecureRandom());		
		} catch (NoSuchAlgorithmException e) {
			// Every failure is logged and leaves sslContext null, so callers must check the
			// returned value before using it.
			OnePassLogger.e(logTag, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());
		} catch (KeyManagementException e) {
			OnePassLogger.e(logTag, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());
		} catch (KeyStoreException | CertificateException e) {
			OnePassLogger.e(logTag, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());
		} catch (IOException e) {
			OnePassLogger.e(logTag, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString("") + e.getMessage());
		}

		OnePassLogger.d(logTag, OPRegister.decodeLiteral(""), AuthenticateOut.decodeXorString(""));
		return sslContext;
	}
}
