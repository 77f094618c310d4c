/*
 * Performs RSA operations on byte arrays: PKCS#1 v1.5-style type 2 padding for encryption and
 * decryption, and type 1 padding around a SHA-1 digest for signing and verifying. Bytes are turned
 * into int word arrays with the least significant word first, handed to BigIntMath for modular
 * exponentiation, and turned back into big-endian byte arrays sized from the modulus byte length.
 * Padded blocks are one byte shorter than the modulus, so their value stays below the modulus.
 * Private-key operations use CRT when the key block holds the CRT parts. A separate static path
 * hands signature checks to a native routine.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.message.ErrorMessages;

public class RsaPkcs
{
    public static final int SIZE_LIMIT = 64;

    public byte[] decryptWithPrivateKey(final KeyBlock key, final byte[] data) throws OmsException {
        // A ciphertext must be exactly as long as the modulus in bytes, or decryption is refused.
        final int bytes = BigIntMath.byteLength(key.modulus, key.modulusLength);
        if (bytes != data.length) {
            throw new OmsException(ErrorMessages.decode(""));
        }
        final int[] decrypted = this.modPowPrivate(key, bytesToInts(data));
        // The result is read back at one byte less than the modulus, matching the padded block
        // length; with a 128-byte modulus a 128-byte ciphertext gives a 127-byte block to unpad.
        return this.unpadEncryption(intsToBytes(decrypted, bytes - 1));
    }

    public byte[] encryptWithPublicKey(final BigNumber pubKey, final byte[] data) throws OmsException {
        final int bytes = BigIntMath.byteLength(pubKey.modulus, pubKey.modulusLength);
        // The 127-byte padded block (for a 128-byte modulus) is encrypted and written out at the
        // full 128 bytes, so the output carries leading zero bytes when the result is short.
        return intsToBytes(this.modPowPublic(pubKey, bytesToInts(this.padEncryption(data, bytes - 1))), bytes);
    }

    public byte[] encryptWithPrivateKey(final KeyBlock key, final byte[] data) throws OmsException {
        final int bytes = BigIntMath.byteLength(key.modulus, key.modulusLength);
        final byte[] padded = this.padWithHash(data, bytes - 1);
        // checkedPrivateOp repeats the length check before modPowPrivate, which checks it again.
        final int[] signed = this.checkedPrivateOp(key, bytesToInts(padded));
        return intsToBytes(signed, bytes);
    }

    public int verifyWithPublicKey(final BigNumber pubKey, final byte[] message, final byte[] signature) throws OmsException {
        final int bytes = BigIntMath.byteLength(pubKey.modulus, pubKey.modulusLength);
        if (signature.length != bytes) {
            throw new OmsException(ErrorMessages.decode(""));
        }
        // Verification recomputes the expected type 1 block from the message and compares it with
        // the public-key result of the signature; the int from compareBytes is returned unchanged.
        return new BerCodec().compareBytes(intsToBytes(this.checkedPublicOp(pubKey, bytesToInts(signature)), bytes - 1), this.padWithHash(message, bytes - 1));
    }

    // PKCS#1 v1.5 type 2 padding without the leading zero byte
    public byte[] padEncryption(final byte[] data, final int size) throws OmsException {
        final int length = data.length;
        // Ten bytes of overhead are required: the type byte, the zero separator and at least eight
        // padding bytes. With size 127 at most 117 data bytes fit, giving padLength 127 - 117 - 2
        // = 8.
        if (length > size - 10) {
            throw new OmsException(new StringBuilder().insert(0, ErrorMessages.decode("")).append(length).append(LabelStrings.decode("")).append(size).toString());
        }
        final int padLength = size - length - 2;
        final SecureRandomBytes secureRandomBytes = new SecureRandomBytes((short)1);
        final byte[] randomPad = secureRandomBytes.generate(padLength);
        // padding bytes must be non-zero
        for (int i = 0; i < padLength; ++i) {
            // Each zero byte is redrawn one byte at a time, because a zero inside the padding
            // would be taken for the separator by unpadEncryption.
            while (randomPad[i] == 0) {
                randomPad[i] = secureRandomBytes.generate(1)[0];
            }
        }
        final byte[] padded = new byte[size];
        padded[0] = 2;
        int offset = 1;
        System.arraycopy(randomPad, 0, padded, offset, padLength);
        final int separator = offset + padLength;
        padded[separator] = 0;
        System.arraycopy(data, 0, padded, separator + 1, length);
        return padded;
    }

    public byte[] unpadEncryption(final byte[] padded) throws OmsException {
        if (padded.length < 10) {
            throw new OmsException(ErrorMessages.decode(""));
        }
        int i;
        // A block that does not start with 2 must have a zero second byte, and the scan then
        // begins at index 2.
        if (padded[0] == 2) {
            i = 1;
        }
        else {
            if (padded[1] != 0) {
                throw new OmsException(new StringBuilder().insert(0, LabelStrings.decode("")).append(padded[0]).toString());
            }
            i = 2;
        }
        // i ends one past the first zero byte. For a 127-byte block with eight padding bytes the
        // zero is at index 9, so i is 10 and 117 data bytes are returned.
        for (int j = 0; j < padded.length - 2; ++j) {
            if (padded[i++] == 0) {
                break;
            }
        }
        if (i == padded.length - 2) {
            throw new OmsException(ErrorMessages.decode(""));
        }
        // A separator found before index 8 means the padding was too short, and the block is
        // rejected.
        if (i < 8) {
            throw new OmsException(LabelStrings.decode(""));
        }
        final byte[] result = new byte[padded.length - i];
        System.arraycopy(padded, i, result, 0, padded.length - i);
        return result;
    }

    // PKCS#1 v1.5 type 1 padding around a SHA-1 digest info
    public byte[] padWithHash(final byte[] data, final int size) throws OmsException {
        final byte[] digestInfoPrefix = {};
        final Sha1Digest sha1Digest = new Sha1Digest();
        final byte[] hash = new byte[20];
        sha1Digest.update(data, 0, data.length);
        sha1Digest.doFinal(hash, 0);
        // The 35-byte digest info holds a 15-byte prefix followed by the 20-byte SHA-1 hash.
        final byte[] digestInfo = new byte[35];
        System.arraycopy(digestInfoPrefix, 0, digestInfo, 0, 15);
        System.arraycopy(hash, 0, digestInfo, 15, 20);
        // A size of 45 leaves 45 - 35 - 2 = 8 bytes of 0xFF padding, the least allowed.
        if (size < 45) {
            throw new OmsException(new StringBuilder().insert(0, ErrorMessages.decode("")).append(size).toString());
        }
        final int padLength = size - 35 - 2;
        final byte[] pad = new byte[padLength];
        for (int i = 0; i < padLength; ++i) {
            // -1 stores the byte 0xFF.
            pad[i] = -1;
        }
        final byte[] padded = new byte[size];
        padded[0] = 1;
        System.arraycopy(pad, 0, padded, 1, padLength);
        final int separator = padLength + 1;
        padded[separator] = 0;
        System.arraycopy(digestInfo, 0, padded, separator + 1, 35);
        return padded;
    }

    public int[] modPowPublic(final BigNumber bigNumber, final int[] input) throws OmsException {
        final BigIntMath Math = new BigIntMath();
        if (input.length > bigNumber.modulusLength) {
            throw new OmsException(new StringBuilder().insert(0, ErrorMessages.decode("")).append(input.length).append(LabelStrings.decode("")).append(bigNumber.modulusLength).toString());
        }
        return Math.modPow(input, input.length, bigNumber.exponent, bigNumber.exponent.length, bigNumber.modulus, bigNumber.modulus.length);
    }

    public int[] modPowPrivate(final KeyBlock keyBlock, final int[] input) throws OmsException {
        final BigIntMath Math = new BigIntMath();
        if (input.length > keyBlock.modulusLength) {
            throw new OmsException(new StringBuilder().insert(0, LabelStrings.decode("")).append(input.length).toString());
        }
        // CRT is used only when all three CRT lengths are non-zero; otherwise the plain private
        // exponent with the full modulus is used below.
        if (keyBlock.exponentPLength != 0 && keyBlock.exponentQLength != 0 && keyBlock.coefficientLength != 0) {
            // CRT: exponentiate modulo p and q separately, then recombine
            final int length = input.length;
            final int[] copy = new int[length];
            System.arraycopy(input, 0, copy, 0, input.length);
            final int[] reducedP = Math.mod(copy, length, keyBlock.primeP, keyBlock.primePLength);
            final int[] resultP = Math.modPow(reducedP, reducedP.length, keyBlock.exponentP, keyBlock.exponentPLength, keyBlock.primeP, keyBlock.primePLength);
            // copy is loaded from input again so the reduction modulo q starts from the original
            // input value.
            System.arraycopy(input, 0, copy, 0, input.length);
            final int[] reducedQ = Math.mod(copy, length, keyBlock.primeQ, keyBlock.primeQLength);
            final int[] resultQ = Math.modPow(reducedQ, reducedQ.length, keyBlock.exponentQ, keyBlock.exponentQLength, keyBlock.primeQ, keyBlock.primeQLength);
            // Recombination adds p to the result mod p, subtracts the result mod q and subtracts p
            // once more if the difference exceeds p. Sums are read from Math.resultBuf and
            // differences from Math.workBuf right after the call that made them, so these calls
            // must keep this order.
            final int sumLength = Math.add(resultP, resultP.length, keyBlock.primeP, keyBlock.primePLength);
            final int diffLength = Math.subtract(Math.resultBuf, sumLength, resultQ, resultQ.length);
            final int reducedLength = Math.compare(Math.workBuf, diffLength, keyBlock.primeP, keyBlock.primePLength) > 0
                    ? Math.subtract(Math.workBuf, diffLength, keyBlock.primeP, keyBlock.primePLength)
                    : diffLength;
            // The difference times the coefficient, reduced mod p and then multiplied by q, is
            // added to the result mod q to give the value modulo p·q.
            final int[] product = Math.multiply(Math.workBuf, reducedLength, keyBlock.coefficient, keyBlock.coefficientLength);
            final int[] productModP = Math.mod(product, product.length, keyBlock.primeP, keyBlock.primePLength);
            final int[] scaled = Math.multiply(productModP, productModP.length, keyBlock.primeQ, keyBlock.primeQLength);
            final int resultLength = Math.add(resultQ, resultQ.length, scaled, scaled.length);
            final int[] result = new int[resultLength];
            // The result is copied out of Math.resultBuf into an array of exactly resultLength
            // words.
            System.arraycopy(Math.resultBuf, 0, result, 0, resultLength);
            return result;
        }
        return Math.modExp(input, keyBlock.privateExponent, keyBlock.modulus);
    }

    public int[] checkedPrivateOp(final KeyBlock keyBlock, final int[] input) throws OmsException {
        if (input.length > keyBlock.modulusLength) {
            throw new OmsException(new StringBuilder().insert(0, LabelStrings.decode("")).append(input.length).toString());
        }
        return this.modPowPrivate(keyBlock, input);
    }

    public int[] checkedPublicOp(final BigNumber bigNumber, final int[] input) throws OmsException {
        if (input.length > bigNumber.modulusLength) {
            throw new OmsException(LabelStrings.decode(""));
        }
        return this.modPowPublic(bigNumber, input);
    }

    public static int[] bytesToInts(final byte[] bytes) {
        // The word count rounds up, and bytes are read from the end, so ints[0] holds the last
        // four bytes. For {01,02,03,04,05} this gives ints[0] = 0x02030405 and ints[1] = 0x01. XOR
        // into the zeroed array works as OR here.
        final int[] ints = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; ++i) {
            final int index = i >>> 2;
            ints[index] ^= (bytes[bytes.length - i - 1] & 0xFF) << (i & 0x3) * 8;
        }
        return ints;
    }

    public static int[] bytesToIntsOffset(final byte[] bytes, final int offset) {
        // Only the last bytes.length - offset bytes are converted, so the first offset bytes are
        // skipped.
        final int[] ints = new int[(bytes.length - offset + 3) / 4];
        for (int i = 0; i < bytes.length - offset; ++i) {
            final int index = i >>> 2;
            ints[index] ^= (bytes[bytes.length - i - 1] & 0xFF) << (i & 0x3) * 8;
        }
        return ints;
    }

    public static byte[] intsToBytes(final int[] ints, final int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; ++i) {
            // This is the inverse of bytesToInts. A size smaller than the value's byte length
            // drops the high-order bytes.
            bytes[size - i - 1] = (byte)(ints[i >>> 2] >>> ((i & 0x3) << 3) & 0xFF);
        }
        return bytes;
    }

    public static int verifyNative(final byte[] data, final byte[] signature, final byte[] recordBytes) throws Exception {
        final SealedRecord sealedRecord = new SealedRecord(recordBytes);
        final byte[] jBytes = sealedRecord.getKeyData();
        int hashType = 0;
        // The hash type passed to the native routine is picked from the record's signature
        // algorithm name and stays 0 if neither name matches.
        if (sealedRecord.getSignatureAlgorithmName().equals("")) {
            hashType = 2;
        }
        else if (sealedRecord.getSignatureAlgorithmName().equals("")) {
            hashType = 20;
        }
        final int nativePkcs1Verify = KSNative.nativePkcs1Verify(data, data.length, jBytes, jBytes.length, signature, signature.length, hashType);
        // A negative native result is an error and is put in the exception message; zero or more
        // is returned as is.
        if (nativePkcs1Verify < 0) {
            throw new Exception(new StringBuilder().insert(0, LabelStrings.decode("")).append(nativePkcs1Verify).toString());
        }
        return nativePkcs1Verify;
    }
}
