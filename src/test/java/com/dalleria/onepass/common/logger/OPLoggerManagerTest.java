package com.dalleria.onepass.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopLogger() {
        OPLoggerManager.getInstance(context).initLogger(null);
        LogManager.resetConfiguration();
    }

    private static JSONObject logAttribute(String sendConstraint) throws Exception {
        JSONObject conf = new JSONObject();
        // the value the hidden "" of initLogger accepts as "collect"
        conf.put("deviceLogCollect", "");
        conf.put("maxSize", "2");
        conf.put("sendMode", "1");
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

        assertTrue(OPLoggerManager.GetIsCollectLog());
        File logFile = new File(context.getFilesDir(), "LOGFILE/OnePassLog.txt");
        assertTrue(logFile.exists());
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
        manager.sendLogFile(handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0).getBoolean("sendResult"));
        assertNull(manager.getFileList(manager.getZipDirPath()));
        assertTrue(logFile.exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSendSuccess", true));
    }

    /** Collection is on before the conf's sendMode is read; the client then hands on the device id and send info. */
    @Test
    public void aConfWithoutSendModeStillTakesTheDeviceIdAndSendInfo() throws Exception {
        Field instance = OPLoggerManager.class.getDeclaredField("opLoggerManager");
        instance.setAccessible(true);
        instance.set(null, null);
        JSONObject attribute = logAttribute("1");
        attribute.getJSONObject("deviceLogConf").remove("sendMode");
        OPLoggerManager manager = OPLoggerManager.getInstance(context);
        manager.initLogger(attribute);

        assertTrue(OPLoggerManager.GetIsCollectLog());
        manager.setDeviceId("device-1");
        manager.setSendInfo("", "app");
    }

    @Test
    public void sendConstraintDecidesSendingAndAgreement() throws Exception {
        OPLoggerManager manager = OPLoggerManager.getInstance(context);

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
