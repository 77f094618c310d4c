/*
 * Holds an array of AppRegistration entries and converts it to and from JSON with Gson. The array
 * is filled either by parse from JSON text or by setAppRegs. parse and setAppRegs write debug and
 * info lines through OnePassLogger around their work. The static CLASS_NAME is the log tag, and
 * because it is static, Gson leaves it out of the output.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;

import java.util.Arrays;

public class GetRegistrationsOut {
	private static final String CLASS_NAME = "GetRegistrationsOut";
	private AppRegistration[] appRegs;
	
	/**
	 * Only JsonSyntaxException is caught: its message is logged as an error and a new Exception
	 * without the cause is thrown. Other Gson exceptions propagate unchanged.
	 */
	public static GetRegistrationsOut parse(String json) throws Exception { 
		OnePassLogger.d(CLASS_NAME, AuthenticatorInstaller.decode(""), Version.decode(""));
		Gson gson = new GsonBuilder().create(); 
		
		GetRegistrationsOut parseVal = null;
		try { 
			parseVal = gson.fromJson(json, GetRegistrationsOut.class);
		} catch (JsonSyntaxException e) {
			OnePassLogger.e(CLASS_NAME, AuthenticatorInstaller.decode(""), Version.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, AuthenticatorInstaller.decode(""), Version.decode(""));
			throw new Exception(AuthenticatorInstaller.decode(""));
		}
		OnePassLogger.d(CLASS_NAME, Version.decode(""), AuthenticatorInstaller.decode(""));
		return parseVal; 
	}
	
	
	/**
	 * @return the appRegs
	 */
	public AppRegistration[] getAppRegs() {
		return appRegs;
	}


	/**
	 * @param appRegs the appRegs to set
	 */
	public void setAppRegs(AppRegistration[] appRegs) {
		OnePassLogger.d(CLASS_NAME, Version.decode(""), AuthenticatorInstaller.decode(""));
		// toString runs before the assignment, so this log line shows the array held before the
		// call.
		OnePassLogger.i(CLASS_NAME, Version.decode(""), toString());
		this.appRegs = appRegs;
		OnePassLogger.d(CLASS_NAME, AuthenticatorInstaller.decode(""), Version.decode(""));
	}


	public String toJsonString() {
	     Gson gson = new GsonBuilder().create();
	     return gson.toJson(this);
	}
	    
	public String toPrettyJson() {
	    return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}


	@Override
	public String toString() {
		return Version.decode("") + Arrays.toString(appRegs) + AuthenticatorInstaller.decode("");
	}
}
