/*
 * Declares three key-producing methods and three implicitly public static final length constants,
 * each set to 20.
 */
package com.dalleria.onepass.common;

public interface RaonKeyGenerator {
    int keyLength = 20;
    int seqKeyLength = 20;
    int numberKeyLength = 20;

    String nextKey();
    String nextSeqNumberKey();
    String nextNumberKey();
}
