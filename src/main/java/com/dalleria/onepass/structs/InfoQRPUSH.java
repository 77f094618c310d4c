/*
 * Holds a transaction ID, a URL and a server ID, and provides the static decodeText helper that
 * InfoJob uses for its log text.
 */
package com.dalleria.onepass.structs;

public class InfoQRPUSH {

    private String transactionID;
    private String topsUrl;
    private String svrId;

    public String getTransactionID() {
        return this.transactionID;
    }

    public void setTransactionID(String transactionID) {

        this.transactionID = transactionID;
    }

    public String getTopsUrl() {
        return this.topsUrl;
    }

    public void setTopsUrl(String topsUrl) {

        this.topsUrl = topsUrl;
    }

    public void setSvrId(String svrId) {

        this.svrId = svrId;
    }

    // Decodes text by XOR-ing characters from the end, alternating keys 0x24 and 0x55
    public static String decodeText(String s) {

        int n = s.length();
        char[] chArr = new char[n];
        char a;
        // Moves back two characters per pass, through the i-- inside the body plus the loop's own
        // i--. For length 3, index 2 takes 0x24, index 1 takes 0x55 and index 0 takes 0x24, so the
        // last character always uses 0x24.
        for (int i = n - 1; i >= 0; i--) {
            a = s.charAt(i);
            chArr[i--] = (char) (a ^ 0x24);
            if (i < 0) break;
            a = s.charAt(i);
            chArr[i] = (char) (a ^ 0x55);
        }
        return new String(chArr);
    }

}
