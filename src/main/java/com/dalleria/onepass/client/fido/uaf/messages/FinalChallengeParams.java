/*
 * Gson-mapped final challenge parameters built through setters and written as one JSON object. The
 * nested ChannelBinding is written as an inner object.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

import com.google.gson.GsonBuilder;

public class FinalChallengeParams {
    private String appID;
    private String challenge;
    private String facetID;
    private ChannelBinding channelBinding;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setFacetID(String facetID) {
        this.facetID = facetID;
    }

    public void setChannelBinding(ChannelBinding channelBinding) {
        this.channelBinding = channelBinding;
    }

    /**
     * Fields left unset are null and are omitted, so a missing channel binding produces no
     * channelBinding key at all.
     */
    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
