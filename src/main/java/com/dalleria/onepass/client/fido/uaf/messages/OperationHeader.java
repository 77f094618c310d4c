/*
 * Header fields of a UAF message, filled by JSON parsing; only appID and op are readable.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class OperationHeader {

    private Version upv;
    private String op;
    private String appID;
    private String serverData;
    private Extension [] exts;

    public OperationHeader(){

    }

    public String getAppID(){
        return this.appID;
    }

    public String getOp(){ return this.op;}
}
