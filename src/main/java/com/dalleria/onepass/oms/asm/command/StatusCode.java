/*
 * Lists status codes as short constants: plain ok, error, access-denied and cancelled codes, plus
 * a group of custom ones. Interface fields are implicitly public, static and final, so all code
 * reads one shared set of values.
 */
package com.dalleria.onepass.oms.asm.command;

public interface StatusCode {
    short UAF_ASM_Status_Access_Denied = (short) 0x0002;
    short UAF_ASM_Status_Custom_InvaildParam = (short) 0x1792;
    short UAF_ASM_Status_Custom_KeyNotFound = (short) 0xEF;
    short UAF_ASM_Status_Custom_KeystoreKeyGenFail = (short) 0xF4;
    short UAF_ASM_Status_Custom_TryOvered = (short) 0xFE;
    short UAF_ASM_Status_Custom_LicensRerror = (short) 0xFC;
    short UAF_ASM_Status_Custom_DbHError = (short) 0xFB;
    short UAF_ASM_Status_Custom_WrapKey = (short) 0xFD; 
    short UAF_ASM_Status_Custom_Lockout = (short) 0xF3; 
    short UAF_ASM_Status_Error = (short) 0x0001;
    short UAF_ASM_Status_Ok = (short) 0x0000;
    short UAF_ASM_Status_User_Cancelled = (short) 0x0003;
}
