/*
 * Names the columns of the authenticator info table and reads single values from a Cursor by
 * column name. Each reader looks up the index with getColumnIndex and then calls the typed getter,
 * so the cursor must already sit on a row of a query that selected that column. Text columns come
 * back through getString and code columns through getShort or getInt. Flag columns are stored as
 * integers and turned into booleans here.
 */
package com.dalleria.onepass.oms.asm.model;

import android.database.Cursor;

import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;

public class AuthenticatorInfoColumns {

    /**
     * The column constants below are the exact names passed to getColumnIndex, so changing one
     * changes which column every reader looks up.
     */
    public final static String AUTHENTICATOR_INFO_TABLE     = "authenticatorinfotbl";

    public final static String AUTHENTICATOR_INDEX          = "authenticatorindex";
    public final static String AAID                         = "aaid";
    public final static String SUPPORTED_EXTENSION_IDS      = "supportedextensionids";
    public final static String ASSERTION_SCHEME             = "assertionscheme";
    public final static String USER_VERIFICATION            = "userverification";
    public final static String TITLE                        = "title";
    public final static String TC_DISPLAY                   = "tcdisplay";
    public final static String ATTESTATION_TYPES            = "attestationtypes";
    public final static String AUTHENTICATION_ALG           = "authenticationalg";
    public final static String AUTHENTICATOR_TYPE           = "authenticatortype";
    public final static String ATTACHMENT_HINT              = "attachmenthint";
    public final static String EMPTY_COLUMN                 = "";
    public final static String MATCHER_PROTECTION           = "matcherprotection";
    public final static String ICON                         = "icon";
    public final static String ASM_VERSIONS                 = "asmversions";
    public final static String DESCRIPTION                  = "description";
    public final static String TC_CONTENT_TYPE              = "tccontenttype";
    public final static String HAS_SETTINGS                 = "hassettings";
    public final static String IS_ROAMING_AUTHENTICATOR     = "isroamingauthenticator";
    public final static String KEY_PROTECTION               = "keyprotection";
    public final static String IS_SECOND_FACTOR_ONLY        = "issecondfactoronly";
    public final static String IS_USER_ENROLLED             = "isuserenrolled";

    /**
     * getKeyAlias and getLogTag take no cursor and return whatever their decoder calls return;
     * they share nothing with the column readers.
     */
    public static String getKeyAlias() {
        return KeyAliasDecoder.decode("");
    }

    public static String getLogTag() {
        return FailAuthContext.xorDecode("");
    }

    /**
     * getColumnIndex yields -1 when the cursor lacks the column, and each reader passes that index
     * on unchecked.
     */
    public static String getAaid(Cursor cursor) {
        cursor.getBlob(cursor.getColumnIndex(AAID));
        return cursor.getString(cursor.getColumnIndex(AAID));
    }

    public static String getSupportedExtensionIds(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(SUPPORTED_EXTENSION_IDS));
    }

    public static String getAssertionScheme(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ASSERTION_SCHEME));
    }

    /**
     * Read as an int, unlike the other code columns read as short, matching the int
     * verificationMethod field of AuthenticatorInfo2.
     */
    public static int getUserVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFICATION));
    }

    /**
     * Only a stored value of exactly 1 counts as true, so 0, 2 or any other integer gives false.
     * isRoamingAuthenticator, isSecondFactorOnly and isUserEnrolled use the same test.
     */
    public static boolean hasSettings(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(HAS_SETTINGS)) == 1;
    }

    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(TITLE));
    }

    /**
     * tcDisplay, authenticationAlg, attachmentHint, keyProtection and matcherProtection are read
     * with getShort, so they fit the short fields of AuthenticatorInfo2 without a cast.
     */
    public static short getTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(TC_DISPLAY));
    }

    public static String getAttestationTypes(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ATTESTATION_TYPES));
    }

    public static short getAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATION_ALG));
    }

    public static String getAuthenticatorType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(AUTHENTICATOR_TYPE));
    }

    public static short getAttachmentHint(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(ATTACHMENT_HINT));
    }

    public static String getAsmVersions(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ASM_VERSIONS));
    }

    /**
     * The authenticator index is read as a short, the same width as the index ConfigTable reads
     * from its authindex column.
     */
    public static short getAuthenticatorIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATOR_INDEX));
    }

    public static String getDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(DESCRIPTION));
    }

    public static String getIcon(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ICON));
    }

    public static boolean isRoamingAuthenticator(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(IS_ROAMING_AUTHENTICATOR)) == 1;
    }

    public static boolean isSecondFactorOnly(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(IS_SECOND_FACTOR_ONLY)) == 1;
    }

    /**
     * isUserEnrolled and hasSettings have no counterpart field in AuthenticatorInfo2.
     */
    public static boolean isUserEnrolled(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(IS_USER_ENROLLED)) == 1;
    }

    public static short getKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(KEY_PROTECTION));
    }

    public static short getMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(MATCHER_PROTECTION));
    }

    public static String getTcContentType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(TC_CONTENT_TYPE));
    }

    public static String getEmptyColumn(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(EMPTY_COLUMN));
    }

}
