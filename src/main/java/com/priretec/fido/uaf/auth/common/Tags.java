package com.priretec.fido.uaf.auth.common;

public class Tags {
    public static final short Tag_Criticial = (short)0x2000;

    public static boolean isCritical(short tag) {
        return (tag&0x2000)==0x2000;
    }
}
