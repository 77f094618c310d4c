/*
 * Carries the rate fields FAR and FRR, their self-attested counterparts, and retry and slowdown
 * limits, and moves them to and from JSON through Gson under one-letter keys. The fields are boxed
 * Double and Short, so an absent value stays null instead of becoming zero. Setters take
 * primitives and autobox them, while getters return the boxed values, which may be null.
 */
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

/**
 * By default Gson leaves null fields out of toJSON output, so a value that was never set appears
 * in the JSON with no key at all.
 */
public class BiometricAccuracyDescriptor {
    // JSON keys are kept as the serialized form expects them
    @SerializedName("a")
    private Double FAR;

    public void setMaxReferenceDataSets(short maxReferenceDataSets) {
        this.maxReferenceDataSets = maxReferenceDataSets;
    }

    public void setBlockSlowdown(short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    @SerializedName("d")
    private Short blockSlowdown;
    @SerializedName("e")
    private Double FRR;
    @SerializedName("h")
    private Short maxRetries;

    public void setSelfAttestedFAR(double selfAttestedFAR) {
        this.selfAttestedFAR = selfAttestedFAR;
    }

    @SerializedName("A")
    private Short maxReferenceDataSets;
    @SerializedName("H")
    private Double selfAttestedFAR;
    @SerializedName("K")
    private Double selfAttestedFRR;

    /**
     * A pair such as "d": 3 lands in blockSlowdown as Short 3, while a missing key leaves that
     * field null. A JsonSyntaxException is rethrown as a plain Exception whose message is decoded
     * at that moment.
     */
    public static BiometricAccuracyDescriptor fromJSON(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            BiometricAccuracyDescriptor baDesc = gson.fromJson(jsonStr, BiometricAccuracyDescriptor.class);
            return baDesc;
        }catch (JsonSyntaxException e){throw new Exception(VerificationMethodDescriptor.xorDecode(""));}
    }

    public Double getSelfAttestedFRR() {
        return selfAttestedFRR;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null, because string concatenation renders a null
        // reference that way instead of throwing.
        return Base64URLHelper.xorDecode("")
                + FRR + VerificationMethodDescriptor.xorDecode("")
                + FAR + Base64URLHelper.xorDecode("")
                + selfAttestedFRR + VerificationMethodDescriptor.xorDecode("")
                + blockSlowdown + Base64URLHelper.xorDecode("")
                + maxRetries + VerificationMethodDescriptor.xorDecode("")
                + maxReferenceDataSets + Base64URLHelper.xorDecode("");
    }

    /**
     * Assigning any of these getter results to a primitive unboxes it, and that throws
     * NullPointerException when the key was absent from the parsed JSON.
     */
    public Short getMaxReferenceDataSets() {
        return maxReferenceDataSets;
    }

    public void setFAR(double FAR) {
        this.FAR = FAR;
    }

    public String toJSON()
    {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

    public void setMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Double getFRR() {
        return FRR;
    }

    public Short getMaxRetries() {
        return maxRetries;
    }

    public Double getFAR() {
        return FAR;
    }

    public Double getSelfAttestedFAR() {
        return selfAttestedFAR;
    }

    public void setSelfAttestedFRR(double selfAttestedFRR) {
        this.selfAttestedFRR = selfAttestedFRR;
    }

    public void setFRR(double FRR) {
        this.FRR = FRR;
    }

    public Short getBlockSlowdown() {
        return blockSlowdown;
    }

}
