/*
 * Gson-mapped authentication request. Its JSON key names follow the field names, so renaming a
 * field changes the wire format. fromJson and toJson both use a JSON array holding one request,
 * which keeps parsing and serialising symmetric. validate runs null and empty checks through
 * ObjectChecker on the fields that must be present.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.priretec.fido.uaf.exception.InvalidException;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.client.fido.uaf.asm.api.Transaction;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.client.utils.ObjectChecker;

public class AuthenticationRequest {
    private OperationHeader header;
    private String challenge;
    private Transaction[] transaction;
    private Policy policy;

    public OperationHeader getHeader() {
        return header;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        // Stores the challenge Base64URL-encoded, so getChallenge returns the encoded string and
        // not the raw bytes given here.
        this.challenge = Base64URLHelper.encodeToString(challenge);
    }

    public Transaction[] getTransaction() {
        return transaction;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void fromJson(String value) {
        // The input must be a JSON array; only its first element is copied into this object, and
        // any further elements are ignored. An empty array "[]" makes the [0] index throw
        // ArrayIndexOutOfBoundsException.
        AuthenticationRequest authenticationRequest = new GsonBuilder().disableHtmlEscaping().create().fromJson(value, AuthenticationRequest[].class)[0];
        this.header = authenticationRequest.header;
        this.challenge = authenticationRequest.challenge;
        this.transaction = authenticationRequest.transaction;
        this.policy = authenticationRequest.policy;
    }

    public String toJson() {
        // This object is wrapped in a one-element array so the output has the same shape that
        // fromJson reads.
        AuthenticationRequest[] list = new AuthenticationRequest[]{this};
        return new GsonBuilder().disableHtmlEscaping().create().toJson(list);
    }

    /**
     * Checks run in order on header, then challenge (null and empty), then policy. The transaction
     * array is optional and is not checked.
     */
    public void validate() throws InvalidException {
        ObjectChecker checker = new ObjectChecker(this.getClass().getName());

        checker.setObject(this.header);
        checker.nullCheck();

        checker.setObject(this.challenge);
        checker.nullCheck();
        checker.emptyCheck();

        checker.setObject(this.policy);
        checker.nullCheck();
    }
}
