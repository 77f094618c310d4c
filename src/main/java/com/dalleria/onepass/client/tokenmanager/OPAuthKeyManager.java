package com.dalleria.onepass.client.tokenmanager;

import android.content.Context;

import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.RandomDigitsGenerator;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The token of the secure channel jobs (tokenSave, tokenSelect):
 * <ul>
 * <li>the token serial number, made of random digits once per process;</li>
 * <li>the secure token saved on the server: token serial number and nonce, encrypted with the server's
 * RSA public key (X.509) and Base64URL-encoded;</li>
 * <li>the token data the server returns: AES encrypted (AesCipherHelper's layout) with the SHA-256 of the
 * custom data key the client sent as nonce.</li>
 * </ul>
 */
public class OPAuthKeyManager
{
    private static final String SERVER_KEY_ALGORITHM = "RSA";
    private static final String SERVER_KEY_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static OPAuthKeyManager instance;

    private final AesCipherHelper aesCipherHelper = new AesCipherHelper();
    private String tokenKey;

    private OPAuthKeyManager()
    {
    }

    public static synchronized OPAuthKeyManager getInstance()
    {
        if (instance == null)
            instance = new OPAuthKeyManager();
        return instance;
    }

    /**
     * @return 토큰시리얼번호
     */
    public synchronized String getTokenKey()
    {
        // The serial is created once per process on first use. The lock keeps two threads from
        // getting different serials.
        if (tokenKey == null)
            tokenKey = new RandomDigitsGenerator().generateRandomDigits();
        return tokenKey;
    }

    /**
     * @param serverPuk 서버 공개키 (X.509)
     * @return 토큰저장값, 만들지 못하면 null
     */
    public String getSecureToken(Context context, byte[] serverPuk, String tokenKey, String nonce)
    {
        try
        {
            // serverPuk must hold X.509 SubjectPublicKeyInfo bytes, or the key cannot be built and
            // the method returns null.
            PublicKey serverKey = KeyFactory.getInstance(SERVER_KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(serverPuk));
            Cipher cipher = Cipher.getInstance(SERVER_KEY_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, serverKey);
            // The serial and nonce are joined with no separator, e.g. "1234" and "abcd" give
            // "1234abcd". PKCS#1 padding limits the input to the key size minus 11 bytes, e.g. 245
            // bytes for a 2048-bit key.
            byte[] plain = (tokenKey + nonce).getBytes(StandardCharsets.UTF_8);
            return Base64URLHelper.encodeToString(cipher.doFinal(plain));
        }
        catch (Exception e)
        {
            // Any failure returns null: a bad key, a missing algorithm, or input that is too long.
            // Callers must check for null.
            return null;
        }
    }

    /**
     * @param tokenData 서버가 암호화한 토큰 데이터
     * @param customDataKey 요청 때 보낸 nonce
     * @return 복호화한 토큰 데이터, 실패하면 null
     */
    public String getServerTokenData(Context context, byte[] tokenData, String customDataKey)
    {
        // A null nonce gives null without trying to decrypt.
        if (customDataKey == null)
            return null;
        // The AES key is derived from the UTF-8 bytes of customDataKey. It must be exactly the
        // string sent as nonce, or decryption fails.
        byte[] plain = aesCipherHelper.decrypt(tokenData, OnePassUtils.sha256(customDataKey.getBytes(StandardCharsets.UTF_8)));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
