/*
 * Runs the client side of a keyed handshake, then frames, encrypts and authenticates records with
 * the keys derived from it. initialize loads a shared key file and a password-protected private
 * key into static fields once per process. parseServerHello checks the server's hello, compares
 * its key digest and recovers authKey with the private key. encodeRecord then answers with either
 * the shared key or a handshake request, whose HMAC expansion fills the MAC and AES fields.
 * encrypt and decrypt read clientRandom, macKey, verifyKey and the cipher fields set by
 * buildHandshakeRequest, so they must follow it; every record starts with a type byte, 2, 0 and a
 * big-endian two-byte body length.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.command.Version;

import java.io.IOException;

/**
 * Static fields hold the loaded key material and are shared by every instance, so only the first
 * instance actually loads keys; instance fields hold one handshake's identifiers, derived keys and
 * record counters.
 */
public class SecureSession {
    static final String prefix = "";
    static final String suffix = "";
    /**
     * Read once at class load; the two-argument constructor uses it to build both key paths from
     * the name.
     */
    static final String separator = System.getProperty(Version.decodeString(""));
    /**
     * Set only after both files load and the private key decrypts; once true, later initialize
     * calls return at once, even with other paths or passwords.
     */
    public static boolean initialized = false;
    /**
     * Static, so setChunkSize changes the client random length for every instance;
     * buildHandshakeRequest writes it into a single length byte.
     */
    public static int chunkSize = 20;
    private static byte[] sharedKey = null;
    private static byte[] keyDigest = null;
    private static KeyBlock sessionState = null;
    byte[] serverId;
    byte[] clientRandom;
    byte[] header;
    byte[] authKey = null;
    byte[] reserved = null;
    byte[] verifyKey = null;
    byte[] macKey = null;
    byte[] sendKey = null;
    byte[] sendIv = null;
    byte[] recvKey = null;
    byte[] recvIv = null;
    /**
     * Highest sequence number decrypt has accepted; each incoming record must carry a larger one.
     */
    int recvCounter = 0;
    /**
     * Incremented before use in encrypt, so the first record after a handshake carries 1.
     */
    int sendCounter = 0;
    /**
     * Used only to compare the server's 20-byte digest with keyDigest.
     */
    public BerCodec hasher = new BerCodec();

    /**
     * Both key paths are derived from the same name joined with the separator.
     */
    public SecureSession(String name, String password) throws IOException, OmsException {
        this.initialize(new StringBuilder().insert(0, name).append(separator).append("").toString(), new StringBuilder().insert(0, name).append(separator).append("").toString(), password);
    }

    public SecureSession(String sharedKeyPath, String privateKeyPath, String password) throws IOException, OmsException {
        this.initialize(sharedKeyPath, privateKeyPath, password);
    }

    public void initialize(String sharedKeyPath, String privateKeyPath, String password) throws IOException, OmsException {
        if (SecureSession.initialized) {
            return;
        }
        SecureSession.sharedKey = FileUtil.readBytes(sharedKeyPath);
        byte[] encryptedPrivateKey = FileUtil.readBytes(privateKeyPath);
        PinPolicyVault pinPolicyVault = new PinPolicyVault();
        byte[] privateKey = pinPolicyVault.decryptWithPassword(encryptedPrivateKey, password);
        // A null result means the password did not yield a private key; throwing here leaves
        // initialized false so a later call can retry, although sharedKey has already been
        // replaced.
        if (privateKey == null) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        this.setSessionState(privateKey);
        // SHA-1 of the raw shared key file; parseServerHello compares the server's 20 bytes
        // against it.
        SecureSession.keyDigest = this.digest(SecureSession.sharedKey);
        SecureSession.initialized = true;
    }

    public void setSessionState(byte[] privateKey) throws OmsException {
        SecureSession.sessionState = new KeyBlock(privateKey);
    }

    /**
     * Needs authKey set by parseServerHello, or the loop throws NullPointerException; every
     * authKey byte is overwritten with 1 before the buffer is encrypted with the public key parsed
     * from the shared key.
     */
    public byte[] decryptAuthKey() throws OmsException {
        SealedRecord sealedRecord = new SealedRecord(SecureSession.sharedKey);
        BigNumber bigNumber = sealedRecord.parseKeyData();
        RsaPkcs rsaPkcs = new RsaPkcs();
        int index = 0;
        while (index < this.authKey.length) {
            this.authKey[index] = 1;
            ++index;
        }
        return rsaPkcs.encryptWithPublicKey(bigNumber, this.authKey);
    }

    /**
     * Always returns a new 20-byte SHA-1 hash of the whole array.
     */
    public byte[] digest(byte[] data) {
        Sha1Digest sha1Digest = new Sha1Digest();
        byte[] hash = new byte[Sha1Digest.DIGEST_LENGTH];
        sha1Digest.update(data, 0, data.length);
        sha1Digest.digest(hash, 0);
        return hash;
    }

    public byte[] hmac(byte[] key, byte[] data) {
        HmacSha1 hmacSha1 = new HmacSha1(key);
        hmacSha1.update(data);
        return hmacSha1.finish();
    }

    /**
     * Expands secret and seed in 20-byte HMAC blocks: A1 = HMAC(secret, seed), block i =
     * HMAC(secret, Ai || seed), A(i+1) = HMAC(secret, Ai). Output is rounded up to a multiple of
     * 20; for length 104, remainder 4 gives padding 16, so six blocks fill 120 bytes and callers
     * read only the first 104.
     */
    public byte[] prfExpand(int length, byte[] secret, byte[] seed) {
        byte[] hashChain = this.hmac(secret, seed);
        int remainder = length % 20;
        int padding = 20 - remainder;
        // When length is already a multiple of 20 no padding is added, e.g. 100 yields exactly
        // five blocks.
        padding = padding == 20 ? 0 : padding;
        byte[] output = new byte[length + padding];
        byte[] blockInput = new byte[20 + seed.length];
        int offset = 0;
        while (true) {
            System.arraycopy(hashChain, 0, blockInput, 0, 20);
            System.arraycopy(seed, 0, blockInput, 20, seed.length);
            byte[] block = this.hmac(secret, blockInput);
            offset += 20;
            System.arraycopy(block, 0, output, offset - 20, 20);
            if (output.length <= offset) {
                break;
            }
            hashChain = this.hmac(secret, hashChain);
        }
        return output;
    }

    /**
     * A digest mismatch means the server lacks this client's shared key, so the key itself is sent
     * instead of a handshake request.
     */
    public byte[] encodeRecord(byte[] serverHello) throws IOException, OmsException {
        if (this.parseServerHello(serverHello) == -100) {
            return this.buildSessionKeyMessage();
        }
        return this.buildHandshakeRequest(serverHello);
    }

    /**
     * Base64 in and out around encodeRecord, for text transports.
     */
    public String processString(String encoded) throws IOException, OmsException {
        byte[] serverHello = Base64Codec.decodeString(encoded);
        return new String(Base64Codec.encode(this.encodeRecord(serverHello)));
    }

    // Returns -100 when the peer's key digest does not match the local one, 1 otherwise.
    public int parseServerHello(byte[] serverHello) throws IOException, OmsException {
        // Layout checked below: bytes 0 and 1 must be 1 and 2, bytes 3-4 a length of 1..1024, byte
        // 5 must be 2, byte 7 the server id length (at most 32) followed by the id, then a count
        // byte of 1, three header bytes, a 20-byte key digest, a length byte and the RSA-encrypted
        // auth key.
        int offset;
        if (serverHello == null) {
            throw new OmsException(Version.decodeString(""));
        }
        if (serverHello[0] != 1) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(serverHello[0]).toString());
        }
        if (serverHello[1] != 2) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(serverHello[1]).toString());
        }
        // Big-endian with sign bits masked, e.g. bytes 0x01 0x2C give 300.
        int length = (serverHello[3] & 0xFF) << 8 | serverHello[4] & 0xFF;
        if (length <= 0 || length > 1024) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(length).toString());
        }
        if (serverHello[5] != 2) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(serverHello[5]).toString());
        }
        int serverIdLength = serverHello[7] & 0xFF;
        this.serverId = new byte[serverIdLength];
        if (serverIdLength > 32) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(serverIdLength).toString());
        }
        System.arraycopy(serverHello, 8, this.serverId, 0, serverIdLength);
        offset = 8 + serverIdLength;
        length = serverHello[offset] & 0xFF;
        ++offset;
        if (length != 1) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(length).toString());
        }
        // The three header bytes must be exactly 1, 33, 0; they are kept and echoed in the
        // handshake request.
        if (serverHello[offset] != 1 || serverHello[offset + 1] != 33 || serverHello[offset + 2] != 0) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        this.header = new byte[3];
        this.header[0] = serverHello[offset++];
        this.header[1] = serverHello[offset++];
        this.header[2] = serverHello[offset++];
        // On mismatch serverId and header are already set but authKey is not, which is enough for
        // buildSessionKeyMessage.
        if (this.hasher.compareSegment(SecureSession.keyDigest, 0, serverHello, offset, 20) != 0) {
            return -100;
        }
        offset += 20;
        length = serverHello[offset++] & 0xFF;
        byte[] encryptedAuthKey = new byte[length];
        System.arraycopy(serverHello, offset, encryptedAuthKey, 0, length);
        // The byte before this field gives its length, so at most 255 encrypted bytes are read.
        this.authKey = new RsaPkcs().decryptWithPrivateKey(SecureSession.sessionState, encryptedAuthKey);
        return 1;
    }

    /**
     * Requires a prior parseServerHello that returned 1, since it uses serverId, header and
     * authKey. The body is 2, 0, id length, id, random length, client random, header, nonce and a
     * 20-byte MAC; with a 32-byte id and chunkSize 20 that is 79 bytes plus the MAC, well inside
     * the 200-byte buffer.
     */
    public byte[] buildHandshakeRequest(byte[] serverHello) throws IOException, OmsException {
        byte[] body = new byte[200];
        int offset = 0;
        body[offset++] = 2;
        body[offset++] = 0;
        int pos = offset;
        pos = pos + 1;
        // The id length byte goes at offset and the id itself starts one byte later at pos.
        body[offset] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, body, pos, this.serverId.length);
        offset = pos + this.serverId.length;
        SecureRandomBytes secureRandomBytes = new SecureRandomBytes();
        this.clientRandom = secureRandomBytes.generate(SecureSession.chunkSize);
        body[offset++] = (byte)SecureSession.chunkSize;
        System.arraycopy(this.clientRandom, 0, body, offset, SecureSession.chunkSize);
        offset += SecureSession.chunkSize;
        System.arraycopy(this.header, 0, body, offset, 3);
        offset += 3;
        byte[] nonce = secureRandomBytes.generate(20);
        System.arraycopy(nonce, 0, body, offset, 20);
        offset += 20;
        // Key material is id length, id, random length, client random, nonce; a 16-byte id and
        // 20-byte random give 1 + 16 + 1 + 20 + 20 = 58 bytes.
        byte[] keyMaterial = new byte[1 + this.serverId.length + 1 + this.clientRandom.length + 20];
        keyMaterial[0] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, keyMaterial, 1, this.serverId.length);
        pos = 1 + this.serverId.length;
        keyMaterial[pos] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, keyMaterial, pos + 1, this.clientRandom.length);
        pos = pos + 1 + this.clientRandom.length;
        System.arraycopy(nonce, 0, keyMaterial, pos, 20);
        // The master secret keys the expansion, and the same key material is reused as its seed.
        byte[] masterSecret = this.hmac(this.authKey, keyMaterial);
        // 104 bytes split as two 20-byte MAC keys followed by four 16-byte AES values at offsets
        // 40, 56, 72 and 88.
        keyMaterial = this.prfExpand(104, masterSecret, keyMaterial);
        this.verifyKey = new byte[20];
        this.macKey = new byte[20];
        this.sendKey = new byte[16];
        this.sendIv = new byte[16];
        this.recvKey = new byte[16];
        this.recvIv = new byte[16];
        System.arraycopy(keyMaterial, 0, this.verifyKey, 0, 20);
        System.arraycopy(keyMaterial, 20, this.macKey, 0, 20);
        System.arraycopy(keyMaterial, 40, this.sendKey, 0, 16);
        System.arraycopy(keyMaterial, 56, this.sendIv, 0, 16);
        System.arraycopy(keyMaterial, 72, this.recvKey, 0, 16);
        System.arraycopy(keyMaterial, 88, this.recvIv, 0, 16);
        // Both counters restart so sequence checks begin again with each new handshake.
        this.recvCounter = 0;
        this.sendCounter = 0;
        // The transcript is the hello without its 5-byte header followed by the body so far; a
        // 100-byte hello and 79-byte body give 174 bytes, hashed and then MACed with macKey.
        byte[] transcript = new byte[serverHello.length - 5 + offset];
        System.arraycopy(serverHello, 5, transcript, 0, serverHello.length - 5);
        System.arraycopy(body, 0, transcript, serverHello.length - 5, offset);
        byte[] transcriptHash = this.digest(transcript);
        byte[] mac = this.hmac(this.macKey, transcriptHash);
        System.arraycopy(mac, 0, body, offset, 20);
        // Body length in the header includes the 20-byte MAC appended at offset.
        byte[] record = new byte[offset + 20 + 5];
        record[0] = 2;
        record[1] = 2;
        record[2] = 0;
        record[3] = (byte)(offset + 20 >> 8 & 0xFF);
        record[4] = (byte)(offset + 20 & 0xFF);
        System.arraycopy(body, 0, record, 5, offset + 20);
        return record;
    }

    /**
     * Builds a type 10 record carrying serverId and the full shared key, with a 1 byte and
     * two-byte key length before the key. With a 16-byte id and 300-byte key the message is 325
     * bytes and the length field holds 320.
     */
    private byte[] buildSessionKeyMessage() {
        byte[] message = new byte[6 + this.serverId.length + 1 + 2 + SecureSession.sharedKey.length];
        int offset = 0;
        message[offset++] = 10;
        message[offset++] = 2;
        message[offset++] = 0;
        message[5] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, message, 6, this.serverId.length);
        offset = 6 + this.serverId.length;
        message[offset++] = 1;
        message[offset++] = (byte)(SecureSession.sharedKey.length >> 8 & 0xFF);
        message[offset++] = (byte)(SecureSession.sharedKey.length & 0xFF);
        System.arraycopy(SecureSession.sharedKey, 0, message, offset, SecureSession.sharedKey.length);
        offset += SecureSession.sharedKey.length;
        int bodyLength = offset - 5;
        message[3] = (byte)(bodyLength >>> 8 & 0xFF);
        message[4] = (byte)(bodyLength & 0xFF);
        return message;
    }

    /**
     * Plaintext is a 4-byte counter, 2-byte data length, data, then padLength bytes each equal to
     * padLength, always 1..16. Data of 10 bytes gives 16 % 16 = 0, so a full 16-byte pad block
     * makes 32 bytes; 5 bytes give 11, padded by 5 to 16.
     */
    public byte[] encrypt(byte[] data) throws IOException, OmsException {
        if (data == null || data.length == 0) {
            throw new OmsException(Version.decodeString(""));
        }
        // Keeps the length below 32768 so it fits the two-byte field.
        if (data.length >= 32768) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        int padLength = 16 - (data.length + 2 + 4) % 16;
        byte[] padded = new byte[data.length + 2 + 4 + padLength];
        padded[0] = (byte)(++this.sendCounter >> 24 & 0xFF);
        padded[1] = (byte)(this.sendCounter >> 16 & 0xFF);
        padded[2] = (byte)(this.sendCounter >> 8 & 0xFF);
        padded[3] = (byte)(this.sendCounter & 0xFF);
        padded[4] = (byte)(data.length >> 8 & 0xFF);
        padded[5] = (byte)(data.length & 0xFF);
        System.arraycopy(data, 0, padded, 6, data.length);
        int i = 0;
        while (i < padLength) {
            padded[data.length + 6 + i++] = (byte)padLength;
        }
        byte[] cipherText = new AesCbc().encrypt(padded, this.recvIv, this.sendIv);
        // Record is the 5-byte header, random length, client random, two-byte ciphertext length,
        // ciphertext and a 20-byte MAC.
        byte[] record = new byte[5 + 1 + 1 + 1 + this.clientRandom.length + cipherText.length + 20];
        record[5] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, record, 6, this.clientRandom.length);
        int offset = 6;
        offset = offset + this.clientRandom.length;
        int pos = offset;
        offset = pos + 1;
        record[pos] = (byte)(cipherText.length >> 8 & 0xFF);
        record[offset++] = (byte)(cipherText.length & 0xFF);
        System.arraycopy(cipherText, 0, record, offset, cipherText.length);
        offset += cipherText.length;
        // The MAC covers everything from byte 5 up to the MAC itself.
        byte[] macInput = new byte[1 + 2 + this.clientRandom.length + cipherText.length];
        System.arraycopy(record, 5, macInput, 0, macInput.length);
        byte[] mac = this.hmac(this.macKey, macInput);
        System.arraycopy(mac, 0, record, offset, 20);
        record[0] = 3;
        record[1] = 2;
        record[2] = 0;
        offset += 20;
        // Subtracting the 5 header bytes turns the end offset into the body length.
        offset -= 5;
        record[3] = (byte)(offset >> 8 & 0xFF);
        record[4] = (byte)(offset & 0xFF);
        return record;
    }

    public String encryptToString(byte[] data) throws IOException, OmsException {
        byte[] encrypted = this.encrypt(data);
        return new String(Base64Codec.encode(encrypted));
    }

    /**
     * Rejects a record unless type and version match, the header length equals the array length
     * minus 5, the echoed client random matches and the trailing 20-byte HMAC under verifyKey is
     * correct; only then does it decrypt, check padding and sequence, and return the data bytes.
     */
    public byte[] decrypt(byte[] data) throws IOException, OmsException {
        if (data == null || data.length == 0) {
            throw new OmsException(Version.decodeString(""));
        }
        if (data[0] != 3) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        if (data[1] != 2) {
            throw new OmsException(Version.decodeString(""));
        }
        int n2 = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
        if (n2 + 5 != data.length) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        int idLength = data[5];
        if (this.clientRandom.length != idLength) {
            throw new OmsException(Version.decodeString(""));
        }
        int pos = 0;
        while (pos < idLength) {
            if (data[6 + pos] != this.clientRandom[pos]) {
                throw new OmsException(CmsEnvelope.decodeString(""));
            }
            ++pos;
        }
        pos = 6 + idLength;
        // The MAC input runs from byte 5 to just before the last 20 bytes.
        byte[] macInput = new byte[n2 - 20];
        System.arraycopy(data, 5, macInput, 0, macInput.length);
        byte[] buffer = this.hmac(this.verifyKey, macInput);
        int n = 0;
        while (n < 20) {
            if (buffer[n] != data[macInput.length + 5 + n]) {
                throw new OmsException(Version.decodeString(""));
            }
            ++n;
        }
        n = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
        buffer = new byte[n];
        // Pre-increment plus one starts the copy two bytes past pos, just after the ciphertext
        // length field.
        System.arraycopy(data, ++pos + 1, buffer, 0, buffer.length);
        data = new AesCbc().decrypt(buffer, this.recvKey, this.sendKey);
        // The last plaintext byte is the pad length, which encrypt never makes larger than 16.
        if (data[data.length - 1] > 16) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(data[data.length - 1]).toString());
        }
        n = 0;
        n2 = 0;
        while (n < 4) {
            n2 = n2 << 8 | data[n++] & 0xFF;
        }
        // Sequence numbers must strictly increase; gaps are accepted, replays and reordering are
        // rejected.
        if (n2 <= this.recvCounter) {
            throw new OmsException(Version.decodeString(""));
        }
        this.recvCounter = n2;
        // Only the declared data length is copied, so padding bytes are dropped.
        n2 = (data[4] & 0xFF) << 8 | data[5] & 0xFF;
        buffer = new byte[n2];
        System.arraycopy(data, 6, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Base64 counterpart of encryptToString.
     */
    public byte[] decryptString(String encoded) throws IOException, OmsException {
        byte[] data = Base64Codec.decodeString(encoded);
        return this.decrypt(data);
    }

    /**
     * Takes effect on the next buildHandshakeRequest of any instance, since the field is static.
     */
    public void setChunkSize(int size) {
        SecureSession.chunkSize = size;
    }

    public int getChunkSize() {
        return SecureSession.chunkSize;
    }
}
