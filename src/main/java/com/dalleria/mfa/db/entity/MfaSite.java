/*
 * Room entity for a site keyed by siteUrl and siteId, with a static helper that reverses a
 * character-wise XOR on stored strings.
 */
package com.dalleria.mfa.db.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(primaryKeys = {"siteUrl", "siteId"})
public class MfaSite {
    @NonNull
    public String siteUrl;

    @NonNull
    public String siteId;

    public String siteName;

    public String siteIcon;

    public MfaSite(String siteUrl, String siteId, String siteName, String siteIcon) {
        this.siteUrl = siteUrl;
        this.siteId = siteId;
        // Empty and null names both become null, so readers need only a null check.
        this.siteName = TextUtils.isEmpty(siteName) ? null : siteName;
        this.siteIcon = TextUtils.isEmpty(siteIcon) ? null : siteIcon;
    }

    // XORs the characters from the end with alternating keys 0x24 and 0x2b.
    public static String decodeXorSiteString(String encodedString) {
        int length = encodedString.length();
        char[] decodeChars = new char[length];

        for (int i = (length - 1) ; i >= 0 ; ) {
            decodeChars[i] = (char) (encodedString.charAt(i) ^ 0x24);
            i--;
            // For odd lengths the first character also takes 0x24; this break stops the loop
            // before index -1, e.g. length 3 uses 0x24, 0x2b, 0x24 from left to right.
            if (0 > i) {
                break;
            }
            decodeChars[i] = (char) (encodedString.charAt(i) ^ 0x2b);
            i--;
        }
        return new String(decodeChars);
    }
}
