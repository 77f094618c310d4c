/*
 * Reads a JSON document whose field is named SubjectDN into an object that exposes that value
 * through its getter and setter. xorDecode is a separate static string helper that uses no
 * instance state.
 */
package com.dalleria.onepass.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.asm.utility.JsonHelper;

public class SPassAdditionalDataContext {
    public void setSubjectDN(String subjectDN) {
        SubjectDN = subjectDN;
    }
    public String getSubjectDN() {
        return SubjectDN;
    }

    private String SubjectDN;

    public static SPassAdditionalDataContext fromJSON(String additionalData) throws JsonSyntaxException  {
        return JsonHelper.gson.fromJson(additionalData, SPassAdditionalDataContext.class);
    }


    /**
     * Uses the same backward pairwise walk as FailAuthContext.xorDecode with different keys. The
     * last character and every second one before it use 0x3, and the others use 0x44. For length
     * 3, indices 2 and 0 use 0x3 and index 1 uses 0x44.
     */
    public static String xorDecode(String str)
    {
        int strLen = str.length();
        char[] retstr = new char[strLen];

        for(int i = strLen-1; i>=0 ; i--)
        {
            retstr[i] = (char) (str.charAt(i--) ^ (byte) 0x3);
            if(i<0) break;
            retstr[i] = (char) (str.charAt(i) ^ (byte) 0x44);
        }

        return new String(retstr);
    }
}
