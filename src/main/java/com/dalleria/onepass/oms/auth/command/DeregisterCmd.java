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
    private static final short AuthDataFlagsTag         = (short) 0x280D;
    private static final short AuthDataFlagsTagLen      = 4;
    private static final short AuthDataFlagsValueLen    = 1;
    private static final short ExtraDataTag             = (short) 0x2804;
    private static final short KeyDataTag               = (short) 0x2E09;

    private static final short SignatureTag             = (short) 0x2805;

    public DeregisterCmd() {
    }

    public static DeregisterCmd parse(byte[] cmd) throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));

        try {
            DeregisterCmd authDeregisterCmd = new DeregisterCmd();
            if (cmd == null) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                throw new AuthException();
            }
            // Tag 확인
            if (TLVHelper.getTag(cmd, 0) != DeregisterCmdTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                throw new AuthException(FieldSeparatorDecoder.decode(""));
            }
            // 길이 확인
            if (TLVHelper.getLength(cmd, 2) + 4 != cmd.length) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                throw new AuthException(AuthenticatorDbColumns.decode(""));
            }
            int index = 4;
            if (TLVHelper.getTag(cmd, index) != AuthDataFlagsTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                throw new AuthException(FieldSeparatorDecoder.decode(""));
            }
            short length = TLVHelper.getTag(cmd, index + 2);
            if (length != AuthDataFlagsValueLen) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                throw new AuthException(AuthenticatorDbColumns.decode(""));
            }
            authDeregisterCmd.setFlags(cmd[index += AuthDataFlagsTagLen]);
            if (TLVHelper.getTag(cmd, ++index) == ExtraDataTag) {
                length = TLVHelper.getTag(cmd, index += 2);
                authDeregisterCmd.setExtraData(TLVHelper.getValue(cmd, index += 2, (int) length));
                index += (int) length;
            }
            if (TLVHelper.getTag(cmd, index) != KeyDataTag) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                throw new AuthException(FieldSeparatorDecoder.decode(""));
            }
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setKeyData(TLVHelper.getValue(cmd, index += 2, (int) length));
            index += (int) length;
            if (TLVHelper.getTag(cmd, index) != SignatureTag) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                throw new AuthException();
            }
            length = TLVHelper.getTag(cmd, index += 2);
            authDeregisterCmd.setSignature(TLVHelper.getValue(cmd, index += 2, (int) length));
            if (index + length != cmd.length) {
                OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
                throw new AuthException(AuthenticatorDbColumns.decode(""));
            }
            // 프로세스 종료
            OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));

            return authDeregisterCmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode("") + e.getMessage());
            OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            throw new AuthException(FieldSeparatorDecoder.decode(""));
        }
    }

    short computeLength() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));

        try {
            checkFields();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode("") + e.getMessage());
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
            throw e;
        }

        // tag + length
        short len = 4;
        len += AuthDataFlagsTagLen + AuthDataFlagsValueLen;

        // Extra Data
        if (extraData != null) {
            len += (short) (4 + extraData.length);
        }

        // KeyData
        len += (short) (4 + keyData.length);
        // Signature
        len += (short) (4 + signature.length);

        // 프로세스 종료
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));

        return len;
    }

    boolean checkFields() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));

        if (flags == null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            throw new AuthException(FieldSeparatorDecoder.decode(""));
        }
        if (keyData == null) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
            throw new AuthException(AuthenticatorDbColumns.decode(""));
        }
        if (signature == null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
            throw new AuthException(FieldSeparatorDecoder.decode(""));
        }

        // 프로세스 종료
        OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));

        return true;
    }

    public byte[] toBytes() throws AuthException {
        // 프로세스 시작
        OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));

        try {
            short cmdLength = computeLength();
            byte[] cmd = new byte[cmdLength];
            int index = 0;
            TLVHelper.setTag(DeregisterCmdTag, cmd, index);
            TLVHelper.setLength((short) (cmd.length - 4), cmd, index += 2);
            TLVHelper.setTag(AuthDataFlagsTag, cmd, index += 2);
            TLVHelper.setLength(AuthDataFlagsValueLen, cmd, index += 2);
            cmd[index += 2] = flags;
            index += AuthDataFlagsValueLen;
            if (extraData != null) {
                TLVHelper.setTag(ExtraDataTag, cmd, index);
                TLVHelper.setLength((short) extraData.length, cmd, index += 2);
                index += 2;
                TLVHelper.setValue(extraData, cmd, index);
                index += (int) extraData.length;
            }
            TLVHelper.setTag(KeyDataTag, cmd, index);
            TLVHelper.setLength((short) keyData.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(keyData, cmd, index);
            index += (int) keyData.length;
            TLVHelper.setTag(SignatureTag, cmd, index);
            TLVHelper.setLength((short) signature.length, cmd, index += 2);
            index += 2;
            TLVHelper.setValue(signature, cmd, index);
            if (index + signature.length != cmd.length) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.decode(""), AuthenticatorDbColumns.decode(""));
                throw new AuthException(FieldSeparatorDecoder.decode(""));
            }
            // 프로세스 종료
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));

            return cmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
            OnePassLogger.d(TAG, AuthenticatorDbColumns.decode(""), FieldSeparatorDecoder.decode(""));
            throw new AuthException(AuthenticatorDbColumns.decode(""));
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
        return AuthenticatorDbColumns.decode("")
                + flags
                + FieldSeparatorDecoder.decode("")
                + Arrays.toString(extraData)
                + AuthenticatorDbColumns.decode("")
                + Arrays.toString(keyData)
                + FieldSeparatorDecoder.decode("")
                + Arrays.toString(signature)
                + AuthenticatorDbColumns.decode("");
    }
}
