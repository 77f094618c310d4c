package com.dalleria.onepass.oms.auth.utility.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest.
 */
public class Sha1Digest {
    public static final int DIGEST_LENGTH = 20;

    private final MessageDigest md;

    public Sha1Digest() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-1, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] in, int offset, int length) {
        md.update(in, offset, length);
    }

    // Writes the digest of everything given so far to out at offset, then starts over.
    public void doFinal(byte[] out, int offset) {
        // out needs 20 free bytes from offset. md.digest also resets the state for the next
        // message.
        System.arraycopy(md.digest(), 0, out, offset, DIGEST_LENGTH);
    }

    public void digest(byte[] out, int offset) {
        doFinal(out, offset);
    }

    // Digest of the whole input on its own.
    public byte[] digest(byte[] in) {
        // The reset drops anything given through update, so only this input is hashed.
        md.reset();
        return md.digest(in);
    }
}
