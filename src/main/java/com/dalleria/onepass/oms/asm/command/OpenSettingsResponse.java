/*
 * Builds and writes the JSON form of this ASMResponse subtype with Gson. Since this class declares
 * no fields of its own, the serialized fields are the ones inherited from ASMResponse.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.command.LogStrings;

public class OpenSettingsResponse extends ASMResponse{
	public static OpenSettingsResponse parse(String json) throws Exception { 
		Gson gson = new GsonBuilder().create(); 
		try { 
			return gson.fromJson(json, OpenSettingsResponse.class);
		}
		catch( JsonSyntaxException e ) { 
			// The JsonSyntaxException is not attached as the cause, so the thrown Exception
			// carries only the decoded message.
			throw new Exception(LogStrings.decode(""));
		}
	}
	@Override
	public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
	}
    
    @Override
    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
    
	@Override
	public String toString() {
		return LogStrings.decode("") + super.toString() + LogStrings.decode("");
	}
}
