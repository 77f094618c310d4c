/*
 * Gson-mapped deregistration request. It is read from a JSON array whose first element supplies
 * the header and the authenticators list, and validate then requires both to be non-null.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.priretec.fido.uaf.exception.InvalidException;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.client.utils.ObjectChecker;

public class DeregistrationRequest {
    private OperationHeader header;
    private DeregisterAuthenticator[] authenticators;

    public DeregisterAuthenticator[] getAuthenticators() {
        return authenticators;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public void fromJson(String value) {
        // As in AuthenticationRequest, only element [0] is used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        DeregistrationRequest request = new GsonBuilder().disableHtmlEscaping().create().fromJson(value, DeregistrationRequest[].class)[0];
        this.header = request.header;
        this.authenticators = request.authenticators;
    }

    /**
     * Only null checks are run, so an empty authenticators array passes validation.
     */
    public void validate() throws InvalidException {
        ObjectChecker checker = new ObjectChecker(this.getClass().getName());

        checker.setObject(this.header);
        checker.nullCheck();

        checker.setObject(this.authenticators);
        checker.nullCheck();
    }
}
