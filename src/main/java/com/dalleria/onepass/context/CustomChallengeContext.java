/*
 * Computes an HMAC-SHA256 over client-side data, keyed by a challenge string received from the
 * server. The server challenge is set first, then getCustomChallengeBytes hashes customData
 * followed by extension.
 */
package com.dalleria.onepass.context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext {
    private static final String ALGORITHM_HMAC_SHA256 = "HmacSHA256";
    private String customChallengeVersion;
    private String serverChallenge;

    private String customData;
    private String extension;

    public CustomChallengeContext() {
    }

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    /**
     * The key is the UTF-8 bytes of serverChallenge; if it is null, the resulting exception is
     * caught and null is returned, as for any other failure. customData and extension are each fed
     * in only when non-null and non-empty, so with both absent the result is the 32-byte HMAC of
     * zero bytes. customChallengeVersion takes no part in the result.
     */
    public byte[] getCustomChallengeBytes() {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(serverChallenge.getBytes(StandardCharsets.UTF_8), ALGORITHM_HMAC_SHA256);
            Mac mac = Mac.getInstance(ALGORITHM_HMAC_SHA256);
            mac.init(signingKey);

            // customData must be fed before extension, because swapping the two updates changes
            // the MAC.
            if (customData != null && customData.length() != 0) {
                mac.update(customData.getBytes());
            }

            if (extension != null && extension.length() != 0) {
                mac.update(extension.getBytes());
            }

            return mac.doFinal();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
