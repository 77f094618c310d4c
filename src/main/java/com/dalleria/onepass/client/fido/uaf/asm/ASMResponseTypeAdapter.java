package com.dalleria.onepass.client.fido.uaf.asm;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMResponse;
import com.dalleria.onepass.client.fido.uaf.messages.Extension;

import java.lang.reflect.Type;

/**
 * Writes and reads an {@link ASMResponse}; its "responseData" field is read as the class named by
 * {@link ASMObject#subDatatype}.
 */
class ASMResponseTypeAdapter implements JsonSerializer<ASMResponse>, JsonDeserializer<ASMResponse> {
    /**
     * A Gson without this adapter, so serialize does not call back into this adapter.
     */
    private final Gson plainGson = new Gson();

    @Override
    public JsonElement serialize(ASMResponse src, Type typeOfSrc, JsonSerializationContext context) {
        return plainGson.toJsonTree(src);
    }

    @Override
    public ASMResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        ASMResponse response = new ASMResponse(ASMObject.subDatatype);
        // Reading as Short means a missing statusCode stays null rather than 0.
        response.setStatusCode(plainGson.fromJson(object.get("statusCode"), Short.class));
        response.setResponseData(readSubData(plainGson, object.get("responseData")));
        response.setExts(plainGson.fromJson(object.get("exts"), Extension[].class));
        return response;
    }

    /**
     * Reads "args" / "responseData" as the sub data type: a class name, or the simple name of a class of
     * the asm.api package. Without a sub data type the JSON tree is kept.
     */
    static Object readSubData(Gson gson, JsonElement element) throws JsonParseException {
        // An absent or JSON-null field gives null before the sub data type is looked at.
        if (element == null || element.isJsonNull())
            return null;
        String subDatatype = ASMObject.subDatatype;
        // With no sub data type the caller receives a JsonElement and must convert it itself.
        if (subDatatype == null || subDatatype.isEmpty())
            return element;
        // A name without a dot is taken as a simple name in ASMResponse's package. For example,
        // "GetInfoOut" becomes com.dalleria.onepass.client.fido.uaf.asm.api.GetInfoOut. A name
        // with a dot is used as given.
        String className = subDatatype.indexOf('.') < 0
                ? ASMResponse.class.getPackage().getName() + "." + subDatatype : subDatatype;
        try {
            return gson.fromJson(element, Class.forName(className));
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the whole parse, the same way malformed JSON does.
            throw new JsonParseException(e);
        }
    }
}
