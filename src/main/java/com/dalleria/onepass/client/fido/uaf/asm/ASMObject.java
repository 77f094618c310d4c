/*
 * Base for ASM request and response objects, holding one Gson shared by all subclasses, with
 * custom adapters for ASMResponse and ASMRequest, plus a class-wide sub-datatype string.
 */
package com.dalleria.onepass.client.fido.uaf.asm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMResponse;

public abstract class ASMObject {
    protected static Gson gson;

    static String subDatatype;

    public ASMObject(String subDatatype) {
        // The Gson is built on the first construction and reused by every later instance.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(ASMResponse.class, new ASMResponseTypeAdapter())
                    .registerTypeAdapter(ASMRequest.class, new ASMRequestTypeAdapter())
                    .create();
        }
        // The field is static, so it holds the value from the most recent constructor call.
        ASMObject.subDatatype = subDatatype;
    }

}
