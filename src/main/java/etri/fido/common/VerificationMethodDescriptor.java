/*
 * Combines a user verification int with nested protocol, code accessor and biometric accuracy
 * descriptors, and turns the whole tree to and from JSON with Gson, which recurses into the nested
 * objects under their own one-letter keys. It also holds the xorDecode helper that the sibling
 * descriptor classes call when building toString text and exception messages.
 */
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

/**
 * A nested descriptor stays null when its key is missing from the JSON, and Gson then leaves it
 * out of toJSON output.
 */
public class VerificationMethodDescriptor {

    // JSON keys are kept as the serialized form expects them
    @SerializedName("H")
    private AuthenticatorProtocolDescriptor paDesc;
    @SerializedName("K")
    private CodeAccessorDescriptor caDesc;
    @SerializedName("h")
    private BiometricAccuracyDescriptor baDesc;
    @SerializedName("a")
    private int userVerification;

    public int getUserVerification() {
        return userVerification;
    }

    public BiometricAccuracyDescriptor getBaDesc() {
        return baDesc;
    }

    public static VerificationMethodDescriptor fromJSON(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try{
        VerificationMethodDescriptor vmDesc = gson.fromJson(jsonStr, VerificationMethodDescriptor.class);
        return vmDesc;
                        }catch (JsonSyntaxException e){throw new Exception(Base64URLHelper.xorDecode(""));}
        }

    @Override
    public String toString() {
        // A null nested descriptor prints as null; otherwise that descriptor's own toString is
        // concatenated in.
        return Base64URLHelper.xorDecode("")
                + userVerification + Base64URLHelper.xorDecode("")
                + caDesc + Base64URLHelper.xorDecode("")
                + baDesc + Base64URLHelper.xorDecode("")
                + paDesc + Base64URLHelper.xorDecode("");
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public void setCaDesc(CodeAccessorDescriptor caDesc) {
        this.caDesc = caDesc;
    }

    public CodeAccessorDescriptor getCaDesc() {
        return caDesc;
    }

    public String toJSON()
    {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

    public void setBaDesc(BiometricAccuracyDescriptor baDesc) {
        this.baDesc = baDesc;
    }

    public AuthenticatorProtocolDescriptor getPaDesc() {
        return paDesc;
    }

    public void setPaDesc(AuthenticatorProtocolDescriptor paDesc) {
        this.paDesc = paDesc;
    }
    /**
     * Walks the string from its last character backwards, XOR-ing characters alternately with 0x46
     * and 0x2b, starting with 0x46 at the end. For length 3, index 2 uses 0x46, index 1 uses 0x2b
     * and index 0 uses 0x46 again. A null argument throws NullPointerException at v.length().
     */
    public static String xorDecode(String v) {
        int l = v.length();
        char ca[] = new char[l];
        for(int i = l - 1; i >= 0; i --) {
            ca[i] = (char)(v.charAt(i) ^ 0x46);
            // The extra decrement lets one pass handle two characters. For an odd length the index
            // reaches -1 here, and the break stops the loop before charAt(-1) would be read.
            if(--i < 0)
                break;
            ca[i] = (char)(v.charAt(i) ^ 0x2b);
        }
        return new String(ca);
    }
}
