/*
 * Names the table and columns for stored authenticator data and offers one static reader per
 * column. Each reader looks up the column index by name and reads that column from the current row
 * of an Android Cursor, so the cursor must already be on a row that includes the column. Readers
 * return blobs, ints or shorts as stored, except the authenticator-index and max-key-handles
 * readers, which return only the first byte of their blob. The two key-name accessors delegate to
 * decoders in CmsEnvelope and LocalFailCount, and decodeString supplies another alternating-XOR
 * decoder.
 */
package com.dalleria.onepass.oms.auth.storage;

import android.database.Cursor;

import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

public class AuthenticatorDbColumns {
    public static final String AUTHENTICATOR_TBL          = "authenticatortbl";
    public static final String AUTHENTICATOR_INDEX        = "authenticatorindex";
    public static final String AUTHENTICATOR_TYPE         = "authenticatortype";
    public static final String AUTHENTICATOR_VERSION      = "authenticatorversion";
    public static final String AAID                       = "aaid";
    public static final String ATTEST_FULL                = "attestfull";
    public static final String ATTEST_SURROGATE           = "attestsurrogate";
    public static final String ATTEST_PRIV_KEY            = "attestprivkey";
    public static final String AUTHENTICATION_ALG         = "authenticationalg";
    public static final String WRAP_KEY                   = "wrapkey";
    public static final String KEY_PROTECTION             = "keyprotection";
    public static final String MATCHER_PROTECTION         = "matcherprotection";
    public static final String MAX_KEY_HANDLES            = "maxkeyhandles";
    public static final String USER_VERIFICATION          = "userverification";
    public static final String PUBLIC_KEY_ALG             = "publickeyalg";
    public static final String TC_DISPLAY                 = "tcdisplay";
    public static final String CONTENT_TYPE               = "contenttype";
    public static final String REG_COUNTER                = "regcounter";

    public static byte[] readAaid(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(AAID));
    }

    public static int readAttestFull(Cursor cursor)
    {
        return cursor.getInt(cursor.getColumnIndex(ATTEST_FULL));
    }

    public static int readAttestSurrogate(Cursor cursor)
    {
        return cursor.getInt(cursor.getColumnIndex(ATTEST_SURROGATE));
    }

    public static byte[] readAttestPrivKey(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(ATTEST_PRIV_KEY));
    }

    public static short readAuthenticationAlg(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATION_ALG));
    }

    /**
     * Only byte 0 of the stored blob is returned. A null blob or an empty blob makes the indexing
     * throw instead of yielding a default value.
     */
    public static byte readAuthenticatorIndex(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(AUTHENTICATOR_INDEX))[0];
    }

    public static short readAuthenticatorType(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATOR_TYPE));
    }

    public static short readAuthenticatorVersion(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATOR_VERSION));
    }

    public static byte[] readContentType(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(CONTENT_TYPE));
    }

    /**
     * Both key-name accessors decode their name again on every call rather than caching it.
     */
    public static String getStorageKeyName() {
        return CmsEnvelope.decodeString("");
    }

    public static String getFailCountKey() {
        return LocalFailCount.decodeString("");
    }

    public static short readKeyProtection(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(KEY_PROTECTION));
    }

    public static short readMatcherProtection(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(MATCHER_PROTECTION));
    }

    /**
     * Like readAuthenticatorIndex, this keeps only the first byte of the blob and throws on a null
     * or empty blob.
     */
    public static byte readMaxKeyHandles(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(MAX_KEY_HANDLES))[0];
    }

    public static short readPublicKeyAlg(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(PUBLIC_KEY_ALG));
    }

    public static int readRegCounter(Cursor cursor)
    {
        return cursor.getInt(cursor.getColumnIndex(REG_COUNTER));
    }

    public static short readTcDisplay(Cursor cursor)
    {
        return cursor.getShort(cursor.getColumnIndex(TC_DISPLAY));
    }

    public static int readUserVerification(Cursor cursor)
    {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFICATION));
    }

    public static byte[] readWrapKey(Cursor cursor)
    {
        return cursor.getBlob(cursor.getColumnIndex(WRAP_KEY));
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x1B and 0x7.
    public static String decodeString(String encoded)
    {
        // Pairs are handled from the end, so the last character always takes 0x1B. For length 4,
        // indices 3 and 1 take 0x1B and indices 2 and 0 take 0x7, and the loop ends when i drops
        // below zero. The output always has the same length as the input.
        int i = encoded.length();
        char[] decoded = new char[i];
        i--;
        while (i >= 0)
        {
            decoded[i] = ((char)(encoded.charAt(i) ^ 0x1B));
            int n = i - 1;
            if (n < 0) {
                break;
            }
            decoded[n] = ((char)(encoded.charAt(n) ^ 0x7));
            i = n - 1;
        }
        return new String(decoded);
    }
}
