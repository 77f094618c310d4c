/*
 * Converts a register command between a byte array of nested tag-length-value records and an
 * object holding its fields. Each record is a two-byte tag, a two-byte length and then the value
 * bytes. parse walks the array in a fixed order: outer header, authenticator index, optional
 * appId, final challenge hash, username, attestation type, khAccessToken, then an optional
 * uvToken. It checks each tag and throws AuthException on any mismatch or overrun. serialize
 * writes the same records back in the same order, after getSerializedLength has run validate and
 * sized the buffer.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.AuthPayload;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

/**
 * Holds fields as set by parse or the setters; arrays passed in or returned are the same
 * references, not copies.
 */
public class RegisterCmd {

    private static final String TAG = "RegisterCmd";

    /**
     * Boxed so that null marks an index never set; validate rejects null.
     */
    private Byte authenticatorIndex;
    private byte[] finalChallengeHash;
    private byte[] khAccessToken;
    private byte[] username;
    /**
     * Optional: null means no trailing uvToken record is written, and parse leaves it null when
     * the array ends right after khAccessToken.
     */
    private byte[] uvToken;
    /**
     * Optional like uvToken; when null, no appId record appears between the index byte and the
     * challenge hash.
     */
    private byte[] appId;
    /**
     * Boxed like authenticatorIndex; validate requires it to be non-null and one of two accepted
     * values.
     */
    private Short attestationType;

    /**
     * Builds a RegisterCmd from cmd without calling validate, so an attestation type outside the
     * two accepted by validate is kept here and only rejected when serialize runs.
     */
    public static RegisterCmd parse(byte[] cmd) throws AuthException {
        OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));

        try {
            RegisterCmd request = new RegisterCmd();

            if (cmd == null) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException();
            }

            // The outer record must start at offset 0 with tag 13314; its length sits at offsets 2
            // and 3.
            if (TLVHelper.getTag(cmd, 0) != 13314) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            int overall_length = TLVHelper.getLength(cmd, 2);

            // The outer length counts only the bytes after the 4-byte header, so a 20-byte array
            // must declare 16; trailing or missing bytes fail here.
            if (overall_length + 4 != cmd.length) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            // The first inner record, at offset 4, must carry tag 10253.
            if (TLVHelper.getTag(cmd, 4) != 10253) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            // The two bytes at offset 6 are the index record's length, which must be exactly 1.
            short authenticatorIndex_length = TLVHelper.getTag(cmd, 6);

            if (authenticatorIndex_length != 0x01) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            // With the outer header at 0 to 3 and the index tag and length at 4 to 7, the single
            // index byte sits at offset 8.
            request.setAuthenticatorIndex(cmd[8]);

            // 1 + 4 + 4 = 9, the offset just past the index byte, where the next record begins.
            int index = authenticatorIndex_length + 4 + 4;
            short nextTag = TLVHelper.getTag(cmd, index);

            // appId is optional: only tag 10244 at this point is read as appId; any other tag
            // falls through to the check for the challenge hash record.
            if(nextTag == 10244) {
                short appIdLength = TLVHelper.getTag(cmd, index + 2);

                byte[] appId = TLVHelper.getValue(cmd, index + 4, appIdLength);
                request.setAppId(appId);

                // Skips the 4-byte header plus the value, e.g. a 10-byte appId moves index from 9
                // to 23.
                index += 4 + appIdLength;
                nextTag = TLVHelper.getTag(cmd, index);
            }

            if (nextTag != 11786) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            // The length comes from the record itself, and the value is read from index + 4 for
            // that many bytes.
            short finalChallengeHash_length = TLVHelper.getTag(cmd, index + 2);
            byte[] finalChallengeHash = TLVHelper.getValue(cmd, index + 4, finalChallengeHash_length);
            request.setFinalChallengeHash(finalChallengeHash);

            index += 4 + finalChallengeHash_length;
            // username must follow the challenge hash directly, with no optional record between
            // them.
            if (TLVHelper.getTag(cmd, index) != 10246) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }

            short username_length = TLVHelper.getTag(cmd, index + 2);
            byte[] username = TLVHelper.getValue(cmd, index + 4, username_length);
            request.setUsername(username);

            index += 4 + username_length;
            if (TLVHelper.getTag(cmd, index) != 10247) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }

            // The value is always read as a two-byte short, whatever the declared length, but
            // index below advances by the declared length.
            short attestationType_length = TLVHelper.getTag(cmd, index + 2);
            short attestationType = TLVHelper.getShortValue(cmd, index + 4);
            request.setAttestationType(attestationType);

            index += 4 + attestationType_length;
            if (TLVHelper.getTag(cmd, index) != 10245) {
                OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
                throw new AuthException(LocalFailCount.decode(""));
            }
            short khAccessToken_length = TLVHelper.getTag(cmd, index + 2);
            byte[] khAccessToken = TLVHelper.getValue(cmd, index + 4, khAccessToken_length);
            request.setKhAccessToken(khAccessToken);

            index += 4 + khAccessToken_length;
            // Ending exactly here means no uvToken; it is set to null explicitly and the command
            // is returned.
            if (index == cmd.length) {
                OnePassLogger.w(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                request.setUvToken(null);
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                return request;
            }
            // Anything left after khAccessToken must be a uvToken record with tag 10243.
            if (TLVHelper.getTag(cmd, index) != 10243) {
                OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
                throw new AuthException(AuthPayload.unscramble(""));
            }
            short uvToken_length = TLVHelper.getTag(cmd, index + 2);
            byte[] uvToken = TLVHelper.getValue(cmd, index + 4, uvToken_length);
            request.setUvToken(uvToken);

            index += 4 + uvToken_length;
            // After uvToken the array must end exactly; any extra bytes are rejected.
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

    /**
     * Validates first so every required field is non-null, then adds up the record sizes serialize
     * will write. Example: no appId or uvToken, a 32-byte hash, a 5-byte username and a 32-byte
     * khAccessToken give 4 + 5 + 36 + 9 + 6 + 36 = 96.
     */
    short getSerializedLength() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        try {
            validate();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble("") + e.getMessage());
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            // Rethrows after logging, so no length is computed for an incomplete command.
            throw e;
        }

        // Held in a short, so the compound additions narrow silently; the total is exact only
        // while it stays at most 32767.
        short overallLength = 0;

        overallLength += 4; //TL header
        // Tag, length and the single index byte: 4 + 1.
        overallLength += 5; //authenticator index field

        if(appId != null){
            overallLength += appId.length + 4;
        }

        overallLength += finalChallengeHash.length + 4;
        overallLength += username.length + 4;
        overallLength += 6; //attestation type size(2) + tag&length size(4)
        overallLength += khAccessToken.length + 4;

        if (this.uvToken != null) {
            overallLength += this.uvToken.length + 4;
        }

        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        return overallLength;
    }

    /**
     * Returns true or throws; appId and uvToken may be null and are not checked.
     */
    boolean validate() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        if (this.authenticatorIndex == null) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.finalChallengeHash == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }

        if (this.username == null) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.attestationType == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }

        // Compares the unboxed value; only 0x3E07 and 0x3E08 are accepted.
        if (this.attestationType != 0x3E07 && this.attestationType != 0x3E08) {
            OnePassLogger.e(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
            throw new AuthException(LocalFailCount.decode(""));
        }

        if (this.khAccessToken == null) {
            OnePassLogger.e(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            OnePassLogger.d(TAG, AuthPayload.unscramble(""), LocalFailCount.decode(""));
            throw new AuthException(AuthPayload.unscramble(""));
        }
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        return true;
    }


    /**
     * Writes records in the same order parse reads them, so parse can read back what serialize
     * produces.
     */
    public byte[] serialize() throws AuthException {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        try{
            // SEQUENCE header
            short cmdLength = getSerializedLength();

            // Sized from getSerializedLength, which has already run validate, so the required
            // fields read below are non-null.
            byte[] cmd = new byte[cmdLength];

            int cmdIndex = 0;
            TLVHelper.setTag((short) 13314, cmd, cmdIndex);
            // The outer length excludes its own 4-byte header, matching the check in parse.
            TLVHelper.setLength((short) (cmd.length - 4), cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setTag((short) 10253, cmd, cmdIndex);
            TLVHelper.setLength((short) 0x01, cmd, cmdIndex + 2);
            cmdIndex += 4;

            cmd[cmdIndex++] = this.authenticatorIndex;

            // appId is written only when set, between the index byte and the hash, the one place
            // parse looks for it.
            if(this.appId != null){
                TLVHelper.setTag((short) 10244, cmd, cmdIndex);
                TLVHelper.setLength((short) this.appId.length, cmd, cmdIndex + 2);
                cmdIndex += 4;

                TLVHelper.setValue(this.appId, cmd, cmdIndex);
                cmdIndex += this.appId.length;
            }

            TLVHelper.setTag((short) 11786, cmd, cmdIndex);
            TLVHelper.setLength((short) this.finalChallengeHash.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.finalChallengeHash, cmd, cmdIndex);
            cmdIndex += this.finalChallengeHash.length;

            TLVHelper.setTag((short) 10246, cmd, cmdIndex);
            TLVHelper.setLength((short) this.username.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.username, cmd, cmdIndex);
            cmdIndex += this.username.length;

            TLVHelper.setTag((short) 10247, cmd, cmdIndex);
            // The attestation type is always written as a 2-byte value, matching the 6 bytes
            // counted for it in getSerializedLength.
            TLVHelper.setLength((short) 0x02, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setShortValue(this.attestationType, cmd, cmdIndex);
            cmdIndex += 2;

            TLVHelper.setTag((short) 10245, cmd, cmdIndex);
            TLVHelper.setLength((short) this.khAccessToken.length, cmd, cmdIndex + 2);
            cmdIndex += 4;

            TLVHelper.setValue(this.khAccessToken, cmd, cmdIndex);
            cmdIndex += this.khAccessToken.length;

            if (this.uvToken != null) {
                TLVHelper.setTag((short) 10243, cmd, cmdIndex);
                TLVHelper.setLength((short) this.uvToken.length, cmd, cmdIndex + 2);
                cmdIndex += 4;

                TLVHelper.setValue(this.uvToken, cmd, cmdIndex);
                cmdIndex += this.uvToken.length;
            }

            // Catches any disagreement between getSerializedLength and the writes above; a change
            // to one must be matched in the other.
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

    /**
     * Sums sizes on a different basis from getSerializedLength: 2 extra bytes each for
     * finalChallengeHash, khAccessToken and username, 4 each for uvToken and appId, and nothing
     * for the index or attestation type. Null fields are skipped rather than rejected. Example: a
     * 32-byte hash, a 32-byte khAccessToken and a 5-byte username with no others give 34 + 34 + 7
     * = 75.
     */
    public short getDataLength() {
        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));
        short dataLength = 0;

        if (this.finalChallengeHash != null) {
            dataLength += this.finalChallengeHash.length + 2;
        }

        if (this.khAccessToken != null) {
            dataLength += this.khAccessToken.length + 2;
        }

        if (this.username != null) {
            dataLength += this.username.length + 2;
        }

        if (this.uvToken != null) {
            dataLength += this.uvToken.length + 4;
        }

        if (this.appId != null) {
            dataLength += this.appId.length + 4;
        }

        OnePassLogger.d(TAG, LocalFailCount.decode(""), AuthPayload.unscramble(""));

        return dataLength;
    }

    /**
     * Getters return the stored arrays themselves, so changes made by the caller show through in
     * this object.
     */
    public byte[] getFinalChallengeHash() {
        return this.finalChallengeHash;
    }

    public byte[] getKhAccessToken() {
        return this.khAccessToken;
    }

    public byte[] getUsername() {
        return this.username;
    }
    public byte[] getAppId(){
        return this.appId;
    }

    public byte[] getUvToken() {
        return this.uvToken;
    }

    public Byte getAuthenticatorIndex() { return this.authenticatorIndex;}

    public Short getAttestationType() { return this.attestationType;}

    /**
     * Setters store the given reference without checks; validate is where missing required fields
     * are caught.
     */
    public void setFinalChallengeHash(byte[] finalChallengeHash) {
        this.finalChallengeHash = finalChallengeHash;
    }

    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }

    public void setUsername(byte[] username) {
        this.username = username;
    }

    public void setUvToken(byte[] uvToken) {
        this.uvToken = uvToken;
    }

    public void setAppId(byte[] appId) { this.appId = appId;}

    public void setAttestationType(Short attestationType) {
        this.attestationType = attestationType;
    }

    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for unset arrays, and the boxed index and attestation type
        // also print as null when unset.
        return LocalFailCount.decode("")
                + authenticatorIndex + AuthPayload.unscramble("")
                + Arrays.toString(finalChallengeHash) + LocalFailCount.decode("")
                + Arrays.toString(khAccessToken) + AuthPayload.unscramble("")
                + Arrays.toString(username) + LocalFailCount.decode("")
                + Arrays.toString(uvToken) + AuthPayload.unscramble("")
                + Arrays.toString(appId) + LocalFailCount.decode("")
                + attestationType + AuthPayload.unscramble("");
    }
}
