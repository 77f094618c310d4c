/*
 * Registers a built-in authenticator and later checks that registration, both as static calls that
 * return a boolean and log entry, failure and exit. register loads metadata, a certificate and a
 * keystore password through MetadataLoader and draws a 32-byte nonce. It then runs key
 * preparation, validator registration and the aaid insert inside transactions opened on both the
 * auth and ASM databases. Both databases are committed only after all three steps succeed, and
 * each failure after the transactions begin ends both without the commit calls. verifyRegistration
 * follows the same transaction pattern around a preparation check and a validation.
 */
package com.dalleria.onepass.oms.asm.register;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.asm.utility.AuthValidator;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.utility.AuthCrypto;
import com.dalleria.onepass.oms.auth.utility.MetadataLoader;
import com.dalleria.onepass.oms.auth.utility.crypto.SecureRandomBytes;
import com.dalleria.onepass.oms.auth.utility.crypto.SecureSession2;

import etri.fido.common.MetadataStatement;

public class AuthRegistrar {

    public static final String LOG_TAG = "";
    public static final String LOG_TEXT = "";
    public static final String ASSET_NAME = "";
    public static final String CERTIFICATE_ASSET = "";
    public static final String PASSWORD_ASSET = "";
    public static final String REGISTRATION_NAME = "";
    public static final String VALIDATION_NAME = "";
    public static final String VALIDATION_VALUE = "";
    public static final String LABEL_PREFIX = "";
    private static final String LOG_SOURCE = "";

    public static boolean register(Context context) {
        OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));

        // 메타데이터 로드
        MetadataStatement statement = MetadataLoader.loadStatement(context, ASSET_NAME);
        // Checks made before the transactions open return at once, with nothing yet to end.
        if (statement == null) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        // 인증서 로드
        byte[][] certs = new byte[][]{MetadataLoader.loadBytes(context, CERTIFICATE_ASSET)};
        if (certs[0] == null) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        // 인증서 패스워드
        byte[] keyStorePassword = MetadataLoader.loadBytes(context, PASSWORD_ASSET);
        if (keyStorePassword == null) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        SecureRandomBytes random = new SecureRandomBytes();

        // Nonce
        byte[] nonce = random.generate(32);
        // The nonce feeds AuthCrypto.prepare below, and a null result from generate aborts before
        // any database work.
        if (nonce == null) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        AuthDbHelper authDb = AuthDbHelper.getInstance(context);
        ASMDbHelper asmDb = ASMDbHelper.getInstance(context);

        // 등록 인덱스 조회
        short regIndex = asmDb.getAuthIndex();

        // 트랜젝션 시작
        authDb.beginTransaction();
        // Transactions begin in auth-then-ASM order, and on success they are committed and ended
        // in that same order.
        asmDb.beginTransaction();

        // 인증서, 비밀번호로 Key 생성
        if (!AuthCrypto.prepare(context, statement, keyStorePassword, certs, nonce, (short) 64, (byte) 10, (short) 16)) {
            // Both transactions are ended here, and in each later failure branch, without the
            // commit calls.
            authDb.endTransaction();
            asmDb.endTransaction();
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        // 등록 수행
        if (!AuthValidator.registerAuthenticator(context, statement, 16, VALIDATION_NAME, VALIDATION_VALUE)) {
            authDb.endTransaction();
            asmDb.endTransaction();
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        // 메타데이터에서 가져온 정보 저장
        if (!authDb.insertAaid((statement.getAaid()).getBytes(), (byte) regIndex)) {
            authDb.endTransaction();
            asmDb.endTransaction();
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        // Reached only when prepare, registerAuthenticator and insertAaid all returned true.
        authDb.commit();
        asmDb.commit();
        authDb.endTransaction();
        asmDb.endTransaction();

        OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
        return true;
    }

    /**
     * Returns true only if AuthCrypto.isPrepared accepts the bytes of LOG_TAG and
     * AuthValidator.validate accepts LOG_TAG. Transactions on both databases are opened before the
     * checks and committed only when both checks pass.
     */
    public static boolean verifyRegistration(Context context) {
        OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));

        AuthDbHelper authDb = AuthDbHelper.getInstance(context);
        ASMDbHelper asmDb = ASMDbHelper.getInstance(context);

        authDb.beginTransaction();
        asmDb.beginTransaction();

        // LOG_TAG.getBytes() uses the platform default charset, while the same constant is passed
        // to validate as a String.
        if (!AuthCrypto.isPrepared(context, LOG_TAG.getBytes())) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));

            authDb.endTransaction();
            asmDb.endTransaction();

            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        if (!AuthValidator.validate(context, LOG_TAG)) {
            OnePassLogger.w(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));

            authDb.endTransaction();
            asmDb.endTransaction();

            OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
            return false;
        }

        authDb.commit();
        asmDb.commit();

        authDb.endTransaction();
        asmDb.endTransaction();

        OnePassLogger.d(LOG_TAG, SecureSession2.xorDecode(LOG_SOURCE), AuthPayload.unscramble(LOG_TEXT));
        return true;
    }

}
