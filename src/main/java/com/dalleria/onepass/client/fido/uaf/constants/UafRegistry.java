/*
 * Numeric codes used in UAF messages: bit flags for attachment hints, user verification,
 * transaction display, key protection and matcher protection, plus tag values and
 * signature-algorithm identifiers. Each flag constant is a single bit, so several can be combined
 * with bitwise OR and tested with AND. The same bit values recur across groups, so a number only
 * has meaning together with the field it is read from.
 */
package com.dalleria.onepass.client.fido.uaf.constants;

public class UafRegistry {
    /**
     * Authenticator Attachment Hints
     */
    public static final int Attachment_Hint_Internal = 0x01 << 0;
    /**
     * Each hint is one bit, from bit 0 (Internal) to bit 8 (Wifi_Direct). For example, Internal |
     * NFC = 0x01 | 0x10 = 0x11 = 17, and testing (hints & Attachment_Hint_NFC) != 0 picks out the
     * NFC bit. Bit 8 exceeds a byte, which is why these constants are ints.
     */
    public static final int Attachment_Hint_External = 0x01 << 1;
    public static final int Attachment_Hint_Wired = 0x01 << 2;
    public static final int Attachment_Hint_Wireless = 0x01 << 3;
    public static final int Attachment_Hint_NFC = 0x01 << 4;
    public static final int Attachment_Hint_Bluetooth = 0x01 << 5;
    public static final int Attachment_Hint_Network = 0x01 << 6;
    public static final int Attachment_Hint_Ready = 0x01 << 7;
    public static final int Attachment_Hint_Wifi_Direct = 0x01 << 8;

    /**
     * User Verification Methods
     */
    public static final int User_Verify_All = 0x01 << 10;

    /**
     * Transaction Confirmation Display values
     */
    public static final short Transaction_Confirmation_Display_Any = 0x01 << 0;
    /**
     * Display flags occupy bits 0 to 4, so a combined mask stays at or below 0x1F = 31 and fits in
     * a short.
     */
    public static final short Transaction_Confirmation_Display_Privileged_Software = 0x01 << 1;
    public static final short Transaction_Confirmation_Display_TEE = 0x01 << 2;
    public static final short Transaction_Confirmation_Display_Hardware = 0x01 << 3;
    public static final short Transaction_Confirmation_Display_Remote = 0x01 << 4;

    /**
     * Key Protection values
     */
    public static final short Key_Protection_Software = 0x01 << 0;
    /**
     * Key protection flags reuse the same low bit values as the display flags. For example,
     * Key_Protection_Hardware and Transaction_Confirmation_Display_Privileged_Software are both 2,
     * so they must not be compared across groups.
     */
    public static final short Key_Protection_Hardware = 0x01 << 1;
    public static final short Key_Protection_TEE = 0x01 << 2;
    public static final short Key_Protection_Secure_Element = 0x01 << 3;
    public static final short Key_Protection_Remote_Handle = 0x01 << 4;

    /**
     * Matcher Protection values
     */
    public static final short Matcher_Protection_Software = 0x01 << 0;
    /**
     * Only three matcher bits exist, so a full mask is 0x07 = 7.
     */
    public static final short Matcher_Protection_TEE = 0x01 << 1;
    public static final short Matcher_Protection_On_Chip = 0x01 << 2;

    /**
     * UAF Tag Values
     */
    public static final short Tag_UAFV1_Reg_Assertion = 0x3E01;
    /**
     * All tags here stay below 0x8000, so each is positive as a signed Java short. For example,
     * 0x3E01 is 15873; a tag of 0x8000 or above would be stored as a negative number.
     */
    public static final short Tag_AAID = 0x2E0B;
    public static final short Tag_KeyId = 0x2E09;
    public static final short Tag_Signature = 0x2E06;
    public static final short Tag_Attestation_Cert = 0x2E05;
    public static final short Tag_UAFV1_KRD = 0x3E03;
    public static final short Tag_Final_Challenge = 0x2E0A;
    public static final short Tag_Pub_Key = 0x2E0C;
    public static final short Tag_Counters = 0x2E0D;
    public static final short Tag_Assertion_Info = 0x2E0E;

    /**
     * Attestation type tags, in the same 16-bit tag space as the assertion tags above.
     */
    public static final short Tag_Attestation_Basic_Full = 0x3E07;
    public static final short Tag_Attestation_Basic_Surrogate = 0x3E08;

    /**
     * Extension identifier and data tags differ by one, 0x2E13 and 0x2E14.
     */
    public static final short Tag_Extension_Id = 0x2E13;
    public static final short Tag_Extension_Data = 0x2E14;

    /**
     * The critical and non-critical extension tags are adjacent values, 0x3E11 and 0x3E12.
     */
    public static final short Tag_Critical_Extension = 0x3E11;
    public static final short Tag_Non_Critical_Extension = 0x3E12;

    /**
     * UAF Supported Algorithms
     */
    public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw = 0x0001;
    /**
     * Algorithm identifiers run consecutively from 1 to 6, with each curve or scheme having a Raw
     * form followed by a DER form one value higher.
     */
    public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER = 0x0002;
    public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw = 0x0003;
    public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_DER = 0x0004;
    public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw = 0x0005;
    public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER = 0x0006;
}
