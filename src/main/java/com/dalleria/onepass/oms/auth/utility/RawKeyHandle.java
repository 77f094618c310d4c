/*
 * Holds the four parts of a key handle in the clear and converts them to and from the encrypted
 * form. encryptKeyHandle writes a one-byte length before the access token, public key and
 * metadata, and a two-byte length before the inner key handle. It then encrypts the whole buffer
 * with the wrap key. decryptKeyHandle decrypts with the wrap key, walks the same layout with a
 * running offset, and fills a new instance through its setters. AuthException from the crypto
 * calls and the two-byte length read is logged and rethrown.
 */
package com.dalleria.onepass.oms.auth.utility;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.asm.utility.ASMUtility;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class RawKeyHandle {

    /**
     * Package-visible, so classes in this package can read or replace these arrays directly as
     * well as through the accessors.
     */
    byte[] khAccessToken;
    byte[] keyHandle;
    byte[] publicKey;
    byte[] metadata;

	/*
		keyHandle is encrypted as followings.
		ENC ({KHAccessTokenLen, KHAccessToken, KeyHandleLen, KeyHandle, PublicKeyLen, PublicKey, MetadataLen, Metadata})
		KeyHandle is decrypted to RawKeyHandle.
	 */

    private static final String LOG_TAG = "RawKeyHandle";

    /**
     * Reads the fields in the fixed order token, key handle, public key, metadata. For example, a
     * plaintext starting 02 AA BB gives a token of AA BB and leaves offset at 3, where the
     * two-byte key handle length is read next.
     */
    public static RawKeyHandle decryptKeyHandle(byte[] wrapKey, byte[] keyHandle) throws AuthException {
        String method = Transaction.decodeText("");
        OnePassLogger.d(LOG_TAG, method, Base64URLHelper.xorDecode(""));

        int offset = 0;
        byte[] rawkeyhandle;

        try {
            rawkeyhandle = ASMUtility.decryptwithWrapKey(wrapKey, keyHandle);
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, method, Base64URLHelper.xorDecode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, method, Base64URLHelper.xorDecode(""));
            OnePassLogger.d(LOG_TAG, method, Base64URLHelper.xorDecode(""));
            throw e;
        }

        //get khAccessToken
        byte len = rawkeyhandle[offset++];
        // offset already points past the length byte, so the token is the next len bytes.
        byte[] khAccessToken = ByteHelper.copyByteArray(rawkeyhandle, offset, (short) len);

        offset += len;

        //get KeyHandle
        short len16 = 0;
        try {
            len16 = TLVHelper.getShortValue(rawkeyhandle, offset);
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, method, Base64URLHelper.xorDecode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, method, Base64URLHelper.xorDecode(""));
            OnePassLogger.d(LOG_TAG, method, Base64URLHelper.xorDecode(""));
            throw e;
        }
        // getShortValue receives offset by value and cannot move it, so the two length bytes are
        // skipped here by hand.
        offset += 2;

        byte[] keyHandlebuff = ByteHelper.copyByteArray(rawkeyhandle, offset, len16);
        offset += len16;

        //get PublicKey
        len = rawkeyhandle[offset++];
        // Unlike the key handle, the public key has a single-byte length.
        byte[] publicKey = ByteHelper.copyByteArray(rawkeyhandle, offset, (short) len);
        offset += len;

        //get Metadata
        len = rawkeyhandle[offset++];
        // Metadata is the last field. offset is not advanced after it, and any bytes after the
        // metadata are not read.
        byte[] metadata = ByteHelper.copyByteArray(rawkeyhandle, offset, (short) len);

        RawKeyHandle res = new RawKeyHandle();
        res.setKhAccessToken(khAccessToken);
        res.setKeyHandle(keyHandlebuff);
        res.setPublicKey(publicKey);
        res.setMetadata(metadata);

        OnePassLogger.d(LOG_TAG, method, Base64URLHelper.xorDecode(""));
        return res;

    }

    /**
     * All four fields must be set first, because each one's length is read. The token, public key
     * and metadata lengths are cast to byte, so only their low eight bits are stored.
     */
    public byte[] encryptKeyHandle(byte[] wrapKey) throws AuthException {
        String method = Base64URLHelper.xorDecode("");
        OnePassLogger.d(LOG_TAG, method, Transaction.decodeText(""));

        byte[] retKeyHandle = null;
        byte[] combine = null;

        byte khAccessTokenLen = (byte) khAccessToken.length;
        short keyHandleLen = (short) keyHandle.length;
        byte perkeyLen = (byte) publicKey.length;
        byte metadataLen = (byte) metadata.length;

        byte[] applen_byte = new byte[1];
        applen_byte[0] = khAccessTokenLen;

        // The key handle length takes two bytes, to match the getShortValue read in
        // decryptKeyHandle.
        byte[] handlelen_byte = TLVHelper.convertBytes(keyHandleLen);

        byte[] perklen_byte = new byte[1];
        perklen_byte[0] = perkeyLen;

        byte[] metadatalen_byte = new byte[1];
        metadatalen_byte[0] = metadataLen;

        // The concatenation order must match the read order in decryptKeyHandle, or every later
        // field would be decoded at the wrong offset.
        combine = ByteHelper.mergeMultipleByteArray(applen_byte, khAccessToken,
                handlelen_byte, keyHandle, perklen_byte,
                publicKey, metadatalen_byte, metadata);

        try {
            // The ciphertext returned here is the form that decryptKeyHandle expects as its
            // keyHandle argument.
            retKeyHandle = CryptoHelper.encryptwithWrapKey(wrapKey, combine);
        } catch (AuthException e) {
            OnePassLogger.e(LOG_TAG, method, Transaction.decodeText("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, method, Transaction.decodeText(""));
            OnePassLogger.d(LOG_TAG, method, Transaction.decodeText(""));
            throw e;
        }

        OnePassLogger.d(LOG_TAG, method, Transaction.decodeText(""));
        return retKeyHandle;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public byte[] getKhAccessToken() {
        return khAccessToken;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setMetadata(byte[] metadata) {
        this.metadata = metadata;
    }

    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        // Arrays.toString prints "null" for an unset field, so this works on a partly filled
        // instance.
        buf.append(Transaction.decodeText("")).append(Arrays.toString(khAccessToken)).append(Base64URLHelper.xorDecode(""))
                .append(Arrays.toString(keyHandle)).append(Transaction.decodeText(""))
                .append(Arrays.toString(publicKey)).append(Base64URLHelper.xorDecode(""))
                .append(Arrays.toString(metadata)).append(Transaction.decodeText(""));

        return buf.toString();
    }

}
