/*
 * Receives result messages on the Looper it was built on, reads an error code and error message
 * from each message's data bundle, decides a success flag, and forwards a new message with the
 * same what value to lockManager.callbackHandler. It shares state with LockManager: it reads
 * resultBytes and statusProvider, writes currentStatus and, on failure, the static
 * lastResultSuccess. Codes 1000, REQUEST_AUTH, 1002, 1003, 1004 and 1006 each build their own
 * callback bundle, and any other code sends nothing. A successful 1003 result goes to
 * lockManager.onReleaseSuccess instead of being forwarded.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.LockStatusContext;

class PatternMessageHandler extends Handler {

    /**
     * Owner whose callbackHandler receives every forwarded message and whose fields supply result
     * bytes and lock status.
     */
    final LockManager lockManager;

    PatternMessageHandler(LockManager lockManager) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // this must be built on a thread that has one or Handler throws.
        super();
        this.lockManager = lockManager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        String errorCode, errorMessage;

        OnePassLogger.d(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString(""));

        // Message.getData() creates an empty Bundle when none was set, so resultData is never
        // null, though the values read from it may be.
        Bundle resultData = message.getData();


        errorCode = resultData.getString("");
        errorMessage = resultData.getString("");

        OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + message.what);
        OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + errorCode);
        OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + errorMessage);

        boolean result;
        // Success means the error code equals PatternSvrResultCode.SUCCESS, with one extra
        // accepted code for message 1002 only; a null errorCode gives false. lastResultSuccess is
        // written only on failure, so a success leaves its previous value.
        if (PatternSvrResultCode.SUCCESS.equals(errorCode) || (message.what == 1002 && "".equals(errorCode))) {
            result = true;
        } else {
            result = false;
            LockManager.lastResultSuccess = result;
        }

        // A fresh message and bundle carry the callback, so nothing from the incoming bundle is
        // forwarded unless it is copied in explicitly below.
        Message callbackMessage = new Message();
        Bundle callbackBundle = new Bundle();

        switch(message.what) {
            case 1000:
                OnePassLogger.d(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString(""));

                // For 1000 the error code is copied only when present, while resultBytes and the
                // flag are always added.
                if (errorCode != null && !errorCode.isEmpty()) {
                    callbackBundle.putString("", errorCode);

                }
                callbackBundle.putByteArray("", this.lockManager.resultBytes);
                callbackBundle.putBoolean("", result);

                callbackMessage.setData(callbackBundle);
                callbackMessage.what = 1000;
                this.lockManager.callbackHandler.obtainMessage();
                this.lockManager.callbackHandler.sendMessage(callbackMessage);
                break;
            case LockManager.REQUEST_AUTH:
                OnePassLogger.d(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString(""));

                if (errorCode != null && !errorCode.isEmpty()) {
                    callbackBundle.putString("", errorCode);
                    // For one particular error code the handler refreshes currentStatus from
                    // statusProvider and, when the incoming bundle carries a lock status context
                    // as JSON, adds its counters and the re-serialised context to the callback.
                    if (errorCode.equals("")) {
                        this.lockManager.currentStatus = this.lockManager.statusProvider.getStatus();
                        String currentLockStatusContext = resultData.getString("");
                        if (currentLockStatusContext != null) {
                            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(currentLockStatusContext);
                            // The reported maximum is the local allowed fail count plus one: a
                            // context allowing 4 fails reports 5.
                            int maxAllowCnt = lockStatusContext.getLocalFailAllowCnt() + 1;
                            int failCnt = lockStatusContext.getLocalFailCnt();
                            int lockStatus = lockStatusContext.getLockStatus();
                            OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + maxAllowCnt);
                            OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + failCnt);
                            OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + lockStatus);

                            callbackBundle.putInt("", maxAllowCnt);
                            callbackBundle.putInt("", failCnt);
                            callbackBundle.putInt("", lockStatus);
                            callbackBundle.putString("", lockStatusContext.toJSON());
                        }
                    }
                }

                callbackBundle.putByteArray("", this.lockManager.resultBytes);
                callbackBundle.putBoolean("", result);
                callbackMessage.setData(callbackBundle);
                callbackMessage.what = LockManager.REQUEST_AUTH;
                this.lockManager.callbackHandler.obtainMessage();
                this.lockManager.callbackHandler.sendMessage(callbackMessage);
                break;
            // Messages 1002 and 1004 carry only the error code, when present, and the success
            // flag, with no result bytes.
            case 1002:
                OnePassLogger.d(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString(""));

                if (errorCode != null && !errorCode.isEmpty()) {
                    callbackBundle.putString("", errorCode);
                }
                callbackBundle.putBoolean("", result);
                callbackMessage.setData(callbackBundle);
                callbackMessage.what = 1002;
                this.lockManager.callbackHandler.obtainMessage();
                this.lockManager.callbackHandler.sendMessage(callbackMessage);
                break;
            case 1003:
                OnePassLogger.d(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString(""));

                // Without an error code a 1003 message sends no callback at all, because the send
                // sits inside this check.
                if (errorCode != null && !errorCode.isEmpty()) {
                    if (errorCode.equals(PatternSvrResultCode.SUCCESS)) {
                        // Release succeeded: the manager handles it and no callback is sent
                        OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString(""));
                        this.lockManager.onReleaseSuccess();
                        OnePassLogger.d(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString(""));
                        return;
                    }
                    if (errorCode.equals("")) {
                        this.lockManager.currentStatus = this.lockManager.statusProvider.getStatus();
                        String allowCnt = resultData.getString("");
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // count, and nothing here catches it; the maximum again adds one, so an
                        // allowed count of "2" gives 3.
                        int someMaxCount = Integer.valueOf(allowCnt).intValue();
                        int maxAllowCnt = someMaxCount + 1;
                        int countValue1  = Integer.valueOf(resultData.getString(""));
                        int countValue2 = Integer.valueOf(resultData.getString(""));

                        OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + maxAllowCnt);
                        OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + countValue1);
                        OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + countValue2);

                        callbackBundle.putInt("", maxAllowCnt);
                        callbackBundle.putInt("", countValue1);
                        callbackBundle.putInt("", countValue2);

                    }

                    // Every non-success code reaches this point, so the error code and flag are
                    // always sent, with the counters added only for the code matched above.
                    callbackBundle.putString("", errorCode);
                    callbackBundle.putBoolean("", result);
                    callbackMessage.setData(callbackBundle);
                    callbackMessage.what = 1003;
                    this.lockManager.callbackHandler.obtainMessage();
                    this.lockManager.callbackHandler.sendMessage(callbackMessage);
                }
                break;
            case 1004:
                OnePassLogger.d(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString(""));

                if (errorCode != null && !errorCode.isEmpty()) {
                    callbackBundle.putString("", errorCode);
                }
                callbackBundle.putBoolean("", result);
                callbackMessage.setData(callbackBundle);
                callbackMessage.what = 1004;
                this.lockManager.callbackHandler.obtainMessage();
                this.lockManager.callbackHandler.sendMessage(callbackMessage);
                break;
            // 1006 adds lock status details only for non-success codes, always sends the flag even
            // without an error code and, unlike 1000 and REQUEST_AUTH, never includes resultBytes.
            case 1006:
                OnePassLogger.d(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString(""));

                if (errorCode != null && !errorCode.isEmpty()) {
                    if (!errorCode.equals(PatternSvrResultCode.SUCCESS)) {
                        callbackBundle.putString("", errorCode);

                        String currentLockStatusContext = resultData.getString("");
                        if (currentLockStatusContext != null) {
                            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(currentLockStatusContext);
                            int maxAllowCnt = lockStatusContext.getLocalFailAllowCnt() + 1;
                            int failCnt = lockStatusContext.getLocalFailCnt();
                            int lockStatus = lockStatusContext.getLockStatus();
                            OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + maxAllowCnt);
                            OnePassLogger.i(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString("") + failCnt);
                            OnePassLogger.i(PatternManager.decodeString(""), PatternFileStore.decodeString(""), PatternManager.decodeString("") + lockStatus);
                            callbackBundle.putInt("", maxAllowCnt);
                            callbackBundle.putInt("", failCnt);
                            callbackBundle.putInt("", lockStatus);
                            callbackBundle.putString("", lockStatusContext.toJSON());
                        }
                    }
                }
                callbackBundle.putBoolean("", result);
                callbackMessage.setData(callbackBundle);
                callbackMessage.what = 1006;
                this.lockManager.callbackHandler.obtainMessage();
                this.lockManager.callbackHandler.sendMessage(callbackMessage);
                break;
            // Unrecognised what values fall through without sending any callback.
            default:
                break;
        }

        OnePassLogger.d(PatternFileStore.decodeString(""), PatternManager.decodeString(""), PatternFileStore.decodeString(""));

    }
}
