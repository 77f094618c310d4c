/*
 * Answers a get-info command. processGetInfo validates the incoming bytes. buildAuthInfos then
 * reads every stored AuthResponse row through the AuthDbHelper singleton and turns each row into
 * an AuthMessage: copyRowToInfo copies its fields, and attachRegistrations adds the matching
 * AuthenticatorRecord and PayloadRecord rows as nested AuthDataBlock and ExtensionEntry arrays.
 * The messages go into an AuthCommandRequest with command code 0, which is then serialized. If
 * validation or serialization throws AuthException, the caller gets a minimal request with command
 * code 1 instead, while lookup failures during tree-building are logged and only leave the
 * affected part unset.
 */
package com.dalleria.onepass.oms.auth.message;

import android.content.Context;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.oms.auth.command.AuthCommandRequest;
import com.dalleria.onepass.oms.auth.command.AuthDataBlock;
import com.dalleria.onepass.oms.auth.command.AuthMessage;
import com.dalleria.onepass.oms.auth.command.ExtensionEntry;
import com.dalleria.onepass.oms.auth.command.MessageValidator;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;
import com.dalleria.onepass.oms.auth.storage.AuthResponse;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorRecord;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import etri.fido.common.Registry;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;

public class AuthInfoProvider {
    private static final String TAG = "Auth_GetInfo";

    /**
     * Returns one AuthMessage per row from getAllResponses, in the same order. If the helper
     * yields null, this returns null rather than an empty array, and processGetInfo passes that
     * null straight to setMessages.
     */
    private static AuthMessage[] buildAuthInfos(Context ctx) {
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        AuthDbHelper dbHelper = AuthDbHelper.getInstance(ctx);
        AuthResponse[] dbRows = dbHelper.getAllResponses();
        if (dbRows == null) {
            OnePassLogger.w(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            return null;
        }
        AuthMessage[] infos = new AuthMessage[dbRows.length];
        for (int i = 0; i < dbRows.length; i++) {
            infos[i] = new AuthMessage();
            // copyRowToInfo must run first, because attachRegistrations looks up records by the
            // AAID that this copy puts on the message.
            copyRowToInfo(dbRows[i], infos[i]);
            attachRegistrations(dbHelper, infos[i]);
        }
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        return infos;
    }

    /**
     * Builds the fallback reply: a fresh AuthCommandRequest with command code 1, serialized, with
     * no version or messages set here. If serialization itself throws AuthException, the exception
     * is logged and null is returned.
     */
    private static byte[] buildDefaultResponse() {
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        AuthCommandRequest response = new AuthCommandRequest();
        response.setCommandCode((short) 1);
        byte[] bytes = null;
        try {
            bytes = response.toBytes();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + e.getMessage());
        }
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        return bytes;
    }

    /**
     * Copies the stored authenticator properties one by one from the row onto the message. The
     * assertion scheme is not read from the row; it is always set to the TLV-based scheme constant
     * from Registry.
     */
    private static void copyRowToInfo(AuthResponse outMsg, AuthMessage info) {
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        info.setAuthenticatorIndex(outMsg.getAuthenticatorIndex());
        info.setAaid(outMsg.getAaid());
        info.setAuthenticatorType(outMsg.getAuthenticatorType());
        info.setMaxKeyHandles(outMsg.getMaxKeyHandles());
        info.setUserVerification(outMsg.getUserVerification());
        info.setKeyProtection(outMsg.getKeyProtection());
        info.setMatcherProtection(outMsg.getMatcherProtection());
        info.setTcDisplay(outMsg.getTcDisplay());
        info.setAuthenticationAlg(outMsg.getAuthenticationAlg());
        info.setTcContentType(outMsg.getTcContentType());
        info.setAssertionScheme(Registry.UAF_TLV_Based_Assertion_Scheme.getBytes());
        // Attestation types are built from two boolean flags. If both are true the array is {full,
        // surrogate}, with full first; if only one is true the array has one element; if neither
        // is set, setAttestationTypes is never called.
        boolean hasFullAttestation = outMsg.isAttestFull();
        boolean hasSurrogateAttestation = outMsg.isAttestSurrogate();
        Short surrogateAttestationTag = Registry.Tag_Attestation_Basic_Surrogate;
        Short fullAttestationTag = Registry.Tag_Attestation_Basic_Full;
        if (hasFullAttestation && hasSurrogateAttestation) {
            info.setAttestationTypes(new Short[]{fullAttestationTag, surrogateAttestationTag});
        } else if (hasFullAttestation) {
            info.setAttestationTypes(new Short[]{fullAttestationTag});
        } else if (hasSurrogateAttestation) {
            info.setAttestationTypes(new Short[]{surrogateAttestationTag});
        }
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
    }

    /**
     * Finds AuthenticatorRecord rows by the message's AAID and turns each into an AuthDataBlock,
     * fetching PayloadRecord rows keyed by that record's own AAID and sequence number. A failed or
     * null record lookup returns early without calling setEntries on the message. A failed payload
     * lookup leaves only that one block without entries, and the remaining records are still
     * processed.
     */
    private static void attachRegistrations(AuthDbHelper helper, AuthMessage info) {
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        byte[] handle = info.getAaid();
        AuthenticatorRecord[] recs = null;
        try {
            recs = helper.findAuthenticatorRecords(handle);
        } catch (AuthException e) {
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + e.getMessage());
        }
        if (recs == null) {
            OnePassLogger.w(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            return;
        }
        // dbs[i] always corresponds to recs[i], so blocks keep the order the helper returned.
        AuthDataBlock[] dbs = new AuthDataBlock[recs.length];
        for (int i = 0; i < recs.length; i++) {
            dbs[i] = new AuthDataBlock();
            dbs[i].setWidth(recs[i].getWidth());
            dbs[i].setHeight(recs[i].getHeight());
            dbs[i].setBitDepth(recs[i].getBitDepth());
            dbs[i].setColorType(recs[i].getColorType());
            dbs[i].setCompression(recs[i].getCompression());
            dbs[i].setFilter(recs[i].getFilter());
            dbs[i].setInterlace(recs[i].getInterlace());
            PayloadRecord[] pls = null;
            try {
                pls = helper.findPayloadRecords(recs[i].getAaid(), recs[i].getSeq());
            } catch (AuthException e) {
                OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
                OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + e.getMessage());
            }
            if (pls != null) {
                ExtensionEntry[] exts = new ExtensionEntry[pls.length];
                for (int k = 0; k < pls.length; k++) {
                    exts[k] = new ExtensionEntry();
                    // Each payload row maps by position: mode becomes the first value, length the
                    // second and index the third. With two payload rows, the block gets a
                    // two-entry array in the helper's order.
                    exts[k].setFirstValue(pls[k].getMode());
                    exts[k].setSecondValue(pls[k].getLength());
                    exts[k].setThirdValue(pls[k].getIndex());
                }
                dbs[i].setEntries(exts);
            }
        }
        info.setEntries(dbs);
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
    }

    /**
     * Entry point for a raw command buffer. The request is logged as hex and checked by
     * MessageValidator, and the full reply is built only if that check passes. Version 1 and
     * command code 0 mark the successful reply, while both failure paths return
     * buildDefaultResponse() with code 1.
     */
    public byte[] processGetInfo(Context ctx, byte[] data) {
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        OnePassLogger.i(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + ByteHelper.byteArrayToHexString(data));
        AuthCommandRequest response = new AuthCommandRequest();
        try {
            MessageValidator.validate(data);
        } catch (AuthException e) {
            byte[] defaultResponse = buildDefaultResponse();
            OnePassLogger.i(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + ByteHelper.byteArrayToHexString(defaultResponse));
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + e.getMessage());
            OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            return defaultResponse;
        }
        response.setVersion((byte) 1);
        AuthMessage[] infos = buildAuthInfos(ctx);
        response.setMessages(infos);
        response.setCommandCode((short) 0);
        byte[] bytes = null;
        try {
            // Serialization is the last point that can fail. If toBytes throws, the response built
            // so far is dropped and the fallback bytes are returned instead.
            bytes = response.toBytes();
        } catch (AuthException e) {
            byte[] defaultResponse = buildDefaultResponse();
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + ByteHelper.byteArrayToHexString(defaultResponse));
            OnePassLogger.e(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + e.getMessage());
            OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
            return defaultResponse;
        }
        OnePassLogger.i(TAG, Base64URLHelper.xorDecode(""), Version.unscramble("") + ByteHelper.byteArrayToHexString(bytes));
        OnePassLogger.d(TAG, Base64URLHelper.xorDecode(""), Version.unscramble(""));
        return bytes;
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x7 and 0x22.
    public static String decodeString(String encoded)
    {
        // Characters are filled in pairs from the last index down, so the last character always
        // takes 0x7. For length 5, indices 4, 2 and 0 take 0x7 and indices 3 and 1 take 0x22, and
        // the n < 0 break ends the loop after index 0. XOR is its own inverse, so applying this
        // twice gives back the input.
        int i = encoded.length();
        char[] decoded = new char[i];
        i--;
        while (i >= 0)
        {
            decoded[i] = ((char)(encoded.charAt(i) ^ 0x7));
            int n = i - 1;
            if (n < 0) {
                break;
            }
            decoded[n] = ((char)(encoded.charAt(n) ^ 0x22));
            i = n - 1;
        }
        return new String(decoded);
    }
}
