/*
 * Registration request with a header, challenge, username and policy, exchanged as a one-element
 * JSON array. fromJson fills this instance from the first array element, and validate checks the
 * fields once they are set.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.priretec.fido.uaf.exception.InvalidException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.client.fido.uaf.constants.UafProtocol;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.client.utils.ObjectChecker;

import java.lang.reflect.Modifier;

public class RegistrationRequest implements UafProtocol {

    private OperationHeader header;
    private String challenge;
    private String username;
    private Policy policy;

    public RegistrationRequest() {}

    public String getChallenge(){
        return this.challenge;
    }

    /**
     * Stores the bytes as Base64URL text so the JSON field stays a string.
     */
    public void setChallenge(byte[] challenge){
        this.challenge = Base64URLHelper.encodeToString(challenge);
    }

    public void setChallenge(String challenge){this.challenge = challenge;}

    public String getUsername(){ return  this.username;}

    public Policy getPolicy() {return this.policy;}

    public OperationHeader getHeader(){ return this.header; }

    public void fromJson(String json){
        // Final fields are left out; this modifier list replaces Gson's default exclusion of
        // static and transient fields.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL).disableHtmlEscaping().create();
        // Parses the array and copies the first element's fields into this object; any further
        // elements are ignored.
        RegistrationRequest registrationRequest = gson.fromJson(json, RegistrationRequest[].class)[0];
        this.header = registrationRequest.header;
        this.username = registrationRequest.username;
        this.challenge = registrationRequest.challenge;
        this.policy = registrationRequest.policy;
    }

    public String toJson(){
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL).disableHtmlEscaping().create();
        return gson.toJson(new RegistrationRequest[]{this});
    }

    /**
     * Each check runs on the object most recently set: header and policy must be non-null, the
     * challenge non-empty and passing buffer checks with 64 and 8, and the username non-empty and
     * passing a check with 128; the method can end in InvalidException.
     */
    public void validate() throws InvalidException {

        ObjectChecker objectChecker = new ObjectChecker(this.getClass().getName());

        objectChecker.setObject(this.header);
        objectChecker.nullCheck();
        objectChecker.setObject(this.challenge);
        objectChecker.nullCheck();
        objectChecker.emptyCheck();
        objectChecker.bufferMaxCheck(64);
        objectChecker.bufferMinCheck(8);
        objectChecker.setObject(this.username);
        objectChecker.nullCheck();
        objectChecker.emptyCheck();
        objectChecker.bufferMaxCheck(128);
        objectChecker.setObject(this.policy);
        objectChecker.nullCheck();
    }
}
