package com.dalleria.mfa.constants;

public interface MfaProtocol {

    /**
     * trStatus reported to the MFA server at the end of a transaction.
     */
    enum TransactionStatus {
        SUCCESS("SUCCESS"),
        CANCEL("CANCEL"),
        FAIL("FAIL");

        private final String code;

        /**
         * The code string is what the server receives as trStatus.
         */
        TransactionStatus(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
