/*
 * Declares the program's integer result codes as constants of an interface, so a class that
 * implements it, or imports it statically, can use the names unqualified. Each error constant
 * equals minus the number in its name, so ERROR_404 is -404 and every error is negative, while
 * success is zero.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public interface ErrorCodes
{
	public static final int ERROR_1 = -1;
	public static final int ERROR_100 = -100;
	public static final int ERROR_101 = -101;
	public static final int ERROR_102 = -102;
	public static final int ERROR_103 = -103;
	public static final int ERROR_104 = -104;
	public static final int ERROR_105 = -105;
	public static final int ERROR_110 = -110;
	
	public static final int ERROR_199 = -199;
	public static final int ERROR_200 = -200;
	public static final int ERROR_201 = -201;
	public static final int ERROR_202 = -202;
	public static final int ERROR_203 = -203;
	public static final int ERROR_204 = -204;
	public static final int ERROR_205 = -205;
	public static final int ERROR_206 = -206;
	public static final int ERROR_207 = -207;
	public static final int ERROR_208 = -208;
	public static final int ERROR_209 = -209;
	public static final int ERROR_210 = -210;
	
	public static final int ERROR_300 = -300;
	public static final int ERROR_301 = -301;
	public static final int ERROR_402 = -402;
	public static final int ERROR_403 = -403;
	public static final int ERROR_404 = -404;
	public static final int ERROR_405 = -405;
	public static final int ERROR_501 = -501;
	public static final int ERROR_502 = -502;
	public static final int ERROR_503 = -503;
	public static final int ERROR_504 = -504;
	public static final int ERROR_505 = -505;
	public static final int ERROR_506 = -506;
	public static final int ERROR_507 = -507;
	
	/**
	 * ERROR_401 is declared apart from the other 400-range codes but follows the same rule, with
	 * value -401.
	 */
	public static final int ERROR_401 = -401;	
	public static final int RESULT_OK = 0;
	/**
	 * Has the same value as RESULT_OK, so a returned 0 matches both names and a caller cannot tell
	 * which one was meant.
	 */
	public static final int RESULT_OK_ALT = 0;
}
