package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class DeregisterCmd {
    private static final String TAG = "DeregisterCmd";

    private Byte flags;
    private byte[] extraData;
    private byte[] keyData;
    private byte[] signature;

    private static final short DeregisterCmdTag         = (short) 0x3404;
    private static final short AuthenticatorIndexTag    = (short) 0x280D;
    private static final short AuthenticatorIndexTagLen = 4;
    private static final short AuthenticatorIndexValueLen = 1;
    private static final short AppIdTag                 = (short) 0x2804;
    private static final short KeyIdTag                 = (short) 0x2E09;

    private static final short KhAccessTokenTag         = (short) 0x2805;

    public DeregisterCmd() {
    }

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
            short length = TLVHelper.getTag(cmd, index + 2);
            if (length != AuthenticatorIndexValueLen) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(AuthenticatorDbColumns.decodeString(""));
            }
            authDeregisterCmd.setFlags(cmd[index += AuthenticatorIndexTagLen]);
            if (TLVHelper.getTag(cmd, ++index) == AppIdTag) {
                length = TLVHelper.getTag(cmd, index += 2);
                authDeregisterCmd.setExtraData(TLVHelper.getValue(cmd, index += 2, (int) length));
                index += (int) length;
            }
            if (TLVHelper.getTag(cmd, index) != KeyIdTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setKeyData(TLVHelper.getValue(cmd, index += 2, (int) length));
            index += (int) length;
            if (TLVHelper.getTag(cmd, index) != KhAccessTokenTag) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException();
            }
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setSignature(TLVHelper.getValue(cmd, index += 2, (int) length));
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

    short computeLength() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        try {
            checkFields();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw e;
        }

        // tag + length
        short len = 4;
        len += AuthenticatorIndexTagLen + AuthenticatorIndexValueLen;

        // Extra Data
        if (extraData != null) {
            len += (short) (4 + extraData.length);
        }

        // KeyData
        len += (short) (4 + keyData.length);
        // Signature
        len += (short) (4 + signature.length);

        // 프로세스 종료
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));

        return len;
    }

    boolean checkFields() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));

        if (flags == null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), AuthenticatorDbColumns.decodeString(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }
        if (keyData == null) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decodeString(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(AuthenticatorDbColumns.decodeString(""));
        }
        if (signature == null) {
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
            byte[] cmd = new byte[cmdLength];
            int index = 0;
            TLVHelper.setTag(DeregisterCmdTag, cmd, index);
            TLVHelper.setLength((short) (cmd.length - 4), cmd, index += 2);
            TLVHelper.setTag(AuthenticatorIndexTag, cmd, index += 2);
            TLVHelper.setLength(AuthenticatorIndexValueLen, cmd, index += 2);
            cmd[index += 2] = flags;
            index += AuthenticatorIndexValueLen;
            if (extraData != null) {
                TLVHelper.setTag(AppIdTag, cmd, index);
                TLVHelper.setLength((short) extraData.length, cmd, index += 2);
                index += 2;
                TLVHelper.setValue(extraData, cmd, index);
                index += (int) extraData.length;
            }
            TLVHelper.setTag(KeyIdTag, cmd, index);
            TLVHelper.setLength((short) keyData.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(keyData, cmd, index);
            index += (int) keyData.length;
            TLVHelper.setTag(KhAccessTokenTag, cmd, index);
            TLVHelper.setLength((short) signature.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(signature, cmd, index);
            if (index + signature.length != cmd.length) {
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

    public byte[] getExtraData() {
        return extraData;
    }

    public Byte getFlags() {
        return flags;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setFlags(Byte flags) {
        this.flags = flags;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return AuthenticatorDbColumns.decodeString("")
                + flags
                + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(extraData)
                + AuthenticatorDbColumns.decodeString("")
                + Arrays.toString(keyData)
                + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(signature)
                + AuthenticatorDbColumns.decodeString("");
    }
}
