/*
 * Exposes the message and key operations inherited from CryptoEngine through several entry points.
 * They differ only in where the certificate and key come from (byte arrays, two file paths, or a
 * directory with fixed file names) and in the form of the result (raw bytes, Base64 text or
 * lowercase hex). The password constructors decrypt a protected private key and pass it to
 * initKeyStore. After the first success, the static flag makes later constructions skip that step.
 * All three decrypt methods end in decryptBytes, with hex input decoded first.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.auth.command.LogStrings;

import java.io.IOException;

public class CertSignCipher extends CryptoEngine {
    static final String SIGN_CERT_FILE = "signCert.der";
    static final String SIGN_KEY_FILE = "signPri.key";
    /**
     * Static, so one successful load covers every later instance: further constructors skip the
     * file read and initKeyStore, whatever paths or password they receive.
     */
    static boolean initialized = false;
    /**
     * Joins certDir and SIGN_KEY_FILE in the two-argument constructor; its value is the system
     * property named by AuthPayload.unscramble, read once when the class initializes.
     */
    static final String separator = System.getProperty(AuthPayload.unscramble(""));

    public CertSignCipher() {
    }

    /**
     * Reads the key file at encryptedKeyPath and decrypts it with password via PinPolicyVault; a
     * null result throws OmsException and leaves initialized false, so a later construction tries
     * again.
     */
    public CertSignCipher(String baseDir, String encryptedKeyPath, String password) throws IOException, OmsException {
        if (!initialized) {
            byte[] encryptedPri = FileUtil.readFile(encryptedKeyPath);
            byte[] rawPri = new PinPolicyVault().decryptWithPassword(encryptedPri, password);
            if (rawPri != null) {
                initKeyStore(rawPri);
                initialized = true;
                return;
            }
            throw new OmsException(LogStrings.get(""));
        }
    }

    public CertSignCipher(String certDir, String password) throws IOException, OmsException {
        if (!initialized) {
            byte[] encryptedPri = FileUtil.readFile(certDir + separator + SIGN_KEY_FILE);
            byte[] rawPri = new PinPolicyVault().decryptWithPassword(encryptedPri, password);
            if (rawPri != null) {
                initKeyStore(rawPri);
                initialized = true;
                return;
            }
            throw new OmsException(LogStrings.get(""));
        }
    }

    public byte[] encryptWithCerts(byte[] data, byte[] cert, byte[] key, String password) throws OmsException {
        return encryptMessage(data, cert, key, password);
    }

    public byte[] encryptWithFiles(byte[] data, String certPath, String keyPath, String password) throws IOException, OmsException {
        return encryptMessage(data, FileUtil.readFile(certPath), FileUtil.readFile(keyPath), password);
    }

    public byte[] encryptWithDir(byte[] data, String certDir, String password) throws IOException, OmsException {
        // Both paths are certDir, then a joining string from LogStrings.get or
        // AuthPayload.unscramble, then a fixed file name; separator is not used here.
        return encryptMessage(data, FileUtil.readFile(certDir + LogStrings.get("") + SIGN_CERT_FILE), FileUtil.readFile(certDir + AuthPayload.unscramble("") + SIGN_KEY_FILE), password);
    }

    /**
     * Frames data and the LabelStrings chunk as: marker byte 1, 2-byte big-endian data length,
     * data, 2-byte big-endian chunk length, chunk. For 3 data bytes and a 10-byte chunk, the
     * result is 18 bytes beginning 01 00 03.
     */
    public byte[] signAndEncrypt(byte[] data, byte[] cert, byte[] key, String password, String clientInfo) throws IOException, OmsException {
        byte[] labelChunk = new LabelStrings().build(cert, this.sessionInfo, clientInfo);
        byte[] combined = new byte[data.length + 5 + labelChunk.length];
        int offset = 0 + 1;
        combined[0] = 1;
        int offset2 = offset + 1;
        // Only the low 16 bits of each length are written, so data and chunk must each stay under
        // 65536 bytes to be framed as described.
        combined[offset] = (byte) ((data.length >>> 8) & 255);
        int offset3 = offset2 + 1;
        combined[offset2] = (byte) (data.length & 255);
        System.arraycopy(data, 0, combined, offset3, data.length);
        int offset4 = offset3 + data.length;
        int offset5 = offset4 + 1;
        combined[offset4] = (byte) ((labelChunk.length >>> 8) & 255);
        int offset6 = offset5 + 1;
        combined[offset5] = (byte) (labelChunk.length & 255);
        System.arraycopy(labelChunk, 0, combined, offset6, labelChunk.length);
        return combined;
    }

    public byte[] signAndEncryptFiles(byte[] data, String certDir, String password, String clientInfo) throws IOException, OmsException {
        return signAndEncrypt(data, FileUtil.readFile(certDir + AuthPayload.unscramble("") + SIGN_CERT_FILE), FileUtil.readFile(certDir + LogStrings.get("") + SIGN_KEY_FILE), password, clientInfo);
    }

    public byte[] signAndEncryptDir(byte[] data, String certDir, String password) throws IOException, OmsException {
        // Reaches LabelStrings.build with a null clientInfo through signAndEncryptFiles.
        return signAndEncryptFiles(data, certDir, password, null);
    }

    public byte[] encryptKeysToRaw(byte[] data, byte[] recipientCert) throws OmsException {
        // Same inherited wrapKeyBlock call whose result encryptKeysToText and encryptKeysToHex
        // encode.
        return wrapKeyBlock(data, recipientCert);
    }

    public String encryptCertsToText(byte[] data, byte[] cert, byte[] key, String password) throws OmsException {
        // The encoded bytes are turned into a String using the platform default charset.
        return new String(Base64Codec.encode(encryptWithCerts(data, cert, key, password)));
    }

    public String encryptFilesToText(byte[] data, String certPath, String keyPath, String password) throws IOException, OmsException {
        return new String(Base64Codec.encode(encryptWithFiles(data, certPath, keyPath, password)));
    }

    public String encryptDirToText(byte[] data, String certDir, String password) throws IOException, OmsException {
        return new String(Base64Codec.encode(encryptWithDir(data, certDir, password)));
    }

    public String encryptCertsToHex(byte[] data, byte[] cert, byte[] key, String password) throws OmsException {
        return HexCodec.toHexLower(encryptWithCerts(data, cert, key, password));
    }

    public String encryptFilesToHex(byte[] data, String certPath, String keyPath, String password) throws IOException, OmsException {
        return HexCodec.toHexLower(encryptWithFiles(data, certPath, keyPath, password));
    }

    public String encryptDirToHex(byte[] data, String certDir, String password) throws IOException, OmsException {
        return HexCodec.toHexLower(encryptWithDir(data, certDir, password));
    }

    public String encryptKeysToText(byte[] data, byte[] recipientCert) throws OmsException {
        return new String(Base64Codec.encode(wrapKeyBlock(data, recipientCert)));
    }

    public String encryptKeysToHex(byte[] data, byte[] recipientCert) throws OmsException {
        return HexCodec.toHexLower(wrapKeyBlock(data, recipientCert));
    }

    public byte[] decryptBytes(byte[] encryptedBytes) throws OmsException {
        // Null is rejected here before unwrapResult; the hex variants decode first and then pass
        // through this same check.
        if (encryptedBytes != null) {
            return unwrapResult(encryptedBytes);
        }
        throw new OmsException(AuthPayload.unscramble(""));
    }

    public byte[] decryptHexBytes(byte[] encryptedBytes) throws OmsException {
        return decryptBytes(HexCodec.fromHex(encryptedBytes));
    }

    public byte[] decryptHexText(String encryptedText) throws OmsException {
        return decryptBytes(HexCodec.fromHexString(encryptedText));
    }
}
