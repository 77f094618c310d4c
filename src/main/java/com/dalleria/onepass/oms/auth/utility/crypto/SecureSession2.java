/*
 * Runs a small handshake and record protocol over a shared record. buildHello sends random bytes
 * and a hash of that record, plus, when the record is held, a fresh 48-byte nonce encrypted to key
 * data parsed from it. parseHello either checks the type-2 reply, derives MAC, auth, IV and cipher
 * keys from the nonce and reply fields and verifies a transcript MAC, or takes a type-10 message
 * as a new shared record. encryptMessage and decryptMessage then seal and open records with those
 * keys, the peer id and per-direction sequence counters. A type-2 parseHello needs
 * handshakeMessage and nonce from buildHello, and the record methods need its keys and ownId.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

import java.io.IOException;

public class SecureSession2 {
    /**
     * Bytes 20..39 of the expansion; checks the handshake MAC and every incoming record.
     */
    byte[] authKey = null;
    int recvSeq = 0;
    /**
     * Peer id taken from the type-2 reply; written into each outgoing record and required to match
     * in each incoming one.
     */
    byte[] ownId;
    byte[] digest = null;
    /**
     * Random 48 bytes set by buildHello; HMAC key over the cookie whose output keys the expansion.
     */
    byte[] nonce = null;
    byte[] rxIv = null;
    byte[] rxKey = null;
    int sendSeq = 0;
    byte[] txIv = null;
    byte[] txKey = null;
    byte[] macKey = null;
    byte[] sharedSecret = null;
    /**
     * Hello body without its 5-byte header, kept as the start of the transcript hashed in
     * parseHello.
     */
    byte[] handshakeMessage = null;

    public SecureSession2() {
    }

    public SecureSession2(byte[] similarSharedKey) {
        this.sharedSecret = new byte[similarSharedKey.length];
        System.arraycopy(similarSharedKey, 0, this.sharedSecret, 0, this.sharedSecret.length);
    }

    /**
     * Needs both sharedSecret, parsed by SealedRecord into the key passed to RsaPkcs, and nonce,
     * which buildHello sets just before calling this.
     */
    private byte[] wrapNonce() throws OmsException {
        SealedRecord record = new SealedRecord(this.sharedSecret);
        return new RsaPkcs().encryptWithPublicKey(record.parseKeyData(), this.nonce);
    }

    private byte[] sha1Digest(byte[] data) {
        Sha1Digest digest = new Sha1Digest();
        byte[] out = new byte[Sha1Digest.DIGEST_LENGTH];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    public byte[] hmac(byte[] secret, byte[] digestMsg) {
        HmacSha1 hmacSha1 = new HmacSha1(secret);
        hmacSha1.update(digestMsg);
        return hmacSha1.finish();
    }

    // Chained HMAC-SHA1 expansion; the output is rounded up to a multiple of 20 bytes.
    private byte[] expandKey(int length, byte[] digest, byte[] secret) {
        // Here digest is the HMAC key and secret the seed: A = hmac(digest, secret), each block is
        // hmac(digest, A || secret), then A = hmac(digest, A). For 104: 104 % 20 = 4, rem = 16,
        // and out is 120 bytes filled by six blocks at offsets 0 to 100; the loop returns when
        // nextOff reaches 120.
        int rem = 20 - (length % 20);
        byte[] buffer = hmac(digest, secret);
        byte[] out = new byte[length + (rem == 20 ? 0 : rem)];
        int off = 0;
        byte[] concat = new byte[20 + secret.length];
        while (true) {
            System.arraycopy(buffer, 0, concat, 0, 20);
            System.arraycopy(secret, 0, concat, 20, secret.length);
            byte[] result = hmac(digest, concat);
            int nextOff = off + 20;
            System.arraycopy(result, 0, out, off, 20);
            if (out.length <= nextOff) {
                return out;
            } else {
                buffer = hmac(digest, buffer);
                off = nextOff;
            }
        }
    }

    /**
     * Header is 1, 2, 0 and a big-endian body length. Body is 2, 0, 20, 20 random bytes, 1, 1, 33,
     * 0, the 20-byte digest, a nonce length byte and the wrapped nonce. The 48 counts the fixed
     * body bytes, so without a shared record the result is 53 bytes with length bytes 00 30.
     */
    public byte[] buildHello() throws IOException, OmsException {
        SecureRandomBytes secureRandomBytes = new SecureRandomBytes();
        byte[] result = null;
        byte[] nonceOut = null;
        // With a shared record, a fresh nonce is made and wrapped; without one, the existing
        // digest array is zeroed in place, no nonce is sent and nonce keeps its previous value.
        if (this.sharedSecret != null) {
            this.digest = sha1Digest(this.sharedSecret);
            this.nonce = secureRandomBytes.generate(48);
            nonceOut = wrapNonce();
        } else {
            if (this.digest == null) {
                this.digest = new byte[20];
            }
            for (int i = 0; i < this.digest.length; i++) {
                this.digest[i] = 0;
            }
        }
        if (nonceOut != null) {
            result = new byte[(nonceOut.length + 48) + 5];
        } else {
            result = new byte[48 + 5];
        }
        int idx = 0 + 5;
        result[idx] = 2;
        int idx2 = idx + 1;
        result[idx2] = 0;
        int idx3 = idx2 + 1;
        result[idx3] = 20;
        int idx4 = idx3 + 1;
        int idx5 = idx4 + 20;
        System.arraycopy(secureRandomBytes.generate(20), 0, result, idx4, 20);
        int idx6 = idx5 + 1;
        result[idx5] = 1;
        int idx7 = idx6 + 1;
        result[idx6] = 1;
        int idx8 = idx7 + 1;
        result[idx7] = 33;
        int idx9 = idx8 + 1;
        result[idx8] = 0;
        int idx10 = idx9 + this.digest.length;
        System.arraycopy(this.digest, 0, result, idx9, this.digest.length);
        if (nonceOut != null) {
            result[idx10] = (byte) nonceOut.length;
            System.arraycopy(nonceOut, 0, result, idx10 + 1, nonceOut.length);
            int nInt = nonceOut.length;
        } else {
            result[idx10] = 0;
        }
        // Copied before the header is written; parseHello prepends it to the reply when hashing
        // the transcript.
        this.handshakeMessage = new byte[result.length - 5];
        System.arraycopy(result, 5, this.handshakeMessage, 0, this.handshakeMessage.length);
        result[0] = 1;
        result[1] = 2;
        result[2] = 0;
        int length = this.handshakeMessage.length;
        result[3] = (byte) (length >>> 8);
        result[4] = (byte) (length & 255);
        return result;
    }

    /**
     * After the shared checks (byte 1 is 2 and the declared body length fits), byte 0 picks the
     * case: 2 is the handshake reply and returns 1, 10 carries a shared record and returns -100,
     * and any other value throws.
     */
    public int parseHello(byte[] helloMessage) throws IOException, OmsException {
        if (helloMessage == null || helloMessage.length < 6) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        byte messageType = helloMessage[0];
        if (helloMessage[1] != 2) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        if (((helloMessage[3] & 255) << 8 | (helloMessage[4] & 255)) + 5 > helloMessage.length) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        if (messageType == 2) {
            if (helloMessage[5] != 2) {
                throw new OmsException(AuthPayload.unscramble("") + ((int) helloMessage[5]));
            }
            if (helloMessage.length < 8) {
                throw new OmsException(Base64URLHelper.xorDecode(""));
            }
            // With L the byte at index 7 and N the id length, the reply body is 2, a byte, L, L
            // bytes, N, the id, 1, 33, 0, 20 bytes and a 20-byte MAC, so the array must be exactly
            // 52 + L + N long. L = 20 and N = 4 need 96 bytes.
            int offsetId0 = 0 + 1 + (helloMessage[7] & 255);
            int offsetIdLen = 0 + 1 + 7 + (helloMessage[7] & 255);
            if (offsetIdLen >= helloMessage.length || offsetIdLen + 1 + (helloMessage[offsetIdLen] & 255) + 3 + 20 + 20 != helloMessage.length) {
                throw new OmsException(Base64URLHelper.xorDecode(""));
            }
            this.ownId = new byte[helloMessage[offsetIdLen] & 255];
            System.arraycopy(helloMessage, offsetIdLen + 1, this.ownId, 0, helloMessage[offsetIdLen] & 255);
            int offsetId1 = offsetId0 + 1 + this.ownId.length;
            int offsetIdLen2 = offsetIdLen + 1 + this.ownId.length;
            if (helloMessage[offsetIdLen2] != 1 || helloMessage[offsetIdLen2 + 1] != 33 || helloMessage[offsetIdLen2 + 2] != 0) {
                throw new OmsException(Base64URLHelper.xorDecode(""));
            }
            int offsetIdLen3 = offsetIdLen2 + 3;
            // cookie is L, its L bytes, N, the id and the 20 bytes after 1, 33, 0: 2 + L + N + 20
            // bytes, 46 in the example.
            byte[] cookie = new byte[offsetId1 + 20];
            System.arraycopy(helloMessage, 7, cookie, 0, offsetId1);
            int offsetDigest = offsetIdLen3 + 20;
            System.arraycopy(helloMessage, offsetIdLen3, cookie, offsetId1, 20);
            // Transcript is the stored hello body followed by the reply body minus its MAC; after
            // the length check offsetDigest equals helloMessage.length - 20, so the sizes agree.
            byte[] handshakeMac = new byte[(this.handshakeMessage.length + offsetDigest) - 5];
            System.arraycopy(this.handshakeMessage, 0, handshakeMac, 0, this.handshakeMessage.length);
            System.arraycopy(helloMessage, 5, handshakeMac, this.handshakeMessage.length, (helloMessage.length - 20) - 5);
            byte[] handshakeDigest = sha1Digest(handshakeMac);
            byte[] expectedMac = new byte[20];
            System.arraycopy(helloMessage, offsetDigest, expectedMac, 0, 20);
            // Keyed by hmac(nonce, cookie); expandKey returns 120 bytes and the six fields below
            // take the first 104: macKey 0..19, authKey 20..39, txIv 40..55, rxIv 56..71, txKey
            // 72..87, rxKey 88..103.
            byte[] keyMaterial = expandKey(104, hmac(this.nonce, cookie), cookie);
            this.macKey = new byte[20];
            this.authKey = new byte[20];
            this.txIv = new byte[16];
            this.rxIv = new byte[16];
            this.txKey = new byte[16];
            this.rxKey = new byte[16];
            System.arraycopy(keyMaterial, 0, this.macKey, 0, 20);
            System.arraycopy(keyMaterial, 20, this.authKey, 0, 20);
            System.arraycopy(keyMaterial, 40, this.txIv, 0, 16);
            System.arraycopy(keyMaterial, 56, this.rxIv, 0, 16);
            System.arraycopy(keyMaterial, 72, this.txKey, 0, 16);
            System.arraycopy(keyMaterial, 88, this.rxKey, 0, 16);
            this.sendSeq = 0;
            this.recvSeq = 0;
            // An HMAC under the new authKey over the transcript hash must equal the reply's last
            // 20 bytes; the keys and counters are already replaced when this comparison throws.
            byte[] signature = hmac(this.authKey, handshakeDigest);
            for (int i = 0; i < 20; i++) {
                if (expectedMac[i] != signature[i]) {
                    throw new OmsException(AuthPayload.unscramble(""));
                }
            }
            return 1;
        }
        if (messageType == 10) {
            // Type 10 body: byte 5, read as a signed count S, then S bytes, the marker 1, a 2-byte
            // big-endian length and the record; the tests below keep each read inside the array.
            int offsetRecord = 0 + 1 + 5 + helloMessage[5];
            if (offsetRecord < 0 || offsetRecord + 3 > helloMessage.length) {
                throw new OmsException(AuthPayload.unscramble(""));
            }
            int offsetRecord2 = offsetRecord + 1;
            if (helloMessage[offsetRecord] != 1) {
                throw new OmsException(AuthPayload.unscramble(""));
            }
            int offsetRecord3 = offsetRecord2 + 1;
            int recordLen = ((helloMessage[offsetRecord2] & 255) << 8) | (helloMessage[offsetRecord3] & 255);
            if (offsetRecord3 + 1 + recordLen > helloMessage.length) {
                throw new OmsException(AuthPayload.unscramble(""));
            }
            // The record replaces sharedSecret and its hash replaces digest, so the next
            // buildHello wraps a nonce; CryptoBase.isValidNow is called on it before returning.
            this.sharedSecret = new byte[recordLen];
            System.arraycopy(helloMessage, offsetRecord3 + 1, this.sharedSecret, 0, recordLen);
            this.digest = sha1Digest(this.sharedSecret);
            new CryptoBase(this.sharedSecret).isValidNow();
            return -100;
        }
        throw new OmsException(Base64URLHelper.xorDecode("") + ((int) messageType) + AuthPayload.unscramble(""));
    }

    public int parseHelloText(String helloText) throws IOException, OmsException {
        return parseHello(Base64Codec.decodeString(helloText));
    }

    public byte[] encryptMessage(byte[] message) throws IOException, OmsException {
        // Plaintext is a 4-byte big-endian sequence, a 2-byte length, the message and pad bytes.
        // It is encrypted by AesCbc under txKey and txIv, then framed with ownId and an HMAC under
        // macKey. Needs a completed type-2 parseHello.
        if (message == null || message.length == 0) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        if (message.length >= 32768) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        // Always adds 1 to 16 pad bytes, each holding the count, to reach a multiple of 16: 9
        // bytes give 15, padding 1, 16 total; 10 bytes give 16, padding 16, 32 total.
        int padding = 16 - ((message.length + 2 + 4) % 16);
        byte[] padded = new byte[message.length + 6 + padding];
        int sendSeq2 = this.sendSeq + 1;
        this.sendSeq = sendSeq2;
        padded[0] = (byte) ((sendSeq2 >> 24) & 255);
        padded[1] = (byte) ((sendSeq2 >> 16) & 255);
        padded[2] = (byte) ((sendSeq2 >> 8) & 255);
        padded[3] = (byte) (sendSeq2 & 255);
        padded[4] = (byte) (message.length >> 8);
        padded[5] = (byte) (message.length & 255);
        System.arraycopy(message, 0, padded, 6, message.length);
        for (int i = 0; i < padding; i++) {
            padded[6 + message.length + i] = (byte) padding;
        }
        byte[] ciphertext = new AesCbc().encrypt(padded, this.txKey, this.txIv);
        byte[] packet = new byte[((8 + this.ownId.length) + ciphertext.length) + 20];
        int offsetId = 0 + 5;
        packet[offsetId] = (byte) this.ownId.length;
        int offsetId2 = offsetId + 1;
        System.arraycopy(this.ownId, 0, packet, offsetId2, this.ownId.length);
        int offsetLen = offsetId2 + this.ownId.length;
        int offsetLen2 = offsetLen + 1;
        packet[offsetLen] = (byte) (ciphertext.length >> 8);
        int length = ciphertext.length;
        int offsetLen3 = offsetLen2 + 1;
        packet[offsetLen2] = (byte) (length & 255);
        System.arraycopy(ciphertext, 0, packet, offsetLen3, ciphertext.length);
        int hmacOffset = offsetLen3 + ciphertext.length;
        // MAC covers byte 5 up to the MAC slot: the id length byte, the id, the two length bytes
        // and the ciphertext.
        int macInputLen = this.ownId.length + 1 + 1 + 1 + ciphertext.length;
        byte[] hmacPayload = new byte[macInputLen];
        System.arraycopy(packet, 5, hmacPayload, 0, macInputLen);
        System.arraycopy(hmac(this.macKey, hmacPayload), 0, packet, hmacOffset, 20);
        int offsetLen4 = (hmacOffset + 20) - 5;
        packet[0] = 3;
        packet[1] = 2;
        packet[2] = 0;
        packet[3] = (byte) ((offsetLen4 >> 8) & 255);
        packet[4] = (byte) (offsetLen4 & 255);
        return packet;
    }

    public String encryptToText(byte[] message) throws IOException, OmsException {
        return new String(Base64Codec.encode(encryptMessage(message)));
    }

    public byte[] decryptMessage(byte[] secureMessage) throws IOException, OmsException {
        // Every check runs before decryption: type 3, byte 1 equal to 2, declared length matching
        // the array exactly, id length and bytes equal to ownId, and the last 20 bytes equal to an
        // HMAC under authKey over bytes 5 to length - 20.
        if (secureMessage == null || secureMessage.length < 6) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        if (secureMessage[0] != 3) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        if (secureMessage[1] != 2) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        if (((secureMessage[3] & 255) << 8) + 5 + (secureMessage[4] & 255) != secureMessage.length) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        if (secureMessage[5] != this.ownId.length) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        if (6 + this.ownId.length + 2 + 20 > secureMessage.length) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        for (int i = 0; i < secureMessage[5]; i++) {
            if (secureMessage[6 + i] != this.ownId[i]) {
                throw new OmsException(AuthPayload.unscramble(""));
            }
        }
        int offsetRecLen = 5 + 1 + secureMessage[5];
        int sigLen = (secureMessage.length - 5) - 20;
        byte[] signature = new byte[sigLen];
        System.arraycopy(secureMessage, 5, signature, 0, sigLen);
        byte[] hmac = hmac(this.authKey, signature);
        for (int i2 = 0; i2 < 20; i2++) {
            if (hmac[i2] != secureMessage[(5 + sigLen) + i2]) {
                throw new OmsException(Base64URLHelper.xorDecode(""));
            }
        }
        int offsetRecLen2 = offsetRecLen + 1;
        int recordLen = ((secureMessage[offsetRecLen] & 255) << 8) | (secureMessage[offsetRecLen2] & 255);
        if (offsetRecLen2 + 1 + recordLen > secureMessage.length - 20) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        byte[] encrypted = new byte[recordLen];
        System.arraycopy(secureMessage, offsetRecLen2 + 1, encrypted, 0, recordLen);
        byte[] decrypted = new AesCbc().decrypt(encrypted, this.rxKey, this.rxIv);
        if (decrypted == null || decrypted.length < 6) {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        // Rejects a last byte above 16, the largest count encryptMessage pads with; the copy below
        // is bounded by the inner length field.
        if (decrypted[decrypted.length - 1] > 16) {
            throw new OmsException(AuthPayload.unscramble("") + ((int) decrypted[decrypted.length - 1]));
        }
        int dectLen2 = ((decrypted[4] & 255) << 8) | (decrypted[5] & 255);
        if (6 + dectLen2 > decrypted.length) {
            throw new OmsException(AuthPayload.unscramble(""));
        }
        int seq = 0 | ((decrypted[0] & 255) << 24) | ((decrypted[1] & 255) << 16) | ((decrypted[2] & 255) << 8) | (decrypted[3] & 255);
        // The sequence must exceed the last accepted one, so a repeated or older record throws;
        // recvSeq moves only after the MAC and length checks have passed.
        if (seq > this.recvSeq) {
            this.recvSeq = seq;
        } else {
            throw new OmsException(Base64URLHelper.xorDecode(""));
        }
        byte[] resultBuffer = new byte[dectLen2];
        System.arraycopy(decrypted, 6, resultBuffer, 0, resultBuffer.length);
        return resultBuffer;
    }

    public byte[] decryptText(String secureMessageText) throws IOException, OmsException {
        return decryptMessage(Base64Codec.decodeString(secureMessageText));
    }

    public byte[] wrapWithKey(byte[] key, byte[] keyValue, byte[] certificate) throws IOException, OmsException {
        // Output is key unchanged, followed by keyValue encrypted with RsaPkcs to the key data
        // SealedRecord parses from certificate.
        byte[] encKeys = new RsaPkcs().encryptWithPublicKey(new SealedRecord(certificate).parseKeyData(), keyValue);
        byte[] output = new byte[key.length + encKeys.length];
        int offset = 0 + 0;
        System.arraycopy(key, 0, output, 0, key.length);
        System.arraycopy(encKeys, 0, output, offset + key.length, encKeys.length);
        return output;
    }

    // Works from the end, XOR-ing characters alternately with 0x2d and 0x36.
    public static String xorDecode(String obfuscated) {
        int length = obfuscated.length();
        char[] decoded = new char[length];
        // i drops by two per pass, so parity from the end decides the mask: for length 3, indices
        // 2 and 0 use 45 and index 1 uses '6'.
        for (int i = length - 1; i >= 0; i--) {
            char ch = obfuscated.charAt(i);
            decoded[i] = (char) (ch ^ 45);
            i--;
            if (i < 0) {
                break;
            }
            decoded[i] = (char) (obfuscated.charAt(i) ^ '6');
        }
        return new String(decoded);
    }
}
