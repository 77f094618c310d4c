/*
 * Holds one appended job parsed from JSON by Gson, which fills the private fields by reflection
 * from same-named JSON members; only the job name and the secure channel context can be read back.
 */
package com.dalleria.onepass.structs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.context.InfoSecureChannelContext;

public class AppendJob {
    private String job;
    private String order;
    private InfoSecureChannelContext secureChannel;
    private String transaction;

    public String getJob() {
        return job;
    }

    public InfoSecureChannelContext getSecureChannel() {
        return secureChannel;
    }

    public static AppendJob fromJson(String jsonString) throws JsonSyntaxException {
        return new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonString, AppendJob.class);
    }

}
