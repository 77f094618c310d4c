/*
 * Uses Pbkdf2KeyDeriver's two-run derivation with HMAC-SHA1 as the MAC algorithm, and supplies its
 * own name and new instances.
 */
package com.quarira.transkey.keyderive;

import com.quarira.transkey.AlgorithmNames;

public class Sha1Pbkdf2KeyDeriver extends Pbkdf2KeyDeriver {
    @Override
    public String getName() {
        return AlgorithmNames.decodeString("");
    }

    @Override
    public KeyDeriver newInstance() {
        return new Sha1Pbkdf2KeyDeriver();
    }

    @Override
    protected String getMacAlgorithm() {
        return "HmacSHA1";
    }
}
