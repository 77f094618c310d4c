/*
 * Converts an ASMRequest to and from Gson's JSON tree. Writing hands the whole object to a plain
 * Gson, while reading rebuilds the request field by field. The args value depends on the static
 * ASMObject.subDatatype as it stands at the moment of each call, so that field must hold the
 * expected args type before a request is read. ASMResponseTypeAdapter.readSubData does that lookup
 * for both adapters.
 */
package com.dalleria.onepass.client.fido.uaf.asm;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest;
import com.dalleria.onepass.client.fido.uaf.asm.api.Request;
import com.dalleria.onepass.client.fido.uaf.messages.Extension;
import com.dalleria.onepass.client.fido.uaf.messages.Version;

import java.lang.reflect.Type;

/**
 * Writes and reads an {@link ASMRequest}; its "args" field is read as the class named by
 * {@link ASMObject#subDatatype}.
 */
class ASMRequestTypeAdapter implements JsonSerializer<ASMRequest>, JsonDeserializer<ASMRequest> {
    /**
     * Holds no registered adapters, so calling it inside serialize does not come back into this
     * adapter.
     */
    private final Gson plainGson = new Gson();

    @Override
    public JsonElement serialize(ASMRequest src, Type typeOfSrc, JsonSerializationContext context) {
        return plainGson.toJsonTree(src);
    }

    @Override
    public ASMRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        ASMRequest request = new ASMRequest(ASMObject.subDatatype);
        request.setRequestType(plainGson.fromJson(object.get("requestType"), Request.class));
        request.setAsmVersion(plainGson.fromJson(object.get("asmVersion"), Version.class));
        // Gson gives null for an absent key, so a missing index stays null here, as the other
        // missing fields do.
        request.setAuthenticatorIndex(plainGson.fromJson(object.get("authenticatorIndex"), Short.class));
        request.setArgs(ASMResponseTypeAdapter.readSubData(plainGson, object.get("args")));
        request.setExts(plainGson.fromJson(object.get("exts"), Extension[].class));
        return request;
    }
}
