package com.dalleria.onepass.oms.auth.storage;

import com.dalleria.onepass.oms.asm.command.Version;
import com.dalleria.onepass.oms.asm.model.AuthPayload;

import java.util.Arrays;

public class KeyDataHolder {
    private byte [] signature;
    private int count;

    public byte [] getPublicKey() { return publicKey; }
    public byte [] getSignature() { return signature; }
    public int getCount() { return count; }

    public void setPublicKey(byte [] key) { publicKey = key; }
    public void setSignature(byte [] sig) { signature = sig; }
    public void setCount(int cnt) { count = cnt; }

    private byte [] publicKey;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Version.unscramble(""));
        sb.append(Arrays.toString(publicKey));
        sb.append(AuthPayload.unscramble(""));
        sb.append(count);
        sb.append(Version.unscramble(""));
        sb.append(Arrays.toString(signature));
        sb.append(AuthPayload.unscramble(""));
        return sb.toString();
    }
}
