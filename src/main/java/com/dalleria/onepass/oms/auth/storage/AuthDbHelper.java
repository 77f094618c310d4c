/*
 * Keeps the authenticator's SQLite data in six tables that onCreate makes once: authenticator
 * records, attestation certificates, key info with sign counters, user verification config, and
 * PNG header and palette rows. Callers share one helper instance. Writes go through insert and
 * update helpers that log SQL errors and report false or 0. Most readers close their cursor and
 * return null when nothing matches. Rows are keyed by aaid, and key rows also by key ID, matched
 * by comparing SQLite hex() of the BLOB column with a hex string built by hex(). An authenticator
 * row counts as registered only after insertAaid gives it an index.
 */
package com.dalleria.onepass.oms.auth.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.onepass.common.logger.OnePassLogger;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

import java.util.ArrayList;

/**
 * 인증장치(Authenticator) 쪽 저장소.
 * 인증장치 정보, 증명 인증서, 키 정보, 사용자 검증 토큰, TC 표시용 PNG 헤더와 팔레트 테이블을 둔다.
 * BLOB 열(aaid, keyid)은 hex() 로 비교하고 값은 매개변수로 넘긴다.
 */
public class AuthDbHelper extends SQLiteOpenHelper {

    private static final String CLASS_NAME = "AuthDbHelper";

    private static final String DB_NAME = "authenticator.db";
    /**
     * onUpgrade does nothing, so raising this version would leave the existing tables unchanged.
     */
    private static final int DB_VERSION = 1;

    /**
     * Matches a BLOB column by its hex text, so the argument must be in the form SQLite hex()
     * produces: uppercase digits with no separators. It is reused for the cert, config, PNG header
     * and palette tables, which works only while their aaid column has the same name as
     * AuthenticatorDbColumns.AAID.
     */
    private static final String BY_AAID = "hex(" + AuthenticatorDbColumns.AAID + ") = ?";
    /**
     * Same scheme for key info rows; the argument array takes the aaid first and the key ID
     * second.
     */
    private static final String BY_AAID_KEYID = "hex(" + KeyInfoColumns.AAID_COLUMN + ") = ? AND hex("
            + KeyInfoColumns.KEY_ID_COLUMN + ") = ?";

    /**
     * The single shared instance, created on first use under the class lock by getInstance.
     */
    private static AuthDbHelper instance;

    private AuthDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AuthDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the helper does not hold on to the caller's own
            // context.
            instance = new AuthDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column declares a key or uniqueness constraint, so duplicate aaid or key ID rows are
        // accepted, and lookups that read only the first row get whichever one SQLite returns
        // first.
        String[] tables = {
                "CREATE TABLE " + AuthenticatorDbColumns.AUTHENTICATOR_TBL + " ("
                        + AuthenticatorDbColumns.AUTHENTICATOR_INDEX + " BLOB, "
                        + AuthenticatorDbColumns.AUTHENTICATOR_TYPE + " INTEGER, "
                        + AuthenticatorDbColumns.AUTHENTICATOR_VERSION + " INTEGER, "
                        + AuthenticatorDbColumns.AAID + " BLOB, "
                        + AuthenticatorDbColumns.ATTEST_FULL + " INTEGER, "
                        + AuthenticatorDbColumns.ATTEST_SURROGATE + " INTEGER, "
                        + AuthenticatorDbColumns.ATTEST_PRIV_KEY + " BLOB, "
                        + AuthenticatorDbColumns.AUTHENTICATION_ALG + " INTEGER, "
                        + AuthenticatorDbColumns.WRAP_KEY + " BLOB, "
                        + AuthenticatorDbColumns.KEY_PROTECTION + " INTEGER, "
                        + AuthenticatorDbColumns.MATCHER_PROTECTION + " INTEGER, "
                        + AuthenticatorDbColumns.MAX_KEY_HANDLES + " BLOB, "
                        + AuthenticatorDbColumns.USER_VERIFICATION + " INTEGER, "
                        + AuthenticatorDbColumns.PUBLIC_KEY_ALG + " INTEGER, "
                        + AuthenticatorDbColumns.TC_DISPLAY + " INTEGER, "
                        + AuthenticatorDbColumns.CONTENT_TYPE + " BLOB, "
                        + AuthenticatorDbColumns.REG_COUNTER + " INTEGER)",
                "CREATE TABLE " + CertColumns.CERT_TABLE + " ("
                        + CertColumns.AAID_COLUMN + " BLOB, "
                        + CertColumns.SEQ_COLUMN + " INTEGER, "
                        + CertColumns.CERT_COLUMN + " BLOB)",
                "CREATE TABLE " + KeyInfoColumns.KEY_INFO_TABLE + " ("
                        + KeyInfoColumns.AAID_COLUMN + " BLOB, "
                        + KeyInfoColumns.KEY_ID_COLUMN + " BLOB, "
                        + KeyInfoColumns.KH_ACCESS_TOKEN_COLUMN + " BLOB, "
                        + KeyInfoColumns.SIGN_COUNTER_COLUMN + " INTEGER)",
                "CREATE TABLE " + TokenColumns.CONFIG_TABLE + " ("
                        + TokenColumns.AAID_COLUMN + " BLOB, "
                        + TokenColumns.PASSCODE_COLUMN + " BLOB, "
                        + TokenColumns.USER_VERIFY_COLUMN + " INTEGER, "
                        + TokenColumns.TOKEN_CREATION_TIME_COLUMN + " INTEGER, "
                        + TokenColumns.TOKEN_LIFETIME_COLUMN + " INTEGER, "
                        + TokenColumns.TOKEN_VALUE_COLUMN + " BLOB)",
                "CREATE TABLE " + PngHeaderColumns.getTableName() + " ("
                        + PngHeaderColumns.AAID_COLUMN + " BLOB, "
                        + PngHeaderColumns.SEQ_COLUMN + " INTEGER, "
                        + PngHeaderColumns.WIDTH_COLUMN + " INTEGER, "
                        + PngHeaderColumns.HEIGHT_COLUMN + " INTEGER, "
                        + PngHeaderColumns.BITDEPTH_COLUMN + " BLOB, "
                        + PngHeaderColumns.COLORTYPE_COLUMN + " BLOB, "
                        + PngHeaderColumns.COMPRESSION_COLUMN + " BLOB, "
                        + PngHeaderColumns.FILTER_COLUMN + " BLOB, "
                        + PngHeaderColumns.INTERLACE_COLUMN + " BLOB)",
                "CREATE TABLE " + PaletteColumns.PALETTE_TABLE + " ("
                        + PaletteColumns.AAID_COLUMN + " BLOB, "
                        + PaletteColumns.SEQ_COLUMN + " INTEGER, "
                        + PaletteColumns.SLOT_COLUMN + " INTEGER, "
                        + PaletteColumns.PRIORITY_COLUMN + " INTEGER, "
                        + PaletteColumns.FLAGS_COLUMN + " INTEGER)"
        };
        // Each statement runs on its own; a failing one is logged and the remaining tables are
        // still created.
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
        // Opening a writable database runs onCreate the first time the file is made.
        getWritableDatabase();
    }

    public void beginTransaction() {
        // Callers pair this with commit and then endTransaction; ending without commit rolls the
        // work back.
        getWritableDatabase().beginTransaction();
    }

    public void commit() {
        SQLiteDatabase db = getWritableDatabase();
        // Marks success only inside a transaction, so a stray call outside one does nothing
        // instead of throwing.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        // Ends the open transaction, keeping its changes only if commit marked it successful.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    //==============================================================================================
    // authenticator table
    //==============================================================================================

    /** 설치된 인증장치 정보를 저장한다. 인증장치 인덱스는 {@link #insertAaid} 로 정한다. */
    public boolean insertAuthResponse(AuthResponse info) {
        // The index column is left unset, so the row holds NULL there and getAllResponses skips it
        // until insertAaid runs.
        ContentValues values = new ContentValues();
        values.put(AuthenticatorDbColumns.AUTHENTICATOR_TYPE, info.getAuthenticatorType());
        values.put(AuthenticatorDbColumns.AUTHENTICATOR_VERSION, info.getAuthenticatorVersion());
        values.put(AuthenticatorDbColumns.AAID, info.getAaid());
        // Booleans are stored as 1 or 0 and read back by comparing with 1.
        values.put(AuthenticatorDbColumns.ATTEST_FULL, info.isAttestFull() ? 1 : 0);
        values.put(AuthenticatorDbColumns.ATTEST_SURROGATE, info.isAttestSurrogate() ? 1 : 0);
        values.put(AuthenticatorDbColumns.ATTEST_PRIV_KEY, info.getAttestationPrivateKey());
        values.put(AuthenticatorDbColumns.AUTHENTICATION_ALG, info.getAuthenticationAlg());
        values.put(AuthenticatorDbColumns.WRAP_KEY, info.getWrapKey());
        values.put(AuthenticatorDbColumns.KEY_PROTECTION, info.getKeyProtection());
        values.put(AuthenticatorDbColumns.MATCHER_PROTECTION, info.getMatcherProtection());
        // Stored as a one-byte BLOB, not as an integer.
        values.put(AuthenticatorDbColumns.MAX_KEY_HANDLES, new byte[]{info.getMaxKeyHandles()});
        values.put(AuthenticatorDbColumns.USER_VERIFICATION, info.getUserVerification());
        values.put(AuthenticatorDbColumns.PUBLIC_KEY_ALG, info.getPublicKeyAlg());
        values.put(AuthenticatorDbColumns.TC_DISPLAY, info.getTcDisplay());
        values.put(AuthenticatorDbColumns.CONTENT_TYPE, info.getTcContentType());
        values.put(AuthenticatorDbColumns.REG_COUNTER, info.getRegCounter());
        return insert(AuthenticatorDbColumns.AUTHENTICATOR_TBL, values);
    }

    /** aaid 인증장치에 인증장치 인덱스를 매긴다. */
    public boolean insertAaid(byte[] aaid, byte authenticatorIndex) {
        ContentValues values = new ContentValues();
        // Stored as a one-byte BLOB, e.g. index 5 becomes X'05', whose hex() text "05" is what
        // getAuthResponse(byte) compares against.
        values.put(AuthenticatorDbColumns.AUTHENTICATOR_INDEX, new byte[]{authenticatorIndex});
        // Updates every row with this aaid and reports true when at least one changed.
        return update(AuthenticatorDbColumns.AUTHENTICATOR_TBL, values, BY_AAID, hex(aaid)) > 0;
    }

    /** 인덱스가 매겨진(등록이 끝난) 첫 인증장치, 없으면 null */
    public AuthResponse getRegisteredAuthenticator() {
        AuthResponse[] all = getAllResponses();
        // The first row in query order; the query has no ORDER BY, so with several registered
        // authenticators SQLite decides which comes first.
        return all == null ? null : all[0];
    }

    /** 인덱스가 매겨진 인증장치 모두, 없으면 null */
    public AuthResponse[] getAllResponses() {
        // An empty result becomes null, so callers must check for null, not for zero length.
        AuthResponse[] rows = queryAuthResponses(AuthenticatorDbColumns.AUTHENTICATOR_INDEX + " IS NOT NULL", new String[0]);
        return rows.length == 0 ? null : rows;
    }

    /**
     * Matches by aaid whether or not the row has an index, so it also finds authenticators not yet
     * registered; only the first matching row is returned.
     */
    public AuthResponse getAuthResponse(byte[] aaid) {
        AuthResponse[] rows = queryAuthResponses(BY_AAID, new String[]{hex(aaid)});
        return rows.length == 0 ? null : rows[0];
    }

    public AuthResponse getAuthResponse(byte authenticatorIndex) {
        // Compares with the hex of a one-byte array, matching the one-byte BLOB written by
        // insertAaid.
        AuthResponse[] rows = queryAuthResponses("hex(" + AuthenticatorDbColumns.AUTHENTICATOR_INDEX + ") = ?",
                new String[]{hex(new byte[]{authenticatorIndex})});
        return rows.length == 0 ? null : rows[0];
    }

    /** 등록 카운터를 하나 올리고 새 값을 돌려준다. 인증장치가 없으면 -1 */
    public int increaseRegCounter(byte[] aaid) {
        // Example: a stored 7 is written as 8 and 8 is returned; -1 means either no such
        // authenticator or an update that changed no row.
        AuthResponse info = getAuthResponse(aaid);
        if (info == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(AuthenticatorDbColumns.REG_COUNTER, info.getRegCounter() + 1);
        return update(AuthenticatorDbColumns.AUTHENTICATOR_TBL, values, BY_AAID, hex(aaid)) > 0 ? info.getRegCounter() + 1 : -1;
    }

    private AuthResponse[] queryAuthResponses(String selection, String[] args) {
        ArrayList<AuthResponse> list = new ArrayList<AuthResponse>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(AuthenticatorDbColumns.AUTHENTICATOR_TBL, null, selection, args, null, null, null);
            while (c.moveToNext()) {
                AuthResponse info = new AuthResponse();
                // The index is set only when the column is not NULL, so an unregistered row keeps
                // AuthResponse's default index.
                if (!c.isNull(c.getColumnIndex(AuthenticatorDbColumns.AUTHENTICATOR_INDEX))) {
                    info.setAuthenticatorIndex(AuthenticatorDbColumns.readAuthenticatorIndex(c));
                }
                info.setAuthenticatorType(AuthenticatorDbColumns.readAuthenticatorType(c));
                info.setAuthenticatorVersion(AuthenticatorDbColumns.readAuthenticatorVersion(c));
                info.setAaid(AuthenticatorDbColumns.readAaid(c));
                info.setAttestFull(AuthenticatorDbColumns.readAttestFull(c) == 1);
                info.setAttestSurrogate(AuthenticatorDbColumns.readAttestSurrogate(c) == 1);
                info.setAttestationPrivateKey(AuthenticatorDbColumns.readAttestPrivKey(c));
                info.setAuthenticationAlg(AuthenticatorDbColumns.readAuthenticationAlg(c));
                info.setWrapKey(AuthenticatorDbColumns.readWrapKey(c));
                info.setKeyProtection(AuthenticatorDbColumns.readKeyProtection(c));
                info.setMatcherProtection(AuthenticatorDbColumns.readMatcherProtection(c));
                info.setMaxKeyHandles(AuthenticatorDbColumns.readMaxKeyHandles(c));
                info.setUserVerification(AuthenticatorDbColumns.readUserVerification(c));
                info.setPublicKeyAlg(AuthenticatorDbColumns.readPublicKeyAlg(c));
                info.setTcDisplay(AuthenticatorDbColumns.readTcDisplay(c));
                info.setTcContentType(AuthenticatorDbColumns.readContentType(c));
                info.setRegCounter(AuthenticatorDbColumns.readRegCounter(c));
                list.add(info);
            }
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "queryAuthResponses", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list.toArray(new AuthResponse[0]);
    }

    //==============================================================================================
    // certificate table
    //==============================================================================================

    public boolean insertCert(byte[] aaid, int seq, byte[] cert) {
        // seq places the certificate in its chain; getCerts sorts by it.
        ContentValues values = new ContentValues();
        values.put(CertColumns.AAID_COLUMN, aaid);
        values.put(CertColumns.SEQ_COLUMN, seq);
        values.put(CertColumns.CERT_COLUMN, cert);
        return insert(CertColumns.CERT_TABLE, values);
    }

    /** aaid 인증장치의 증명 인증서 체인 (seq 순), 없으면 null */
    public byte[][] getCerts(byte[] aaid) {
        ArrayList<byte[]> certs = new ArrayList<byte[]>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(CertColumns.CERT_TABLE, null, BY_AAID, new String[]{hex(aaid)},
                    null, null, CertColumns.SEQ_COLUMN);
            while (c.moveToNext()) {
                certs.add(CertColumns.readCert(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // An aaid with no certificates gives null, not an empty array.
        return certs.isEmpty() ? null : certs.toArray(new byte[0][]);
    }

    //==============================================================================================
    // key info table
    //==============================================================================================

    /** 키 정보를 저장한다 */
    public boolean insertKeyData(byte[] aaid, KeyDataHolder keyData) {
        ContentValues values = new ContentValues();
        values.put(KeyInfoColumns.AAID_COLUMN, aaid);
        values.put(KeyInfoColumns.KEY_ID_COLUMN, keyData.getKeyId());
        values.put(KeyInfoColumns.KH_ACCESS_TOKEN_COLUMN, keyData.getKhAccessToken());
        values.put(KeyInfoColumns.SIGN_COUNTER_COLUMN, keyData.getSignCounter());
        // Plain insert with no check for an existing row, so a second row with the same aaid and
        // key ID is accepted.
        return insert(KeyInfoColumns.KEY_INFO_TABLE, values);
    }

    public KeyDataHolder findKeyData(byte[] aaid, byte[] keyId) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(KeyInfoColumns.KEY_INFO_TABLE, null, BY_AAID_KEYID,
                    new String[]{hex(aaid), hex(keyId)}, null, null, null);
            // Only the first matching row is read; its sign counter is the one the sign path
            // raises.
            if (!c.moveToFirst()) {
                return null;
            }
            KeyDataHolder keyData = new KeyDataHolder();
            keyData.setKeyId(KeyInfoColumns.readKeyId(c));
            keyData.setKhAccessToken(KeyInfoColumns.readKhAccessToken(c));
            keyData.setSignCounter(KeyInfoColumns.readSignCounter(c));
            return keyData;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean updateSignCounter(byte[] aaid, byte[] keyId, int signCounter) {
        ContentValues values = new ContentValues();
        values.put(KeyInfoColumns.SIGN_COUNTER_COLUMN, signCounter);
        // True when at least one row changed; an unknown aaid or key ID gives false, which the
        // sign path turns into an error.
        return update(KeyInfoColumns.KEY_INFO_TABLE, values, BY_AAID_KEYID, hex(aaid), hex(keyId)) > 0;
    }

    public boolean deleteKeyData(byte[] aaid, byte[] keyId) {
        try {
            // Returns false both when no row matched and when SQLite throws.
            return getWritableDatabase().delete(KeyInfoColumns.KEY_INFO_TABLE, BY_AAID_KEYID,
                    new String[]{hex(aaid), hex(keyId)}) > 0;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "deleteKeyData", e.getMessage());
            return false;
        }
    }

    //==============================================================================================
    // user verification token (config) table
    //==============================================================================================

    /** aaid 인증장치의 사용자 검증 정보. 없으면 null */
    public AuthRecord findAuthRecord(byte[] aaid) {
        Cursor c = null;
        try {
            c = getReadableDatabase().query(TokenColumns.CONFIG_TABLE, null, BY_AAID, new String[]{hex(aaid)},
                    null, null, null);
            // Only the first config row for the aaid is read; none gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            AuthRecord record = new AuthRecord();
            record.setAaid(TokenColumns.readAaid(c));
            record.setPasscode(TokenColumns.readPasscode(c));
            record.setUserVerify(TokenColumns.readUserVerify(c));
            record.setTokenCreationTime(TokenColumns.readCreationTime(c));
            record.setTokenLifetime(TokenColumns.readLifetime(c));
            record.setTokenValue(TokenColumns.readTokenValue(c));
            return record;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //==============================================================================================
    // PNG header and palette tables (TC 표시용 PNG 특성)
    //==============================================================================================

    /** aaid 인증장치의 PNG 헤더 행들 (seq 순). 없으면 null */
    public AuthenticatorRecord[] findAuthenticatorRecords(byte[] aaid) throws AuthException {
        ArrayList<AuthenticatorRecord> list = new ArrayList<AuthenticatorRecord>();
        Cursor c = null;
        try {
            // Rows come back in seq order, and each seq can be passed to findPayloadRecords.
            c = getReadableDatabase().query(PngHeaderColumns.getTableName(), null, BY_AAID, new String[]{hex(aaid)},
                    null, null, PngHeaderColumns.SEQ_COLUMN);
            while (c.moveToNext()) {
                AuthenticatorRecord rec = new AuthenticatorRecord();
                rec.setAaid(PngHeaderColumns.readAaid(c));
                rec.setSeq(PngHeaderColumns.readSeq(c));
                rec.setWidth(PngHeaderColumns.readWidth(c));
                rec.setHeight(PngHeaderColumns.readHeight(c));
                rec.setBitDepth(PngHeaderColumns.readBitDepth(c));
                rec.setColorType(PngHeaderColumns.readColorType(c));
                rec.setCompression(PngHeaderColumns.readCompression(c));
                rec.setFilter(PngHeaderColumns.readFilter(c));
                rec.setInterlace(PngHeaderColumns.readInterlace(c));
                list.add(rec);
            }
        } catch (SQLException | IllegalStateException e) {
            throw new AuthException(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // An empty result gives null, not an empty array.
        return list.isEmpty() ? null : list.toArray(new AuthenticatorRecord[0]);
    }

    /** PNG 헤더 seq 의 팔레트 행들: mode/length/index = 팔레트 세 값. 없으면 null */
    public PayloadRecord[] findPayloadRecords(byte[] aaid, int seq) throws AuthException {
        ArrayList<PayloadRecord> list = new ArrayList<PayloadRecord>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(PaletteColumns.PALETTE_TABLE, null,
                    BY_AAID + " AND " + PaletteColumns.SEQ_COLUMN + " = ?",
                    new String[]{hex(aaid), String.valueOf(seq)}, null, null, null);
            while (c.moveToNext()) {
                PayloadRecord rec = new PayloadRecord();
                rec.setAaid(PaletteColumns.readAaid(c));
                rec.setSeq(PaletteColumns.readSeq(c));
                // Palette slot, priority and flags go into mode, length and index respectively.
                rec.setMode(PaletteColumns.readSlot(c));
                rec.setLength(PaletteColumns.readPriority(c));
                rec.setIndex(PaletteColumns.readFlags(c));
                list.add(rec);
            }
        } catch (SQLException e) {
            throw new AuthException(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Returns null when the PNG header seq has no palette rows.
        return list.isEmpty() ? null : list.toArray(new PayloadRecord[0]);
    }

    //==============================================================================================

    private boolean insert(String table, ContentValues values) {
        try {
            // insertOrThrow raises on SQL errors instead of only returning -1; both a -1 result
            // and a thrown SQLException become false.
            return getWritableDatabase().insertOrThrow(table, null, values) != -1;
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "insert", e.getMessage());
            return false;
        }
    }

    private int update(String table, ContentValues values, String selection, String... args) {
        try {
            // Returns the number of changed rows; an SQL error is logged and reported as 0, the
            // same as no match.
            return getWritableDatabase().update(table, values, selection, args);
        } catch (SQLException e) {
            OnePassLogger.e(CLASS_NAME, "update", e.getMessage());
            return 0;
        }
    }

    static String hex(byte[] value) {
        // Builds every aaid and key ID selection argument, so its output must match SQLite's hex()
        // form for lookups to find rows.
        return ByteHelper.byteArrayToHexString(value);
    }
}
