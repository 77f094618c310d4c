/*
 * Pulls a single value out of a message string by running a case-insensitive regular expression
 * over it and returning the trimmed text of the first capture group. The two static methods follow
 * the same steps, each with its own pattern. Neither throws on bad input: a null message, no match
 * or a failure while reading the group all yield null.
 */
package com.priretec.fido.client.process;

import android.text.TextUtils;

import com.dalleria.onepass.client.OPRegister;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.LockStatusContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternParser {
    private static final String CLASS_NAME = "";
    
    /**
     * Both patterns are compiled once when the class loads. The methods read only capture group 1,
     * so each pattern must define at least one group.
     */
    private static final Pattern PATTERN_APP_ID = 
        Pattern.compile(LockStatusContext.decodeString(""),
                Pattern.CASE_INSENSITIVE);
    
    private static final Pattern PATTERN_OPERATION = 
        Pattern.compile(OPRegister.decodeLiteral(""),
                Pattern.CASE_INSENSITIVE);
    
    /**
     * Returns null when uafMessage is null or the pattern finds nothing. Otherwise it returns
     * group 1 of the first match, trimmed when it is not empty. If the pattern has no group 1,
     * group(1) throws, the catch logs it, and appId stays null.
     */
    public static String extractAppId(String uafMessage) {
        OnePassLogger.d(CLASS_NAME, 
                LockStatusContext.decodeString(""), 
                OPRegister.decodeLiteral(""));
        OnePassLogger.i(CLASS_NAME, 
                LockStatusContext.decodeString(""), 
                OPRegister.decodeLiteral("") + uafMessage);
        
        String appId = null;
        
        if (uafMessage != null) {
            Matcher matcher = PATTERN_APP_ID.matcher(uafMessage);
            
            // find() matches anywhere in the message, not the whole string, so only the first
            // match counts.
            if (matcher.find()) {
                try {
                    appId = matcher.group(1);
                    
                    if (!TextUtils.isEmpty(appId)) {
                        appId = appId.trim();
                    }
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, 
                            LockStatusContext.decodeString(""), 
                            OPRegister.decodeLiteral("") + e.getMessage());
                    System.out.println(LockStatusContext.decodeString("") + uafMessage);
                }
            }
        }
        
        OnePassLogger.d(CLASS_NAME, 
                OPRegister.decodeLiteral(""), 
                LockStatusContext.decodeString(""));
        
        return appId;
    }
    
    public static String extractOperation(String uafMessage) {
        OnePassLogger.d(CLASS_NAME, 
                OPRegister.decodeLiteral(""), 
                LockStatusContext.decodeString(""));
        OnePassLogger.i(CLASS_NAME, 
                OPRegister.decodeLiteral(""), 
                LockStatusContext.decodeString("") + uafMessage);
        
        String operation = null;
        
        if (uafMessage != null) {
            Matcher matcher = PATTERN_OPERATION.matcher(uafMessage);
            
            if (matcher.find()) {
                try {
                    operation = matcher.group(1);
                    
                    // An empty capture is returned as the empty string, not null. A null capture,
                    // from a group that did not take part in the match, is returned as null.
                    if (!TextUtils.isEmpty(operation)) {
                        operation = operation.trim();
                    }
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, 
                            OPRegister.decodeLiteral(""), 
                            LockStatusContext.decodeString("") + e.getMessage());
                    System.out.println(OPRegister.decodeLiteral("") + uafMessage);
                }
            }
        }
        
        OnePassLogger.d(CLASS_NAME, 
                LockStatusContext.decodeString(""), 
                OPRegister.decodeLiteral(""));
        
        return operation;
    }
}
