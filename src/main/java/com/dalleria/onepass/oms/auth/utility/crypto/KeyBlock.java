package com.dalleria.onepass.oms.auth.utility.crypto;

/**
 * RSA private key read from its DER form (PKCS#1 RSAPrivateKey: version, n, e, d, p, q, d mod (p-1),
 * d mod (q-1), q^-1 mod p). modulus and exponent hold n and e as in BigNumber.
 */
public class KeyBlock extends BigNumber {
    public int[] privateExponent;
    public int privateExponentLength;
    public int[] primeP;
    public int primePLength;
    public int[] primeQ;
    public int primeQLength;
    public int[] exponentP;
    public int exponentPLength;
    public int[] exponentQ;
    public int exponentQLength;
    public int[] coefficient;
    public int coefficientLength;
    private int position;

    public KeyBlock(final byte[] array) throws OmsException {
        final BerCodec berCodec = new BerCodec();
        // Steps over the SEQUENCE header only, landing on its first element.
        this.position = berCodec.parseSequence(array, 0).headerLength;
        // The version INTEGER is passed over by the length parseInteger reports.
        this.position += berCodec.parseInteger(array, this.position).headerLength;
        // Fields must be read in RSAPrivateKey order. Each readWords moves position past the
        // INTEGER it decoded.
        this.modulus = this.readWords(array);
        this.modulusLength = this.wordCount;
        this.exponent = this.readWords(array);
        this.exponentLength = this.wordCount;
        this.privateExponent = this.readWords(array);
        this.privateExponentLength = this.wordCount;
        this.primeP = this.readWords(array);
        this.primePLength = this.wordCount;
        this.primeQ = this.readWords(array);
        this.primeQLength = this.wordCount;
        this.exponentP = this.readWords(array);
        this.exponentPLength = this.wordCount;
        this.exponentQ = this.readWords(array);
        this.exponentQLength = this.wordCount;
        this.coefficient = this.readWords(array);
        this.coefficientLength = this.wordCount;
    }

    private int[] readWords(final byte[] array) throws OmsException {
        final int[] words = this.decodeWords(array, this.position);
        // decodeWords sets encodedLength and wordCount. They must be read before the next decode
        // overwrites them.
        this.position += this.encodedLength;
        return words;
    }
}
