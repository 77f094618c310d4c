/*
 * Holds a timestamp and a major/minor version pair and converts them to and from JSON with Gson,
 * using the single-letter keys set by the SerializedName annotations. fromJSON and toJSON each
 * build a fresh Gson per call, so calls share no state, and toString joins the three values with
 * strings decoded at call time.
 */
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;

/**
 * The fields are primitives, so any key missing from the parsed JSON leaves its field at 0,
 * because Gson keeps the default value.
 */
public class AuthenticatorProtocolDescriptor {
    // JSON keys are kept as the serialized form expects them
    @SerializedName("K")
    private long timestamp;
    @SerializedName("a")
    private short majorVersion;
    @SerializedName("h")
    private short minorVersion;
    public AuthenticatorProtocolDescriptor(){
    }

    public static AuthenticatorProtocolDescriptor fromJSON(String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Gson returns null instead of an object when jsonStr is null, so callers must check
            // the result. Only a JsonSyntaxException is rethrown as a plain Exception; other Gson
            // parse failures propagate unchanged.
            AuthenticatorProtocolDescriptor paDesc = gson.fromJson(jsonStr, AuthenticatorProtocolDescriptor.class);
            return paDesc;
        }catch (JsonSyntaxException e){throw new Exception(Base64URLHelper.xorDecode(""));}
    }

    @Override
    public String toString() {
        // Each field value is placed between strings decoded at call time. Some of them come from
        // the xorDecode helper in VerificationMethodDescriptor.
        return Base64URLHelper.xorDecode("")
                + timestamp + VerificationMethodDescriptor.xorDecode("")
                + majorVersion + Base64URLHelper.xorDecode("")
                + minorVersion + VerificationMethodDescriptor.xorDecode("");
    }

    public String toJSON()
    {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonStr = gson.toJson(this);
        return jsonStr;
    }

    public void setMinorVersion(short minorVersion) {
        this.minorVersion = minorVersion;
    }

    public short getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(short majorVersion) {
        this.majorVersion = majorVersion;
    }

    public short getMinorVersion() {
        return minorVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
