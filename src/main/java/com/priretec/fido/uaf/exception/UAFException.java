/*
 * Checked exception that carries a numeric code, an optional reason string and an optional data
 * string. Only errorData can change after construction.
 */
package com.priretec.fido.uaf.exception;

public class UAFException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;
	private String errorReason;
	private String errorData;
	
	/**
	 * With this constructor errorReason stays null.
	 */
	public UAFException(int exceptionCode){
		this.exceptionCode = exceptionCode;
	}
	
	public UAFException(int exceptionCode, String errorReason){
		this.exceptionCode = exceptionCode;
		this.errorReason = errorReason;
	}
	
	public int getExceptionCode(){
		return exceptionCode;
	}
	
	public String getErrorReason(){
		return errorReason;
	}
	
	/**
	 * Can be set or replaced at any time after construction.
	 */
	public void setErrorData(String errorData){
		this.errorData = errorData;
	}
	
	public String getErrorData (){
		return errorData;
	}
}
