/*
 * Holds a result code and a message, both starting as empty strings, so the getters return
 * non-null until a setter stores null.
 */
package com.dalleria.onepass.structs;

public class ResultSimpleAuth {
    private String mResultCode;
    private String mResultMsg;

    public ResultSimpleAuth() {
        mResultCode = "";
        mResultMsg = "";
    }

    public void setResultCode(String code) {
        mResultCode = code;
    }

    public void setResultMsg(String msg) {
        mResultMsg = msg;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

}
