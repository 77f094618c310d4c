/*
 * Performs one HTTP or HTTPS exchange on its own thread and reports the outcome to the caller's
 * Handler as a Message whose Bundle carries RESULT and COMMAND_ID, plus either DATA or ERRORCODE
 * and ERRORMSG. The constructor only stores the inputs. run() records the URL in
 * HttpRequestHelper.currentUrl, opens the connection (using the socket factory from
 * HttpRequestHelper.createSslContext on the secure branch), writes postData as the body and then
 * reads the status code. A 200 or 201 status leads to reading the whole body, any other status to
 * an error bundle holding that status, and any exception to an error bundle holding
 * HttpRequestHelper.defaultErrorCode.
 */
package com.priretec.lockmodule.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.core.ErrorMessages;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.m.PatternResultKeys;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 서버와의 HTTP 통신을 백그라운드에서 수행하는 스레드.
 * <p>
 * 요청을 전송하고, 요청 및 응답 전문을 로그로 출력한 뒤,
 * HTTP 응답 코드에 따라 서버 응답 데이터 또는 에러 정보를 {@link android.os.Message}에 담아
 * Handler로 전달합니다.
 * </p>
 */
final class HttpRequestThread extends Thread {
    /**
     * Every field is final and set once in the constructor, so run() reads them without extra
     * synchronization once start() has been called.
     */
    final String url;
    final String commandId;
    final Handler handler;

    // 요청 전문
    final String postData;
    final Context context;

    /**
     * Parameter order differs from the field order and from HttpRequestHelper.sendRequest's
     * signature, so callers must pass url, postData, context, commandId, handler in exactly this
     * sequence.
     */
    HttpRequestThread(String url, String postData, Context context, String commandId, Handler handler) {
        this.url = url;
        this.postData = postData;
        this.context = context;
        this.commandId = commandId;
        this.handler = handler;
    }

    /**
     * Each outcome sends at most one message; the Message sets no what field, so receivers must
     * tell results apart by the RESULT, COMMAND_ID and ERRORCODE entries in its Bundle.
     */
    @Override
    public void run() {
        OnePassLogger.d("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

        OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + url);
        OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + postData);

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStreamReader isReader = null;
        BufferedReader br = null;
        StringBuilder responseData = new StringBuilder();
        String line;

        try {
            // This is a static field shared by all threads, so with concurrent requests it holds
            // whichever URL was assigned last.
            HttpRequestHelper.currentUrl = url;
            URL newUrl = new URL(url);
            OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

            // Only this branch casts to HttpsURLConnection and builds an SSLContext with
            // CertTrustManager; every other protocol takes the plain HttpURLConnection path.
            if (PatternResultKeys.xorDecodeString("").equalsIgnoreCase(newUrl.getProtocol())) {
                SSLContext sslContext = HttpRequestHelper.createSslContext(context);

                OnePassLogger.i("RaonHTTPRequest", ErrorMessages.decodeString(""), PatternResultKeys.xorDecodeString(""));

                // HTTPS Connection.
                conn = (HttpsURLConnection) newUrl.openConnection();

                // createSslContext returns null when initialization throws; in that case the
                // connection keeps its default socket factory instead of the CertTrustManager one.
                if (sslContext != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            } else {
                OnePassLogger.i("RaonHTTPRequest", ErrorMessages.decodeString(""), PatternResultKeys.xorDecodeString(""));

                // HTTP Connection.
                conn = (HttpURLConnection) newUrl.openConnection();
            }

            if (conn == null) {
                return;
            }

            // 10 * 1000 = 10000 ms, which applies to connecting only, since setReadTimeout is not
            // called.
            int timeout = 10 * 1000;
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod(ErrorMessages.decodeString(""));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);

            OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

            // The body must be written before getResponseCode(), because asking for the status is
            // what completes the request; getBytes() encodes postData with the platform default
            // charset.
            os = conn.getOutputStream();
            os.write(postData.getBytes());
            os.flush();
            os.close();

            OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

            int resCode = conn.getResponseCode();
            OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + resCode);

            Bundle bundle = new Bundle();
            Message msg = new Message();

            // Only 200 (HTTP_OK) and 201 (HTTP_CREATED) count as success; a 204, or any 3xx status
            // left after redirects, falls into the error branch.
            if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_CREATED) {
                OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

                InputStream is = conn.getInputStream();
                isReader = new InputStreamReader(is, PatternResultKeys.xorDecodeString(""));

                OnePassLogger.i("RaonHTTPRequest", ErrorMessages.decodeString(""), PatternResultKeys.xorDecodeString(""));

                br = new BufferedReader(isReader);
                // readLine strips line terminators, so a decoded separator is appended after each
                // line, including the last one.
                while ((line = br.readLine()) != null) {
                    responseData.append(line).append(ErrorMessages.decodeString(""));
                }

                br.close();

                OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
                OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));
                OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

                conn.disconnect();

                // If the body is empty, RESULT is false but no ERRORCODE or ERRORMSG is set, so
                // the receiver sees a failure without a code.
                if (responseData.toString() == null || responseData.toString().equals("")) {
                    OnePassLogger.w("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

                    bundle.putBoolean(HttpRequestHelper.KEY_RESULT, false);
                    bundle.putString(HttpRequestHelper.KEY_COMMAND_ID, commandId);

                    msg.setData(bundle);
                    responseData.setLength(0);

                    handler.sendMessage(msg);
                    return;
                }

                OnePassLogger.i("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + responseData.toString());

                // On success DATA holds the full body text; ERRORCODE is absent, so Bundle.getInt
                // on it would return its default.
                bundle.putBoolean(HttpRequestHelper.KEY_RESULT, true);
                bundle.putString(HttpRequestHelper.KEY_COMMAND_ID, commandId);
                bundle.putString(HttpRequestHelper.KEY_DATA, responseData.toString());

                msg.setData(bundle);
                responseData.setLength(0);

                handler.sendMessage(msg);
            } else {
                // For a status such as 404, ERRORCODE is 404 and ERRORMSG is the status line's
                // reason text from getResponseMessage(), which may be null.
                OnePassLogger.e("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString(""));

                String responseMessage = conn.getResponseMessage();
                OnePassLogger.e("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + responseMessage);

                bundle.putBoolean(HttpRequestHelper.KEY_RESULT, false);
                bundle.putString(HttpRequestHelper.KEY_COMMAND_ID, commandId);
                bundle.putInt(HttpRequestHelper.KEY_ERROR_CODE, resCode);
                bundle.putString(HttpRequestHelper.KEY_ERROR_MSG, responseMessage);

                msg.setData(bundle);
                responseData.setLength(0);

                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception from URL parsing, connecting, writing or reading lands here, including
            // the ClassCastException that the HttpsURLConnection cast throws if openConnection
            // returns another type.
            try {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();

                bundle.putBoolean(HttpRequestHelper.KEY_RESULT, false);
                bundle.putString(HttpRequestHelper.KEY_COMMAND_ID, commandId);
                // defaultErrorCode is a mutable static, 1000 by default, so a caller can change
                // the code reported here for every thread.
                bundle.putInt(HttpRequestHelper.KEY_ERROR_CODE, HttpRequestHelper.defaultErrorCode);
                bundle.putString(HttpRequestHelper.KEY_ERROR_MSG, e.getMessage());
                msg.setData(bundle);

                OnePassLogger.e("RaonHTTPRequest", PatternResultKeys.xorDecodeString(""), ErrorMessages.decodeString("") + e.getMessage());

                handler.sendMessage(msg);
            } finally {
                // These closes sit in the finally of the exception handler, so they run only after
                // an exception; each close swallows its own failure so the others still run.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ee) {
                        // ignore
                    }
                }

                if (isReader != null) {
                    try {
                        isReader.close();
                    } catch (Exception ee) {
                        // ignore
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ee) {
                        // ignore
                    }
                }
            }
        }
    }
}
