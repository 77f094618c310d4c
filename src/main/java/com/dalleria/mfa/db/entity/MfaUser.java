/*
 * Room entity for one registered MFA user, whose primary key uid is derived from id, siteId and
 * serverUrl in the constructor. The nested Builder collects the same fields and passes them to
 * that constructor, so both paths produce the same uid. A static helper reverses a character-wise
 * XOR on strings.
 */
package com.dalleria.mfa.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

@Entity
public class MfaUser {
    @PrimaryKey
    @NonNull
    public String uid;

    public String id;

    public String deviceId;

    public String siteId;

    public String serviceId;

    public String serverUrl;

    public String onePassServerUrl;

    public String onePassSiteId;

    public String onePassServiceId;

    public int defaultUserVerification;

    public MfaUser(String serverUrl, String id, String deviceId, String siteId, String serviceId, String onePassServerUrl
            , String onePassSiteId, String onePassServiceId, int defaultUserVerification) {
        this.serverUrl = serverUrl;
        this.id = id;
        this.deviceId = deviceId;
        this.siteId = siteId;
        this.serviceId = serviceId;
        this.onePassServerUrl = onePassServerUrl;
        this.onePassSiteId = onePassSiteId;
        this.onePassServiceId = onePassServiceId;
        this.defaultUserVerification = defaultUserVerification;
        // A name-based UUID of the concatenated id, siteId and serverUrl: the same triple always
        // gives the same uid, so a REPLACE insert overwrites the earlier row. No separator is
        // used, so id "ab" with site "c" and id "a" with site "bc" share a uid; a null part
        // contributes the text "null".
        this.uid = UUID.nameUUIDFromBytes((this.id + this.siteId + this.serverUrl).getBytes()).toString();
    }

    /**
     * Unset fields stay null and defaultUserVerification stays 0; setUserId fills the entity's id
     * field.
     */
    public static class Builder {
        public String serverUrl;
        public String userId;
        public String deviceId;
        public String siteId;
        public String serviceId;
        public String onePassServerUrl;
        public String onePassSiteId;
        public String onePassServiceId;
        public int defaultUserVerification;

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setOnePassServerUrl(String onePassServerUrl) {
            this.onePassServerUrl = onePassServerUrl;
            return this;
        }

        public Builder setOnePassSiteId(String onePassSiteId) {
            this.onePassSiteId = onePassSiteId;
            return this;
        }

        public Builder setOnePassServiceId(String onePassServiceId) {
            this.onePassServiceId = onePassServiceId;
            return this;
        }

        public Builder setDefaultUserVerification(int defaultUserVerification) {
            this.defaultUserVerification = defaultUserVerification;
            return this;
        }

        /**
         * Builds through the constructor, so uid is computed from the values set at this moment.
         */
        public MfaUser build() {
            return new MfaUser(serverUrl, userId, deviceId, siteId, serviceId, onePassServerUrl, onePassSiteId, onePassServiceId, defaultUserVerification);
        }
    }

    // XORs the characters from the end with alternating keys 0x27 and 0x02.
    public static String decodeXorUserString(String encodedString) {
        int length = encodedString.length();
        char[] decodeChars = new char[length];

        for (int i = (length - 1) ; i >= 0 ; ) {
            decodeChars[i] = (char) (encodedString.charAt(i) ^ 0x27);
            i--;
            // Stops odd-length input before index -1; for even lengths the first character takes
            // 0x02, e.g. length 2 uses 0x02 then 0x27 from left to right.
            if (0 > i) {
                break;
            }
            decodeChars[i] = (char) (encodedString.charAt(i) ^ 0x02);
            i--;
        }
        return new String(decodeChars);
    }
}
