/*
 * Builds outgoing requests and parses incoming replies for a multi-step exchange; most methods
 * wrap their result in, or unwrap their input from, the shared SecureSession2 channel. Most
 * requests start with a 21-byte prefix: a carrier byte followed by a 20-byte padded phone number
 * read from TelephonyInfo. parseResponse or parseStatusBlock stores the server public key.
 * buildSignedEnvelope or buildSignedEnvelopeN then encrypts a fresh nonce under that key and
 * derives from it the AES key, IV and MAC key. encryptPadded, decryptPadded and verifyMac use
 * those keys for an inner layer. Parsed values such as status, entries, key format, key blobs and
 * extra data live in fields that later calls like buildSealedMessage read, so call order matters.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;
import com.dalleria.onepass.oms.auth.command.LogStrings;

import java.io.IOException;

public class CryptoSession {
    /**
     * Set by verifyMac to the length-prefixed bytes that sit between the session key and the MAC
     * in the decrypted body.
     */
    byte[] extraBytes;
    /**
     * Byte 0 of the last parseResponse or parseStatusBlock body; buildSealedMessage uses
     * RsaSigner.sign when this is 1 and signOther for any other value.
     */
    protected byte responseType;
    /**
     * Copied from byte 0 of the outer message by parseControl or parseSecondary; parseContent and
     * buildSealedMessage both switch on it, so it selects both the parse layout and the signing
     * branch.
     */
    protected byte keyFormat;
    /**
     * Records cut from the entry block by the response parsers, each ending just before its second
     * ';'.
     */
    protected byte[][] entries;
    private int publicKeyLength;
    /**
     * Filled by verifyMac before the MAC comparison, so it holds the received key even when
     * verification fails.
     */
    byte[] sessionKey;
    /**
     * Stored by the response parsers; both signed-envelope builders read it, so one of those
     * parsers must run first.
     */
    private byte[] serverPublicKey;
    protected byte[] extraData;
    /**
     * 20-byte keys filled for key formats 4 and 20; buildSealedMessage picks these when the RSA
     * block length is 128.
     */
    protected byte[][] shortKeys;
    /**
     * Last byte of the decrypted parseResponse message, mapped there to a negative result code.
     */
    private byte statusCode;
    /**
     * 32-byte keys paired with shortKeys; buildSealedMessage picks these when the RSA block length
     * is 256.
     */
    protected byte[][] longKeys;
    /**
     * Length-prefixed key blobs that parseContent fills for formats -1, 1, 2, 3, 17, 18 and 19.
     */
    protected byte[][] keyBlobs;
    private String phoneNumber;
    private byte[] entryBlock;
    /**
     * Count read from the first two bytes of the entry block; set to 0 when the block is empty.
     */
    protected int entryCount;
    protected byte[] nonceBytes;
    /**
     * Count byte at offset 2 of the inner payload for formats 17 to 20; it bounds the loops in
     * parseContent and buildSealedMessage.
     */
    protected int keyCount;
    /**
     * Nothing in this class resets this to 0; buildSealedMessage sets it to -102 when signing or
     * the PinPolicyVault step throws.
     */
    protected int errorCode = 0;
    /**
     * This IV, the AES key and the MAC key are overwritten together by deriveKeys; every
     * inner-layer encrypt, decrypt and HMAC call uses whatever that last call left here.
     */
    private byte[] aesIv = new byte[16];
    private byte[] aesKey = new byte[16];
    private byte[] macKey = new byte[20];
    /**
     * Outer channel shared by every build and parse method except buildHeader and checkEmpty.
     */
    private SecureSession2 session = new SecureSession2();

    public CryptoSession() {}

    /**
     * Calls TelephonyInfo first because buildPrefix and padPhone later read the carrier code and
     * phone number back from TelephonyInfo; the no-argument constructor skips this call.
     */
    public CryptoSession(Context context) {
        TelephonyInfo.collectTelephonyInfo(context);
    }

    /**
     * Passes the given value to TelephonyInfo.applyPhoneNumber instead of collecting it from the
     * context.
     */
    public CryptoSession(String value, Context context) {
        TelephonyInfo.applyPhoneNumber(value, context);
    }

    protected byte[] sessionEncrypt(byte[] request) throws IOException, OmsException {
        return session.encryptMessage(request);
    }

    protected byte[] sessionDecrypt (byte[] rawMessage) throws IOException, OmsException {
        return session.decryptMessage(rawMessage);
    }

    protected byte[] buildHello() throws IOException, OmsException {
        return session.buildHello();
    }

    protected int parseHello(byte[] message) throws IOException, OmsException {
        return session.parseHello(message);
    }

    /**
     * Returns the 21-byte prefix plus five zero bytes (26 bytes total), and is the only builder
     * that does not pass its result through the session.
     */
    protected byte[] buildHeader() throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        byte[] requestPayload = new byte[phoneInfo.length + 5];
        System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
        return requestPayload;
    }

    protected byte[] buildEncryptedHeader() throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        return session.encryptMessage(phoneInfo);
    }

    /**
     * Payload is the prefix, a two-byte big-endian text length and the text bytes in the platform
     * default charset. For example, a 3-byte text gives 21 + 2 + 3 = 26 bytes with the length
     * bytes 0x00 0x03.
     */
    protected byte[] buildTextMessage(String textInput) throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        if (textInput != null) {
            byte[] messageBytes = textInput.getBytes();
            DebugLog.log(AuthenticatorInstaller.decode("") + textInput);
            DebugLog.log(LogStrings.decode("") + phoneInfo.length);
            // The 23 extra bytes are the 21-byte prefix and the two length bytes.
            byte[] requestPayload = new byte[messageBytes.length + 23];
            System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
            int index2 = 0 + phoneInfo.length;
            int index = index2 + 1;
            requestPayload[index2] = (byte) ((messageBytes.length >> 8) & 255);
            requestPayload[index] = (byte) (messageBytes.length & 255);
            System.arraycopy(messageBytes, 0, requestPayload, index + 1, messageBytes.length);
            DebugLog.log(AuthenticatorInstaller.decode("") + messageBytes.length);
            DebugLog.log(LogStrings.decode("") + requestPayload.length);
            return session.encryptMessage(requestPayload);
        }
        DebugLog.log(AuthenticatorInstaller.decode("") + textInput);
        DebugLog.log(LogStrings.decode("") + phoneInfo.length);
        // A null text still yields a 23-byte payload whose length field is 0x00 0x00, so the
        // receiver sees an empty string rather than a missing field.
        byte[] requestPayload2 = new byte[23];
        System.arraycopy(phoneInfo, 0, requestPayload2, 0, phoneInfo.length);
        int index3 = 0 + phoneInfo.length;
        requestPayload2[index3] = 0;
        requestPayload2[index3 + 1] = 0;
        return session.encryptMessage(requestPayload2);
    }

    /**
     * Reads the status from the last decrypted byte. Status values 2 to 7 return negative codes
     * without touching the other fields. Any other status, including 0 and 1, parses the key and
     * entry layout and returns 0.
     */
    protected int parseResponse(byte[] payload) throws IOException, OmsException, Exception {
        byte[] decrypted = session.decryptMessage(payload);
        DebugLog.logBytes(AuthenticatorInstaller.decode(""), decrypted);
        DebugLog.log(LogStrings.decode("") + (decrypted.length - 1));
        DebugLog.log(AuthenticatorInstaller.decode("") + decrypted.length);
        this.statusCode = decrypted[decrypted.length - 1];
        DebugLog.log(LogStrings.decode("") + this.statusCode);
        // The mapping skips -503: status 4 returns -504, and the other codes follow 2→-501,
        // 3→-502, 5→-505, 6→-506, 7→-507.
        switch (this.statusCode) {
            case 2:
                DebugLog.log(AuthenticatorInstaller.decode(""));
                return -501;
            case 3:
                DebugLog.log(LogStrings.decode(""));
                return -502;
            case 4:
                DebugLog.log(AuthenticatorInstaller.decode(""));
                return -504;
            case 5:
                DebugLog.log(LogStrings.decode(""));
                return -505;
            case 6:
                DebugLog.log(AuthenticatorInstaller.decode(""));
                return -506;
            case 7:
                DebugLog.log(LogStrings.decode(""));
                return -507;
            default:
                // Layout is type byte, two-byte key length, key bytes, two-byte entry-block
                // length, then the entry block.
                this.responseType = decrypted[0];
                DebugLog.log(AuthenticatorInstaller.decode("") + this.responseType);
                this.publicKeyLength = ((decrypted[1] & 255) << 8) + (decrypted[2] & 255);
                DebugLog.log(LogStrings.decode("") + this.publicKeyLength);
                this.serverPublicKey = new byte[this.publicKeyLength];
                System.arraycopy(decrypted, 3, this.serverPublicKey, 0, this.publicKeyLength);
                // The entry-block length field sits immediately after the key, so its offset
                // depends on the key length just read.
                int offset = 3 + this.publicKeyLength;
                int length = ((decrypted[offset] & 255) << 8) + (decrypted[offset + 1] & 255);
                offset += 2;
                DebugLog.log(AuthenticatorInstaller.decode("") + length);
                if (length != 0) {
                    this.entryBlock = new byte[length];
                    System.arraycopy(decrypted, offset, this.entryBlock, 0, length);
                } else {
                    DebugLog.log(LogStrings.decode(""));
                }
                // When the block length is 0, entryCount becomes 0 but entries and entryBlock keep
                // whatever an earlier call stored.
                if (length != 0) {
                    this.entryCount = ((this.entryBlock[0] & 255) << 8) + (this.entryBlock[1] & 255);
                    this.entries = new byte[this.entryCount][];
                    // Bytes 0 and 1 are the count and byte 2 is skipped, so the records start at
                    // offset 3.
                    byte[] entryData = new byte[length - 3];
                    System.arraycopy(this.entryBlock, 3, entryData, 0, entryData.length);
                    int entryStart = 0;
                    int scanStart = 0;
                    // each entry ends after its second ';'
                    for (int entryIndex = 0; entryIndex < this.entryCount; entryIndex++) {
                        int scan = scanStart;
                        int separators = 0;
                        while (separators < 2) {
                            if (entryData[scan] == 59) {
                                separators++;
                            }
                            scan++;
                        }
                        // The minus one drops the closing ';'. For entryData "a;b;c;d;" with count
                        // 2, the first scan stops at 4 and gives "a;b"; the second runs from 4 to
                        // 8 and gives "c;d".
                        this.entries[entryIndex] = new byte[((scan - entryStart) - 1)];
                        System.arraycopy(entryData, entryStart, this.entries[entryIndex], 0, this.entries[entryIndex].length);
                        entryStart = scan;
                        scanStart = scan;
                    }
                } else {
                    this.entryCount = 0;
                }
                return 0;
        }
    }

    /**
     * Parses the same key and entry layout as parseResponse but reads no trailing status byte and
     * returns nothing, so every decrypted body is treated as data.
     */
    protected void parseStatusBlock(byte[] payload) throws IOException, OmsException, Exception {
        byte[] decrypted = session.decryptMessage(payload);
        DebugLog.logBytes(LogStrings.decode(""), decrypted);
        this.responseType = decrypted[0];
        DebugLog.log(AuthenticatorInstaller.decode("") + decrypted);
        DebugLog.log(LogStrings.decode("") + this.responseType);
        this.publicKeyLength = ((decrypted[1] & 255) << 8) + (decrypted[2] & 255);
        DebugLog.log(AuthenticatorInstaller.decode("") + this.publicKeyLength);
        this.serverPublicKey = new byte[this.publicKeyLength];
        System.arraycopy(decrypted, 3, this.serverPublicKey, 0, this.publicKeyLength);
        int offset = 3 + this.publicKeyLength;
        int length = ((decrypted[offset] & 255) << 8) + (decrypted[offset + 1] & 255);
        offset += 2;
        DebugLog.log(LogStrings.decode("") + length);
        if (length != 0) {
            this.entryBlock = new byte[length];
            System.arraycopy(decrypted, offset, this.entryBlock, 0, length);
        } else {
            DebugLog.log(AuthenticatorInstaller.decode(""));
        }
        if (length != 0) {
            this.entryCount = ((this.entryBlock[0] & 255) << 8) + (this.entryBlock[1] & 255);
            this.entries = new byte[this.entryCount][];
            byte[] entryData = new byte[length - 3];
            System.arraycopy(this.entryBlock, 3, entryData, 0, entryData.length);
            int entryStart = 0;
            int scanStart = 0;
            // each entry ends after its second ';'
            for (int entryIndex = 0; entryIndex < this.entryCount; entryIndex++) {
                int scan = scanStart;
                int separators = 0;
                while (separators < 2) {
                    if (entryData[scan] == 59) {
                        separators++;
                    }
                    scan++;
                }
                this.entries[entryIndex] = new byte[((scan - entryStart) - 1)];
                System.arraycopy(entryData, entryStart, this.entries[entryIndex], 0, this.entries[entryIndex].length);
                entryStart = scan;
                scanStart = scan;
            }
            return;
        }
        // Reached only for an empty entry block; entries keeps its previous value here as well.
        this.entryCount = 0;
    }

    /**
     * Must follow a parser that stored serverPublicKey. The 48-byte nonce is sent encrypted under
     * that key and also feeds deriveKeys, so both sides can share the inner keys.
     */
    protected byte[] buildSignedEnvelope() throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        byte[] nonce = new SecureRandomBytes().generate(48);
        // The keys are derived before encryptPadded runs below, because that call uses the new AES
        // key and IV.
        deriveKeys(nonce);
        int modulusLength = new BigNumber(this.serverPublicKey).modulusLength;
        // The buffer is 128 bytes when the key's modulusLength is at most 33 and 256 bytes
        // otherwise.
        byte[] encNonce = new byte[((modulusLength <= 33 ? 1 : 2) * 128)];
        // A nonzero native result is only logged; the request is still built with whatever the
        // buffer holds.
        if (KSNative.nativeEmeEncrypt(encNonce, this.serverPublicKey, this.serverPublicKey.length, nonce, nonce.length) != 0) {
            DebugLog.logError(AuthenticatorInstaller.decode(""));
        }
        byte[] paddedLen = padPhone();
        // The 20-byte padded phone grows to 32 bytes after padding (12 bytes of value 12), so the
        // one-byte length written below is 32.
        byte[] paddedPhone = encryptPadded(paddedLen);
        // Layout is prefix, marker byte, two-byte nonce length, encrypted nonce, one-byte phone
        // length, encrypted phone; with a 128-byte nonce block that is 21+1+2+128+1+32 = 185
        // bytes.
        byte[] requestPayload = new byte[phoneInfo.length + 1 + 2 + encNonce.length + 1 + paddedPhone.length];
        System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
        int index = (0 + phoneInfo.length) + 1;
        // Marker 89 is the only byte that differs from buildSignedEnvelopeN, which writes 78.
        requestPayload[(0 + phoneInfo.length)] = 89;
        int index2 = index + 1;
        requestPayload[index] = (byte) ((encNonce.length >> 8) & 255);
        int index3 = index2 + 1;
        requestPayload[index2] = (byte) (encNonce.length & 255);
        System.arraycopy(encNonce, 0, requestPayload, index3, encNonce.length);
        int index4 = index3 + encNonce.length;
        requestPayload[index4] = (byte) paddedPhone.length;
        System.arraycopy(paddedPhone, 0, requestPayload, index4 + 1, paddedPhone.length);
        return session.encryptMessage(requestPayload);
    }

    /**
     * Returns 0 for an empty payload and -1 for any other length, without decrypting.
     */
    public int checkEmpty(byte[] payload) throws IOException, OmsException {
        if (payload.length == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Same as buildSignedEnvelope, including the key derivation that replaces the inner keys,
     * except for the marker byte.
     */
    protected byte[] buildSignedEnvelopeN() throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        byte[] nonce = new SecureRandomBytes().generate(48);
        deriveKeys(nonce);
        int modulusLength = new BigNumber(this.serverPublicKey).modulusLength;
        byte[] encNonce = new byte[((modulusLength <= 33 ? 1 : 2) * 128)];
        if (KSNative.nativeEmeEncrypt(encNonce, this.serverPublicKey, this.serverPublicKey.length, nonce, nonce.length) != 0) {
            DebugLog.logError(LogStrings.decode(""));
        }
        byte[] paddedLen = padPhone();
        byte[] paddedPhone = encryptPadded(paddedLen);
        byte[] requestPayload = new byte[phoneInfo.length + 1 + 2 + encNonce.length + 1 + paddedPhone.length];
        System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
        int index = (0 + phoneInfo.length) + 1;
        requestPayload[(0 + phoneInfo.length)] = 78;
        int index2 = index + 1;
        requestPayload[index] = (byte) ((encNonce.length >> 8) & 255);
        int index3 = index2 + 1;
        requestPayload[index2] = (byte) (encNonce.length & 255);
        System.arraycopy(encNonce, 0, requestPayload, index3, encNonce.length);
        int index4 = index3 + encNonce.length;
        requestPayload[index4] = (byte) paddedPhone.length;
        System.arraycopy(paddedPhone, 0, requestPayload, index4 + 1, paddedPhone.length);
        int length = paddedPhone.length;
        return session.encryptMessage(requestPayload);
    }

    /**
     * Outer-decrypts, drops two header bytes and AES-decrypts the rest. The body layout is:
     * two-byte key length, session key, two-byte extra length, extra bytes, one-byte MAC length,
     * MAC. Returns 0 on a match and -105 otherwise.
     */
    protected int verifyMac(byte[] response) throws IOException, OmsException, Exception {
        byte[] decrypted = session.decryptMessage(response);
        byte[] body = new byte[(decrypted.length - 2)];
        System.arraycopy(decrypted, 2, body, 0, decrypted.length - 2);
        // The padding stays on the decrypted body; the length fields make the parser ignore it.
        byte[] decryptedBody = decryptPadded(body);
        int sessionKeyLen = ((decryptedBody[0] & 255) << 8) + (decryptedBody[1] & 255);
        sessionKey = new byte[sessionKeyLen];
        System.arraycopy(decryptedBody, 2, sessionKey, 0, sessionKeyLen);
        int extraLen = 2 + sessionKeyLen;
        int extraDataLen = ((decryptedBody[extraLen] & 255) << 8) + (decryptedBody[extraLen + 1] & 255);
        int extraLen2 = extraLen + 2;
        extraBytes = new byte[extraDataLen];
        System.arraycopy(decryptedBody, extraLen2, extraBytes, 0, extraDataLen);
        // The MAC length is one byte, so at most 255 bytes of MAC are read.
        byte[] receivedMac = new byte[(decryptedBody[extraLen2 + extraDataLen] & 255)];
        System.arraycopy(decryptedBody, extraLen2 + extraDataLen + 1, receivedMac, 0, receivedMac.length);
        // The HMAC covers both length fields plus the key and extra bytes, i.e. everything before
        // the MAC-length byte. With a 16-byte key and 4 extra bytes, that is 2+2+16+4 = 24 bytes.
        byte[] macInput = new byte[(2 + 2 + sessionKeyLen + extraDataLen)];
        System.arraycopy(decryptedBody, 0, macInput, 0, macInput.length);
        // The MAC is keyed with macKey from the last deriveKeys call, so an envelope builder must
        // have run in this session.
        return !bytesEqual(receivedMac, session.hmac(this.macKey, macInput)) ? -105 : 0;
    }

    /**
     * Sends only the 21-byte prefix through the session, like buildEncryptedHeader and
     * buildRequestBody.
     */
    protected byte[] buildRequest() throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        return session.encryptMessage(phoneInfo);
    }

    /**
     * Reads the key format from outer byte 0, skips the three header bytes, AES-decrypts the
     * remainder and hands it to parseContent.
     */
    protected void parseControl(byte[] payload) throws IOException, OmsException {
        byte[] decrypted = session.decryptMessage(payload);
        byte[] body = new byte[(decrypted.length - 3)];
        DebugLog.logPair("", AuthenticatorInstaller.decode("") + decrypted);
        System.arraycopy(decrypted, 3, body, 0, decrypted.length - 3);
        byte[] decryptedBody = decryptPadded(body);
        // The cast back to byte turns a leading 0xFF into -1, which matches the -1 case in
        // parseContent and buildSealedMessage. It must be set before parseContent, which switches
        // on it.
        this.keyFormat = (byte) (decrypted[0] & 255);
        DebugLog.logPair("", LogStrings.decode("") + this.keyFormat);
        parseContent(decryptedBody);
        DebugLog.logPair("", AuthenticatorInstaller.decode("") + decryptedBody);
    }

    /**
     * Appends a decoded suffix to the text, AES-encrypts it with padding, and sends prefix,
     * two-byte ciphertext length and ciphertext.
     */
    protected byte[] buildSignedText(String plainText) throws IOException, OmsException {
        byte[] phoneInfo = buildPrefix();
        byte[] encrypted = encryptPadded(FileUtil.toBytes(plainText + AuthenticatorInstaller.decode("")));
        // The two extra bytes hold the ciphertext length; for instance 40 input bytes pad to 48,
        // giving 21+2+48 = 71 bytes.
        byte[] requestPayload = new byte[phoneInfo.length + encrypted.length + 2];
        System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
        int index = (0 + phoneInfo.length) + 1;
        requestPayload[(0 + phoneInfo.length)] = (byte) ((encrypted.length >> 8) & 255);
        int index2 = index + 1;
        requestPayload[index] = (byte) (encrypted.length & 255);
        System.arraycopy(encrypted, 0, requestPayload, index2, encrypted.length);
        return session.encryptMessage(requestPayload);
    }

    /**
     * Same steps as parseControl, with less logging.
     */
    protected void parseSecondary(byte[] response) throws IOException, OmsException {
        byte[] decrypted = session.decryptMessage(response);
        byte[] body = new byte[(decrypted.length - 3)];
        System.arraycopy(decrypted, 3, body, 0, decrypted.length - 3);
        byte[] decryptedBody = decryptPadded(body);
        this.keyFormat = (byte) (decrypted[0] & 255);
        parseContent(decryptedBody);
        DebugLog.logPair("", AuthenticatorInstaller.decode("") + decryptedBody);
    }

    /**
     * Chains SHA-1 three times over the nonce (h1 = H(nonce), h2 = H(h1), h3 = H(h2)) into 60
     * bytes. Bytes 0–15 become the IV, 16–31 the AES key and 32–51 the MAC key; bytes 52–59 are
     * unused. Always returns 1.
     */
    private int deriveKeys(byte[] keyBytes) {
        Sha1Digest digest = new Sha1Digest();
        byte[] hash1 = digest.digest(keyBytes);
        byte[] hash2 = digest.digest(hash1);
        byte[] hash3 = digest.digest(hash2);
        byte[] derivedKeyMaterial = new byte[60];
        System.arraycopy(hash1, 0, derivedKeyMaterial, 0, 20);
        System.arraycopy(hash2, 0, derivedKeyMaterial, 20, 20);
        System.arraycopy(hash3, 0, derivedKeyMaterial, 40, 20);
        System.arraycopy(derivedKeyMaterial, 0, this.aesIv, 0, 16);
        System.arraycopy(derivedKeyMaterial, 16, this.aesKey, 0, 16);
        System.arraycopy(derivedKeyMaterial, 32, this.macKey, 0, 20);
        return 1;
    }

    /**
     * Byte 0 is the carrier code and bytes 1–20 the padded phone number; most requests start with
     * these 21 bytes.
     */
    private byte[] buildPrefix() {
        byte[] phoneBytes = padPhone();
        byte[] prefix = new byte[21];
        prefix[0] = TelephonyInfo.getCarrierCode();
        System.arraycopy(phoneBytes, 0, prefix, 1, 20);
        return prefix;
    }

    /**
     * Always returns exactly 20 bytes, whatever the phone number length.
     */
    private byte[] padPhone() {
        this.phoneNumber = TelephonyInfo.getPhoneNumber();
        byte[] phoneBytes = this.phoneNumber.getBytes();
        byte[] paddedPhone = new byte[20];
        // Every byte is first set to 32, so positions not covered by the number keep that value.
        for (int i = 19; i >= 0; i--) {
            paddedPhone[i] = 32;
        }
        // Only 10-, 11- or 12-byte numbers are copied, left-aligned; an 11-byte number fills bytes
        // 0–10 and bytes 11–19 stay 32. Any other length leaves all 20 bytes at 32.
        if (phoneBytes.length == 10) {
            System.arraycopy(phoneBytes, 0, paddedPhone, 0, 10);
        } else if (phoneBytes.length == 11) {
            System.arraycopy(phoneBytes, 0, paddedPhone, 0, 11);
        } else if (phoneBytes.length == 12) {
            System.arraycopy(phoneBytes, 0, paddedPhone, 0, 12);
        }
        return paddedPhone;
    }

    protected int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Always adds 1 to 16 padding bytes, each holding the pad count, then AES-CBC encrypts with
     * the derived key and IV. A 16-byte input gains a full 16-byte block; a 20-byte input gains 12
     * bytes of value 12.
     */
    private byte[] encryptPadded(byte[] buff) {
        int paddingByteCount = 16 - (buff.length % 16);
        byte[] buffWithPadding = new byte[(buff.length + paddingByteCount)];
        System.arraycopy(buff, 0, buffWithPadding, 0, buff.length);
        for (int i = 0; i < paddingByteCount; i++) {
            buffWithPadding[buff.length + i] = (byte) paddingByteCount;
        }
        try {
            return new AesCbc().encrypt(buffWithPadding, this.aesKey, this.aesIv);
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Decrypts with the derived key and IV and returns the plaintext with its padding still
     * attached.
     */
    private byte[] decryptPadded(byte[] payload) {
        byte[] decrypted = null;
        try {
            decrypted = new AesCbc().decrypt(payload, this.aesKey, this.aesIv);
            if (decrypted == null) {
                return null;
            }
        } catch (Exception e) {
            e.toString();
        }
        // A final byte above 16 cannot be a valid pad count under encryptPadded's scheme; it is
        // only logged and the data is still returned.
        if (decrypted[decrypted.length - 1] > 16) {
            DebugLog.log(LogStrings.decode(""));
        }
        return decrypted;
    }

    /**
     * Each case reads a fixed layout chosen by keyFormat. Lengths are two-byte big-endian values,
     * and bytes 0–1 hold the blob length in the single-blob cases. Unknown formats return without
     * changing any field, so earlier values remain.
     */
    private void parseContent(byte[] payload) {
        DebugLog.logPair("", AuthenticatorInstaller.decode("") + payload);
        switch (this.keyFormat) {
            // Single blob: two-byte length at offset 0, then the blob at offset 2.
            case -1:
            case 1:
            case 2:
                this.keyBlobs = new byte[1][];
                int dataLen = ((payload[0] & 255) << 8) + (payload[1] & 255);
                this.keyBlobs[0] = new byte[dataLen];
                System.arraycopy(payload, 2, this.keyBlobs[0], 0, dataLen);
                DebugLog.logPair("", LogStrings.decode("") + this.keyBlobs);
                return;
            // Single blob followed by a two-byte length and the extra data.
            case 3:
                this.keyBlobs = new byte[1][];
                int dataLen2 = ((payload[0] & 255) << 8) + (payload[1] & 255);
                this.keyBlobs[0] = new byte[dataLen2];
                System.arraycopy(payload, 2, this.keyBlobs[0], 0, dataLen2);
                int index = dataLen2 + 2;
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.keyBlobs);
                int extraDataLen = ((payload[index] & 255) << 8) + (payload[index + 1] & 255);
                int index2 = index + 2;
                this.extraData = new byte[extraDataLen];
                System.arraycopy(payload, index2, this.extraData, 0, extraDataLen);
                DebugLog.logPair("", LogStrings.decode("") + this.extraData);
                return;
            // Skips two bytes, reads a 20-byte short key at 2 and a 32-byte long key at 22, then
            // the extra length at 54 and the extra data from 56.
            case 4:
                this.shortKeys = new byte[1][];
                this.longKeys = new byte[1][];
                this.shortKeys[0] = new byte[20];
                this.longKeys[0] = new byte[32];
                System.arraycopy(payload, 2, this.shortKeys[0], 0, 20);
                System.arraycopy(payload, 2 + 20, this.longKeys[0], 0, 32);
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.shortKeys);
                DebugLog.logPair("", LogStrings.decode("") + this.longKeys);
                int extraDataLen2 = ((payload[2 + 20 + 32] & 255) << 8) + (payload[2+ 20 + 32 + 1] & 255);
                int index3 = 2 + 20 + 32 + 2;
                this.extraData = new byte[extraDataLen2];
                System.arraycopy(payload, index3, this.extraData, 0, extraDataLen2);
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.extraData);
                return;
            // Count byte at offset 2, then that many length-prefixed blobs from offset 3; bytes
            // 0–1 are not read.
            case 17:
            case 18:
                this.keyCount = payload[2] & 255;
                this.keyBlobs = new byte[this.keyCount][];
                int index4 = 2 + 1;
                for (int i = 0; i < this.keyCount; i++) {
                    int dataLen3 = ((payload[index4] & 255) << 8) + (payload[index4 + 1] & 255);
                    int index5 = index4 + 2;
                    this.keyBlobs[i] = new byte[dataLen3];
                    System.arraycopy(payload, index5, this.keyBlobs[i], 0, dataLen3);
                    index4 = index5 + dataLen3;
                }
                DebugLog.logPair("", LogStrings.decode("") + this.keyBlobs);
                return;
            // Same blob list as 17/18, followed by a two-byte length and the extra data.
            case 19:
                this.keyCount = payload[2] & 255;
                this.keyBlobs = new byte[this.keyCount][];
                int index6 = 2 + 1;
                for (int i = 0; i < this.keyCount; i++) {
                    int dataLen4 = ((payload[index6] & 255) << 8) + (payload[index6 + 1] & 255);
                    int index7 = index6 + 2;
                    this.keyBlobs[i] = new byte[dataLen4];
                    System.arraycopy(payload, index7, this.keyBlobs[i], 0, dataLen4);
                    index6 = index7 + dataLen4;
                }
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.keyBlobs);
                int extraDataLen3 = ((payload[index6] & 255) << 8) + (payload[index6 + 1] & 255);
                int index8 = index6 + 2;
                this.extraData = new byte[extraDataLen3];
                System.arraycopy(payload, index8, this.extraData, 0, extraDataLen3);
                DebugLog.logPair("", LogStrings.decode("") + this.extraData);
                return;
            // Count byte at offset 2, then per key a two-byte prefix (skipped), 20 short bytes and
            // 32 long bytes, i.e. 54 bytes each. With count 2 the pairs span offsets 3–110, and
            // the extra length sits at 111.
            case 20:
                this.keyCount = payload[2] & 255;
                this.shortKeys = new byte[this.keyCount][];
                this.longKeys = new byte[this.keyCount][];
                int index9 = 2 + 1;
                for (int i = 0; i < this.keyCount; i++) {
                    // skip the two-byte length prefix of each key pair
                    index9 += 2;
                    this.shortKeys[i] = new byte[20];
                    this.longKeys[i] = new byte[32];
                    System.arraycopy(payload, index9, this.shortKeys[i], 0, 20);
                    System.arraycopy(payload, index9 + 20, this.longKeys[i], 0, 32);
                    index9 += 20 + 32;
                }
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.shortKeys);
                DebugLog.logPair("", LogStrings.decode("") + this.longKeys);
                int extraDataLen4 = ((payload[index9] & 255) << 8) + (payload[index9 + 1] & 255);
                int index10 = index9 + 2;
                this.extraData = new byte[extraDataLen4];
                System.arraycopy(payload, index10, this.extraData, 0, extraDataLen4);
                DebugLog.logPair("", AuthenticatorInstaller.decode("") + this.extraData);
                return;
            default:
                return;
        }
    }

    /**
     * When the lengths match, every byte is XORed into one accumulator, so the loop never exits
     * early on the first difference.
     */
    private boolean bytesEqual(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return false;
        }
        int difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference |= first[i] ^ second[i];
        }
        return difference == 0;
    }

    protected byte[] buildRequestBody() throws IOException, OmsException, Exception {
        return session.encryptMessage(buildPrefix());
    }

    /**
     * Reads a two-byte length and that many bytes into nonceBytes; always returns 0.
     */
    protected int parseNonce(byte[] payload) throws IOException, OmsException, Exception {
        byte[] decrypted = session.decryptMessage(payload);
        int messageLen = ((decrypted[0] & 255) << 8) + (decrypted[1] & 255);
        this.nonceBytes = new byte[messageLen];
        System.arraycopy(decrypted, 2, this.nonceBytes, 0, messageLen);
        return 0;
    }

    /**
     * Signs with the stored key material according to keyFormat and responseType. It then runs
     * PinPolicyVault on the encoded public key, zeroes additionalData in place, and sends prefix,
     * two-byte length and the AES-encrypted bundle of signature, certificate bytes and trailer.
     */
    protected byte[] buildSealedMessage(String pubKeyB64, byte[] additionalData) throws IOException, OmsException, Exception {
        byte[] signatureBlock;
        int modulusLength;
        byte[] phoneInfo = buildPrefix();
        // bInfo and certBytes come from the same expression; bInfo feeds logging, the -1 case and
        // PinPolicyVault, while certBytes is parsed for the modulus and copied into the message.
        byte[] bInfo = FileUtil.toBytes(pubKeyB64 + LogStrings.decode(""));
        DebugLog.logBytes(AuthenticatorInstaller.decode(""), bInfo);
        byte[] certBytes = FileUtil.toBytes(pubKeyB64 + LogStrings.decode(""));
        SealedRecord cert = new SealedRecord(certBytes);
        BigNumber modulus = cert.parseKeyData();
        if (modulus.modulusLength <= 33) {
            modulusLength = 1;
        } else {
            modulusLength = 2;
        }
        // The RSA block length is 128 when the certificate modulusLength is at most 33 and 256
        // otherwise. Formats 4 and 20 use it to choose between the short and long keys.
        int rsaBlockLen = modulusLength * 128;
        try {
            DebugLog.logPair(AuthenticatorInstaller.decode(""), LogStrings.decode("") + this.keyFormat);
            DebugLog.logPair(AuthenticatorInstaller.decode(""), LogStrings.decode("") + this.responseType);
            switch (this.keyFormat) {
                // Format -1 does no signing; the signature field carries a copy of bInfo.
                case -1:
                    byte[] rsaBlock = new byte[bInfo.length];
                    System.arraycopy(bInfo, 0, rsaBlock, 0, bInfo.length);
                    signatureBlock = rsaBlock;
                    break;
                case 1:
                    // Formats 1, 2 and 3 behave identically: one signature from keyBlobs[0], with
                    // the sign or signOther choice made by responseType.
                    if (this.responseType == 1) {
                        signatureBlock = RsaSigner.sign(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    } else {
                        signatureBlock = RsaSigner.signOther(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    }
                case 2:
                    if (this.responseType == 1) {
                        signatureBlock = RsaSigner.sign(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    } else {
                        signatureBlock = RsaSigner.signOther(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    }
                case 3:
                    if (this.responseType == 1) {
                        signatureBlock = RsaSigner.sign(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    } else {
                        signatureBlock = RsaSigner.signOther(this.keyBlobs[0], pubKeyB64, additionalData, rsaBlockLen, false);
                        break;
                    }
                case 4:
                    if (this.responseType == 1) {
                        // The final true flag is passed only for the raw short/long key formats 4
                        // and 20; blob formats pass false.
                        signatureBlock = RsaSigner.sign(rsaBlockLen == 128 ? this.shortKeys[0] : this.longKeys[0], pubKeyB64, additionalData, rsaBlockLen, true);
                        break;
                    } else {
                        signatureBlock = RsaSigner.signOther(rsaBlockLen == 128 ? this.shortKeys[0] : this.longKeys[0], pubKeyB64, additionalData, rsaBlockLen, true);
                        break;
                    }
                case 17:
                case 18:
                    // Each signature is stored as a two-byte length plus its bytes, after a
                    // one-byte count. Two 128-byte signatures give 1 + 2×(2+128) = 261 bytes.
                    byte[][] signatures = new byte[this.keyCount][];
                    int signatureBlobLen = 0;
                    for (int i = 0; i < this.keyCount; i++) {
                        if (this.responseType == 1) {
                            signatures[i] = RsaSigner.sign(this.keyBlobs[i], pubKeyB64, additionalData, rsaBlockLen, false);
                        } else {
                            signatures[i] = RsaSigner.signOther(this.keyBlobs[i], pubKeyB64, additionalData, rsaBlockLen, false);
                        }
                        signatureBlobLen += signatures[i].length + 2;
                    }
                    signatureBlock = new byte[(signatureBlobLen + 1)];
                    signatureBlock[0] = (byte) this.keyCount;
                    int messageIndex = 1;
                    for (int i = 0; i < this.keyCount; i++) {
                        int messageIndex2 = messageIndex + 1;
                        signatureBlock[messageIndex] = (byte) ((signatures[i].length >>> 8) & 255);
                        int messageIndex3 = messageIndex2 + 1;
                        signatureBlock[messageIndex2] = (byte) (signatures[i].length & 255);
                        System.arraycopy(signatures[i], 0, signatureBlock, messageIndex3, signatures[i].length);
                        messageIndex = messageIndex3 + signatures[i].length;
                    }
                    break;
                case 19:
                    byte[][] sigData = new byte[this.keyCount][];
                    int signatureBlobLen2 = 0;
                    for (int i = 0; i < this.keyCount; i++) {
                        if (this.responseType == 1) {
                            sigData[i] = RsaSigner.sign(this.keyBlobs[i], pubKeyB64, additionalData, rsaBlockLen, false);
                        } else {
                            sigData[i] = RsaSigner.signOther(this.keyBlobs[i], pubKeyB64, additionalData, rsaBlockLen, false);
                        }
                        signatureBlobLen2 += sigData[i].length + 2;
                    }
                    byte[] encrypted = new byte[(signatureBlobLen2 + 1)];
                    encrypted[0] = (byte) this.keyCount;
                    int resultOffset = 1;
                    for (int i = 0; i < this.keyCount; i++) {
                        int resultOffset2 = resultOffset + 1;
                        encrypted[resultOffset] = (byte) ((sigData[i].length >>> 8) & 255);
                        int resultOffset3 = resultOffset2 + 1;
                        encrypted[resultOffset2] = (byte) (sigData[i].length & 255);
                        System.arraycopy(sigData[i], 0, encrypted, resultOffset3, sigData[i].length);
                        resultOffset = resultOffset3 + sigData[i].length;
                    }
                    signatureBlock = encrypted;
                    break;
                case 20:
                    byte[][] cipherParts = new byte[this.keyCount][];
                    int cipherLen = 0;
                    for (int i = 0; i < this.keyCount; i++) {
                        if (this.responseType == 1) {
                            cipherParts[i] = RsaSigner.sign(rsaBlockLen == 128 ? this.shortKeys[i] : this.longKeys[i], pubKeyB64, additionalData, rsaBlockLen, true);
                        } else {
                            cipherParts[i] = RsaSigner.signOther(rsaBlockLen == 128 ? this.shortKeys[i] : this.longKeys[i], pubKeyB64, additionalData, rsaBlockLen, true);
                        }
                        cipherLen += cipherParts[i].length + 2;
                    }
                    byte[] encrypted2 = new byte[(cipherLen + 1)];
                    encrypted2[0] = (byte) this.keyCount;
                    int encryptedOffset = 1;
                    for (int i = 0; i < this.keyCount; i++) {
                        int encryptedOffset2 = encryptedOffset + 1;
                        encrypted2[encryptedOffset] = (byte) ((cipherParts[i].length >>> 8) & 255);
                        int encryptedOffset3 = encryptedOffset2 + 1;
                        encrypted2[encryptedOffset2] = (byte) (cipherParts[i].length & 255);
                        System.arraycopy(cipherParts[i], 0, encrypted2, encryptedOffset3, cipherParts[i].length);
                        encryptedOffset = encryptedOffset3 + cipherParts[i].length;
                    }
                    signatureBlock = encrypted2;
                    break;
                // An unknown format leaves the block null. The method still runs PinPolicyVault
                // and zeroes additionalData, then returns null without setting errorCode.
                default:
                    signatureBlock = null;
                    break;
            }
        } catch (Exception e) {
            DebugLog.logPair(AuthenticatorInstaller.decode(""), LogStrings.decode(""));
            this.errorCode = -102;
            return null;
        }
        PinPolicyVault record = new PinPolicyVault();
        try {
            record.parseAndDecrypt(bInfo, additionalData);
            // Zeroing overwrites the caller's array, so callers cannot reuse additionalData after
            // this call.
            if (!(additionalData == null || additionalData.length <= 0 || additionalData == null)) {
                for (int i = 0; i < additionalData.length; i++) {
                    additionalData[i] = 0;
                }
            }
        } catch (Exception e2) {
            DebugLog.logPair(AuthenticatorInstaller.decode(""), LogStrings.decode(""));
            this.errorCode = -102;
            return null;
        }
        // The trailer comes from the vault's last envelope and must be read after parseAndDecrypt
        // succeeds.
        byte[] payload = record.lastEnvelope.getTrailer();
        if (signatureBlock == null) {
            return null;
        }
        // Inner layout: two-byte signature length, signature, two-byte certificate length,
        // certificate, one-byte trailer length, trailer.
        byte[] inner = new byte[(signatureBlock.length + 2 + 2 + certBytes.length + 1 + payload.length)];
        int innerIndex = 0 + 1;
        inner[0] = (byte) ((signatureBlock.length >>> 8) & 255);
        int innerIndex2 = innerIndex + 1;
        inner[innerIndex] = (byte) (signatureBlock.length & 255);
        System.arraycopy(signatureBlock, 0, inner, innerIndex2, signatureBlock.length);
        int innerIndex3 = innerIndex2 + signatureBlock.length;
        int innerIndex4 = innerIndex3 + 1;
        inner[innerIndex3] = (byte) ((certBytes.length >>> 8) & 255);
        int innerIndex5 = innerIndex4 + 1;
        inner[innerIndex4] = (byte) (certBytes.length & 255);
        System.arraycopy(certBytes, 0, inner, innerIndex5, certBytes.length);
        int innerIndex6 = innerIndex5 + certBytes.length;
        int innerIndex7 = innerIndex6 + 1;
        // Only the low eight bits of the trailer length are written.
        inner[innerIndex6] = (byte) (payload.length & 255);
        System.arraycopy(payload, 0, inner, innerIndex7, payload.length);
        int length = payload.length;
        byte[] encrypted3 = encryptPadded(inner);
        // The 23 extra bytes are the 21-byte prefix and the two-byte ciphertext length.
        byte[] requestPayload = new byte[(encrypted3.length + 23)];
        System.arraycopy(phoneInfo, 0, requestPayload, 0, phoneInfo.length);
        int payloadIndex = 0 + phoneInfo.length;
        int innerIndex8 = payloadIndex + 1;
        requestPayload[payloadIndex] = (byte) ((encrypted3.length >>> 8) & 255);
        int innerIndex9 = innerIndex8 + 1;
        requestPayload[innerIndex8] = (byte) (encrypted3.length & 255);
        System.arraycopy(encrypted3, 0, requestPayload, innerIndex9, encrypted3.length);
        return session.encryptMessage(requestPayload);
    }

    /**
     * Returns -101 when the first decrypted byte is 1 and 0 for any other value.
     */
    protected int checkStatus(byte[] payload) throws IOException, OmsException {
        return session.decryptMessage(payload)[0] == 1 ? -101 : 0;
    }
}
