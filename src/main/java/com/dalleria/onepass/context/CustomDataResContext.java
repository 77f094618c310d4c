package com.dalleria.onepass.context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Result of the custom data (append jobs) the server returns in the custom challenge:
 * resultCode, resultMsg and the named results in resultData.
 */
public class CustomDataResContext {

    /**
     * Filled by Gson from the JSON keys of the same names.
     */
    private String resultCode;
    private String resultMsg;
    private JsonObject resultData;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * @param name name of a result in resultData
     * @return the value of the result as a string, or null when there is none
     */
    public String getResultDataByName(String name) {
        if (resultData == null || !resultData.has(name))
            return null;
        JsonElement value = resultData.get(name);
        if (value.isJsonNull())
            return null;
        // Primitives give plain text, so the number 5 becomes "5" and strings lose their quotes.
        // Objects and arrays give their JSON text.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static CustomDataResContext fromJson(String json) {
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON.
        return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, CustomDataResContext.class);
    }
}
