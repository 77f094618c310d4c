/*
 * Bundles four short values (protocol family, port, endpoint set and key protection) and moves
 * them to and from JSON through Gson with one-letter keys. The fields are primitives, so keys
 * absent from the JSON parse as 0. fromJSON, toJSON and toString each read or write only the
 * instance's own fields and keep no shared state.
 */
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

public class CodeAccessorDescriptor {
    // JSON keys are kept as the serialized form expects them
    @SerializedName("K")
    private short keyProtection;
    @SerializedName("a")
    private short endpointSet;
    @SerializedName("h")
    private short protocolFamily;

    public short getProtocolFamily() {
        return protocolFamily;
    }

    public String toJSON()
    {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

    @Override
    public String toString() {
        // The values are joined with strings decoded at call time, alternating between two
        // xorDecode helpers, one of them in VerificationMethodDescriptor.
        return VerificationMethodDescriptor.xorDecode("")
                + protocolFamily + Base64URLHelper.xorDecode("")
                + port + VerificationMethodDescriptor.xorDecode("")
                + endpointSet + Base64URLHelper.xorDecode("")
                + keyProtection + VerificationMethodDescriptor.xorDecode("");
    }

    public static CodeAccessorDescriptor fromJSON(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            CodeAccessorDescriptor caDesc = gson.fromJson(jsonStr, CodeAccessorDescriptor.class);
            return caDesc;
        }catch (JsonSyntaxException e){throw new Exception(Base64URLHelper.xorDecode(""));}
    }
    public short getKeyProtection() {
        return keyProtection;
    }

    public void setProtocolFamily(short protocolFamily) {
        this.protocolFamily = protocolFamily;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public short getEndpointSet() {
        return endpointSet;
    }

    public void setEndpointSet(short endpointSet) {
        this.endpointSet = endpointSet;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    /**
     * As a signed short this field holds -32768 to 32767, and it is serialized under key H like
     * the other annotated fields.
     */
    @SerializedName("H")
    private short port;
}
