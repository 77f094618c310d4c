package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import java.io.IOException;

public class PinPolicyVault extends CmsEnvelope
{
    static final String emptyPrefix = "";
    static final String emptySuffix = "";
    ParsedEnvelope cachedEnvelope;
    ParsedEnvelope lastEnvelope;
    static final String systemProperty;
    
    public PinPolicyVault() {
        this.lastEnvelope = null;
    }
    
    public int checkEnvelope(final byte[] array, final String s) throws OmsException {
        if (super.parseEnvelope(array, s.getBytes()) == null) {
            return -102;
        }
        return 0;
    }
    
    public int checkEnvelopeFile(final String s, final byte[] array) throws OmsException, IOException {
        if (super.parseEnvelope(FileUtil.readFile(s + LocalFailCount.decode("")), array) == null) {
            return -102;
        }
        return 0;
    }
    
    private byte[] decryptEnvelope(final byte[] array, final byte[] array2, final byte[] array3) throws OmsException, IOException {
        final ParsedEnvelope envelope = super.parseEnvelope(array, array2);
        if (envelope == null) {
            return null;
        }
        return super.seal(envelope.getSignature(), array3, envelope.getTrailer());
    }
    
    public int saveEnvelope(final String s, final byte[] array, final byte[] array2) throws OmsException, IOException {
        final int e = this.checkPolicy(array2, array2.length);
        if (e < 0) {
            return e;
        }
        final String string = s + OpenSettingsCmd.decode("");
        final byte[] e2 = FileUtil.readFile(string);
        DebugLog.logBytes(LocalFailCount.decode(""), e2);
        final byte[] decryptEnvelope = this.decryptEnvelope(e2, array, array2);
        if (decryptEnvelope != null) {
            DebugLog.logLine(OpenSettingsCmd.decode("") + string + LocalFailCount.decode(""));
            FileUtil.writeFile(string, decryptEnvelope, false);
            return 0;
        }
        DebugLog.logLine(OpenSettingsCmd.decode(""));
        return -102;
    }
    
    public byte[] decryptWithPassword(final byte[] array, final String s) throws OmsException {
        return this.parseAndDecrypt(array, s.getBytes());
    }
    
    public byte[] parseAndDecrypt(final byte[] array, final byte[] array2) throws OmsException {
        final ParsedEnvelope envelope = super.parseEnvelope(array, array2);
        if (envelope == null) {
            return null;
        }
        this.lastEnvelope = envelope;
        return envelope.getSignature();
    }
    
    public ParsedEnvelope getLastEnvelope() throws OmsException {
        if (this.lastEnvelope == null) {
            throw new OmsException(LocalFailCount.decode(""));
        }
        return this.lastEnvelope;
    }
    
    // Rejects weak passwords; each failed rule has its own negative code.
    private int checkPolicy(final byte[] array, final int n) {
        if (this.checkAllSame(array, n) < 0) {
            return -401;
        }
        if (this.checkSequence(array, n) < 0) {
            return -402;
        }
        if (this.checkPairs(array, n) < 0) {
            return -403;
        }
        if (this.checkCharClasses(array, n) < 0) {
            return -404;
        }
        if (this.checkRepeatedDigitPairs(array, n) < 0) {
            return -405;
        }
        return 1;
    }
    
    private int checkAllSame(final byte[] array, final int n) {
        final byte b = array[0];
        int n2 = 1;
        while (n2 < n) {
            if (array[n2] != b) {
                return 1;
            }
            ++n2;
        }
        return -1;
    }
    
    private int checkAscending(final byte[] array, final int n) {
        int n2 = 1;
        while (n2 < n) {
            if (!((array[n2] == 48 && array[n2 - 1] == 57) || array[n2] == array[n2 - 1] + 1)) {
                return 1;
            }
            ++n2;
        }
        return -1;
    }
    
    private int checkDescending(final byte[] array, final int n) {
        int n2 = 1;
        while (n2 < n) {
            if (!((array[n2] == 57 && array[n2 - 1] == 48) || array[n2] == array[n2 - 1] - 1)) {
                return 1;
            }
            ++n2;
        }
        return -1;
    }
    
    private int checkSequence(final byte[] array, final int n) {
        if (this.checkAscending(array, n) < 0) {
            return -1;
        }
        if (this.checkDescending(array, n) < 0) {
            return -1;
        }
        return 1;
    }
    
    private int checkPairs(final byte[] array, final int n) {
        if (n % 2 != 0) {
            return 1;
        }
        for (int i = 0; i < n; i += 2) {
            if (array[i] != array[i + 1]) {
                return 1;
            }
        }
        return -1;
    }
    
    private int countDigits(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            if (array[i] >= 48) {
                if (array[i] <= 57) {
                    ++n2;
                }
            }
        }
        return n2;
    }
    
    private int countUpper(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            if (array[i] >= 65) {
                if (array[i] <= 90) {
                    ++n2;
                }
            }
        }
        return n2;
    }
    
    private int countLower(final byte[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            if (array[i] >= 97) {
                if (array[i] <= 122) {
                    ++n2;
                }
            }
        }
        return n2;
    }
    
    private int checkCharClasses(final byte[] array, final int n) {
        final int digits = this.countDigits(array, n);
        final int upper = this.countUpper(array, n);
        final int lower = this.countLower(array, n);
        if (digits == 0) {
            return -1;
        }
        if (upper == 0) {
            if (lower == 0) {
                return -2;
            }
        }
        return 1;
    }
    
    private int checkAlphanumeric(final byte[] array, final int n) {
        if (this.countDigits(array, n) + this.countUpper(array, n) + this.countLower(array, n) != n) {
            return -1;
        }
        return 1;
    }
    
    private int checkRepeatedDigitPairs(final byte[] array, final int n) {
        DebugLog.logLine(new StringBuilder().insert(0, OpenSettingsCmd.decode("")).append(array.length).append(LocalFailCount.decode("")).append(n).append(OpenSettingsCmd.decode("")).toString());
        int n3 = 0;
        for (int i = 0; i < n - 1; ++i) {
            if (array[i] >= 48) {
                if (array[i] <= 57) {
                    if (array[i + 1] >= 48) {
                        if (array[i + 1] <= 57) {
                            if (array[i] == array[i + 1]) {
                                ++n3;
                            }
                        }
                    }
                }
            }
        }
        if (n3 > 2) {
            return -1;
        }
        return 1;
    }
    
    static {
        systemProperty = System.getProperty(OpenSettingsCmd.decode(""));
    }
}
