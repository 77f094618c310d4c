/*
 * Posts a JSON request body over HTTP or HTTPS on a separate thread and passes the outcome to an
 * IRaonHTTPCallback. The static post method does the network work: it packs status, body, the
 * jsonWebToken header and, for HTTPS, the server certificate into an HttpResult. run then maps
 * that result to onError or onSuccess, and on success derives UAF channel bindings from the
 * certificate. RaonHttpHandlerTask reuses post and reports the same HttpResult to a Handler
 * instead.
 */
package com.dalleria.onepass.raonhttps;

import android.content.Context;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.fido.uaf.messages.ChannelBinding;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.constants.OnePassServerProtocol;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sends one request (POST, JSON body) on its own thread and reports the answer to an IRaonHTTPCallback.
 */
class RaonHttpRequestTask extends Thread {
	private final String requestUrl;
	private final int commandId;
	private final String requestMessage;
	private final IRaonHTTPCallback callback;
	private final Context context;

	RaonHttpRequestTask(String requestUrl, int commandId, String requestMessage, IRaonHTTPCallback callback, Context context) {
		this.requestUrl = requestUrl;
		this.commandId = commandId;
		this.requestMessage = requestMessage;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void run() {
		HttpResult result = post(requestUrl, requestMessage);
		// A connection or I/O failure is reported with the HTTP_ERROR code, since no HTTP status
		// may exist.
		if (result.error != null) {
			callback.onError(OnePassError.HTTP_ERROR.getCode(), result.error.getMessage());
		} else if (result.statusCode != HttpURLConnection.HTTP_OK) {
			callback.onError(result.statusCode, result.statusMessage);
		} else {
			// Both callbacks run on this worker thread, so a receiver that touches views must
			// switch threads itself.
			callback.onSuccess(result.body, result.channelBindings(requestUrl), result.jsonWebToken);
		}
	}

	/**
	 * Answer of a request: the HTTP status and body, or the error that stopped it.
	 */
	static final class HttpResult {
		int statusCode;
		String statusMessage;
		String body;
		String jsonWebToken;
		byte[] serverCertificate;
		IOException error;

		/**
		 * UAF channel bindings: the server certificate and its hash on HTTPS, nothing on HTTP.
		 */
		String channelBindings(String requestUrl) {
			ChannelBinding channelBinding = new ChannelBinding();
			// serverCertificate is set only for a 200 answer over HTTPS, so plain HTTP yields a
			// ChannelBinding with neither field set.
			if (serverCertificate != null) {
				channelBinding.setTlsServerCertificate(Base64URLHelper.encodeToString(serverCertificate));
				// The end point value is the base64url-encoded SHA-256 of the same certificate
				// bytes.
				channelBinding.setServerEndPoint(Base64URLHelper.encodeToString(OnePassUtils.sha256(serverCertificate)));
			}
			return channelBinding.toJson();
		}
	}

	/**
	 * POSTs the message to the URL and reads the answer.
	 */
	static HttpResult post(String requestUrl, String requestMessage) {
		HttpResult result = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			// Only HTTPS connections get the custom socket factory; if createSslContext returns
			// null, the platform default is kept.
			if (conn instanceof HttpsURLConnection) {
				SSLContext sslContext = RaonHttpRequest.createSslContext();
				if (sslContext != null) {
					((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
			conn.setConnectTimeout(RaonHttpRequest.connectionTimeoutMillis);
			conn.setReadTimeout(RaonHttpRequest.readTimeoutMillis);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", OnePassServerProtocol.REQUEST_CONTENT_TYPE);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Writing and closing the body sends the request; getResponseCode below then waits for
			// the reply within the read timeout.
			OutputStream os = conn.getOutputStream();
			os.write(requestMessage.getBytes(StandardCharsets.UTF_8));
			os.close();

			result.statusCode = conn.getResponseCode();
			result.statusMessage = conn.getResponseMessage();
			// Body, token and certificate are read only for 200; other statuses keep just the code
			// and message, leaving body null.
			if (result.statusCode == HttpURLConnection.HTTP_OK) {
				result.body = read(conn.getInputStream());
				result.jsonWebToken = conn.getHeaderField(RaonHttpRequest.jsonWebTokenKey);
				if (conn instanceof HttpsURLConnection) {
					result.serverCertificate = RaonHttpRequest.getServerCertificate((HttpsURLConnection) conn);
				}
			}
		} catch (IOException e) {
			result.error = e;
		} finally {
			// disconnect runs on success and failure alike, after the body has already been fully
			// read into memory.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies in 4096-byte chunks until read reports end of stream, then decodes the whole
		// buffered body as UTF-8.
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		is.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
