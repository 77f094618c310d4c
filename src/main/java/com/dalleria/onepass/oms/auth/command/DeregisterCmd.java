/*
 * Builds and reads a deregistration command as nested tag-length-value fields. The fields are an
 * outer tag and length, an authenticator index whose value is exactly one byte, an optional app
 * id, a key id and the khAccessToken, in that order. parse walks the buffer with a running offset,
 * checking each tag and that both the outer length and the last value end at the buffer end.
 * toBytes first runs computeLength, which calls checkFields, so the required fields are confirmed
 * set before the same layout is written. Failures are logged and raised as AuthException.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class DeregisterCmd {
    private static final String TAG = "DeregisterCmd";

    /**
     * Boxed, so checkFields can tell an unset index (null) from a zero index.
     */
    private Byte authenticatorIndex;
    /**
     * Optional. parse leaves it null when no AppIdTag follows the index, and computeLength and
     * toBytes then skip it entirely.
     */
    private byte[] appId;
    private byte[] keyId;
    private byte[] khAccessToken;

    private static final short DeregisterCmdTag         = (short) 0x3404;
    private static final short AuthenticatorIndexTag    = (short) 0x280D;
    /**
     * Bytes taken by the index field's tag and length, which come before its one-byte value.
     */
    private static final short AuthenticatorIndexTagLen = 4;
    private static final short AuthenticatorIndexValueLen = 1;
    private static final short AppIdTag                 = (short) 0x2804;
    private static final short KeyIdTag                 = (short) 0x2E09;

    private static final short KhAccessTokenTag         = (short) 0x2805;

    public DeregisterCmd() {
    }

    /**
     * Expects the buffer to hold exactly one command. A short buffer, or one with bytes left over,
     * is rejected by the length checks or by the caught index exception.
     */
    public static DeregisterCmd parse(byte[] cmd) throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));

        try {
            DeregisterCmd authDeregisterCmd = new DeregisterCmd();
            if (cmd == null) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException();
            }
            // Tag 확인
            if (TLVHelper.getTag(cmd, 0) != DeregisterCmdTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            // 길이 확인
            if (TLVHelper.getLength(cmd, 2) + 4 != cmd.length) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(AuthenticatorDbColumns.decodeString(""));
            }
            int index = 4;
            if (TLVHelper.getTag(cmd, index) != AuthenticatorIndexTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            // Reads the two bytes after the index tag as the value length. Any value but 1 is
            // rejected.
            short length = TLVHelper.getTag(cmd, index + 2);
            if (length != AuthenticatorIndexValueLen) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(AuthenticatorDbColumns.decodeString(""));
            }
            // index moves from 4 past the tag and length to 8, and the byte there is the index
            // value; the pre-increment below then moves to 9, the next tag.
            authDeregisterCmd.setAuthenticatorIndex(cmd[index += AuthenticatorIndexTagLen]);
            // The app id is optional. If another tag sits here, index is left unchanged and the
            // same position is then checked for KeyIdTag.
            if (TLVHelper.getTag(cmd, ++index) == AppIdTag) {
                length = TLVHelper.getTag(cmd, index += 2);
                authDeregisterCmd.setAppId(TLVHelper.getValue(cmd, index += 2, (int) length));
                index += (int) length;
            }
            if (TLVHelper.getTag(cmd, index) != KeyIdTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            // Skips the key id tag, reads its length, skips the length field, copies that many
            // bytes, and advances past them to the token tag.
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setKeyId(TLVHelper.getValue(cmd, index += 2, (int) length));
            index += (int) length;
            if (TLVHelper.getTag(cmd, index) != KhAccessTokenTag) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException();
            }
            // The token is read with the same tag, length, value steps, but index is not advanced
            // past its value, so the check below adds the length itself.
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setKhAccessToken(TLVHelper.getValue(cmd, index += 2, (int) length));
            // The token must end exactly at the buffer end. Together with the outer length check,
            // this rejects extra bytes after the token.
            if (index + length != cmd.length) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(AuthenticatorDbColumns.decodeString(""));
            }
            // 프로세스 종료
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));

            return authDeregisterCmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }
    }

    /**
     * Returns the full command size including the outer 4-byte header. Example: an app id of 3
     * bytes, a key id of 4 and a token of 5 give 4 + 5 + 7 + 8 + 9 = 33.
     */
    short computeLength() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        try {
            // Ensures authenticatorIndex, keyId and khAccessToken are non-null before keyId.length
            // and khAccessToken.length are read below. The exception is logged and rethrown
            // unchanged.
            checkFields();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw e;
        }

        // tag + length
        short len = 4;
        // The index field takes 4 bytes of tag and length plus its 1-byte value.
        len += AuthenticatorIndexTagLen + AuthenticatorIndexValueLen;

        // AppID
        if (appId != null) {
            len += (short) (4 + appId.length);
        }

        // KeyID
        len += (short) (4 + keyId.length);
        // KHAccessToken
        len += (short) (4 + khAccessToken.length);

        // 프로세스 종료
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        return len;
    }

    /**
     * Checks the three required fields; appId may be null. Returns true or throws, never returning
     * false.
     */
    boolean checkFields() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));

        if (authenticatorIndex == null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }
        if (keyId == null) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(AuthenticatorDbColumns.decodeString(""));
        }
        if (khAccessToken == null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }

        // 프로세스 종료
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        return true;
    }

    public byte[] toBytes() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));

        try {
            short cmdLength = computeLength();
            // The outer length written below is this size minus the 4-byte header, e.g. 29 for a
            // 33-byte command.
            byte[] cmd = new byte[cmdLength];
            int index = 0;
            TLVHelper.setTag(DeregisterCmdTag, cmd, index);
            TLVHelper.setLength((short) (cmd.length - 4), cmd, index += 2);
            TLVHelper.setTag(AuthenticatorIndexTag, cmd, index += 2);
            TLVHelper.setLength(AuthenticatorIndexValueLen, cmd, index += 2);
            // Unboxes authenticatorIndex, which checkFields, run inside computeLength, has already
            // confirmed is non-null.
            cmd[index += 2] = authenticatorIndex;
            index += AuthenticatorIndexValueLen;
            // The app id block is written only when set, matching the optional read in parse and
            // the conditional length in computeLength.
            if (appId != null) {
                TLVHelper.setTag(AppIdTag, cmd, index);
                TLVHelper.setLength((short) appId.length, cmd, index += 2);
                index += 2;
                TLVHelper.setValue(appId, cmd, index);
                index += (int) appId.length;
            }
            TLVHelper.setTag(KeyIdTag, cmd, index);
            TLVHelper.setLength((short) keyId.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(keyId, cmd, index);
            index += (int) keyId.length;
            TLVHelper.setTag(KhAccessTokenTag, cmd, index);
            TLVHelper.setLength((short) khAccessToken.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(khAccessToken, cmd, index);
            // index now points at the start of the token value, so the token must fill the rest of
            // the buffer. A mismatch means the written layout and computeLength disagree.
            if (index + khAccessToken.length != cmd.length) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            // 프로세스 종료
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

            return cmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(AuthenticatorDbColumns.decodeString(""));
        }

    }

    public byte[] getAppId() {
        return appId;
    }

    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] getKhAccessToken() {
        return khAccessToken;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    /**
     * Arrays.toString prints null for an unset appId, so this works on a partly filled command.
     */
    @Override
    public String toString() {
        return AuthenticatorDbColumns.decodeString("")
                + authenticatorIndex
                + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(appId)
                + AuthenticatorDbColumns.decodeString("")
                + Arrays.toString(keyId)
                + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(khAccessToken)
                + AuthenticatorDbColumns.decodeString("");
    }
}
