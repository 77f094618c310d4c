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

public class SignCmd {

    private static final String TAG = "SignCmd";//클래스명

    private Byte flag;
    private byte[] context;
    private byte[] payload;
    private byte[] signature;
    private byte[] keyId;
    private byte[] challenge;
    private byte[][] chunks;

    public boolean sameAs(SignCmd other) {
        if (other == null) {
            return false;
        }

        if (!FIDODebug.equal(context, other.getContext())) {
            return false;
        }
        if (!FIDODebug.equal(flag, other.getFlag())) {
            return false;
        }
        if (!FIDODebug.equal(payload, other.getPayload())) {
            return false;
        }
        if (!FIDODebug.equal(signature, other.getSignature())) {
            return false;
        }
        if (!FIDODebug.equal(keyId, other.getKeyId())) {
            return false;
        }
        if (!FIDODebug.equal(challenge, other.getChallenge())) {
            return false;
        }
        if (!FIDODebug.equal(chunks, other.getChunks())) {
            return false;
        }
        return true;
    }

    boolean validate() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        if (flag == null) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw new AuthException(DeregisterIn.e_4(""));
        }

        if (payload == null) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
            throw new AuthException(ASMAccessDlgSDKHelper.e(""));
        }

        if (signature == null) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw new AuthException(DeregisterIn.e_4(""));
        }
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
        return true;

    }

    short encodedLength() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        try {
            validate();
        } catch (AuthException ae) {
            OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e("") + ae.getMessage());
            OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
            throw ae;
        }
        // outer tag/length header plus the one-byte flag entry
        short totalLen = 4;
        totalLen += 4 + 1;
        if(context != null) {
            totalLen += 4 + context.length;
        }
        totalLen += 4 + payload.length;
        if(keyId != null){
            totalLen += 4 + keyId.length;
        }
        totalLen += 4 + signature.length;
        if (challenge != null) {
            totalLen += 4 + challenge.length;
        }
        if (chunks != null) {
            for (int i = 0; i < chunks.length; i++) {
                totalLen += chunks[i].length + 4;
            }
        }
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        return totalLen;
    }

    public byte[] encode() throws AuthException {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        try {
            int len = encodedLength();
            byte[] ret = new byte[len];
            int pos = 0;
            TLVHelper.setTag((short) 13315, ret, pos);
            TLVHelper.setLength((short) (len - 4), ret, pos + 2);
            pos += 4;
            TLVHelper.setTag((short) 10253, ret, pos);
            TLVHelper.setLength((short) 1, ret, pos + 2);
            ret[pos + 4] = flag.byteValue();
            pos += 4 + 1;
            if(context != null) {
                TLVHelper.setTag((short) 10244, ret, pos);
                TLVHelper.setLength((short) context.length, ret, pos + 2);
                TLVHelper.setValue(context, ret, pos + 4);
                pos += 4 + context.length;
            }
            TLVHelper.setTag((short) 11786, ret, pos);
            TLVHelper.setLength((short) payload.length, ret, pos + 2);
            TLVHelper.setValue(payload, ret, pos + 4);
            pos += 4 + payload.length;
            if(keyId != null) {
                TLVHelper.setTag((short) 10256, ret, pos);
                TLVHelper.setLength((short) keyId.length, ret, pos + 2);
                TLVHelper.setValue(keyId, ret, pos + 4);
                pos += 4 + keyId.length;
            }
            TLVHelper.setTag((short) 10245, ret, pos);
            TLVHelper.setLength((short) signature.length, ret, pos + 2);
            TLVHelper.setValue(signature, ret, pos + 4);
            pos += 4 + signature.length;
            if (challenge != null) {
                TLVHelper.setTag((short) 10243, ret, pos);
                TLVHelper.setLength((short) challenge.length, ret, pos + 2);
                TLVHelper.setValue(challenge, ret, pos + 4);
                pos += 4 + challenge.length;
            }
            if (chunks != null) {
                for (int i = 0; i < chunks.length; i++) {
                    TLVHelper.setTag((short) 10241, ret, pos);
                    TLVHelper.setLength((short) chunks[i].length, ret, pos + 2);
                    TLVHelper.setValue(chunks[i], ret, pos + 4);
                    pos += chunks[i].length + 4;
                }
            }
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
            short flagLength = TLVHelper.getTag(rawCmd, pos + 2);
            if (flagLength != 1) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            sc.setFlag(Byte.valueOf(rawCmd[pos + 4]));
            pos += 4 + 1;
            short tag = TLVHelper.getTag(rawCmd, pos);
            if (tag == 10244) {
                short lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setContext(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            if (tag != 11786) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            short lc = TLVHelper.getTag(rawCmd, pos + 2);
            sc.setPayload(TLVHelper.getValue(rawCmd, pos + 4, lc));
            pos += lc + 4;
            tag = TLVHelper.getTag(rawCmd, pos);
            if (tag == 10256) {
                lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setKeyId(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            if (tag != 10245) {
                OnePassLogger.e(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
                throw new AuthException(DeregisterIn.e_4(""));
            }
            lc = TLVHelper.getTag(rawCmd, pos + 2);
            sc.setSignature(TLVHelper.getValue(rawCmd, pos + 4, lc));
            pos += 4 + lc;
            if (pos == rawCmd.length) {
                OnePassLogger.i(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                sc.setChallenge(null);
                sc.setChunks((byte[][]) null);

                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                return sc;
            }
            tag = TLVHelper.getTag(rawCmd, pos);
            if (tag == 10243) {
                lc = TLVHelper.getTag(rawCmd, pos + 2);
                sc.setChallenge(TLVHelper.getValue(rawCmd, pos + 4, lc));
                pos += 4 + lc;

                if (pos == rawCmd.length) {
                    OnePassLogger.i(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                    sc.setChunks((byte[][]) null);

                    OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                    return sc;
                }
                tag = TLVHelper.getTag(rawCmd, pos);
            }
            if (tag != 10241) {

                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.e(""), DeregisterIn.e_4(""));
                throw new AuthException(ASMAccessDlgSDKHelper.e(""));
            }
            ArrayList<byte[]> chunks = new ArrayList<byte[]>();
            do {
                lc = TLVHelper.getLength(rawCmd, pos + 2);
                chunks.add(ByteHelper.copyByteArray(rawCmd, pos + 4, lc));
                pos += 4 + lc;
                if (pos == rawCmd.length) {
                    break;
                }
                tag = TLVHelper.getTag(rawCmd, pos);
            } while (tag == 10241);
            sc.setChunks((byte[][]) chunks.toArray(new byte[0][]));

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

    public byte[] getContext() {
        return context;
    }

    public Byte getFlag() {
        return flag;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[][] getChunks() {
        return chunks;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public short getChunksSize() {
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        int ret = 0;
        if (chunks != null) {
            for (int i = 0; i < chunks.length; i++) {
                ret += chunks[i].length + 2;
            }
        }
        OnePassLogger.d(TAG, DeregisterIn.e_4(""), ASMAccessDlgSDKHelper.e(""));
        return (short) ret;
    }

    public void setContext(byte[] context) {
        this.context = context;
    }

    public void setFlag(Byte flag) {
        this.flag = flag;

    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setChunks(byte[][] chunks) {
        this.chunks = chunks;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    @Override
    public String toString() {
        return DeregisterIn.e_4("")
                + flag + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(context) + DeregisterIn.e_4("")
                + Arrays.toString(payload) + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(keyId) + DeregisterIn.e_4("")
                + Arrays.toString(signature) + ASMAccessDlgSDKHelper.e("")
                + Arrays.toString(challenge) + DeregisterIn.e_4("")
                + Arrays.toString(chunks) + ASMAccessDlgSDKHelper.e("");
    }
}
