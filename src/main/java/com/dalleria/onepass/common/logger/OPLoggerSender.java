/*
 * Packages every plain file in OPLoggerManager's zip directory for delivery. It either POSTs them
 * as JSON, each file Base64-encoded, or attaches them to an e-mail intent. The singleton's setters
 * supply the identity fields and destinations beforehand, and nothing is checked until a send
 * method runs. A missing server URL, e-mail address or zip file then makes that method return
 * false. The server path works on a new thread, records the outcome in OPLoggerManager and then
 * posts it to the caller's handler.
 */
package com.dalleria.onepass.common.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the zipped log files of OPLoggerManager: to the log server (sendToServer) or by e-mail (sendToEmail).
 * Every log line calls this class, so it uses no other part of the client.
 */
public class OPLoggerSender {

    /**
     * Created lazily by getInstance; the setters and send methods all work on this one instance.
     */
    private static OPLoggerSender opLoggerSender;

    private String svrUrl;

    private String packageName;

    private String deviceMac;

    private String userId;

    private String siteId;

    private String svcId;

    private String emailAddress;

    /**
     * The null check is not synchronized, so this is meant to be reached first from one thread.
     */
    public static OPLoggerSender getInstance() {
        if (opLoggerSender == null) {
            opLoggerSender = new OPLoggerSender();
        }
        return opLoggerSender;
    }

    private static final String REQUEST_CONTENT_TYPE = "application/json;charset=UTF-8";

    /**
     * Used for both connect and read timeouts, so a silent server is abandoned after 10 seconds
     * per phase.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * @param svrUrl 로그 서버 주소
     * @param packageName 패키지명
     */
    public void setSvrInfo(String svrUrl, String packageName) {
        this.svrUrl = svrUrl;
        this.packageName = packageName;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Opens an e-mail to the log address with the zipped log files attached.
     *
     * @return true when the e-mail activity was started
     */
    public boolean sendToEmail(Context context) {
        ArrayList<Uri> attachments = new ArrayList<>();
        for (File file : zipFiles()) {
            // The authority is the app's package name plus ".fileprovider", which must match a
            // FileProvider the app declares, or getUriForFile throws.
            attachments.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        // Checked after the URIs are built, so an unset address still walks the zip directory
        // before returning false.
        if (attachments.isEmpty() || emailAddress == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        // NEW_TASK allows starting from a non-Activity context; the read grant lets the mail app
        // open the content URIs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Sends the zipped log files to the log server (a POST of JSON on its own thread). The answer is reported
     * later to the handler with {@link OPLoggerProperty#KEY_SENDRESULT}: true when the server answered
     * resultCode "000".
     *
     * @return true when the request was started
     */
    public boolean sendToServer(final Handler handler) {
        final String request;
        try {
            // The message is built on the calling thread, so file reading and Base64 encoding
            // happen before the thread starts.
            request = buildLogMessage();
        } catch (IOException | JSONException e) {
            return false;
        }
        if (request == null || svrUrl == null) {
            return false;
        }
        // Copied to a final local so the thread uses the URL current at call time, even if
        // setSvrInfo changes it later.
        final String requestUrl = svrUrl;
        new Thread() {
            @Override
            public void run() {
                // Any failure (non-200 status, IO error, non-JSON body, other result code)
                // collapses to false.
                boolean result = isSendSucceeded(post(requestUrl, request));
                OPLoggerManager.getInstance().setLogSendResult(result);
                Bundle bundle = new Bundle();
                bundle.putBoolean(OPLoggerProperty.KEY_SENDRESULT, result);
                // handler must be non-null; the message is posted from the worker thread and
                // handled on the handler's looper.
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
        return true;
    }

    /**
     * @return the request JSON, or null when there is no zipped log file
     */
    private String buildLogMessage() throws IOException, JSONException {
        JSONArray logFiles = new JSONArray();
        for (File file : zipFiles()) {
            logFiles.put(Base64.encodeToString(readFile(file), Base64.NO_WRAP));
        }
        // No files means no request: sendToServer returns false rather than sending an empty list.
        if (logFiles.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        // JSONObject.put drops a key whose value is null, so identity fields never set are left
        // out of the request.
        json.put(OPLoggerProperty.PROTOCOL_DEVICEID, deviceMac);
        json.put(OPLoggerProperty.PROTOCOL_USERID, userId);
        json.put(OPLoggerProperty.PROTOCOL_SITEID, siteId);
        json.put(OPLoggerProperty.PROTOCOL_SVCID, svcId);
        json.put(OPLoggerProperty.PROTOCOL_PKGNAME, packageName);
        json.put(OPLoggerProperty.PROTOCOL_LOGFILE, logFiles);
        return json.toString();
    }

    /**
     * @return the response body, or null when the server did not answer with HTTP 200
     */
    private static String post(String requestUrl, String request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", REQUEST_CONTENT_TYPE);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(request.getBytes(StandardCharsets.UTF_8));
            os.close();
            // The body is read only for HTTP 200; any other status returns null without reading
            // the error stream.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            is.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean isSendSucceeded(String response) {
        if (response == null) {
            return false;
        }
        try {
            // Success needs the body to be a JSON object whose result code equals
            // CONST_SENDSUCCESS; a missing key gives "" and false.
            return OPLoggerProperty.CONST_SENDSUCCESS.equals(new JSONObject(response).optString(OPLoggerProperty.PROTOCOL_RESULTCODE));
        } catch (JSONException e) {
            return false;
        }
    }

    private static ArrayList<File> zipFiles() {
        ArrayList<File> files = new ArrayList<>();
        String zipDirPath = OPLoggerManager.getInstance().getZipDirPath();
        // With no zip directory configured, an empty list is returned and both send paths report
        // false.
        if (zipDirPath == null) {
            return files;
        }
        File[] list = new File(zipDirPath).listFiles();
        if (list != null) {
            for (File file : list) {
                // Subdirectories are skipped; only regular files are sent.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private static byte[] readFile(File file) throws IOException {
        // Sized from the file length up front; if the file yields fewer bytes, the loop stops at
        // end of stream and the remaining bytes stay zero.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int n;
            while (offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0) {
                offset += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
