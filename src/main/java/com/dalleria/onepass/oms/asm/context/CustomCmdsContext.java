package com.dalleria.onepass.oms.asm.context;

import com.google.gson.JsonArray;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;

/**
 *  客户自定义命令发送时使用的对象
 */
public class CustomCmdsContext {
    /**
     * object to send CustomCmds (JSON)
     */
    private JsonArray customCmds = null;

    /**
     *  perform initialize context.<br>
     */
    public CustomCmdsContext() {
        customCmds = new JsonArray();
    }

    /**
     * Setter for <tt>customCmds</tt>
     *
     * @param customCmds set JSON array as member
     */
    public void setCustomCmds(JsonArray customCmds) {
        this.customCmds = customCmds;
    }

    /**
     * Getter for <tt>customCmds</tt>
     *
     * @return a JSON array member
     */
    public JsonArray getCustomCmds() {
        return customCmds;
    }

    /**
     * Add <tt>command</tt> to customCmds
     *
     * @param cmd object to add Array
     */
    public void addCommand(Object cmd) {
        if(cmd != null)
        customCmds.add(JsonHelper.gson.toJsonTree(cmd));
    }

    /**
     * Getter for JSON format data.
     *
     * @return JSON string
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(CustomCmdsContext.this);
    }

    /**
     * Getter for base64url format data of JSON string.
     *
     * @return base64url string
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
