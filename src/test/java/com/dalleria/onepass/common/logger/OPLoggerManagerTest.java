/*
 * Drives the OPLoggerManager singleton through initLogger with a JSON attribute holding
 * deviceLogConf. Each test checks what that call sets up: the collect flag, a log4j
 * RollingFileAppender on the root logger with its path and size limit, and the send, confirm and
 * agreement flags chosen by sendConstraint. sendLogFile reports through a Handler on the main
 * looper, so a test idles that looper before reading the Bundle results. After each test,
 * initLogger(null) runs and log4j's configuration is reset, so appenders from one test do not
 * remain for the next.
 */
package com.dalleria.onepass.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Log collection set up from the server's deviceLogConf: log4j writes OnePassLog.txt under files/LOGFILE/.
 * Zipping stops: OPLoggerManager.zipLogFile gives zip4j the password OPLoggerSender.decode(""), a hidden
 * "", and zip4j refuses an empty password; the layout pattern (LogConfigurator.pattern) is a hidden "" too,
 * so the lines written are empty.
 */
@RunWith(RobolectricTestRunner.class)
public class OPLoggerManagerTest {

    /**
     * This is Robolectric's application context, and the log and zip paths are resolved under its
     * files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopLogger() {
        OPLoggerManager.getInstance(context).initLogger(null);
        // resetConfiguration removes the root logger's appenders, which the next test's cast of
        // the first appender depends on.
        LogManager.resetConfiguration();
    }

    private static JSONObject logAttribute(String sendConstraint) throws Exception {
        JSONObject conf = new JSONObject();
        // the value the hidden "" of initLogger accepts as "collect"
        conf.put("deviceLogCollect", "");
        // maxSize is given in megabytes: "2" becomes 2 * 1024 * 1024 bytes, as asserted on the
        // appender below.
        conf.put("maxSize", "2");
        conf.put("sendMode", "1");
        // sendConstraint is the value the last test varies: "0" clears the send flag, "1" sets
        // send and confirm dialog, and "2" sets send and agreement.
        conf.put("sendConstraint", sendConstraint);
        JSONObject attribute = new JSONObject();
        attribute.put("deviceLogConf", conf);
        attribute.put("userId", "user1");
        attribute.put("siteId", "site1");
        attribute.put("", "svc1");
        return attribute;
    }

    @Test
    public void collectedLogIsWrittenButNotZipped() throws Exception {
        OPLoggerManager manager = OPLoggerManager.getInstance(context);
        manager.initLogger(logAttribute("1"));

        // GetIsCollectLog is static, so it reads the state left by the latest initLogger call
        // rather than anything held by this local variable.
        assertTrue(OPLoggerManager.GetIsCollectLog());
        File logFile = new File(context.getFilesDir(), "LOGFILE/OnePassLog.txt");
        assertTrue(logFile.exists());
        // The cast takes the first root appender to be the one initLogger added, which holds only
        // because @After reset log4j's configuration.
        RollingFileAppender appender = (RollingFileAppender) Logger.getRootLogger().getAllAppenders().nextElement();
        assertEquals(logFile.getPath(), appender.getFile());
        assertEquals(2 * 1024 * 1024, appender.getMaximumFileSize());

        final List<Bundle> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData());
            }
        };
        // sendLogFile does not return its result; it posts a message to the handler, and nothing
        // arrives until the main looper is idled.
        manager.sendLogFile(handler);
        shadowOf(Looper.getMainLooper()).idle();

        // One message comes back with sendResult false. No zip was produced (getFileList returns
        // null for the zip directory), the log file is left in place, and isSendSuccess is stored
        // as false; reading it with a default of true shows it was written.
        assertEquals(1, results.size());
        assertFalse(results.get(0).getBoolean("sendResult"));
        assertNull(manager.getFileList(manager.getZipDirPath()));
        assertTrue(logFile.exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSendSuccess", true));
    }

    /** The log mail attaches its zips as content that the mail app may read; API 24 and newer refuse file URIs. */
    @Test
    public void theLogMailAttachesItsZipsAsReadableContent() throws Exception {
        JSONObject attribute = logAttribute("1");
        // the hidden "" of sendLogFile that selects e-mail
        attribute.getJSONObject("deviceLogConf").put("sendMode", "").put("sendInfo", "logs@example.com");
        OPLoggerManager manager = OPLoggerManager.getInstance(context);
        manager.initLogger(attribute);
        // A one-byte zip is written by hand into the zip directory so the mail path has a file to
        // attach; its size is checked at the end.
        File zip = new File(manager.getZipDirPath(), "log.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new byte[] {7});
        final List<Bundle> results = new ArrayList<>();
        // what the platform turns on for an app that targets API 24 or newer
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            manager.sendLogFile(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    results.add(msg.getData());
                }
            });
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.get(0).getBoolean("sendResult"));
        // The started activity is the mail Intent; its EXTRA_STREAM list holds the attachment
        // URIs.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri attachment = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Querying the URI through the content resolver must find a row and report
        // OpenableColumns.SIZE as 1, the single byte written above.
        try (Cursor file = context.getContentResolver().query(attachment, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(1, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Collection is on before the conf's sendMode is read; the client then hands on the device id and send info. */
    @Test
    public void aConfWithoutSendModeStillTakesTheDeviceIdAndSendInfo() throws Exception {
        // The static singleton field is cleared by reflection so getInstance builds a new manager
        // with no state from earlier initLogger calls.
        Field instance = OPLoggerManager.class.getDeclaredField("opLoggerManager");
        instance.setAccessible(true);
        instance.set(null, null);
        JSONObject attribute = logAttribute("1");
        attribute.getJSONObject("deviceLogConf").remove("sendMode");
        OPLoggerManager manager = OPLoggerManager.getInstance(context);
        manager.initLogger(attribute);

        assertTrue(OPLoggerManager.GetIsCollectLog());
        // These calls have no assertion; the test passes as long as neither throws once sendMode
        // is absent.
        manager.setDeviceId("device-1");
        manager.setSendInfo("", "app");
    }

    @Test
    public void sendConstraintDecidesSendingAndAgreement() throws Exception {
        OPLoggerManager manager = OPLoggerManager.getInstance(context);

        // Each initLogger call re-reads the conf on the same instance, so the flags after each
        // call come from that call's sendConstraint alone.
        manager.initLogger(logAttribute("0"));
        assertFalse(manager.getIsSendLog());

        manager.initLogger(logAttribute("1"));
        assertTrue(manager.getIsSendLog());
        assertTrue(manager.getIsConfirmDialog());
        assertFalse(manager.getIsGetAgreement());

        manager.initLogger(logAttribute("2"));
        assertTrue(manager.getIsSendLog());
        assertTrue(manager.getIsGetAgreement());
        assertFalse(manager.getIsConfirmDialog());
    }
}
