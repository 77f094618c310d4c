package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.command.Version;

import java.io.IOException;

public class SecureSession {
    static final String prefix = "";
    static final String suffix = "";
    static final String separator = System.getProperty(Version.decodeString(""));
    public static boolean initialized = false;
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
    int recvCounter = 0;
    int sendCounter = 0;
    public BerCodec hasher = new BerCodec();

    public SecureSession(String name, String password) throws IOException, OmsException {
        this.initialize(new StringBuilder().insert(0, name).append(separator).append("").toString(), new StringBuilder().insert(0, name).append(separator).append("").toString(), password);
    }

    public SecureSession(String encodedString, String encodedString2, String string3) throws IOException, OmsException {
        this.initialize(encodedString, encodedString2, string3);
    }

    public void initialize(String encodedString, String encodedString2, String string3) throws IOException, OmsException {
        if (SecureSession.initialized) {
            return;
        }
        SecureSession.sharedKey = FileUtil.readBytes(encodedString);
        byte[] arrby = FileUtil.readBytes(encodedString2);
        PinPolicyVault pinPolicyVault = new PinPolicyVault();
        byte[] arrby2 = pinPolicyVault.decryptWithPassword(arrby, string3);
        if (arrby2 == null) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        this.setSessionState(arrby2);
        SecureSession.keyDigest = this.digest(SecureSession.sharedKey);
        SecureSession.initialized = true;
    }

    public void setSessionState(byte[] arrby) throws OmsException {
        SecureSession.sessionState = new KeyBlock(arrby);
    }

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

    public byte[] digest(byte[] arrby) {
        Sha1Digest sha1Digest = new Sha1Digest();
        byte[] arrby2 = new byte[Sha1Digest.DIGEST_LENGTH];
        sha1Digest.update(arrby, 0, arrby.length);
        sha1Digest.digest(arrby2, 0);
        return arrby2;
    }

    public byte[] hmac(byte[] arrby, byte[] arrby2) {
        HmacSha1 hmacSha1 = new HmacSha1(arrby);
        hmacSha1.update(arrby2);
        return hmacSha1.finish();
    }

    public byte[] prfExpand(int n, byte[] arrby, byte[] arrby2) {
        byte[] arrby3 = this.hmac(arrby, arrby2);
        int n2 = n % 20;
        int n3 = 20 - n2;
        n3 = n3 == 20 ? 0 : n3;
        byte[] arrby4 = new byte[n + n3];
        byte[] arrby5 = new byte[20 + arrby2.length];
        int n4 = 0;
        while (true) {
            System.arraycopy(arrby3, 0, arrby5, 0, 20);
            System.arraycopy(arrby2, 0, arrby5, 20, arrby2.length);
            byte[] arrby6 = this.hmac(arrby, arrby5);
            n4 += 20;
            System.arraycopy(arrby6, 0, arrby4, n4 - 20, 20);
            if (arrby4.length <= n4) {
                break;
            }
            arrby3 = this.hmac(arrby, arrby3);
        }
        return arrby4;
    }

    public byte[] encodeRecord(byte[] arrby) throws IOException, OmsException {
        if (this.parseServerHello(arrby) == -100) {
            return this.buildSessionKeyMessage();
        }
        return this.buildHandshakeRequest(arrby);
    }

    public String processString(String string2) throws IOException, OmsException {
        byte[] arrby = Base64Codec.decodeString(string2);
        return new String(Base64Codec.encode(this.encodeRecord(arrby)));
    }

    // Returns -100 when the peer's key digest does not match the local one, 1 otherwise.
    public int parseServerHello(byte[] arrby) throws IOException, OmsException {
        int n;
        if (arrby == null) {
            throw new OmsException(Version.decodeString(""));
        }
        if (arrby[0] != 1) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(arrby[0]).toString());
        }
        if (arrby[1] != 2) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(arrby[1]).toString());
        }
        int n2 = (arrby[3] & 0xFF) << 8 | arrby[4] & 0xFF;
        if (n2 <= 0 || n2 > 1024) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(n2).toString());
        }
        if (arrby[5] != 2) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(arrby[5]).toString());
        }
        int n3 = arrby[7] & 0xFF;
        this.serverId = new byte[n3];
        if (n3 > 32) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(n3).toString());
        }
        System.arraycopy(arrby, 8, this.serverId, 0, n3);
        n = 8 + n3;
        n2 = arrby[n] & 0xFF;
        ++n;
        if (n2 != 1) {
            throw new OmsException(new StringBuilder().insert(0, Version.decodeString("")).append(n2).toString());
        }
        if (arrby[n] != 1 || arrby[n + 1] != 33 || arrby[n + 2] != 0) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        this.header = new byte[3];
        this.header[0] = arrby[n++];
        this.header[1] = arrby[n++];
        this.header[2] = arrby[n++];
        if (this.hasher.compareSegment(SecureSession.keyDigest, 0, arrby, n, 20) != 0) {
            return -100;
        }
        n += 20;
        n2 = arrby[n++] & 0xFF;
        byte[] arrby2 = new byte[n2];
        System.arraycopy(arrby, n, arrby2, 0, n2);
        this.authKey = new RsaPkcs().decryptWithPrivateKey(SecureSession.sessionState, arrby2);
        return 1;
    }

    public byte[] buildHandshakeRequest(byte[] arrby) throws IOException, OmsException {
        byte[] arrby2 = new byte[200];
        int n = 0;
        arrby2[n++] = 2;
        arrby2[n++] = 0;
        int n2 = n;
        n2 = n2 + 1;
        arrby2[n] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, arrby2, n2, this.serverId.length);
        n = n2 + this.serverId.length;
        SecureRandomBytes secureRandomBytes = new SecureRandomBytes();
        this.clientRandom = secureRandomBytes.generate(SecureSession.chunkSize);
        arrby2[n++] = (byte)SecureSession.chunkSize;
        System.arraycopy(this.clientRandom, 0, arrby2, n, SecureSession.chunkSize);
        n += SecureSession.chunkSize;
        System.arraycopy(this.header, 0, arrby2, n, 3);
        n += 3;
        byte[] arrby3 = secureRandomBytes.generate(20);
        System.arraycopy(arrby3, 0, arrby2, n, 20);
        n += 20;
        byte[] arrby4 = new byte[1 + this.serverId.length + 1 + this.clientRandom.length + 20];
        arrby4[0] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, arrby4, 1, this.serverId.length);
        n2 = 1 + this.serverId.length;
        arrby4[n2] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, arrby4, n2 + 1, this.clientRandom.length);
        n2 = n2 + 1 + this.clientRandom.length;
        System.arraycopy(arrby3, 0, arrby4, n2, 20);
        byte[] arrby5 = this.hmac(this.authKey, arrby4);
        arrby4 = this.prfExpand(104, arrby5, arrby4);
        this.verifyKey = new byte[20];
        this.macKey = new byte[20];
        this.sendKey = new byte[16];
        this.sendIv = new byte[16];
        this.recvKey = new byte[16];
        this.recvIv = new byte[16];
        System.arraycopy(arrby4, 0, this.verifyKey, 0, 20);
        System.arraycopy(arrby4, 20, this.macKey, 0, 20);
        System.arraycopy(arrby4, 40, this.sendKey, 0, 16);
        System.arraycopy(arrby4, 56, this.sendIv, 0, 16);
        System.arraycopy(arrby4, 72, this.recvKey, 0, 16);
        System.arraycopy(arrby4, 88, this.recvIv, 0, 16);
        this.recvCounter = 0;
        this.sendCounter = 0;
        byte[] arrby6 = new byte[arrby.length - 5 + n];
        System.arraycopy(arrby, 5, arrby6, 0, arrby.length - 5);
        System.arraycopy(arrby2, 0, arrby6, arrby.length - 5, n);
        byte[] arrby7 = this.digest(arrby6);
        byte[] arrby8 = this.hmac(this.macKey, arrby7);
        System.arraycopy(arrby8, 0, arrby2, n, 20);
        byte[] arrby9 = new byte[n + 20 + 5];
        arrby9[0] = 2;
        arrby9[1] = 2;
        arrby9[2] = 0;
        arrby9[3] = (byte)(n + 20 >> 8 & 0xFF);
        arrby9[4] = (byte)(n + 20 & 0xFF);
        System.arraycopy(arrby2, 0, arrby9, 5, n + 20);
        return arrby9;
    }

    private byte[] buildSessionKeyMessage() {
        byte[] arrby = new byte[6 + this.serverId.length + 1 + 2 + SecureSession.sharedKey.length];
        int n = 0;
        arrby[n++] = 10;
        arrby[n++] = 2;
        arrby[n++] = 0;
        arrby[5] = (byte)this.serverId.length;
        System.arraycopy(this.serverId, 0, arrby, 6, this.serverId.length);
        n = 6 + this.serverId.length;
        arrby[n++] = 1;
        arrby[n++] = (byte)(SecureSession.sharedKey.length >> 8 & 0xFF);
        arrby[n++] = (byte)(SecureSession.sharedKey.length & 0xFF);
        System.arraycopy(SecureSession.sharedKey, 0, arrby, n, SecureSession.sharedKey.length);
        n += SecureSession.sharedKey.length;
        int n2 = n - 5;
        arrby[3] = (byte)(n2 >>> 8 & 0xFF);
        arrby[4] = (byte)(n2 & 0xFF);
        return arrby;
    }

    public byte[] encrypt(byte[] arrby) throws IOException, OmsException {
        if (arrby == null || arrby.length == 0) {
            throw new OmsException(Version.decodeString(""));
        }
        if (arrby.length >= 32768) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        int n = 16 - (arrby.length + 2 + 4) % 16;
        byte[] arrby3 = new byte[arrby.length + 2 + 4 + n];
        arrby3[0] = (byte)(++this.sendCounter >> 24 & 0xFF);
        arrby3[1] = (byte)(this.sendCounter >> 16 & 0xFF);
        arrby3[2] = (byte)(this.sendCounter >> 8 & 0xFF);
        arrby3[3] = (byte)(this.sendCounter & 0xFF);
        arrby3[4] = (byte)(arrby.length >> 8 & 0xFF);
        arrby3[5] = (byte)(arrby.length & 0xFF);
        System.arraycopy(arrby, 0, arrby3, 6, arrby.length);
        int n2 = 0;
        while (n2 < n) {
            arrby3[arrby.length + 6 + n2++] = (byte)n;
        }
        byte[] arrby4 = new AesCbc().encrypt(arrby3, this.recvIv, this.sendIv);
        byte[] arrby5 = new byte[5 + 1 + 1 + 1 + this.clientRandom.length + arrby4.length + 20];
        arrby5[5] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, arrby5, 6, this.clientRandom.length);
        int n3 = 6;
        n3 = n3 + this.clientRandom.length;
        int n4 = n3;
        n3 = n4 + 1;
        arrby5[n4] = (byte)(arrby4.length >> 8 & 0xFF);
        arrby5[n3++] = (byte)(arrby4.length & 0xFF);
        System.arraycopy(arrby4, 0, arrby5, n3, arrby4.length);
        n3 += arrby4.length;
        byte[] arrby2 = new byte[1 + 2 + this.clientRandom.length + arrby4.length];
        System.arraycopy(arrby5, 5, arrby2, 0, arrby2.length);
        byte[] arrby6 = this.hmac(this.macKey, arrby2);
        System.arraycopy(arrby6, 0, arrby5, n3, 20);
        arrby5[0] = 3;
        arrby5[1] = 2;
        arrby5[2] = 0;
        n3 += 20;
        n3 -= 5;
        arrby5[3] = (byte)(n3 >> 8 & 0xFF);
        arrby5[4] = (byte)(n3 & 0xFF);
        return arrby5;
    }

    public String encryptToString(byte[] arrby) throws IOException, OmsException {
        byte[] arrby2 = this.encrypt(arrby);
        return new String(Base64Codec.encode(arrby2));
    }

    public byte[] decrypt(byte[] arrby) throws IOException, OmsException {
        if (arrby == null || arrby.length == 0) {
            throw new OmsException(Version.decodeString(""));
        }
        if (arrby[0] != 3) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        if (arrby[1] != 2) {
            throw new OmsException(Version.decodeString(""));
        }
        int n2 = (arrby[3] & 0xFF) << 8 | arrby[4] & 0xFF;
        if (n2 + 5 != arrby.length) {
            throw new OmsException(CmsEnvelope.decodeString(""));
        }
        int idLength = arrby[5];
        if (this.clientRandom.length != idLength) {
            throw new OmsException(Version.decodeString(""));
        }
        int n3 = 0;
        while (n3 < idLength) {
            if (arrby[6 + n3] != this.clientRandom[n3]) {
                throw new OmsException(CmsEnvelope.decodeString(""));
            }
            ++n3;
        }
        n3 = 6 + idLength;
        byte[] arrby2 = new byte[n2 - 20];
        System.arraycopy(arrby, 5, arrby2, 0, arrby2.length);
        byte[] arrby3 = this.hmac(this.verifyKey, arrby2);
        int n = 0;
        while (n < 20) {
            if (arrby3[n] != arrby[arrby2.length + 5 + n]) {
                throw new OmsException(Version.decodeString(""));
            }
            ++n;
        }
        n = (arrby[n3] & 0xFF) << 8 | arrby[n3 + 1] & 0xFF;
        arrby3 = new byte[n];
        System.arraycopy(arrby, ++n3 + 1, arrby3, 0, arrby3.length);
        arrby = new AesCbc().decrypt(arrby3, this.recvKey, this.sendKey);
        if (arrby[arrby.length - 1] > 16) {
            throw new OmsException(new StringBuilder().insert(0, CmsEnvelope.decodeString("")).append(arrby[arrby.length - 1]).toString());
        }
        n = 0;
        n2 = 0;
        while (n < 4) {
            n2 = n2 << 8 | arrby[n++] & 0xFF;
        }
        if (n2 <= this.recvCounter) {
            throw new OmsException(Version.decodeString(""));
        }
        this.recvCounter = n2;
        n2 = (arrby[4] & 0xFF) << 8 | arrby[5] & 0xFF;
        arrby3 = new byte[n2];
        System.arraycopy(arrby, 6, arrby3, 0, arrby3.length);
        arrby = arrby3;
        return arrby;
    }

    public byte[] decryptString(String string2) throws IOException, OmsException {
        byte[] arrby = Base64Codec.decodeString(string2);
        return this.decrypt(arrby);
    }

    public void setChunkSize(int n) {
        SecureSession.chunkSize = n;
    }

    public int getChunkSize() {
        return SecureSession.chunkSize;
    }
}
