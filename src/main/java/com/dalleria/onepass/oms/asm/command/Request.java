/*
 * Names six request kinds as public string constants, each value spelled exactly as its field
 * name.
 */
package com.dalleria.onepass.oms.asm.command;

public class Request {
	public static final String Authenticate = "Authenticate";
	public static final String Register = "Register";
	public static final String Deregister = "Deregister";
	public static final String OpenSettings = "OpenSettings";
	public static final String GetRegistrations = "GetRegistrations";
	public static final String GetInfo = "GetInfo";
}
