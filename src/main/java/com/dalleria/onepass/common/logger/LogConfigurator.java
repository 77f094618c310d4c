/*
 * Sets up log4j so that collected messages go to a size-rolling file. configure clears the earlier
 * log4j setup and opens the root logger to every level. It then attaches a RollingFileAppender
 * whose path comes from OPLoggerManager and whose per-file limit is the argument in megabytes.
 * Finally it calls OnePassLogger.SetLogger, which fetches the logger those collection calls write
 * to.
 */
package com.dalleria.onepass.common.logger;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogConfigurator {
    private static final String LOG_TAG = "OPLoggerConfigurator";

    private static LogConfigurator instance = null;

    public LogConfigurator() {
    }

    private int maxBackupFiles = 10;    // const
    private String pattern = "";    // const

    private final long maxFileSize = 1024 * 1024; //1Mb

    /**
     * Creates the shared instance on the first call and returns the same one after that.
     */
    public static LogConfigurator getInstance() {
        OnePassLogger.d(LOG_TAG, OnePassLogger.decodeString("") , OnePassLogger.decodeString(""));
        if (instance == null) {
            instance = new LogConfigurator();
        }
        OnePassLogger.d(LOG_TAG, OnePassLogger.decodeString("") , OnePassLogger.decodeString(""));
        return instance;
    }

    /**
     * Resetting first removes every earlier appender, so calling configure again replaces the file
     * appender rather than adding a second one.
     */
    public void configure(final int pMaxSize) {
        // clear exsist config.
        LogManager.getLoggerRepository().resetConfiguration();

        // set logger properties.
        Logger rootLogger = Logger.getRootLogger();
        rootLogger.setLevel(Level.ALL);

        final String logFilePatternRoller = pattern;

        PatternLayout patternLayout = new PatternLayout(logFilePatternRoller);
        RollingFileAppender rollingFileAppender = null;

        OPLoggerManager logManager = OPLoggerManager.getInstance();
        String rootPath = logManager.getRootDirPath(); // getFileRoot
        String fName = logManager.setLogFileName();// getFileName

        try {
            // The directory and file name are joined with no separator added.
            rollingFileAppender = new RollingFileAppender(patternLayout, rootPath + fName);

        } catch (IOException e) {
            // A file that cannot be opened becomes an unchecked exception, so no appender is added
            // and SetLogger is not reached.
            throw new RuntimeException(OnePassLogger.decodeString("") , e);
        }

        rollingFileAppender.setMaxBackupIndex(maxBackupFiles); // 최대 파일 유동 개수.
        OnePassLogger.i(LOG_TAG, OnePassLogger.decodeString("") , OnePassLogger.decodeString("") + maxBackupFiles);

        // An int times a long gives a long; pMaxSize 5 gives 5 * 1,048,576 = 5,242,880 bytes per
        // file.
        rollingFileAppender.setMaximumFileSize(pMaxSize * maxFileSize); // 파일 당 로그 파일 최대 크기.
        OnePassLogger.i(LOG_TAG, OnePassLogger.decodeString(""), OnePassLogger.decodeString("") + logManager.getMaxSize());

        rollingFileAppender.setImmediateFlush(true); // set immediate flush to true
        rollingFileAppender.setThreshold(Level.TRACE); // set threshold to trace level

        // The named logger from SetLogger inherits root appenders by default, so its collected
        // messages reach this file.
        rootLogger.addAppender(rollingFileAppender);

        // 사용한다고 명시
        OnePassLogger.SetLogger();
    }
}
