/*
 * Seals data into a password-encrypted BER structure and opens it again. seal builds a SEQUENCE of
 * an algorithm header followed by the ciphertext as an OCTET STRING; the header holds the default
 * algorithm OID and a SEQUENCE of a fresh 8-byte random iv and the iteration count. parseEnvelope
 * walks the same layout. parseKeyInfo and its helpers read the algorithm identifier and store
 * mode, iv, iterations and, for mode 13, version, algorithm and macKey in fields. decryptContent
 * then reads those fields to choose the cipher set-up, so key info must be parsed before the
 * content is decrypted.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

public class CmsEnvelope {
    public BerCodec asn1;
    public byte[] iv;
    public int iterations;
    public int algorithm;
    public byte[] macKey;
    public int mode;
    public int version;

    /**
     * These defaults (mode 15, 1024 iterations) stay in force until parseKeyInfo or
     * parseCipherParams overwrite them; seal always uses the current iterations value.
     */
    public CmsEnvelope() {
        this.asn1 = new BerCodec();
        this.mode = 15;
        this.iterations = 1024;
    }

    public byte[] seal(final byte[] signature, final byte[] keyData, final byte[] trailer) throws OmsException {
        // The header has to be built first: buildSaltBlock creates the new iv that cipherTransform
        // then encrypts with, and the same iv is written into the header so the envelope can be
        // opened later.
        final byte[] buildHeader = this.buildHeader();
        final byte[] buildMessage = new ParsedEnvelope().buildMessage(signature, trailer);
        final byte[] cipherTransform = this.cipherTransform(buildMessage, keyData);
        final byte[] concat = new byte[buildHeader.length + cipherTransform.length];
        System.arraycopy(buildHeader, 0, concat, 0, buildHeader.length);
        System.arraycopy(cipherTransform, 0, concat, buildHeader.length, cipherTransform.length);
        return this.asn1.wrapSequence(concat);
    }

    public ParsedEnvelope parseEnvelope(final byte[] envelope, final byte[] password) throws OmsException {
        int n = 0;
        final Asn1Element parseSequence = this.asn1.parseSequence(envelope, 0);
        final int n2 = n + parseSequence.headerLength;
        final int parseKeyInfo = this.parseKeyInfo(envelope, n2);
        final int n3 = n2 + parseKeyInfo;
        // Decryption starts at the byte right after the key info, found by adding the byte count
        // from parseKeyInfo to the inner offset.
        final byte[] decryptContent = this.decryptContent(envelope, n3, password);
        // A null result from the cipher is reported as null and not thrown; PinPolicyVault turns
        // that null into its -102 code.
        if (decryptContent == null) {
            DebugLog.log(AuthInfoProvider.decodeString(""), AuthenticatorDbColumns.decodeString(""));
            return null;
        }
        return new ParsedEnvelope(decryptContent);
    }

    public byte[] buildHeader() throws OmsException {
        // The OID constant is copied in as already-encoded bytes, so the header always names the
        // default algorithm, whatever mode is set to.
        final byte[] defaultAlgorithmOid = CryptoConstants.defaultAlgorithmOid;
        final byte[] buildSaltBlock = this.buildSaltBlock();
        final byte[] concat = new byte[defaultAlgorithmOid.length + buildSaltBlock.length];
        System.arraycopy(defaultAlgorithmOid, 0, concat, 0, defaultAlgorithmOid.length);
        System.arraycopy(buildSaltBlock, 0, concat, defaultAlgorithmOid.length, buildSaltBlock.length);
        return this.asn1.wrapSequence(concat);
    }

    public byte[] buildSaltBlock() throws OmsException {
        // Each call replaces iv with 8 new random bytes, so every seal uses a fresh salt.
        this.iv = new SecureRandomBytes().generate(8);
        final byte[] wrapOctetString = this.asn1.wrapOctetString(this.iv);
        final byte[] encodeInteger = this.asn1.encodeInteger(this.iterations);
        final byte[] concat = new byte[wrapOctetString.length + encodeInteger.length];
        System.arraycopy(wrapOctetString, 0, concat, 0, wrapOctetString.length);
        System.arraycopy(encodeInteger, 0, concat, wrapOctetString.length, encodeInteger.length);
        return this.asn1.wrapSequence(concat);
    }

    // Reads the algorithm identifier, sets the mode and returns the number of bytes consumed.
    public int parseKeyInfo(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseSequence = this.asn1.parseSequence(array, n);
        final int n2 = n + parseSequence.headerLength;
        final Asn1Element parseOid = this.asn1.parseOid(array, n2);
        final byte[] content = parseOid.content;
        final int n3 = n2 + parseOid.headerLength;
        final int paramsLength;
        // compareSegment matches the parsed OID content against each constant starting at the
        // constant's third byte, so the constants carry two leading bytes that the parsed content
        // lacks. Mode 13 has nested parameters; modes 4 and 15 have a plain iv and iteration pair;
        // any other OID raises an exception.
        if (this.asn1.compareSegment(content, 0, CryptoConstants.schemeAlgorithmOid, 2, content.length) == 0) {
            this.mode = 13;
            paramsLength = this.parseContentInfo(array, n3);
        }
        else if (this.asn1.compareSegment(content, 0, CryptoConstants.headerPrefix, 2, content.length) == 0) {
            this.mode = 4;
            paramsLength = this.parseCipherParams(array, n3);
        }
        else {
            if (this.asn1.compareSegment(content, 0, CryptoConstants.defaultAlgorithmOid, 2, content.length) != 0) {
                throw new OmsException(AuthenticatorDbColumns.decodeString(""));
            }
            this.mode = 15;
            paramsLength = this.parseCipherParams(array, n3);
        }
        // The result is measured from n, not from the array start. For example, with n = 4, n3 =
        // 20 and 14 bytes of parameters, it returns 30.
        return n3 + paramsLength - n;
    }

    /**
     * Reads a SEQUENCE of an OCTET STRING, stored as iv, and an INTEGER, stored as iterations, and
     * returns how many bytes it used from n.
     */
    public int parseCipherParams(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseSequence = this.asn1.parseSequence(array, n);
        final int n2 = n + parseSequence.headerLength;
        final Asn1Element parseOctetString = this.asn1.parseOctetString(array, n2);
        this.iv = parseOctetString.content;
        final int n3 = n2 + parseOctetString.headerLength;
        final Asn1Element parseInteger = this.asn1.parseInteger(array, n3);
        this.iterations = parseInteger.value;
        return n3 + parseInteger.headerLength - n;
    }

    /**
     * The mode 13 parameters are a key-derivation part followed by a cipher part. Each helper
     * returns its byte count, so the second starts where the first ended.
     */
    public int parseContentInfo(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseSequence = this.asn1.parseSequence(array, n);
        final int n2 = n + parseSequence.headerLength;
        final int n3 = n2 + this.parseVersion(array, n2);
        return n3 + this.parseMacParams(array, n3) - n;
    }

    public int parseVersion(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseSequence = this.asn1.parseSequence(array, n);
        final int n2 = n + parseSequence.headerLength;
        final Asn1Element parseOid = this.asn1.parseOid(array, n2);
        final byte[] content = parseOid.content;
        final int n3 = n2 + parseOid.headerLength;
        // Only the key-derivation OID is accepted here; parseCipherParams then reuses the iv and
        // iteration layout for its salt and count.
        if (this.asn1.compareSegment(content, 0, CryptoConstants.keyDerivationOid, 2, content.length) != 0) {
            throw new OmsException(AuthenticatorDbColumns.decodeString(""));
        }
        this.version = 12;
        return n3 + this.parseCipherParams(array, n3) - n;
    }

    public int parseMacParams(final byte[] array, final int n) throws OmsException {
        final Asn1Element parseSequence = this.asn1.parseSequence(array, n);
        final int n2 = n + parseSequence.headerLength;
        final Asn1Element parseOid = this.asn1.parseOid(array, n2);
        final byte[] content = parseOid.content;
        final int n3 = n2 + parseOid.headerLength;
        // Records the inner algorithm as 4 or 15 from its OID. decryptContent later uses it as the
        // cipher mode for mode 13, and the OCTET STRING that follows becomes macKey.
        if (this.asn1.compareSegment(content, 0, CryptoConstants.headerPrefix, 2, content.length) == 0) {
            this.algorithm = 4;
        }
        else {
            if (this.asn1.compareSegment(content, 0, CryptoConstants.defaultAlgorithmOid, 2, content.length) != 0) {
                throw new OmsException(AuthInfoProvider.decodeString(""));
            }
            this.algorithm = 15;
        }
        final Asn1Element parseOctetString = this.asn1.parseOctetString(array, n3);
        this.macKey = parseOctetString.content;
        return n3 + parseOctetString.headerLength - n;
    }

    public byte[] cipherTransform(final byte[] data, final byte[] keyData) throws OmsException {
        final byte[] encrypt = new PaddedCipher().encrypt(data, keyData, this.iv, this.iterations);
        return this.asn1.wrapOctetString(encrypt);
    }

    /**
     * Modes 15 and 4 decrypt directly with iv and iterations. Mode 13 builds the cipher from
     * macKey, sets the inner algorithm as its mode and uses decryptLogged. Any other mode value
     * raises an exception.
     */
    public byte[] decryptContent(final byte[] array, final int n, final byte[] keyData) throws OmsException {
        final Asn1Element parseOctetString = this.asn1.parseOctetString(array, n);
        final byte[] content = parseOctetString.content;
        final int headerLength = parseOctetString.headerLength;
        switch (this.mode) {
            case 15:
            case 4: {
                DebugLog.log(AuthInfoProvider.decodeString(""), AuthenticatorDbColumns.decodeString(""));
                final PaddedCipher paddedCipher = new PaddedCipher();
                paddedCipher.setMode(this.mode);
                return paddedCipher.decrypt(content, keyData, this.iv, this.iterations);
            }
            case 13: {
                DebugLog.log(AuthInfoProvider.decodeString(""), AuthenticatorDbColumns.decodeString(""));
                final PaddedCipher paddedCipher2 = new PaddedCipher(this.macKey);
                paddedCipher2.setMode(this.algorithm);
                return paddedCipher2.decryptLogged(content, keyData, this.iv, this.iterations);
            }
            default: {
                throw new OmsException(AuthInfoProvider.decodeString(""));
            }
        }
    }

    /**
     * parseKeyInfo overwrites this value whenever an envelope is parsed, so a mode set here only
     * lasts until the next parse.
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    // Undoes the string obfuscation: characters are XORed alternately with 0x55 and 0x13, from the end.
    public static String decodeString(final String s) {
        final int length = s.length();
        final char[] value = new char[length];
        // Characters are worked from the last one backwards. For length 3, index 2 uses 0x55,
        // index 1 uses 0x13 and index 0 uses 0x55 again; the break stops at index 0 when the
        // length is odd.
        int i = length - 1;
        while (i >= 0) {
            value[i] = (char)(s.charAt(i) ^ 0x55);
            final int n = i - 1;
            if (n < 0) {
                break;
            }
            i = n - 1;
            value[n] = (char)(s.charAt(n) ^ 0x13);
        }
        return new String(value);
    }
}
