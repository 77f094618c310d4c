/*
 * Collects the UAF TLV tag constants, mostly copied from Registry, and two bit tests that classify
 * any tag value. A tag's flag bits are independent, so one tag can be both critical and composite.
 */
package com.priretec.fido.uaf.auth.common;

import etri.fido.common.Registry;

public class Tags {
    /**
     * Holds the same 0x2000 bit that isCritical tests.
     */
    public static final short Tag_Criticial = (short)0x2000;

    public static final short TAG_UAFV1_REG_ASSERTION = Registry.Tag_UAFV1_Reg_Assertion;
    public static final short TAG_KEY_REG_DATA = Registry.Tag_UAFV1_KRD;
    public static final short TAG_ATTESTATION_BASIC_FULL = Registry.Tag_Attestation_Basic_Full;
    public static final short TAG_ATTESTATION_BASIC_SURROGATE = Registry.Tag_Attestation_Basic_Surrogate;
    public static final short AAID_TAG = Registry.Tag_AAID;
    public static final short ASSERTION_INFO_TAG = Registry.Tag_Assertion_Info;
    public static final short FINAL_CHALLENGE_TAG = Registry.Tag_Final_Challenge;
    public static final short KEYID_TAG = Registry.Tag_KeyId;
    public static final short COUNTERS_TAG = Registry.Tag_Counters;
    public static final short PUB_KEY_TAG = Registry.Tag_Pub_Key;
    public static final short SIGNATURE_TAG = Registry.Tag_Signature;
    public static final short CERTIFICATES_TAG = Registry.Tag_Attestation_Cert;

    /**
     * Only bit 0x2000 matters, and other bits are ignored; for example, 0x2E01 & 0x2000 gives
     * 0x2000, so the tag is critical, while 0x0E01 gives 0 and is not.
     */
    public static boolean isCritical(short tag) {
        return (tag&0x2000)==0x2000;
    }

    /** Composite tags (bit 0x1000 set) hold further TLVs as their value. */
    public static boolean isCompositeTag(short tag) {
        // Example: 0x3E01 & 0x1000 = 0x1000, so it is composite, and bit 0x2000 is also set, so
        // the same tag counts as critical.
        return (tag&0x1000)==0x1000;
    }
}
