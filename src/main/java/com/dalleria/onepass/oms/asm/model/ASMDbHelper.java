/*
 * Stores the ASM's data in the SQLite database asm.db, in three tables. One holds installed
 * authenticator descriptions found by index or aaid. One holds registrations found by aaid, app
 * ID, caller ID and persona ID, with their key handles and key IDs. One config row holds the next
 * authenticator index. Every caller shares one instance from getInstance. Installing an
 * authenticator calls getAuthIndex, then saveAuthenticatorInfo, which advances that index, then
 * saveAuthKey on the new row. User-verification tokens stay only in memory. Read methods close
 * their cursors in finally blocks, and insert, update and delete methods log SQLException and
 * report failure through their return value.
 */
package com.dalleria.onepass.oms.asm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.AuthenticatorInfo;
import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ASM 쪽 저장소.
 * 설치된 인증장치 정보(authenticatorinfotbl), 등록 정보(registerinfotbl), 설정(configtbl)을 둔다.
 * 사용자 검증(UV) 토큰은 프로세스가 살아 있는 동안 메모리에만 둔다.
 */
public class ASMDbHelper extends SQLiteOpenHelper {

    /**
     * Tag passed to OnePassLogger with each logged SQL error.
     */
    private static final String CLASS_NAME = "ASMDbHelper";

    private static final String DB_NAME = "asm.db";
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on an existing database instead
     * of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * The index is bound as a selection argument for the placeholder, not written into the SQL
     * text.
     */
    private static final String BY_INDEX = AuthenticatorInfoColumns.AUTHENTICATOR_INDEX + " = ?";
    private static final String BY_AAID = AuthenticatorInfoColumns.AAID + " = ?";
    /**
     * The four placeholders take their arguments in the order aaid, app ID, caller ID, persona ID,
     * and every caller passes them in that order. findKeyHandle and deleteRegisterInfo append a
     * key ID condition as a fifth argument.
     */
    private static final String BY_REGISTRATION = FieldSeparatorDecoder.COLUMN_AAID + " = ? AND "
            + FieldSeparatorDecoder.COLUMN_APP_ID + " = ? AND "
            + FieldSeparatorDecoder.COLUMN_CALLER_ID + " = ? AND "
            + FieldSeparatorDecoder.COLUMN_PERSONA_ID + " = ?";

    /**
     * Shared helper, created once inside the synchronized getInstance.
     */
    private static ASMDbHelper instance;

    /**
     * User-verification tokens keyed by aaid. Saving again under the same aaid replaces the
     * earlier token. They are never written to the database, so they are gone once the process
     * ends.
     */
    private final HashMap<String, byte[]> uvTokens = new HashMap<String, byte[]>();

    private ASMDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first call decides the context. Later calls return the same helper whatever context they
     * pass. The application context is stored, so the helper does not keep a reference to the
     * caller's own context.
     */
    public static synchronized ASMDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ASMDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The authenticator and registration tables have no primary key or unique constraint, so
        // the same aaid or the same registration can be inserted more than once. Lookups then use
        // the first row the query returns.
        String[] tables = {
                "CREATE TABLE " + AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE + " ("
                        + AuthenticatorInfoColumns.AUTHENTICATOR_INDEX + " INTEGER, "
                        + AuthenticatorInfoColumns.AAID + " TEXT, "
                        + AuthenticatorInfoColumns.SUPPORTED_EXTENSION_IDS + " TEXT, "
                        + AuthenticatorInfoColumns.ASSERTION_SCHEME + " TEXT, "
                        + AuthenticatorInfoColumns.USER_VERIFICATION + " INTEGER, "
                        + AuthenticatorInfoColumns.TITLE + " TEXT, "
                        + AuthenticatorInfoColumns.TC_DISPLAY + " INTEGER, "
                        + AuthenticatorInfoColumns.ATTESTATION_TYPES + " TEXT, "
                        + AuthenticatorInfoColumns.AUTHENTICATION_ALG + " INTEGER, "
                        + AuthenticatorInfoColumns.AUTHENTICATOR_TYPE + " TEXT, "
                        + AuthenticatorInfoColumns.ATTACHMENT_HINT + " INTEGER, "
                        + AuthenticatorInfoColumns.EMPTY_COLUMN + " BLOB, "
                        + AuthenticatorInfoColumns.MATCHER_PROTECTION + " INTEGER, "
                        + AuthenticatorInfoColumns.ICON + " TEXT, "
                        + AuthenticatorInfoColumns.ASM_VERSIONS + " TEXT, "
                        + AuthenticatorInfoColumns.DESCRIPTION + " TEXT, "
                        + AuthenticatorInfoColumns.TC_CONTENT_TYPE + " TEXT, "
                        + AuthenticatorInfoColumns.HAS_SETTINGS + " INTEGER, "
                        + AuthenticatorInfoColumns.IS_ROAMING_AUTHENTICATOR + " INTEGER, "
                        + AuthenticatorInfoColumns.KEY_PROTECTION + " INTEGER, "
                        + AuthenticatorInfoColumns.IS_SECOND_FACTOR_ONLY + " INTEGER, "
                        + AuthenticatorInfoColumns.IS_USER_ENROLLED + " INTEGER)",
                "CREATE TABLE " + FieldSeparatorDecoder.TABLE_NAME + " ("
                        + FieldSeparatorDecoder.COLUMN_CALLER_ID + " TEXT, "
                        + FieldSeparatorDecoder.COLUMN_APP_ID + " TEXT, "
                        + FieldSeparatorDecoder.COLUMN_TIMESTAMP + " INTEGER, "
                        + FieldSeparatorDecoder.COLUMN_PERSONA_ID + " TEXT, "
                        + FieldSeparatorDecoder.COLUMN_AAID + " TEXT, "
                        + FieldSeparatorDecoder.COLUMN_KEY_HANDLE + " TEXT, "
                        + FieldSeparatorDecoder.COLUMN_KEY_ID + " TEXT)",
                "CREATE TABLE " + ConfigTable.CONFIG_TABLE + " ("
                        + ConfigTable.AUTH_INDEX + " INTEGER)"
        };
        // Each statement has its own try, so a failing CREATE is only logged and the remaining
        // tables are still created.
        for (String sql : tables) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                OnePassLogger.e(CLASS_NAME, "onCreate", e.getMessage());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 저장소를 연다 (처음이면 테이블을 만든다). */
    public void initialize() {
        // Opening the writable database runs onCreate when the file does not exist yet.
        // SQLiteOpenHelper keeps the opened database, so the returned handle is not stored here.
        getWritableDatabase();
    }

    /**
     * Callers use the order beginTransaction, their writes, commit, then endTransaction. commit
     * only marks success, and endTransaction without an earlier commit rolls the writes back.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void commit() {
        SQLiteDatabase db = getWritableDatabase();
        // Outside a transaction commit does nothing.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        // Without this check, calling endTransaction when no transaction is open would make
        // SQLiteDatabase throw.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    //==============================================================================================
    // config table
    //==============================================================================================

    /** 다음에 설치할 인증장치에 매길 인덱스 */
    public short getAuthIndex() {
        // Reads the first config row. A new database has no row, so the first authenticator gets
        // index 0.
        Cursor c = null;
        try {
            c = getReadableDatabase().query(ConfigTable.CONFIG_TABLE, null, null, null, null, null, null);
            return c.moveToFirst() ? ConfigTable.getAuthIndex(c) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private boolean setAuthIndex(short authIndex) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ConfigTable.AUTH_INDEX, authIndex);
        try {
            // The update has no WHERE clause, so it changes every config row. It returns 0 only
            // while the table is empty, and then one row is inserted, so the table keeps a single
            // row. For example, the first call with 1 inserts the row and the next call with 2
            // updates it.
            if (db.update(ConfigTable.CONFIG_TABLE, values, null, null) == 0) {
                db.insertOrThrow(ConfigTable.CONFIG_TABLE, null, values);
            }
            return true;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "setAuthIndex", e.getMessage());
            return false;
        }
    }

    //==============================================================================================
    // authenticator info table
    //==============================================================================================

    /** 인증장치 정보를 authenticatorIndex 로 저장하고, 다음 인덱스를 그 다음 값으로 올린다. */
    public boolean saveAuthenticatorInfo(AuthenticatorInfo2 info, short authenticatorIndex) {
        // Writes the row first and advances the config index only after the insert has worked. If
        // the insert fails, false is returned and the index is unchanged. If the insert works but
        // setAuthIndex fails, the row stays and false is still returned.
        ContentValues values = new ContentValues();
        values.put(AuthenticatorInfoColumns.AUTHENTICATOR_INDEX, authenticatorIndex);
        values.put(AuthenticatorInfoColumns.AAID, info.getAaid());
        values.put(AuthenticatorInfoColumns.SUPPORTED_EXTENSION_IDS, info.getSupportedExtensionIds());
        values.put(AuthenticatorInfoColumns.ASSERTION_SCHEME, info.getAssertionScheme());
        values.put(AuthenticatorInfoColumns.USER_VERIFICATION, info.getVerificationMethod());
        values.put(AuthenticatorInfoColumns.TITLE, info.getTitle());
        values.put(AuthenticatorInfoColumns.TC_DISPLAY, info.getTcDisplay());
        values.put(AuthenticatorInfoColumns.ATTESTATION_TYPES, info.getAttestationTypes());
        values.put(AuthenticatorInfoColumns.AUTHENTICATION_ALG, info.getAuthenticationAlg());
        values.put(AuthenticatorInfoColumns.AUTHENTICATOR_TYPE, info.getAuthenticatorType());
        values.put(AuthenticatorInfoColumns.ATTACHMENT_HINT, info.getAttachmentHint());
        values.put(AuthenticatorInfoColumns.MATCHER_PROTECTION, info.getMatcherProtection());
        values.put(AuthenticatorInfoColumns.ICON, info.getIcon());
        values.put(AuthenticatorInfoColumns.ASM_VERSIONS, info.getAsmVersions());
        values.put(AuthenticatorInfoColumns.DESCRIPTION, info.getDescription());
        values.put(AuthenticatorInfoColumns.TC_CONTENT_TYPE, info.getTcContentType());
        // HAS_SETTINGS is always stored as 0.
        values.put(AuthenticatorInfoColumns.HAS_SETTINGS, 0);
        // Booleans are stored as 1 or 0 in INTEGER columns.
        values.put(AuthenticatorInfoColumns.IS_ROAMING_AUTHENTICATOR, info.isRoaming() ? 1 : 0);
        values.put(AuthenticatorInfoColumns.KEY_PROTECTION, info.getKeyProtection());
        values.put(AuthenticatorInfoColumns.IS_SECOND_FACTOR_ONLY, info.isSecondFactorOnly() ? 1 : 0);
        values.put(AuthenticatorInfoColumns.IS_USER_ENROLLED, info.isVerified() ? 1 : 0);
        try {
            // The auth key column is not set here. saveAuthKey fills it afterwards by updating the
            // row with the same aaid.
            getWritableDatabase().insertOrThrow(AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE, null, values);
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "saveAuthenticatorInfo", e.getMessage());
            return false;
        }
        // For example, saving at index 0 leaves 1 in the config table. The short cast wraps, so
        // 32767 plus one becomes -32768.
        return setAuthIndex((short) (authenticatorIndex + 1));
    }

    public AuthenticatorInfo2 findAuthenticator(short authenticatorIndex) {
        // The index goes in as text. SQLite applies the column's INTEGER affinity to the bound
        // text, so "3" matches a stored 3.
        return queryAuthenticator(BY_INDEX, String.valueOf(authenticatorIndex));
    }

    public AuthenticatorInfo2 findAuthenticator(String aaid) {
        return queryAuthenticator(BY_AAID, aaid);
    }

    /**
     * Builds an AuthenticatorInfo2 from the first matching row, or returns null when no row
     * matches. HAS_SETTINGS and the stored auth key are not copied into the result.
     */
    private AuthenticatorInfo2 queryAuthenticator(String selection, String arg) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE, null, selection,
                    new String[]{arg}, null, null, null);
            if (!c.moveToFirst()) {
                return null;
            }
            AuthenticatorInfo2 info = new AuthenticatorInfo2();
            info.setAaid(AuthenticatorInfoColumns.getAaid(c));
            info.setSupportedExtensionIds(AuthenticatorInfoColumns.getSupportedExtensionIds(c));
            info.setAssertionScheme(AuthenticatorInfoColumns.getAssertionScheme(c));
            info.setVerificationMethod(AuthenticatorInfoColumns.getUserVerification(c));
            info.setTitle(AuthenticatorInfoColumns.getTitle(c));
            info.setTcDisplay(AuthenticatorInfoColumns.getTcDisplay(c));
            info.setAttestationTypes(AuthenticatorInfoColumns.getAttestationTypes(c));
            info.setAuthenticationAlg(AuthenticatorInfoColumns.getAuthenticationAlg(c));
            info.setAuthenticatorType(AuthenticatorInfoColumns.getAuthenticatorType(c));
            info.setAttachmentHint(AuthenticatorInfoColumns.getAttachmentHint(c));
            info.setMatcherProtection(AuthenticatorInfoColumns.getMatcherProtection(c));
            info.setIcon(AuthenticatorInfoColumns.getIcon(c));
            info.setAsmVersions(AuthenticatorInfoColumns.getAsmVersions(c));
            info.setDescription(AuthenticatorInfoColumns.getDescription(c));
            info.setTcContentType(AuthenticatorInfoColumns.getTcContentType(c));
            info.setRoaming(AuthenticatorInfoColumns.isRoamingAuthenticator(c));
            info.setKeyProtection(AuthenticatorInfoColumns.getKeyProtection(c));
            info.setSecondFactorOnly(AuthenticatorInfoColumns.isSecondFactorOnly(c));
            info.setVerified(AuthenticatorInfoColumns.isUserEnrolled(c));
            return info;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** GetInfo 응답에 담을, 설치된 인증장치 모두 (인덱스 순) */
    public AuthenticatorInfo[] getAuthenticatorInfos() {
        // Orders the rows by authenticator index. An empty table gives an empty array, not null.
        ArrayList<AuthenticatorInfo> list = new ArrayList<AuthenticatorInfo>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE, null, null, null,
                    null, null, AuthenticatorInfoColumns.AUTHENTICATOR_INDEX);
            while (c.moveToNext()) {
                AuthenticatorInfo info = new AuthenticatorInfo();
                info.setAuthenticatorIndex(AuthenticatorInfoColumns.getAuthenticatorIndex(c));
                // Version lists, attestation types and extension IDs are stored as JSON text. Here
                // they are read back into arrays with JsonHelper.gson.
                info.setAsmVersions(JsonHelper.gson.fromJson(AuthenticatorInfoColumns.getAsmVersions(c), Version[].class));
                info.setIsUserEnrolled(AuthenticatorInfoColumns.isUserEnrolled(c));
                info.setAaid(AuthenticatorInfoColumns.getAaid(c));
                info.setAssertionScheme(AuthenticatorInfoColumns.getAssertionScheme(c));
                info.setAuthenticationAlgorithm(AuthenticatorInfoColumns.getAuthenticationAlg(c));
                info.setAttestationTypes(JsonHelper.gson.fromJson(AuthenticatorInfoColumns.getAttestationTypes(c), Short[].class));
                info.setUserVerification(AuthenticatorInfoColumns.getUserVerification(c));
                info.setKeyProtection(AuthenticatorInfoColumns.getKeyProtection(c));
                info.setMatcherProtection(AuthenticatorInfoColumns.getMatcherProtection(c));
                info.setAttachmentHint(AuthenticatorInfoColumns.getAttachmentHint(c));
                info.setIsSecondFactorOnly(AuthenticatorInfoColumns.isSecondFactorOnly(c));
                info.setTitle(AuthenticatorInfoColumns.getTitle(c));
                info.setDescription(AuthenticatorInfoColumns.getDescription(c));
                info.setIcon(AuthenticatorInfoColumns.getIcon(c));
                info.setHasSettings(AuthenticatorInfoColumns.hasSettings(c));
                info.setIsRoamingAuthenticator(AuthenticatorInfoColumns.isRoamingAuthenticator(c));
                info.setSupportedExtensionIDs(JsonHelper.gson.fromJson(AuthenticatorInfoColumns.getSupportedExtensionIds(c), String[].class));
                info.setTcDisplay(AuthenticatorInfoColumns.getTcDisplay(c));
                info.setTcDisplayContentType(AuthenticatorInfoColumns.getTcContentType(c));
                list.add(info);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list.toArray(new AuthenticatorInfo[0]);
    }

    /** aaid 인증장치에 쓰는 ASM 토큰 (KHAccessToken 재료)을 저장한다. */
    public boolean saveAuthKey(String aaid, byte[] authKey) {
        // Updates every row with this aaid. It returns true only when at least one row changed, so
        // the authenticator row must already exist.
        ContentValues values = new ContentValues();
        values.put(AuthenticatorInfoColumns.EMPTY_COLUMN, authKey);
        try {
            return getWritableDatabase().update(AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE, values, BY_AAID,
                    new String[]{aaid}) > 0;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "saveAuthKey", e.getMessage());
            return false;
        }
    }

    /** aaid 인증장치의 ASM 토큰, 없으면 null */
    public byte[] getAuthKey(String aaid) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(AuthenticatorInfoColumns.AUTHENTICATOR_INFO_TABLE,
                    new String[]{AuthenticatorInfoColumns.EMPTY_COLUMN}, BY_AAID, new String[]{aaid}, null, null, null);
            // Returns the blob from the first row with this aaid, or null when no row matches. A
            // SQLException is logged and also gives null.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "getAuthKey", e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //==============================================================================================
    // user verification token (memory)
    //==============================================================================================

    public boolean saveUvToken(String aaid, byte[] uvToken) {
        // A null token is refused with false, and nothing is stored.
        if (uvToken == null) {
            return false;
        }
        uvTokens.put(aaid, uvToken);
        return true;
    }

    public byte[] getUvToken(String aaid) {
        // Returns null for an aaid that has no token saved since the process started.
        return uvTokens.get(aaid);
    }

    //==============================================================================================
    // register info table
    //==============================================================================================

    public boolean saveRegisterInfo(ASMRegisterInfo info) {
        // Always inserts a new row, so registering the same key twice leaves two rows.
        ContentValues values = new ContentValues();
        values.put(FieldSeparatorDecoder.COLUMN_CALLER_ID, info.getCallerId());
        values.put(FieldSeparatorDecoder.COLUMN_APP_ID, info.getAppId());
        values.put(FieldSeparatorDecoder.COLUMN_TIMESTAMP, info.getTimestamp());
        values.put(FieldSeparatorDecoder.COLUMN_PERSONA_ID, info.getPersonaId());
        values.put(FieldSeparatorDecoder.COLUMN_AAID, info.getAaId());
        values.put(FieldSeparatorDecoder.COLUMN_KEY_HANDLE, info.getKeyHandle());
        values.put(FieldSeparatorDecoder.COLUMN_KEY_ID, info.getKeyId());
        try {
            getWritableDatabase().insertOrThrow(FieldSeparatorDecoder.TABLE_NAME, null, values);
            return true;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "saveRegisterInfo", e.getMessage());
            return false;
        }
    }

    public ArrayList<ASMRegisterInfo> getRegisterInfoList() {
        ArrayList<ASMRegisterInfo> list = new ArrayList<ASMRegisterInfo>();
        Cursor c = null;
        try {
            // Ordered by timestamp, oldest first. With no registrations the list is empty, not
            // null.
            c = getReadableDatabase().query(FieldSeparatorDecoder.TABLE_NAME, null, null, null, null, null,
                    FieldSeparatorDecoder.COLUMN_TIMESTAMP);
            while (c.moveToNext()) {
                ASMRegisterInfo info = new ASMRegisterInfo();
                info.setCallerId(FieldSeparatorDecoder.getCallerId(c));
                info.setAppId(FieldSeparatorDecoder.getAppId(c));
                info.setTimestamp(FieldSeparatorDecoder.getTimestamp(c));
                info.setPersonaId(FieldSeparatorDecoder.getPersonaId(c));
                info.setAaId(FieldSeparatorDecoder.getAaid(c));
                info.setKeyHandle(FieldSeparatorDecoder.getKeyHandle(c));
                info.setKeyId(FieldSeparatorDecoder.getKeyId(c));
                list.add(info);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** 앱(appId)과 호출자(callerId, personaId)가 aaid 인증장치에 등록한 키 핸들 모두, 없으면 null */
    public String[] findKeyHandles(String aaid, String appId, String callerId, String personaId) {
        // Collects the key handle of every row that matches all four values.
        ArrayList<String> keyHandles = new ArrayList<String>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(FieldSeparatorDecoder.TABLE_NAME, null, BY_REGISTRATION,
                    new String[]{aaid, appId, callerId, personaId}, null, null, null);
            while (c.moveToNext()) {
                keyHandles.add(FieldSeparatorDecoder.getKeyHandle(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Returns null rather than an empty array when nothing matches.
        return keyHandles.isEmpty() ? null : keyHandles.toArray(new String[0]);
    }

    /** keyId 등록의 키 핸들, 없으면 null */
    public String findKeyHandle(String aaid, String appId, String callerId, String personaId, String keyId) {
        Cursor c = null;
        try {
            // Adds the key ID to the four registration values and returns the key handle of the
            // first matching row.
            c = getReadableDatabase().query(FieldSeparatorDecoder.TABLE_NAME, null,
                    BY_REGISTRATION + " AND " + FieldSeparatorDecoder.COLUMN_KEY_ID + " = ?",
                    new String[]{aaid, appId, callerId, personaId, keyId}, null, null, null);
            return c.moveToFirst() ? FieldSeparatorDecoder.getKeyHandle(c) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** keyId 등록을 지운다. 지운 행 수를 돌려준다. */
    public int deleteRegisterInfo(String aaid, String appId, String callerId, String personaId, String keyId) {
        try {
            // Deletes every matching row, duplicates included. A result of 0 means either no match
            // or a logged SQLException.
            return getWritableDatabase().delete(FieldSeparatorDecoder.TABLE_NAME,
                    BY_REGISTRATION + " AND " + FieldSeparatorDecoder.COLUMN_KEY_ID + " = ?",
                    new String[]{aaid, appId, callerId, personaId, keyId});
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "deleteRegisterInfo", e.getMessage());
            return 0;
        }
    }
}
