/*
 * Decodes and encodes a tag-length-value authentication message: parse walks a byte array with a
 * running offset, checking each tag and each fixed length before storing the value into a new
 * AuthMessage through its setters, and toBytes writes the same layout back out. Each TLV here is a
 * 2-byte tag, a 2-byte length and then the value, so every step advances the offset by 4 plus the
 * value length. toBytes depends on encodedLength, which first calls validate so that every
 * required field is set and aaid is 9 bytes before any size is summed. Failures at any step,
 * including reads past the end of the input, come out as AuthException.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.FailAuthContext;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one decoded message. The wrapper-typed fields stay null until a setter runs, which is how
 * validate detects missing required values; tcContentType and entries are optional and may stay
 * null.
 */
public class AuthMessage {

    private final static String EMPTY = "";
    private byte[] aaid;
    private byte[] assertionScheme ;

    private Short[] attestationTypes;
    private Short authenticationAlg;
    private Byte authenticatorIndex;
    private Short authenticatorType;

    private byte[] tcContentType;
    private Short keyProtection;
    private Short matcherProtection;

    private Byte maxKeyHandles;
    /**
     * Auth-data blocks found between the session header and the assertion scheme; parse leaves
     * this null when there are none, and encodedLength and toBytes then skip it.
     */
    private AuthDataBlock[] entries;
    private Short tcDisplay;
    private Integer userVerification;

    /**
     * Expects the exact layout toBytes writes: outer message TLV, authenticator index, 9-byte
     * aaid, 15-byte session header, optional tc-content-type, zero or more auth-data blocks,
     * assertion scheme, then one or more attestation-type TLVs ending exactly at the end of data.
     * Any tag or length mismatch throws AuthException.
     */
    public static AuthMessage parse(byte[] data) throws AuthException {
        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));

        try {
            AuthMessage msg = new AuthMessage();
            // Null input is rejected before any index is read.
            if (data == null){
                OnePassLogger.w(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
        
            if(TLVHelper.getTag(data, 0) != 0x3811){
                OnePassLogger.w(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
            
            // The outer length counts everything after its own 4-byte header, so a 59-byte array
            // must declare 55; extra or missing bytes fail here.
            if((TLVHelper.getLength(data, 2) + 4) != data.length){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            
            if(TLVHelper.getTag(data, 4) != 0x280D){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
        
            // Offset 6 is the length field of the index TLV that starts at 4; its single value
            // byte sits at 8, and the next TLV starts at 9.
            int offset = 6;
            if(TLVHelper.getLength(data, offset) != 1){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            msg.setAuthenticatorIndex(data[8]);
            
            offset = 9;
            if(TLVHelper.getTag(data, offset) != 0x2E0B){
                OnePassLogger.w(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
            
            // aaid must be exactly 9 bytes, so its value occupies 13 to 21 and the offset moves to
            // 22.
            short sLen = TLVHelper.getLength(data, offset + 2);
            if(sLen != 9){
                OnePassLogger.w(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            
            msg.setAaid(TLVHelper.getValue(data, offset + 4, sLen));

            offset += 4 + sLen;
            if(TLVHelper.getTag(data, offset) != 0x2809){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
            
            // The session header has a fixed 15-byte value packed as type (2), maxKeyHandles (1),
            // userVerification (4), keyProtection (2), matcherProtection (2), tcDisplay (2) and
            // authenticationAlg (2); with the offset at 26 after the header these land at 26, 28,
            // 29, 33, 35, 37 and 39.
            if(TLVHelper.getLength(data, offset + 2) != 15){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            
            offset += 4;
            msg.setAuthenticatorType(TLVHelper.getShortValue(data, offset));

            msg.setMaxKeyHandles(data[offset + 2]);

            msg.setUserVerification(TLVHelper.getIntValue(data, offset + 3));

            msg.setKeyProtection(TLVHelper.getShortValue(data, offset + 7));

            msg.setMatcherProtection(TLVHelper.getShortValue(data, offset + 9));

            msg.setTcDisplay(TLVHelper.getShortValue(data, offset + 11));

            msg.setAuthenticationAlg(TLVHelper.getShortValue(data, offset + 13));

            // The offset is now 41 for any message that got this far, the same 41 bytes
            // encodedLength sums for the fixed part.
            offset += 15;

            // From here sLen is reused to carry the tag found at offset, so each optional section
            // leaves the next tag in sLen for the check that follows.
            sLen = TLVHelper.getTag(data, offset);
            // The tc-content-type TLV is optional; when present its value is stored as read and
            // the tag after it is loaded into sLen.
            if(sLen == 0x280C){
                sLen = TLVHelper.getTag(data, offset + 2);
                msg.setTcContentType(TLVHelper.getValue(data, offset + 4, sLen));
                offset += 4 + sLen;
                sLen = TLVHelper.getTag(data, offset);
            }

            // Zero or more auth-data blocks follow. Each is copied together with its 4-byte
            // header, using the 16-bit field at offset + 2 as the value size, and handed whole to
            // AuthDataBlock.parse; the loop repeats while the next tag is the same block tag.
            if(sLen == 0x280B){
                List<AuthDataBlock> blocks = new ArrayList<AuthDataBlock>();
                do{
                    sLen = TLVHelper.getTag(data, offset + 2);
                    AuthDataBlock block = AuthDataBlock.parse(ByteHelper.copyByteArray(data, offset, 4 + sLen));
                    blocks.add(block);
                    offset += 4 + sLen;
                    sLen = TLVHelper.getTag(data, offset);
                }while(sLen == 0x280B);
                msg.setEntries(blocks.toArray(new AuthDataBlock[0]));
            }

            // Once the optional sections are passed, the assertion scheme is mandatory, so any
            // other tag here fails.
            if(sLen != 0x280A){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
                 
            sLen = TLVHelper.getTag(data, offset + 2);
            msg.setAssertionScheme(TLVHelper.getValue(data, offset + 4, sLen));
            offset += 4 + sLen;

            if(TLVHelper.getTag(data, offset) != 0x2807){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }

            // At least one attestation type is read. Each value is a 2-byte short at offset + 4,
            // and the length is masked with 0xFFFF so the offset advances by it as an unsigned
            // number. The end-of-data test comes first in the loop condition, so no tag is read
            // once the offset reaches data.length.
            List<Short> codes = new ArrayList<Short>();
            do{
                sLen = TLVHelper.getTag(data, offset + 2);
                codes.add(TLVHelper.getShortValue(data, offset + 4));
                offset += 4 + (sLen & 0xFFFF);
            }while(offset != data.length && TLVHelper.getTag(data, offset) == 0x2807);
            msg.setAttestationTypes(codes.toArray(new Short[0]));

            // Anything left after the attestation types is rejected, so they must be the last TLVs
            // in the message.
            if(offset != data.length){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }

            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            return msg;

        }catch(IndexOutOfBoundsException e){
            // Truncated input makes reads run past the end of data, for example data[8] on a
            // shorter array; these are reported as AuthException so callers deal with one
            // exception type.
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY)+e.getMessage());
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
    }
    
    /**
     * Returns the full encoded size in bytes, outer header included, by adding fixed sizes and the
     * lengths of the variable parts. validate runs first, so the reads of aaid, assertionScheme
     * and attestationTypes below never meet null.
     */
    short encodedLength() throws AuthException{
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        try{
            validate();
        }catch(AuthException e){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY)+e.getMessage());
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw e;
        }

        // 5 is the 4-byte header plus the single index byte, and 19 is the 4-byte session-header
        // TLV header plus its 15-byte value.
        int retLen = 4;     //length of auth-message TLV
        retLen += 5;        //length of authenticator-index TLV
        retLen += aaid.length + 4; //length of aaid TLV
        retLen += 19;       //length of session-header TLV
        retLen += tcContentType == null ? 0 : 4 + tcContentType.length;

        // Each block counts as its computeLength plus 4 header bytes; toBytes checks at its end
        // that the bytes the blocks actually write add up to the same total.
        if(entries != null){
            for(int i = 0; i < entries.length; i++){
                retLen += 4 + entries[i].computeLength();
            }
        }

        // Example: no tc-content-type, no blocks, an 8-byte assertion scheme and one attestation
        // type give 41 + 12 + 6 = 59.
        retLen += assertionScheme.length + 4;

        // Each attestation type is a fixed 6 bytes: a 4-byte header and a 2-byte value.
        for(int i = 0; i < attestationTypes.length; i++){
            retLen += 6;
        }

        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        // The int total is narrowed to short, keeping only its low 16 bits.
        return (short)retLen;
    }
    
    /**
     * Checks that every field toBytes writes unconditionally is set and that aaid has exactly 9
     * bytes, matching what parse accepts; tcContentType and entries are not checked. An empty
     * attestationTypes array passes here, although parse always yields at least one. Returns true,
     * or throws AuthException at the first missing field.
     */
    boolean validate() throws AuthException {
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        if(authenticatorIndex == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        if(aaid == null || aaid.length != 9){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(authenticatorType == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        if(maxKeyHandles == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(userVerification == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(keyProtection == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(matcherProtection == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new  AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(tcDisplay == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(authenticationAlg == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(assertionScheme == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(attestationTypes == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
        return true;
    }
    
    /**
     * Allocates exactly encodedLength bytes and writes the sections in the order parse reads them;
     * the required wrapper fields are unboxed here, which is why encodedLength validates first.
     */
    public byte[] toBytes() throws AuthException{
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));

        int authMsgLen = encodedLength();
        byte[] ret = new byte[authMsgLen];

        int offset = 0;

        //auth-message
        TLVHelper.setTag((short)0x3811, ret, offset);
        // The outer length excludes its own 4-byte header, mirroring the length + 4 check in
        // parse.
        TLVHelper.setLength((short)(authMsgLen - 4), ret, offset + 2);
        offset += 4;

        //authenticator-index
        TLVHelper.setTag((short)0x280D, ret, offset);
        TLVHelper.setLength((short)1, ret, offset + 2);
        ret[offset + 4] = authenticatorIndex;
        offset += 5;

        //aaid
        TLVHelper.setTag((short)0x2E0B, ret, offset);
        TLVHelper.setLength((short)aaid.length, ret, offset + 2);
        TLVHelper.setValue(aaid, ret, offset + 4);
        offset += aaid.length + 4;

        //session-header
        TLVHelper.setTag((short)0x2809, ret, offset);
        TLVHelper.setLength((short)15, ret, offset + 2);
        offset += 4;

        // Offsets 0, 2, 3, 7, 9, 11 and 13 within the 15-byte value are the same ones parse reads.
        TLVHelper.setShortValue(authenticatorType, ret, offset);

        ret[offset + 2] = maxKeyHandles;

        TLVHelper.setIntValue(userVerification, ret, offset + 3);

        TLVHelper.setShortValue(keyProtection, ret, offset + 7);

        TLVHelper.setShortValue(matcherProtection, ret, offset + 9);

        TLVHelper.setShortValue(tcDisplay, ret, offset + 11);

        TLVHelper.setShortValue(authenticationAlg, ret, offset + 13);

        offset += 15;

        //tc-content-type
        if(tcContentType != null){
            TLVHelper.setTag((short)0x280C, ret, offset);
            TLVHelper.setLength((short)tcContentType.length, ret, offset + 2);
            TLVHelper.setValue(tcContentType, ret, offset + 4);
            offset += 4 + tcContentType.length;
        }

        //auth-data-block
        if(entries != null){
            // Block bytes are copied as returned, with no header added here, so each block's
            // toBytes output must already begin with its own tag and length.
            for(int i = 0; i < entries.length; i++){
                byte[] blockBytes = entries[i].toBytes();
                TLVHelper.setValue(blockBytes, ret, offset);
                offset += blockBytes.length;
            }
        }

        //assertion-scheme
        TLVHelper.setTag((short)0x280A, ret, offset);
        TLVHelper.setLength((short)assertionScheme.length, ret, offset + 2);
        TLVHelper.setValue(assertionScheme, ret, offset + 4);
        offset += 4 + assertionScheme.length;

        //attestation-types
        for(int i = 0; i < attestationTypes.length; i++){
            TLVHelper.setTag((short)0x2807, ret, offset);
            TLVHelper.setLength((short)2, ret, offset + 2);
            TLVHelper.setShortValue(attestationTypes[i], ret, offset + 4);
            offset += 6;
        }

        // Confirms the bytes written fill the array sized by encodedLength exactly; if the
        // sections wrote fewer bytes than were counted, AuthException is thrown instead of
        // returning an array with unfilled bytes at the end.
        if(offset != ret.length){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }

        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
        return ret;
    }
    
    /**
     * Getters return the stored arrays themselves and setters keep the passed reference, so later
     * changes to such an array are seen by this message.
     */
    public byte[] getAaid() {
        return aaid;
    }

    public byte[] getAssertionScheme() {
        return assertionScheme;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public Short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public Byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Short getAuthenticatorType() {
        return authenticatorType;
    }

    public byte[] getTcContentType() {
        return tcContentType;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public Byte getMaxKeyHandles() {
        return maxKeyHandles;
    }

    public AuthDataBlock[] getEntries() {
        return entries;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public Integer getUserVerification() {
        return userVerification;
    }

    /**
     * Setters accept any value, null included; wrong sizes or missing fields are caught only when
     * validate runs through encodedLength or toBytes.
     */
    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    public void setAssertionScheme(byte[] assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setAuthenticationAlg(Short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAuthenticatorIndex(Byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setAuthenticatorType(Short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setTcContentType(byte[] tcContentType) {
        this.tcContentType = tcContentType;
    }

    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setMaxKeyHandles(Byte maxKeyHandles) {
        this.maxKeyHandles = maxKeyHandles;
    }

    public void setEntries(AuthDataBlock[] entries) {
        this.entries = entries;
    }

    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }
    
    @Override
    public String toString(){
        // Builds a one-line dump of every field between label strings; Arrays.toString prints null
        // for unset arrays, so this works on partly filled messages.
        return ""+FailAuthContext.xorDecode(EMPTY)+authenticatorIndex+AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(aaid)+FailAuthContext.xorDecode(EMPTY)+
                authenticatorType+AuthInfoProvider.decodeString(EMPTY)+maxKeyHandles+FailAuthContext.xorDecode(EMPTY)+userVerification+AuthInfoProvider.decodeString(EMPTY)+
                keyProtection+FailAuthContext.xorDecode(EMPTY)+matcherProtection+AuthInfoProvider.decodeString(EMPTY)+tcDisplay+FailAuthContext.xorDecode(EMPTY)+
                authenticationAlg+AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(tcContentType)+FailAuthContext.xorDecode(EMPTY)+ Arrays.toString(entries)
                +AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(assertionScheme)+ FailAuthContext.xorDecode(EMPTY)+ Arrays.toString(attestationTypes) +
                AuthInfoProvider.decodeString(EMPTY);
    }
}
