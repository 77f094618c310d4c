/*
 * Uses CmsEnvelope to check, decrypt and re-key a password-sealed envelope, and enforces a
 * password policy before re-keying. The check methods return -102 when parsing gives null and 0
 * otherwise. saveEnvelope first checks the new password against the policy. It then reads the
 * envelope file, decrypts it with the old password, seals the same contents under the new one and
 * writes the result back. parseAndDecrypt keeps the last parsed envelope so that getLastEnvelope
 * can return it later.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import java.io.IOException;

public class PinPolicyVault extends CmsEnvelope
{
    static final String emptyPrefix = "";
    static final String emptySuffix = "";
    ParsedEnvelope cachedEnvelope;
    /**
     * Set only by parseAndDecrypt; getLastEnvelope throws while it is still null.
     */
    ParsedEnvelope lastEnvelope;
    /**
     * Read once when the class loads, from a system property whose name comes from a decode call.
     */
    static final String systemProperty;
    
    public PinPolicyVault() {
        this.lastEnvelope = null;
    }
    
    public int checkEnvelope(final byte[] envelope, final String password) throws OmsException {
        // password.getBytes uses the platform default charset, so the key bytes depend on that
        // charset for non-ASCII passwords.
        if (super.parseEnvelope(envelope, password.getBytes()) == null) {
            return -102;
        }
        return 0;
    }
    
    public int checkEnvelopeFile(final String pathPrefix, final byte[] password) throws OmsException, IOException {
        if (super.parseEnvelope(FileUtil.readFile(pathPrefix + LocalFailCount.decode("")), password) == null) {
            return -102;
        }
        return 0;
    }
    
    /**
     * Opens the envelope with the old password and seals its signature and trailer again under the
     * new one. seal draws a fresh iv, so the output differs from the input even if the passwords
     * match. Returns null when the old password cannot open it.
     */
    private byte[] decryptEnvelope(final byte[] envelopeBytes, final byte[] oldPassword, final byte[] newPassword) throws OmsException, IOException {
        final ParsedEnvelope envelope = super.parseEnvelope(envelopeBytes, oldPassword);
        if (envelope == null) {
            return null;
        }
        return super.seal(envelope.getSignature(), newPassword, envelope.getTrailer());
    }
    
    public int saveEnvelope(final String pathPrefix, final byte[] oldPassword, final byte[] newPassword) throws OmsException, IOException {
        // The policy runs before any file access, so a weak new password returns a code from -401
        // to -405 and leaves the file untouched.
        final int policyResult = this.checkPolicy(newPassword, newPassword.length);
        if (policyResult < 0) {
            return policyResult;
        }
        final String path = pathPrefix + OpenSettingsCmd.decode("");
        final byte[] envelope = FileUtil.readFile(path);
        DebugLog.logBytes(LocalFailCount.decode(""), envelope);
        final byte[] resealed = this.decryptEnvelope(envelope, oldPassword, newPassword);
        if (resealed != null) {
            DebugLog.logLine(OpenSettingsCmd.decode("") + path + LocalFailCount.decode(""));
            FileUtil.writeFile(path, resealed, false);
            return 0;
        }
        DebugLog.logLine(OpenSettingsCmd.decode(""));
        // A failed decryption with the old password uses the same -102 code as the check methods.
        return -102;
    }
    
    public byte[] decryptWithPassword(final byte[] envelope, final String password) throws OmsException {
        return this.parseAndDecrypt(envelope, password.getBytes());
    }
    
    public byte[] parseAndDecrypt(final byte[] envelopeBytes, final byte[] password) throws OmsException {
        final ParsedEnvelope envelope = super.parseEnvelope(envelopeBytes, password);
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
    private int checkPolicy(final byte[] password, final int length) {
        // The order of these checks decides which code is returned when more than one rule fails;
        // for example, "1111" stops at the first check with -401. Passing returns 1, not 0.
        if (this.checkAllSame(password, length) < 0) {
            return -401;
        }
        if (this.checkSequence(password, length) < 0) {
            return -402;
        }
        if (this.checkPairs(password, length) < 0) {
            return -403;
        }
        if (this.checkCharClasses(password, length) < 0) {
            return -404;
        }
        if (this.checkRepeatedDigitPairs(password, length) < 0) {
            return -405;
        }
        return 1;
    }
    
    private int checkAllSame(final byte[] password, final int length) {
        // A password of one byte has nothing to compare against and counts as all the same, giving
        // -1.
        final byte first = password[0];
        int i = 1;
        while (i < length) {
            if (password[i] != first) {
                return 1;
            }
            ++i;
        }
        return -1;
    }
    
    private int checkAscending(final byte[] password, final int length) {
        int i = 1;
        while (i < length) {
            // A password fails when each byte is one more than the one before, with '9' to '0'
            // allowed as a wrap. For example, "7890" returns -1 and becomes -402; letters such as
            // "abcd" fail too.
            if (!((password[i] == 48 && password[i - 1] == 57) || password[i] == password[i - 1] + 1)) {
                return 1;
            }
            ++i;
        }
        return -1;
    }
    
    private int checkDescending(final byte[] password, final int length) {
        int i = 1;
        while (i < length) {
            // This is the mirror rule for falling runs, with '0' to '9' allowed as a wrap; for
            // example, "2109" returns -1.
            if (!((password[i] == 57 && password[i - 1] == 48) || password[i] == password[i - 1] - 1)) {
                return 1;
            }
            ++i;
        }
        return -1;
    }
    
    private int checkSequence(final byte[] password, final int length) {
        if (this.checkAscending(password, length) < 0) {
            return -1;
        }
        if (this.checkDescending(password, length) < 0) {
            return -1;
        }
        return 1;
    }
    
    private int checkPairs(final byte[] password, final int length) {
        // Odd lengths always pass. An even-length password fails only when every pair of
        // neighbours matches; for example, "aabb" or "1122" gives -1, which becomes -403.
        if (length % 2 != 0) {
            return 1;
        }
        for (int i = 0; i < length; i += 2) {
            if (password[i] != password[i + 1]) {
                return 1;
            }
        }
        return -1;
    }
    
    /**
     * Counts bytes in the ASCII range '0' to '9'; the next two methods count 'A' to 'Z' and 'a' to
     * 'z' in the same way.
     */
    private int countDigits(final byte[] password, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (password[i] >= 48) {
                if (password[i] <= 57) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    private int countUpper(final byte[] password, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (password[i] >= 65) {
                if (password[i] <= 90) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    private int countLower(final byte[] password, final int length) {
        int count = 0;
        for (int i = 0; i < length; ++i) {
            if (password[i] >= 97) {
                if (password[i] <= 122) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    private int checkCharClasses(final byte[] password, final int length) {
        final int digits = this.countDigits(password, length);
        final int upper = this.countUpper(password, length);
        final int lower = this.countLower(password, length);
        // A password needs at least one digit (else -1) and at least one letter of either case
        // (else -2); checkPolicy maps both to -404. For example, "135790" passes the earlier rules
        // but has no letter, so it returns -2.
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
    
    private int checkAlphanumeric(final byte[] password, final int length) {
        // Returns -1 when any byte falls outside the three ASCII ranges; for example, "ab1!"
        // counts 3 of 4 bytes.
        if (this.countDigits(password, length) + this.countUpper(password, length) + this.countLower(password, length) != length) {
            return -1;
        }
        return 1;
    }
    
    private int checkRepeatedDigitPairs(final byte[] password, final int length) {
        DebugLog.logLine(new StringBuilder().insert(0, OpenSettingsCmd.decode("")).append(password.length).append(LocalFailCount.decode("")).append(length).append(OpenSettingsCmd.decode("")).toString());
        int count = 0;
        // Counts neighbouring pairs of equal digits, and the pairs may overlap. For example,
        // "1112a33b" has pairs at 0-1, 1-2 and 5-6, giving a count of 3, which is more than 2, so
        // the result is -405.
        for (int i = 0; i < length - 1; ++i) {
            if (password[i] >= 48) {
                if (password[i] <= 57) {
                    if (password[i + 1] >= 48) {
                        if (password[i + 1] <= 57) {
                            if (password[i] == password[i + 1]) {
                                ++count;
                            }
                        }
                    }
                }
            }
        }
        if (count > 2) {
            return -1;
        }
        return 1;
    }
    
    static {
        // The property is read once, when the class is first initialised.
        systemProperty = System.getProperty(OpenSettingsCmd.decode(""));
    }
}
