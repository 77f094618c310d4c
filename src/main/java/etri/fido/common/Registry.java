/*
 * Supplies FIDO UAF numeric codes as public constants: signature and key-encoding algorithm
 * identifiers, TLV tag values, and bit flags for key protection, matcher protection, user
 * verification, transaction confirmation display and attachment hints. The class has no methods or
 * instance state; it only provides values.
 */
package etri.fido.common;

public class Registry {
    
    /**
     * The signature algorithm identifiers run from 1 to 6 as plain codes, not bit positions. For
     * example 3 also equals 1 | 2, so OR-ing them would give a different identifier.
     */
    public final static short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw = 0X0001;
    public final static short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER = 0X0002;
    public final static short UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw = 0X0003;
    public final static short UAF_Alg_Sign_RSASSA_PSS_SHA256_DER = 0X0004;
    public final static short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw = 0X0005;
    public final static short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER = 0X0006;

    /**
     * The key-encoding identifiers start at 0x100, which keeps them apart from the signature codes
     * 1 to 6.
     */
    public final static short UAF_Alg_Key_ECC_X962_Raw = 0x100;
    public final static short UAF_Alg_Key_ECC_X962_DER = 0X101;
    public final static short UAF_Alg_Key_RSA_2048_PSS_Raw = 0x102;
    public final static short UAF_Alg_Key_RSA_2048_PSS_DER = 0x103;
    
    public static final short Tag_Unkwon1 = 0x0104;
    /**
     * The 0x3E.. tags and the 0x2E.. tags below occupy two separate ranges. As a worked value,
     * 0x3E01 = 3*4096 + 14*256 + 0*16 + 1.
     */
    public static final short Tag_UAFV1_Reg_Assertion = 0x3E01; //15873
    public static final short Tag_UAFV1_Auth_Assertion = 0x3E02; //15874
    public static final short Tag_UAFV1_KRD = 0x3E03; //15875
    public static final short Tag_UAFV1_Signed_Data = 0x3E04; //15876
    public static final short Tag_Attestation_Basic_Full = 0x3e07; //15879
    public static final short Tag_Attestation_Basic_Surrogate = 0x3e08; //15880
    public static final short Tag_Critical_Extension = 0x3E11; //15889
    public static final short Tag_Non_Critical_Extension = 0x3E12; //15890
    
    public final static String UAF_TLV_Based_Assertion_Scheme = "";
    
    public final static short Tag_AAID = 0x2E0B; //11787
    public static final short Tag_KeyId = 0x2E09;
    /**
     * The key protection flags are powers of two, so several can be OR-ed into one short. For
     * example 0x0002 | 0x0004 = 0x0006 sets both the hardware and TEE bits.
     */
    public static final short Key_Protection_Software = 0x0001;
    public static final short Key_Protection_Hardware = 0x0002;
    public static final short Key_Protection_TEE = 0x0004;
    public static final short Key_Protection_Secure_Element = 0x0008;
    public static final short Key_Protection_Remote_Handle = 0x0010;
    /**
     * Matcher protection reuses the values 1, 2 and 4 that key protection also uses, so a value
     * has meaning only within its own group.
     */
    public static final short Matcher_Protection_Software = 0x0001;
    public static final short Matcher_Protection_TEE = 0x0002;
    public static final short Matcher_Protection_On_Chip = 0x0004;
    public static final short Tag_Final_Challenge = 0X2E0A;
    public static final short Tag_Signature = 0X2E06;
    public static final short Tag_Attestation_Cert = 0X2E05;
    public static final short Tag_Pub_Key = 0X2E0C;
    public static final short Tag_Counters = 0X2E0D;
    public static final short Tag_Assertion_Info = 0X2E0E;
    public static final short Tag_Authenticator_Nonce = 0X2E0F;
    public static final short Tag_Transaction_Content_Hash = 0X2E10;
    public static final short Tag_Extension_Id = 0X2E13;
    public static final short Tag_Extension_Data = 0X2E14;
    /**
     * The user verification flags are int bits from 0x1 up to 0x400. User_Verify_None and
     * User_Verify_All are single bits as well, not 0 and not a mask of all the other bits.
     */
    public static final int User_Verify_Presence = 0x00000001;
    public static final int User_Verify_Fingerprint = 0x00000002;
    public static final int User_Verify_Passcode = 0x00000004;
    public static final int User_Verify_Voiceprint = 0x00000008;
    public static final int User_Verify_Faceprint = 0x00000010;
    public static final int User_Verify_Location = 0x00000020;
    public static final int User_Verify_Eyeprint = 0x00000040;
    public static final int User_Verify_Pattern = 0x00000080;
    public static final int User_Verify_Handprint = 0x00000100;
    public static final int User_Verify_None = 0x00000200;
    public static final int User_Verify_All = 0x00000400;
    /**
     * The transaction confirmation display flags are short powers of two from 0x1 to 0x10, so they
     * can be combined in the same way as the key protection flags.
     */
    public static final short Transaction_Confirmation_Display_Any	= 0x0001;
    public static final short	Transaction_Confirmation_Display_Privileged_Software = 0x0002;
    public static final short Transaction_Confirmation_Display_TEE = 0x0004;
    public static final short Transaction_Confirmation_Display_Hardware = 0x0008;
    public static final short Transaction_Confirmation_Display_Remote = 0x0010;
    /**
     * The attachment hint flags are int powers of two, so they combine by OR. For example 0x1 |
     * 0x8 = 0x9 sets both the internal and wireless bits.
     */
    public static final int Attachment_Hint_Internal = 0x00000001;
    public static final int Attachment_Hint_External = 0x00000002;
    public static final int Attachment_Hint_Wired = 0x00000004;
    public static final int Attachment_Hint_Wireless = 0x00000008;
    public static final int Attachment_Hint_NFC = 0x00000010;
    public static final int Attachment_Hint_Bluetooth = 0x00000020;
    public static final int Attachment_Hint_Network = 0x00000040;
    public static final int Attachment_Hint_Ready = 0x00000080;
    public static final int Attachment_Hint_Wifi_Direct = 0x00000100;
}
