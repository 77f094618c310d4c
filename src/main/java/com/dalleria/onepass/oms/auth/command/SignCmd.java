/*
 * Holds the fields of a sign command and converts them to and from a flat byte buffer of entries,
 * each made of a two-byte tag, a two-byte length and the value bytes. encode calls encodedLength,
 * which first calls validate, to size the buffer. It then writes one outer entry wrapping, in
 * fixed order, the authenticator index, optional appId, finalChallengeHash, optional
 * transactionContent, khAccessToken, optional uvToken and any key handles. parse reads that same
 * order back into a new instance and throws AuthException on a wrong tag, a bad length or leftover
 * bytes. sameAs compares two instances field by field.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A mutable holder built with the default constructor; every field stays null until a setter or
 * parse assigns it.
 */
public class SignCmd {

    private static final String TAG = "SignCmd";//클래스명

    /**
     * Boxed so that null can mark an unset index, which validate rejects; on the wire it is always
     * a single value byte.
     */
    private Byte authenticatorIndex;
    private byte[] appId;
    private byte[] finalChallengeHash;
    private byte[] khAccessToken;
    private byte[] transactionContent;
    private byte[] uvToken;
    /**
     * Each element is written as its own entry under the same tag; null writes none, and parse
     * leaves either null or an array with at least one handle.
     */
    private byte[][] keyHandles;

    /**
     * Returns false for a null argument, otherwise checks each of the seven fields with
     * FIDODebug.equal and returns false at the first pair it reports unequal.
     */
    public boolean sameAs(SignCmd other) {
        if (other == null) {
            return false;
        }

        if (!FIDODebug.equal(appId, other.getAppId())) {
            return false;
        }
        if (!FIDODebug.equal(authenticatorIndex, other.getAuthenticatorIndex())) {
            return false;
        }
        if (!FIDODebug.equal(finalChallengeHash, other.getFinalChallengeHash())) {
            return false;
        }
        if (!FIDODebug.equal(khAccessToken, other.getKhAccessToken())) {
            return false;
        }
        if (!FIDODebug.equal(transactionContent, other.getTransactionContent())) {
            return false;
        }
        if (!FIDODebug.equal(uvToken, other.getUvToken())) {
            return false;
        }
        if (!FIDODebug.equal(keyHandles, other.getKeyHandles())) {
            return false;
        }
        return true;
    }

    /**
     * Only authenticatorIndex, finalChallengeHash and khAccessToken are required; appId,
     * transactionContent, uvToken and keyHandles may be null. Returns true or throws, never false.
     */
    boolean validate() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        if (authenticatorIndex == null) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw new AuthException(DeregisterIn.e_4(""));
        }

        if (finalChallengeHash == null) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            throw new AuthException(ASMAccessDlgSDKHelper.e(""));
        }

        if (khAccessToken == null) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw new AuthException(DeregisterIn.e_4(""));
        }
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
        return true;

    }

    /**
     * Sums a 4-byte header plus value length for every entry encode will write. Example: appId of
     * 10 bytes, a 32-byte finalChallengeHash, a 32-byte khAccessToken and nothing else give 4 + 5
     * + 14 + 36 + 36 = 95.
     */
    short encodedLength() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        try {
            validate();
        } catch (AuthException ae) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e("") + ae.getMessage());
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw ae;
        }
        // outer tag/length header plus the one-byte authenticator index entry
        short totalLen = 4;
        totalLen += 4 + 1;
        // Optional fields add their 4 + length only when non-null, mirroring the same null checks
        // in encode so the two stay in step.
        if(appId != null) {
            totalLen += 4 + appId.length;
        }
        totalLen += 4 + finalChallengeHash.length;
        if(transactionContent != null){
            totalLen += 4 + transactionContent.length;
        }
        totalLen += 4 + khAccessToken.length;
        if (uvToken != null) {
            totalLen += 4 + uvToken.length;
        }
        // Each key handle is a separate entry, so every handle adds its own 4-byte header.
        if (keyHandles != null) {
            for (int i = 0; i < keyHandles.length; i++) {
                totalLen += keyHandles[i].length + 4;
            }
        }
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        return totalLen;
    }

    /**
     * Allocates exactly encodedLength bytes, then writes each entry at pos, its length at pos + 2
     * and its value at pos + 4, advancing pos by 4 plus the value length. The field order here
     * must match parse.
     */
    public byte[] encode() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        try {
            int len = encodedLength();
            byte[] ret = new byte[len];
            int pos = 0;
            // The outer length excludes its own 4-byte header, so a 95-byte buffer records 91.
            TLVHelper.setTag((short) 13315, ret, pos);
            TLVHelper.setLength((short) (len - 4), ret, pos + 2);
            pos += 4;
            TLVHelper.setTag((short) 10253, ret, pos);
            TLVHelper.setLength((short) 1, ret, pos + 2);
            // The one-byte index is stored straight into the buffer rather than through setValue.
            ret[pos + 4] = authenticatorIndex.byteValue();
            pos += 4 + 1;
            if(appId != null) {
                TLVHelper.setTag((short) 10244, ret, pos);
                TLVHelper.setLength((short) appId.length, ret, pos + 2);
                TLVHelper.setValue(appId, ret, pos + 4);
                pos += 4 + appId.length;
            }
            TLVHelper.setTag((short) 11786, ret, pos);
            TLVHelper.setLength((short) finalChallengeHash.length, ret, pos + 2);
            TLVHelper.setValue(finalChallengeHash, ret, pos + 4);
            pos += 4 + finalChallengeHash.length;
            if(transactionContent != null) {
                TLVHelper.setTag((short) 10256, ret, pos);
                TLVHelper.setLength((short) transactionContent.length, ret, pos + 2);
                TLVHelper.setValue(transactionContent, ret, pos + 4);
                pos += 4 + transactionContent.length;
            }
            TLVHelper.setTag((short) 10245, ret, pos);
            TLVHelper.setLength((short) khAccessToken.length, ret, pos + 2);
            TLVHelper.setValue(khAccessToken, ret, pos + 4);
            pos += 4 + khAccessToken.length;
            if (uvToken != null) {
                TLVHelper.setTag((short) 10243, ret, pos);
                TLVHelper.setLength((short) uvToken.length, ret, pos + 2);
                TLVHelper.setValue(uvToken, ret, pos + 4);
                pos += 4 + uvToken.length;
            }
            if (keyHandles != null) {
                for (int i = 0; i < keyHandles.length; i++) {
                    TLVHelper.setTag((short) 10241, ret, pos);
                    TLVHelper.setLength((short) keyHandles[i].length, ret, pos + 2);
                    TLVHelper.setValue(keyHandles[i], ret, pos + 4);
                    pos += keyHandles[i].length + 4;
                }
            }
            // Catches any drift between the writes above and the size computed by encodedLength; a
            // mismatch throws instead of returning a partly filled buffer.
            if (pos != ret.length) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            return ret;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4("") + e.getMessage());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            throw new AuthException(ASMAccessDlgSDKHelper.e(""));

        }
    }

    /**
     * Walks the buffer with a single cursor, peeking the next tag to decide whether an optional
     * field is present. A null buffer, a wrong tag or a length that does not reach exactly to the
     * end throws AuthException.
     */
    public static SignCmd parse(byte[] rawCmd) throws AuthException {
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
        try {
            int pos = 0;
            SignCmd sc = new SignCmd();
            if(rawCmd == null){
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException();
            }
            if (TLVHelper.getTag(rawCmd, pos) != 13315) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            int len = TLVHelper.getLength(rawCmd, pos + 2);
            // The declared outer length must account for every byte after the header; a 95-byte
            // input must declare 91.
            if ((len + 4) != rawCmd.length) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            pos += 4;
            if (TLVHelper.getTag(rawCmd, pos) != 10253) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            // Reads the two bytes after the index tag as its length and accepts only 1.
            short authenticatorIndexLength = TLVHelper.getTag(rawCmd, pos + 2);
            if (authenticatorIndexLength != 1) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            sc.setAuthenticatorIndex(Byte.valueOf(rawCmd[pos + 4]));
            pos += 4 + 1;
            // The peeked tag is reused: if it is not the appId tag, appId stays null and the same
            // value is checked as the mandatory finalChallengeHash tag below.
            short tag = TLVHelper.getTag(rawCmd, pos);
            if (tag == 10244) {
                short lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setAppId(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            if (tag != 11786) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            short lc = TLVHelper.getTag(rawCmd, pos + 2);
            sc.setFinalChallengeHash(TLVHelper.getValue(rawCmd, pos + 4, lc));
            pos += lc + 4;
            tag = TLVHelper.getTag(rawCmd, pos);
            // Same peek-and-reuse pattern: a missing transactionContent leaves the field null and
            // the tag falls through to the khAccessToken check.
            if (tag == 10256) {
                lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setTransactionContent(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            if (tag != 10245) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            lc = TLVHelper.getTag(rawCmd, pos + 2);
            sc.setKhAccessToken(TLVHelper.getValue(rawCmd, pos + 4, lc));
            pos += 4 + lc;
            // Input may end right after khAccessToken; both trailing optional fields are then set
            // to null and the command is returned.
            if (pos == rawCmd.length) {
                OnePassLogger.i(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                sc.setUvToken(null);
                sc.setKeyHandles(null);

                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                return sc;
            }
            tag = TLVHelper.getTag(rawCmd, pos);
            // uvToken is optional and may itself be the last entry, in which case keyHandles is
            // left null.
            if (tag == 10243) {
                lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setUvToken(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;

                if (pos == rawCmd.length) {
                    OnePassLogger.i(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                    sc.setKeyHandles(null);

                    OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                    return sc;
                }
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            // Any remaining bytes must start with a key handle entry; any other tag here throws.
            if (tag != 10241) {

                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            ArrayList<byte[]> keyHandles = new ArrayList<byte[]>();
            // Collects consecutive key handle entries until the input ends or a different tag
            // appears, so at least one handle is always read once this loop is entered.
            do {
                lc = TLVHelper.getLength(rawCmd, pos + 2);
                keyHandles.add(ByteHelper.copyByteArray(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                if (pos == rawCmd.length) {
                    break;
                }
                tag = TLVHelper.getTag(rawCmd, pos);
            } while (tag == 10241);
            sc.setKeyHandles(keyHandles.toArray(new byte[0][]));

            // If the loop stopped on another tag, bytes remain after the last handle and the input
            // is rejected.
            if (pos != rawCmd.length) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            return sc;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4("") + e.getMessage());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            throw new AuthException(ASMAccessDlgSDKHelper.e(""));
        }
    }

    public byte[] getAppId() {
        return appId;
    }

    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public byte[] getFinalChallengeHash() {
        return finalChallengeHash;
    }

    public byte[][] getKeyHandles() {
        return keyHandles;
    }

    public byte[] getKhAccessToken() {
        return khAccessToken;
    }

    public byte[] getTransactionContent() {
        return transactionContent;
    }

    public byte[] getUvToken() {
        return uvToken;
    }

    /**
     * Adds each handle's length plus 2, not the 4-byte entry header used by encodedLength; two
     * 32-byte handles give 68, and null gives 0. The int sum is cast to short on return, so totals
     * above Short.MAX_VALUE wrap.
     */
    public short getKeyHandlesSize() {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        int ret = 0;
        if (keyHandles != null) {
            for (int i = 0; i < keyHandles.length; i++) {
                ret += keyHandles[i].length + 2;
            }
        }
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        return (short) ret;
    }

    /**
     * Setters store the given reference as is, with no validation; required fields are checked
     * only when encode or encodedLength runs validate.
     */
    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;

    }

    public void setFinalChallengeHash(byte[] finalChallengeHash) {
        this.finalChallengeHash = finalChallengeHash;
    }

    public void setKeyHandles(byte[][] keyHandles) {
        this.keyHandles = keyHandles;
    }

    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    public void setTransactionContent(byte[] transactionContent) {
        this.transactionContent = transactionContent;
    }

    public void setUvToken(byte[] uvToken) {
        this.uvToken = uvToken;
    }

    @Override
    public String toString() {
        return DeregisterIn.e_4("")
                + authenticatorIndex + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(appId) + DeregisterIn.e_4("")
                + Arrays.toString(finalChallengeHash) + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(transactionContent) + DeregisterIn.e_4("")
                + Arrays.toString(khAccessToken) + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(uvToken) + DeregisterIn.e_4("")
                + Arrays.toString(keyHandles) + ASMAccessDlgSDKHelper.e("");
    }
}
