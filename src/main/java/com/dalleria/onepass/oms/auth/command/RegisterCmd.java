package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

public class RegisterCmd {

    private static final String TAG = "RegisterCmd";

    private Byte version;
    private byte[] challenge;
    private byte[] appId;
    private byte[] keyHandle;
    private byte[] extraData;
    private byte[] optionalHeader;
    private Short counter;

    public static RegisterCmd parse(byte[] cmd) throws AuthException {
        OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));

        try {
            RegisterCmd request = new RegisterCmd();

            if (cmd == null) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException();
            }

            if (TLVHelper.getTag(cmd, 0) != 13314) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            int overall_length = TLVHelper.getLength(cmd, 2);

            if (overall_length + 4 != cmd.length) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            if (TLVHelper.getTag(cmd, 4) != 10253) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            short version_length = TLVHelper.getTag(cmd, 6);

            if (version_length != 0x01) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            request.setVersion(cmd[8]);

            int index = version_length + 4 + 4;
            short nextTag = TLVHelper.getTag(cmd, index);

            if(nextTag == 10244) {
                short optionalHeaderLength = TLVHelper.getTag(cmd, index + 2);

                byte[] optionValue = TLVHelper.getValue(cmd, index + 4, optionalHeaderLength);
                request.setOptionalHeader(optionValue);

                index += 4 + optionalHeaderLength;
                nextTag = TLVHelper.getTag(cmd, index);
            }

            if (nextTag != 11786) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            short challenge_length = TLVHelper.getTag(cmd, index + 2);
            byte[] challenge = TLVHelper.getValue(cmd, index + 4, challenge_length);
            request.setChallenge(challenge);

            index += 4 + challenge_length;
            if (TLVHelper.getTag(cmd, index) != 10246) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            short keyhandle_length = TLVHelper.getTag(cmd, index + 2);
            byte[] keyhandle = TLVHelper.getValue(cmd, index + 4, keyhandle_length);
            request.setKeyHandle(keyhandle);

            index += 4 + keyhandle_length;
            if (TLVHelper.getTag(cmd, index) != 10247) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }

            short counter_length = TLVHelper.getTag(cmd, index + 2);
            short counter = TLVHelper.getShortValue(cmd, index + 4);
            request.setCounter(counter);

            index += 4 + counter_length;
            if (TLVHelper.getTag(cmd, index) != 10245) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }
            short appid_length = TLVHelper.getTag(cmd, index + 2);
            byte[] appid = TLVHelper.getValue(cmd, index + 4, appid_length);
            request.setAppId(appid);

            index += 4 + appid_length;
            if (index == cmd.length) {
                OnePassLogger.w(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                request.setExtraData(null);
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                return request;
            }
            if (TLVHelper.getTag(cmd, index) != 10243) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            short extraData_length = TLVHelper.getTag(cmd, index + 2);
            byte[] extraData = TLVHelper.getValue(cmd, index + 4, extraData_length);
            request.setExtraData(extraData);

            index += 4 + extraData_length;
            if (index != cmd.length) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));

            return request;
        } catch (IndexOutOfBoundsException e){
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode("") + e.getMessage());
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }
    }

    short getSerializedLength() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        try {
            validate();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble("") + e.getMessage());
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw e;
        }

        short overallLength = 0;

        overallLength += 4; //TL header
        overallLength += 5; //version field

        if(optionalHeader != null){
            overallLength += optionalHeader.length + 4;
        }

        overallLength += challenge.length + 4;
        overallLength += keyHandle.length + 4;
        overallLength += 6; //counter size(2) + tag&length size(4)
        overallLength += appId.length + 4;

        if (this.extraData != null) {
            overallLength += this.extraData.length + 4;
        }

        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        return overallLength;
    }

    boolean validate() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        if (this.version == null) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.challenge == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }

        if (this.keyHandle == null) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.counter == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }

        if (this.counter != 0x3E07 && this.counter != 0x3E08) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.appId == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        return true;
    }


    public byte[] serialize() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        try{
            // SEQUENCE header
            short cmdLength = getSerializedLength();

            byte[] cmd = new byte[cmdLength];

            int cmdIndex = 0;
            TLVHelper.setTag((short) 13314, cmd, cmdIndex);
            TLVHelper.setLength((short) (cmd.length - 4), cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setTag((short) 10253, cmd, cmdIndex);
            TLVHelper.setLength((short) 0x01, cmd, cmdIndex + 2);
            cmdIndex += 4;

            cmd[cmdIndex++] = this.version;

            if(this.optionalHeader != null){
                TLVHelper.setTag((short) 10244, cmd, cmdIndex);
                TLVHelper.setLength((short) this.optionalHeader.length, cmd, cmdIndex + 2);
                cmdIndex += 4;

                TLVHelper.setValue(this.optionalHeader, cmd, cmdIndex);
                cmdIndex += this.optionalHeader.length;
            }

            TLVHelper.setTag((short) 11786, cmd, cmdIndex);
            TLVHelper.setLength((short) this.challenge.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.challenge, cmd, cmdIndex);
            cmdIndex += this.challenge.length;

            TLVHelper.setTag((short) 10246, cmd, cmdIndex);
            TLVHelper.setLength((short) this.keyHandle.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.keyHandle, cmd, cmdIndex);
            cmdIndex += this.keyHandle.length;

            TLVHelper.setTag((short) 10247, cmd, cmdIndex);
            TLVHelper.setLength((short) 0x02, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setShortValue(this.counter, cmd, cmdIndex);
            cmdIndex += 2;

            TLVHelper.setTag((short) 10245, cmd, cmdIndex);
            TLVHelper.setLength((short) this.appId.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.appId, cmd, cmdIndex);
            cmdIndex += this.appId.length;

            if (this.extraData != null) {
                TLVHelper.setTag((short) 10243, cmd, cmdIndex);
                TLVHelper.setLength((short) this.extraData.length, cmd, cmdIndex + 2);
                cmdIndex += 4;

                TLVHelper.setValue(this.extraData, cmd, cmdIndex);
                cmdIndex += this.extraData.length;
            }

            if (cmdIndex != cmd.length) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            return cmd;
        } catch (IndexOutOfBoundsException e){
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode("") + e.getMessage());
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }
    }

    public short getDataLength() {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        short dataLength = 0;

        if (this.challenge != null) {
            dataLength += this.challenge.length + 2;
        }

        if (this.appId != null) {
            dataLength += this.appId.length + 2;
        }

        if (this.keyHandle != null) {
            dataLength += this.keyHandle.length + 2;
        }

        if (this.extraData != null) {
            dataLength += this.extraData.length + 4;
        }

        if (this.optionalHeader != null) {
            dataLength += this.optionalHeader.length + 4;
        }

        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        return dataLength;
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public byte[] getAppId() {
        return this.appId;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }
    public byte[] getOptionalHeader(){
        return this.optionalHeader;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public Byte getVersion() { return this.version;}

    public Short getCounter() { return this.counter;}

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setOptionalHeader(byte[] optionalHeader) { this.optionalHeader = optionalHeader;}

    public void setCounter(Short counter) {
        this.counter = counter;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return LocalFailCount.decode("")
                + version + AuthPayload.unscramble("")
                + Arrays.toString(challenge) + LocalFailCount.decode("")
                + Arrays.toString(appId) + AuthPayload.unscramble("")
                + Arrays.toString(keyHandle) + LocalFailCount.decode("")
                + Arrays.toString(extraData) + AuthPayload.unscramble("")
                + Arrays.toString(optionalHeader) + LocalFailCount.decode("")
                + counter + AuthPayload.unscramble("");
    }
}
