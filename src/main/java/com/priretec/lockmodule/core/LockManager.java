/*
 * Keeps one pattern in a single slot (index 0) of PatternInfoHelper storage and runs registration,
 * authentication, wrong-count tracking and result reporting around it, as a process-wide
 * singleton. Registration stores a salted SHA-256 hash with a fresh random salt. Authentication
 * rehashes the input with the stored salt and compares the two hashes, refusing once the stored
 * wrong count reaches the design maximum. It can also post the hash to the server through
 * HttpRequestHelper, whose reply comes back through ServerResponseHandler to messageHandler.
 * Outcomes go to the PatternResultListener, while message and lastResultSuccess keep the last
 * result for callers to read.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.model.PatternData;
import com.priretec.lockmodule.network.HttpRequestHelper;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.data.OPPropertyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 패턴 등록/인증/오류 횟수 관리
 * <p>
 * 패턴은 PatternInfoHelper(DB 또는 파일)에 저장하고, 결과는 PatternResultListener로,
 * 서버 응답은 PatternMessageHandler를 거쳐 callbackHandler로 전달한다.
 * </p>
 */
public class LockManager {

    private static final String TAG = "LockManager";
    // 저장 이름, 저장된 패턴 인덱스
    private static final String STORE_NAME = "lockmodule_pattern";
    /**
     * Every load, save and delete in this class targets this one slot.
     */
    private static final int PATTERN_INDEX = 0;
    // 결과 코드 (PatternResultListener)
    private static final int CMD_REGIST = 1;
    /**
     * Command codes passed as cmdCode to PatternResultListener.patternResult; cancel uses 0.
     */
    private static final int CMD_AUTH = 2;
    private static final int CMD_FINISH = 6;
    private static final int CMD_TRYCOUNT_OVER = 4;
    /**
     * Result codes passed as rtn to the listener; only success carries result bytes.
     */
    private static final short RESULT_SUCCESS = 0;
    private static final short RESULT_CANCEL = 1;
    private static final short RESULT_TIMEOVER = 253;
    private static final short RESULT_TRYCOUNTOVER = 254;
    // 서버 인증 요청 (PatternMessageHandler)
    static final int REQUEST_AUTH = 1001;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static LockManager instance;

    /**
     * Static, so it is shared across the process; reqRegister and reqLocalRemoteAuth overwrite it
     * with their latest outcome.
     */
    static boolean lastResultSuccess = false;

    private final Context context;
    private final PatternDesign design;
    private final PatternInfoHelper patternInfo;
    final PatternMessageHandler messageHandler;
    final PatternLockStatus statusProvider;
    /**
     * Set from outside through setCallbackHandler; this class itself only stores it.
     */
    Handler callbackHandler;
    /**
     * Raw 32-byte digest from the last successful register or auth, and null after a failed one;
     * sendAuthResult forwards whatever it holds.
     */
    byte[] resultBytes;
    /**
     * Snapshot of statusProvider.getStatus(), refreshed only in the constructor and in
     * setWrongCount.
     */
    int currentStatus;

    private PatternResultListener iAuthenPatternResult;
    /**
     * In-memory fallback that getWrongCount returns only when no pattern is stored.
     */
    private int wrongCount = 0;
    /**
     * True while no final result has gone out; sendTimeOver and sendCancel fire only while it is
     * true, and setSendResult re-arms it.
     */
    private boolean sendResult = true;
    /**
     * User-facing text for the last failure, or empty after a success.
     */
    private String message = "";
    private byte[] biodata;

    /**
     * Only the first caller's context is used, and only its application context is kept, so the
     * long-lived singleton does not hold the caller's context.
     */
    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Order matters: the data mode comes from design, and statusProvider reads patternInfo through
     * isRegistered, so currentStatus can only be taken last.
     */
    private LockManager(Context context) {
        this.context = context;
        this.design = PatternDesign.getInstance(context);
        this.patternInfo = new PatternInfoHelper(context, STORE_NAME, design.getDataMode());
        this.messageHandler = new PatternMessageHandler(this);
        this.statusProvider = new PatternLockStatus(this, design);
        this.currentStatus = statusProvider.getStatus();
    }

    /**
     * 패턴 등록 (기존 패턴은 교체, 오류 횟수 초기화)
     * @param input 입력 패턴
     * @return 저장 성공 여부
     */
    public boolean reqRegister(char[] input) {
        // A new 16-byte salt is made for each registration; Base64 with NO_WRAP turns it into 24
        // characters, which are stored as sr.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String sr = Base64.encodeToString(salt, Base64.NO_WRAP);
        String hash = getSaltedHash(input, sr);
        // The new record starts with a wrong count of 0 and the current time in milliseconds as a
        // string; the id and resolve fields are empty.
        PatternData data = new PatternData(PATTERN_INDEX, "", hash, sr, 0,
                String.valueOf(System.currentTimeMillis()), "", "", "");

        // The old record is deleted first, so the slot never keeps a previous pattern's salt or
        // count.
        patternInfo.deletePattern(PATTERN_INDEX);
        boolean result = patternInfo.savePattern(data);
        wrongCount = 0;
        lastResultSuccess = result;
        if (result) {
            message = "";
            // The stored Base64 hash is decoded back to its 32 raw bytes for the listener.
            resultBytes = Base64.decode(hash, Base64.NO_WRAP);
            sendPatternResult(CMD_REGIST, resultBytes, RESULT_SUCCESS, null);
        } else {
            // On a failed save the listener is not called; the caller reads message instead.
            message = design.getDescFailRegist();
            resultBytes = null;
        }
        return result;
    }

    /**
     * 패턴 인증. 오류 횟수가 최대값에 이르면 잠김 상태로 보고 실패한다.
     * @param input 입력 패턴
     * @param bRemote 서버 인증 요청 여부 (결과는 callbackHandler로 전달)
     * @return 로컬 인증 결과
     */
    public boolean reqLocalRemoteAuth(char[] input, boolean bRemote) {
        PatternData data = patternInfo.getPattern(PATTERN_INDEX);
        if (data == null) {
            message = design.getDescNotRegist();
            lastResultSuccess = false;
            return false;
        }
        // The lockout check uses the persisted count, and a locked pattern is refused before any
        // hashing; this method itself does not change that count.
        if (data.getWrongCount() >= design.getMaxWrongCnt()) {
            message = design.getDescFailMax();
            lastResultSuccess = false;
            return false;
        }

        String hash = getSaltedHash(input, data.getSr());
        // A null hash, which happens when SHA-256 is unavailable, counts as a mismatch.
        boolean result = hash != null && hash.equals(data.getHash());
        resultBytes = result ? Base64.decode(hash, Base64.NO_WRAP) : null;
        message = result ? "" : design.getDescAuthIncorrect();
        lastResultSuccess = result;

        // The server request goes out whenever a hash was computed, even if the local comparison
        // failed; its reply arrives later and does not change this method's return value.
        if (bRemote && hash != null) {
            biodata = Base64.decode(hash, Base64.NO_WRAP);
            try {
                JSONObject request = new JSONObject();
                request.put("command", String.valueOf(REQUEST_AUTH));
                request.put("bioData", hash);
                sendRequest(REQUEST_AUTH, request.toString());
            } catch (JSONException e) {
                OnePassLogger.e(TAG, "reqLocalRemoteAuth", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 서버로 요청을 보낸다. 응답은 PatternMessageHandler를 거쳐 callbackHandler로 간다.
     */
    void sendRequest(int command, String postData) {
        // The request is posted to the device request URL with the command as a string;
        // ServerResponseHandler receives the response.
        HttpRequestHelper.sendRequest(context, OPPropertyManager.getDeviceBizRequestUrl(),
                String.valueOf(command), postData, new ServerResponseHandler(this));
    }

    /**
     * 입력 패턴의 SHA-256 해시 (Base64)
     */
    public String getSHA256Hash(char[] input) {
        // The byte copy of the pattern is wiped in finally, on both the success and the failure
        // path.
        byte[] data = PatternUtils.charsToBytes(input);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(md.digest(data), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, "getSHA256Hash", ErrorMessages.errCreateHash);
            return null;
        } finally {
            PatternUtils.clearBytes(data);
        }
    }

    /**
     * The salt comes first and the input after it; registration and authentication must build the
     * array the same way for the hashes to match. Example: a 24-character salt and a 4-cell input
     * give a 28-character array.
     */
    private String getSaltedHash(char[] input, String sr) {
        char[] salted = new char[sr.length() + input.length];
        sr.getChars(0, sr.length(), salted, 0);
        System.arraycopy(input, 0, salted, sr.length(), input.length);
        String hash = getSHA256Hash(salted);
        // The combined salt and pattern characters are wiped once hashed.
        PatternUtils.clearChars(salted);
        return hash;
    }

    public boolean isRegistered() {
        return patternInfo.hasPattern(PATTERN_INDEX);
    }

    public int getWrongCount() {
        PatternData data = patternInfo.getPattern(PATTERN_INDEX);
        // The persisted count wins; the field is used only when nothing is stored.
        return data != null ? data.getWrongCount() : wrongCount;
    }

    /**
     * The record is saved before the status is refreshed, so getStatus reads the new count.
     * Example: with a maximum of 5, setWrongCount(5) makes currentStatus STATUS_LOCKED.
     */
    public void setWrongCount(int count) {
        wrongCount = count;
        PatternData data = patternInfo.getPattern(PATTERN_INDEX);
        if (data != null) {
            data.setWrongCount(count);
            patternInfo.savePattern(data);
        }
        currentStatus = statusProvider.getStatus();
    }

    /**
     * 인증 성공(마지막 인증 해시)을 결과 리스너에 알린다.
     */
    public void sendAuthResult(Bundle bundle) {
        // Unlike time-over and cancel, this ignores sendResult and always sends the bytes from the
        // last register or auth.
        sendResult = false;
        sendPatternResult(CMD_AUTH, resultBytes, RESULT_SUCCESS, bundle);
    }

    /**
     * 입력 대기 시간 초과를 결과 리스너에 알린다.
     */
    public void sendTimeOver() {
        // Sends at most once per arming of sendResult, so a time-over after a delivered result is
        // dropped.
        if (sendResult) {
            sendResult = false;
            sendPatternResult(CMD_FINISH, null, RESULT_TIMEOVER, null);
        }
    }

    /**
     * 오류 횟수 초과를 결과 리스너에 알린다.
     */
    public void sendTryCnt(Bundle bundle) {
        // Always sends, and clears sendResult so a later time-over or cancel stays silent.
        sendResult = false;
        sendPatternResult(CMD_TRYCOUNT_OVER, null, RESULT_TRYCOUNTOVER, bundle);
    }

    /**
     * 결과를 보내지 않은 채 닫히면 취소를 알린다.
     */
    public void sendCancel() {
        // Fires only if no other result has gone out since sendResult was last armed.
        if (sendResult) {
            sendResult = false;
            sendPatternResult(0, null, RESULT_CANCEL, null);
        }
    }

    private void sendPatternResult(int cmdCode, byte[] result, short rtn, Bundle bundle) {
        // With no listener set, results are dropped without notice.
        if (iAuthenPatternResult != null) {
            iAuthenPatternResult.patternResult(cmdCode, result, rtn, bundle);
        }
    }

    // 서버에서 잠금 해제 성공
    void onReleaseSuccess() {
        // Resets both the in-memory and the persisted count and refreshes currentStatus through
        // setWrongCount.
        setWrongCount(0);
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    public PatternResultListener getiAuthenPatternResult() {
        return iAuthenPatternResult;
    }

    public void setiAuthenPatternResult(PatternResultListener listener) {
        this.iAuthenPatternResult = listener;
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getBiodata() {
        return biodata;
    }

    public void setBiodata(byte[] biodata) {
        this.biodata = biodata;
    }
}
