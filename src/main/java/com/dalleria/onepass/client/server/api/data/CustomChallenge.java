/*
 * Value object holding a server challenge, custom data, an extension and a version string,
 * assembled through the nested Builder. The private constructor copies the builder's four fields,
 * so later setter calls on the same builder do not change an instance already built. The class
 * declares no getters, so its values are reachable only reflectively.
 */
package com.dalleria.onepass.client.server.api.data;

/**
 * Builder 로 생성하는 커스텀 챌린지 데이터 클래스
 */
public class CustomChallenge {

    private String serverChallenge;
    private String customData;
    private String extension;
    private String customChallengeVersion;

    private CustomChallenge(Builder builder) {
        this.serverChallenge = builder.serverChallenge;
        this.customData = builder.customData;
        this.extension = builder.extension;
        this.customChallengeVersion = builder.customChallengeVersion;
    }

    public static final class Builder {
        private String serverChallenge;
        private String customData;
        private String extension;
        private String customChallengeVersion;

        /**
         * Each setter returns the builder for chaining; a field that is never set reaches the
         * instance as null.
         */
        public Builder setServerChallenge(String serverChallenge) {
            this.serverChallenge = serverChallenge;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setExtension(String extension) {
            this.extension = extension;
            return this;
        }

        public Builder setCustomChallengeVersion(String customChallengeVersion) {
            this.customChallengeVersion = customChallengeVersion;
            return this;
        }

        /**
         * Can be called repeatedly; each call snapshots the builder's current values into a new
         * instance.
         */
        public CustomChallenge build() {
            return new CustomChallenge(this);
        }
    }
}
