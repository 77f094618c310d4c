/*
 * Holds a version and ids read from JSON; only the ids are exposed.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class TrustedFacet {

    private  Version version;
    private String [] ids;

    public TrustedFacet(){
    }

    public String[] getIds() { return this.ids; }


}
