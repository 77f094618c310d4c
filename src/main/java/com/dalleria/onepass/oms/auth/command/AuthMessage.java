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

public class AuthMessage {

    private final static String EMPTY = "";
    private byte[] sessionId;
    private byte[] signature ;

    private Short[] codes;
    private Short flags;
    private Byte version;
    private Short sequence;

    private byte[] extension;
    private Short timeout;
    private Short lifetime;

    private Byte mode;
    private AuthDataBlock[] entries;
    private Short retryCount;
    private Integer timestamp;

    public static AuthMessage parse(byte[] data) throws AuthException {
        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));

        try {
            AuthMessage msg = new AuthMessage();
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
        
            int offset = 6;
            if(TLVHelper.getLength(data, offset) != 1){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            msg.setVersion(data[8]);
            
            offset = 9;
            if(TLVHelper.getTag(data, offset) != 0x2E0B){
                OnePassLogger.w(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
            
            short sLen = TLVHelper.getLength(data, offset + 2);
            if(sLen != 9){
                OnePassLogger.w(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            
            msg.setSessionId(TLVHelper.getValue(data, offset + 4, sLen));

            offset += 4 + sLen;
            if(TLVHelper.getTag(data, offset) != 0x2809){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
            
            if(TLVHelper.getLength(data, offset + 2) != 15){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }
            
            offset += 4;
            msg.setSequence(TLVHelper.getShortValue(data, offset));

            msg.setMode(data[offset + 2]);

            msg.setTimestamp(TLVHelper.getIntValue(data, offset + 3));

            msg.setTimeout(TLVHelper.getShortValue(data, offset + 7));

            msg.setLifetime(TLVHelper.getShortValue(data, offset + 9));

            msg.setRetryCount(TLVHelper.getShortValue(data, offset + 11));

            msg.setFlags(TLVHelper.getShortValue(data, offset + 13));

            offset += 15;

            sLen = TLVHelper.getTag(data, offset);
            if(sLen == 0x280C){
                sLen = TLVHelper.getTag(data, offset + 2);
                msg.setExtension(TLVHelper.getValue(data, offset + 4, sLen));
                offset += 4 + sLen;
                sLen = TLVHelper.getTag(data, offset);
            }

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

            if(sLen != 0x280A){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }
                 
            sLen = TLVHelper.getTag(data, offset + 2);
            msg.setSignature(TLVHelper.getValue(data, offset + 4, sLen));
            offset += 4 + sLen;

            if(TLVHelper.getTag(data, offset) != 0x2807){
                OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
                throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
            }

            List<Short> codes = new ArrayList<Short>();
            do{
                sLen = TLVHelper.getTag(data, offset + 2);
                codes.add(TLVHelper.getShortValue(data, offset + 4));
                offset += 4 + sLen;
            }while(offset != data.length && TLVHelper.getTag(data, offset) == 0x2807);
            msg.setCodes(codes.toArray(new Short[0]));

            if(offset != data.length){
                OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
                throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            }

            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            return msg;

        }catch(IndexOutOfBoundsException e){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY)+e.getMessage());
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
    }
    
    short encodedLength() throws AuthException{
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        try{
            validate();
        }catch(AuthException e){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY)+e.getMessage());
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw e;
        }

        int retLen = 4;     //length of auth-message TLV
        retLen += 5;        //length of auth-version TLV
        retLen += sessionId.length + 4; //length of session-id TLV
        retLen += 19;       //length of session-header TLV
        retLen += extension == null ? 0 : 4 + extension.length;

        if(entries != null){
            for(int i = 0; i < entries.length; i++){
                retLen += 4 + entries[i].computeLength();
            }
        }

        retLen += signature.length + 4;

        for(int i = 0; i < codes.length; i++){
            retLen += 6;
        }

        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        return (short)retLen;
    }
    
    boolean validate() throws AuthException {
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
        if(version == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        if(sessionId == null || sessionId.length != 9){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(sequence == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        if(mode == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(timestamp == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(timeout == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(lifetime == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new  AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(retryCount == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(flags == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
            
        }
        if(signature == null){
            OnePassLogger.e(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
            throw new AuthException(AuthInfoProvider.decodeString(EMPTY));
        }
        if(codes == null){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }
        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
        return true;
    }
    
    public byte[] toBytes() throws AuthException{
        OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));

        int authMsgLen = encodedLength();
        byte[] ret = new byte[authMsgLen];

        int offset = 0;

        //auth-message
        TLVHelper.setTag((short)0x3811, ret, offset);
        TLVHelper.setLength((short)(authMsgLen - 4), ret, offset + 2);
        offset += 4;

        //auth-version
        TLVHelper.setTag((short)0x280D, ret, offset);
        TLVHelper.setLength((short)1, ret, offset + 2);
        ret[offset + 4] = version;
        offset += 5;

        //session-id
        TLVHelper.setTag((short)0x2E0B, ret, offset);
        TLVHelper.setLength((short)sessionId.length, ret, offset + 2);
        TLVHelper.setValue(sessionId, ret, offset + 4);
        offset += sessionId.length + 4;

        //session-header
        TLVHelper.setTag((short)0x2809, ret, offset);
        TLVHelper.setLength((short)15, ret, offset + 2);
        offset += 4;

        TLVHelper.setShortValue(sequence, ret, offset);

        ret[offset + 2] = mode;

        TLVHelper.setIntValue(timestamp, ret, offset + 3);

        TLVHelper.setShortValue(timeout, ret, offset + 7);

        TLVHelper.setShortValue(lifetime, ret, offset + 9);

        TLVHelper.setShortValue(retryCount, ret, offset + 11);

        TLVHelper.setShortValue(flags, ret, offset + 13);

        offset += 15;

        //extension
        if(extension != null){
            TLVHelper.setTag((short)0x280C, ret, offset);
            TLVHelper.setLength((short)extension.length, ret, offset + 2);
            TLVHelper.setValue(extension, ret, offset + 4);
            offset += 4 + extension.length;
        }

        //auth-data-block
        if(entries != null){
            for(int i = 0; i < entries.length; i++){
                byte[] blockBytes = entries[i].toBytes();
                TLVHelper.setValue(blockBytes, ret, offset);
                offset += blockBytes.length;
            }
        }

        //signature
        TLVHelper.setTag((short)0x280A, ret, offset);
        TLVHelper.setLength((short)signature.length, ret, offset + 2);
        TLVHelper.setValue(signature, ret, offset + 4);
        offset += 4 + signature.length;

        //codes
        for(int i = 0; i < codes.length; i++){
            TLVHelper.setTag((short)0x2807, ret, offset);
            TLVHelper.setLength((short)2, ret, offset + 2);
            TLVHelper.setShortValue(codes[i], ret, offset + 4);
            offset += 6;
        }

        if(offset != ret.length){
            OnePassLogger.e(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            OnePassLogger.d(EMPTY, FailAuthContext.xorDecode(EMPTY), AuthInfoProvider.decodeString(EMPTY));
            throw new AuthException(FailAuthContext.xorDecode(EMPTY));
        }

        OnePassLogger.d(EMPTY, AuthInfoProvider.decodeString(EMPTY), FailAuthContext.xorDecode(EMPTY));
        return ret;
    }
    
    public byte[] getSessionId() {
        return sessionId;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Short[] getCodes() {
        return codes;
    }

    public Short getFlags() {
        return flags;
    }

    public Byte getVersion() {
        return version;
    }

    public Short getSequence() {
        return sequence;
    }

    public byte[] getExtension() {
        return extension;
    }

    public Short getTimeout() {
        return timeout;
    }

    public Short getLifetime() {
        return lifetime;
    }

    public Byte getMode() {
        return mode;
    }

    public AuthDataBlock[] getEntries() {
        return entries;
    }

    public Short getRetryCount() {
        return retryCount;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setCodes(Short[] codes) {
        this.codes = codes;
    }

    public void setFlags(Short flags) {
        this.flags = flags;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public void setSequence(Short sequence) {
        this.sequence = sequence;
    }

    public void setExtension(byte[] extension) {
        this.extension = extension;
    }

    public void setTimeout(Short timeout) {
        this.timeout = timeout;
    }

    public void setLifetime(Short lifetime) {
        this.lifetime = lifetime;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public void setEntries(AuthDataBlock[] entries) {
        this.entries = entries;
    }

    public void setRetryCount(Short retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
    public String toString(){
        return ""+FailAuthContext.xorDecode(EMPTY)+version+AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(sessionId)+FailAuthContext.xorDecode(EMPTY)+
                sequence+AuthInfoProvider.decodeString(EMPTY)+mode+FailAuthContext.xorDecode(EMPTY)+timestamp+AuthInfoProvider.decodeString(EMPTY)+
                timeout+FailAuthContext.xorDecode(EMPTY)+lifetime+AuthInfoProvider.decodeString(EMPTY)+retryCount+FailAuthContext.xorDecode(EMPTY)+
                flags+AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(extension)+FailAuthContext.xorDecode(EMPTY)+ Arrays.toString(entries)
                +AuthInfoProvider.decodeString(EMPTY)+ Arrays.toString(signature)+ FailAuthContext.xorDecode(EMPTY)+ Arrays.toString(codes) +
                AuthInfoProvider.decodeString(EMPTY);
    }
}
