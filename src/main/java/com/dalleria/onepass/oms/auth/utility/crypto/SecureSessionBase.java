/*
 * Client side of an encrypted certificate session that builds and parses the messages
 * CertificateFetcher frames and sends. The codec encrypts, decrypts and MACs each message. A
 * KeyGenerator created in createHandshake supplies the client public key, derives a shared key
 * from the server's session ID, and decrypts the protected blocks, so createHandshake must run
 * before parseKeyExchange and parseKeys on the same instance. The client identity comes from
 * TelephonyInfo as a carrier code plus a 12-byte phone-number field. parseKeys leaves the received
 * blocks in the protected primaryKey and secondaryKey fields for a subclass to store.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.onepass.oms.auth.storage.PayloadRecord;
import com.dalleria.onepass.oms.auth.message.ErrorMessages;

import java.io.IOException;

public class SecureSessionBase implements ErrorCodes {

    /**
     * Taken from the server's key exchange and used to derive the shared key.
     */
    private byte sessionId[];

    private byte publicKey[];

    /**
     * The server's encrypted copy of this device's ID, checked in parseKeyExchange.
     */
    private byte checksum[];

    private byte digest[];

    private String deviceId;

    /**
     * Null until createHandshake runs; parseKeyExchange and parseKeys both use it.
     */
    private KeyGenerator cipher;

    protected SecureSession2 codec;

    protected byte primaryKey[];

    protected byte secondaryKey[];

    public SecureSessionBase() {
        codec = new SecureSession2();
    }

    /**
     * Fills TelephonyInfo from the context; the other constructor instead applies a given phone
     * number.
     */
    public SecureSessionBase(Context context) {
        codec = new SecureSession2();
        TelephonyInfo.collectTelephonyInfo(context);
    }

    public SecureSessionBase(String phoneNumber, Context context) {
        codec = new SecureSession2();
        TelephonyInfo.applyPhoneNumber(phoneNumber, context);
    }

    // Builds the 13-byte header: [operator code (1 byte)] + [device ID (12 bytes)].
    private byte[] buildHeader() {
        byte header[] = buildDeviceId();
        byte result[] = new byte[13];
        result[0] = TelephonyInfo.getCarrierCode();
        System.arraycopy(header, 0, result, 1, 12);
        return result;
    }

    // Pads or trims the phone number into a 12-byte device ID.
    // 10-digit numbers get two spaces appended; 11-digit numbers get a space appended;
    // 12-digit numbers are used as-is; 13-digit numbers are truncated to 12.
    private byte[] buildDeviceId() {
        // Also stores the number in the deviceId field; getBytes uses the platform default
        // charset.
        deviceId = TelephonyInfo.getPhoneNumber();
        byte phoneNumber[] = deviceId.getBytes();
        byte header[] = new byte[12];
        if (phoneNumber.length == 10) {
            System.arraycopy(phoneNumber, 0, header, 0, 10);
            header[10] = 32;
            header[11] = 32;
        } else if (phoneNumber.length == 11) {
            System.arraycopy(phoneNumber, 0, header, 0, 11);
            header[11] = 32;
        } else if (phoneNumber.length == 12) {
            System.arraycopy(phoneNumber, 0, header, 0, 12);
        } else if (phoneNumber.length == 13) {
            System.arraycopy(phoneNumber, 0, header, 0, 12);
        }
        return header;
    }

    public byte[] encryptString(String data) throws IOException, OmsException {
        // Reads the file at data plus a decoded suffix and prefixes it with a 2-byte big-endian
        // length before encrypting; for example, 500 bytes gives 0x01 0xF4.
        byte encoded[] = FileUtil.readFile(data + PayloadRecord.decodeString(""));
        byte encoded2[] = new byte[encoded.length + 2];
        encoded2[0] = (byte) (encoded.length >> 8 & 255);
        encoded2[1] = (byte) (encoded.length & 255);
        System.arraycopy(encoded, 0, encoded2, 2, encoded.length);
        return codec.encryptMessage(encoded2);
    }

    public byte[] getClientInfo() throws IOException, OmsException {
        return codec.buildHello();
    }

    public int verifyResponse(byte[] responseData) throws IOException,
            OmsException {
        return codec.parseHello(responseData);
    }

    public byte[] createHandshake() throws IOException, OmsException {
        byte header[] = buildHeader();
        cipher = new KeyGenerator();
        publicKey = cipher.generatePublicKey();
        // Layout is [13-byte header][1-byte key length][key]; a 65-byte key gives a 79-byte
        // buffer.
        byte initData[] = new byte[14 + publicKey.length];
        System.arraycopy(header, 0, initData, 0, 13);
        initData[13] = (byte) publicKey.length;
        System.arraycopy(publicKey, 0, initData, 14, publicKey.length);
        return codec.encryptMessage(initData);
    }

    public byte[] unwrap(byte[] data) throws IOException, OmsException {
        byte decrypted[] = codec.decryptMessage(data);
        // The first decrypted byte gives the body length, and any bytes after the body are
        // ignored.
        byte message[] = new byte[decrypted[0] & 255];
        System.arraycopy(decrypted, 1, message, 0, message.length);
        return message;
    }

    public byte[] buildRequest() throws IOException, OmsException {
        byte header[] = buildHeader();
        return codec.encryptMessage(header);
    }


    // Reads the server's key-exchange message, verifies it natively and checks the echoed device ID.
    public void parseKeyExchange(byte[] data) throws IOException, OmsException, Exception
    {
        int offset;
        byte message[] = codec.decryptMessage(data);
        // The first 12 bytes are skipped; the layout is [12
        // bytes][len][sessionId][len][field][2-byte len][block][2-byte len][block][len][checksum].
        offset = 12;
        int length = message[offset++] & 255;
        sessionId = new byte[length];
        System.arraycopy(message, offset, sessionId, 0, sessionId.length);
        offset += sessionId.length;
        length = message[offset++] & 255;
        offset += length;
        // The prefix is 12 + 1 + sessionId + 1 + field = 14 + sessionId + field bytes, which is
        // everything before the first 2-byte-length block.
        byte initData[] = new byte[14 + sessionId.length + length];
        System.arraycopy(message, 0, initData, 0, initData.length);
        byte message2[] = new byte[(message[offset++] & 255) * 256 + (message[offset++] & 255)];
        System.arraycopy(message, offset, message2, 0, message2.length);
        offset += message2.length;
        byte message3[] = new byte[(message[offset++] & 255) * 256 + (message[offset++] & 255)];
        System.arraycopy(message, offset, message3, 0, message3.length);
        offset += message3.length;
        KSNative.e(message2, initData, message3);
        length = message[offset++];
        checksum = new byte[length];
        System.arraycopy(message, offset, checksum, 0, length);
        // The shared key must be derived before the checksum can be decrypted with it.
        cipher.computeSharedKey(sessionId);
        byte deviceId[] = buildDeviceId();
        byte digest[] = cipher.decrypt(checksum);
        // The decrypted checksum must equal this device's 12-byte ID, otherwise an exception is
        // thrown.
        if (!FileUtil.bytesEqual(digest, deviceId)) {
            throw new Exception(ErrorMessages.decode(""));
        }
    }

    public byte[] buildInit() throws IOException, OmsException {
        byte device[] = buildHeader();
        return codec.encryptMessage(device);
    }

    // Decrypts the certificate and key blocks and checks their MAC; returns -206 on mismatch.
    public int parseKeys(byte[] data) throws IOException, OmsException {
        int position;
        byte message[] = codec.decryptMessage(data);
        // The first two bytes of the decoded message are dropped, and the rest is decrypted with
        // the session key.
        byte trimmed[] = new byte[message.length - 2];
        System.arraycopy(message, 2, trimmed, 0, message.length - 2);
        byte decrypted[] = cipher.decrypt(trimmed);
        position = 0;
        // Decrypted layout is [2-byte len][primary][2-byte len][secondary][1-byte len][mac].
        int keyLength = (decrypted[position++] & 255) * 256
                + (decrypted[position++] & 255);
        primaryKey = new byte[keyLength];
        System.arraycopy(decrypted, 2, primaryKey, 0, primaryKey.length);
        position += primaryKey.length;
        keyLength = (decrypted[position++] & 255) * 256
                + (decrypted[position++] & 255);
        secondaryKey = new byte[keyLength];
        System.arraycopy(decrypted, position, secondaryKey, 0,
                secondaryKey.length);
        position += secondaryKey.length;
        keyLength = (decrypted[position++] & 255);
        digest = new byte[keyLength];
        System.arraycopy(decrypted, position, digest, 0, digest.length);
        // The MAC covers both length-prefixed blocks but not the MAC length byte; a 1000-byte
        // primary and a 300-byte secondary give 2+1000+2+300 = 1304 bytes.
        int decryptedLength = 2 + primaryKey.length + 2 + secondaryKey.length;
        byte hmacData[] = new byte[decryptedLength];
        System.arraycopy(decrypted, 0, hmacData, 0, hmacData.length);
        byte hmac[] = codec.hmac(cipher.macKey, hmacData);
        // On a mismatch the key fields are still filled in, and -206 is returned rather than
        // thrown.
        if (!FileUtil.bytesEqual(digest, hmac)) {
            return -206;
        }
        return 0;
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }
}
