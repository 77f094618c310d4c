/*
 * Converts a signing command response between its byte form and an object, as nested
 * tag-length-value records read and written with TLVHelper. parse checks the outer record and
 * reads a status record. When the status is zero it then reads either one assertion record,
 * decoded by AuthAssertionDecoder, or a run of user name and key handle records. encode reverses
 * this: computeSize first runs validate, which requires a status and, for a zero status, exactly
 * one of entries or assertion; it then sizes the buffer so encode can check that every byte was
 * filled. matches compares two responses field by field, and measureSize gives a separate size
 * estimate.
 */
package com.dalleria.onepass.oms.auth.command;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.model.FieldSeparatorDecoder;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import etri.fido.auth.assertion.AuthAssertionDecoder;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;
import etri.fido.utility.FIDODebug;

import java.util.ArrayList;
import java.util.Arrays;

public class SignCmdResponse {
    private static final String TAG = "SignCmdResp";

    /**
     * Boxed so that validate can tell an unset status, which is null, from a set one; setStatus
     * boxes the short and getStatus unboxes it.
     */
    private Short status;
    /**
     * When the status is zero, validate requires exactly one of entries and assertion to be
     * non-null; parse sets entries only for the repeated-record form.
     */
    private UserNameKeyHandle[] entries;
    private AuthAssertion assertion;
    /**
     * Holds the assertion bytes copied from the message without their tag and length; only parse's
     * single-record branch sets it, so objects built up with setters keep it null.
     */
    private byte[] raw;

    public SignCmdResponse() {}

    /**
     * Reads the outer record, then the status, then at most one payload form; a non-zero status
     * returns at once with only the status set. Throws AuthException for null input, a wrong tag,
     * a length mismatch, an unknown payload tag or trailing bytes.
     */
    public static SignCmdResponse parse(byte[] encoded) throws AuthException {
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
        try {
            SignCmdResponse resp = new SignCmdResponse();
            if (encoded == null) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                throw new AuthException();
            }

            short tag = TLVHelper.getTag(encoded, 0);
            // The first two bytes must carry the outer tag 13827, the same one encode writes.
            if (tag != 13827) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }

            // The declared length must cover exactly the bytes after the 4-byte header. For
            // example, a 10-byte message needs length 6, which is just the status record of a
            // non-zero status.
            short length = TLVHelper.getLength(encoded, 2);

            /* TLV_TAG(T), TLV length(L=2), short value(V), sub tlv */
            if (2 + 2 + length != encoded.length) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(TextDecoder.decode(""));
            }

            // Offset 4 skips the outer tag and length; every field below is read from here, and
            // the offset is advanced by that field's size.
            int offset = 4;

            tag = TLVHelper.getTag(encoded, offset);
            if (tag != 10248) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }
            offset += 2;
            length = TLVHelper.getLength(encoded, offset);
            offset += 2;
            // The status record carries a 2-byte short, so any other length is rejected before its
            // value is read.
            if (length != 2) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(TextDecoder.decode(""));
            }
            short statusCode = TLVHelper.getShortValue(encoded, offset);
            offset += 2;
            resp.setStatus(statusCode);

            // A non-zero status carries no payload, so the result holds only the status; the outer
            // length check above has already run by this point.
            if (statusCode != 0) {
                OnePassLogger.w(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + statusCode);
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                return resp;
            }
            tag = TLVHelper.getTag(encoded, offset);


            switch (tag) {
                /* single entry */
                case 10255:
                    // One assertion record: skip its tag, read its length and copy that many
                    // bytes, which are decoded into the assertion and also kept as raw.
                    offset += 2;
                    length = TLVHelper.getLength(encoded, offset);
                    offset += 2;

                    byte[] b = ByteHelper.copyByteArray(encoded, offset, length);
                    resp.setAssertion(new AuthAssertionDecoder().decode(b));
                    resp.setRaw(b);
                    offset += b.length;
                    break;

                /* multiple entry */
                case 14338:
                    // Each entry is copied with its own 4-byte tag and length header, since
                    // UserNameKeyHandle.parse takes the whole record. A record whose length field
                    // is 40 yields a 44-byte slice and advances offset by 44.
                    ArrayList<UserNameKeyHandle> entries = new ArrayList<>();
                    do {
                        length = TLVHelper.getLength(encoded, offset + 2);
                        byte[] entry = ByteHelper.copyByteArray(encoded, offset, 2 + 2 + length);
                        UserNameKeyHandle unkh = UserNameKeyHandle.parse(entry);

                        entries.add(unkh);

                        offset += entry.length;
                    } while (offset != encoded.length &&
                            TLVHelper.getTag(encoded, offset) == 14338);
                    // Looping stops at the end of input or at the first record with another tag;
                    // any such leftover bytes fail the check below.
                    resp.setEntries(entries.toArray(new UserNameKeyHandle[0]));
                    break;

                default:
                    OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                    OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                    throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }

            // Every branch must consume the input exactly, so bytes left after the payload are
            // rejected.
            if (offset != encoded.length) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                throw new AuthException(TextDecoder.decode(""));
            }

            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            return resp;
        } catch (IndexOutOfBoundsException e) {
            // Reads past the end of a truncated message surface as IndexOutOfBoundsException and
            // are reported to callers as AuthException instead.
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }
    }

    /**
     * Returns the full size that encode allocates: 4 for the outer header and 6 for the status
     * record. For a zero status it adds either the sum of each entry's encoded length or 4 plus
     * the assertion's TLV size. With a non-zero status the result is 10.
     */
    private short computeSize() throws AuthException {
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));

        try {
            // Validation runs first, so the status is known to be non-null before it is unboxed
            // below, and a zero status always has one payload to size.
            validate();
        } catch (AuthException e) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + e.getMessage());
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            throw e;
        }

        short length = 0;

        /* T, L, Data */
        length += 2 + 2;
        length += 2 + 2 + 2;    /* status tag, length and value, 2 bytes each */

        if (status != 0) {
            OnePassLogger.w(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + status);
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            return length;
        }

        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                length += entries[i].getEncodedLength();
            }
        } else {
            length += 4 + assertion.calcTLVSize();
        }

        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
        return length;
    }

    /**
     * Returns true or throws: a null status throws, and a non-zero status passes with no payload.
     * A zero status passes only when exactly one of entries and assertion is set.
     */
    boolean validate() throws AuthException {
        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));

        if (status == null) {
            OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(TextDecoder.decode(""));
        }

        if (status != 0) {
            OnePassLogger.w(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + status);
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            return true;
        }

        if (entries != null && assertion != null) {
            OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
        }

        // Reached only when at most one of the two is set, so this passes when one is set and
        // falls through to the throw when neither is.
        if (!(entries == null && assertion == null)) {
            OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
            return true;
        }

        OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
        throw new AuthException(TextDecoder.decode(""));
    }

    /**
     * Writes the outer header, the status record and then the payload, in the order parse reads
     * them, into a buffer sized by computeSize.
     */
    public byte[] encode() throws AuthException {
        OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));

        try {
            short length = computeSize();

            byte[] ret = new byte[length];

            int offset = 0;

            /**
             * TLV(SignCmdResp)
             * status  (SHORT)
             * OneOf:
             *      List(UserNameKeyHandle)
             *      Assertion
             */

            /* TL + V[ST(HT+V) + OneOf(TLV) ] */
            short tlvLength = (short) (length - 2 - 2);
            // The outer length excludes its own 4-byte header, so a total of 114 bytes gives an
            // outer length of 110.
            TLVHelper.setTag((short) 13827, ret, offset);
            offset += 2;
            TLVHelper.setLength(tlvLength, ret, offset);
            offset += 2;

            /* Status TLV */
            TLVHelper.setTag((short) 10248, ret, offset);
            offset += 2;
            TLVHelper.setLength((short) 2, ret, offset);
            offset += 2;
            TLVHelper.setShortValue(status, ret, offset);
            offset += 2;

            // A non-zero status ends the message here, which matches computeSize's 10-byte result
            // and parse's early return.
            if (status != 0) {
                OnePassLogger.w(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode("") + status);
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                return ret;
            }

            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    // Each entry's encoding is written as it is, with no wrapper, so it must
                    // already include its own tag and length for parse to read it back.
                    byte[] encoded = entries[i].encode();
                    TLVHelper.setValue(encoded, ret, offset);
                    offset += encoded.length;
                }
            } else {
                // The assertion is wrapped in a record with tag 10255 and the encoded length, as
                // parse's single-record branch expects.
                byte[] encoded = assertion.encode();

                /* TL + V */
                TLVHelper.setTag((short) 10255, ret, offset);
                offset += 2;
                TLVHelper.setLength((short) encoded.length, ret, offset);
                offset += 2;
                TLVHelper.setValue(encoded, ret, offset);
                offset += encoded.length;
            }

            // Catches any disagreement between the size computed up front and the bytes actually
            // written.
            if (offset != length) {
                OnePassLogger.e(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                OnePassLogger.d(TAG, FieldSeparatorDecoder.xorDecode(""), TextDecoder.decode(""));
                throw new AuthException(FieldSeparatorDecoder.xorDecode(""));
            }

            OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            return ret;
        } catch (IndexOutOfBoundsException e) {
            // Writes that run past a buffer too small for them are reported as AuthException.
            OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            throw new AuthException(TextDecoder.decode(""));
        }
    }

    /**
     * Returns false for null or for a differing status. It then compares entries if this object
     * has them, and otherwise the assertion if one is present; when this object has neither, the
     * status alone decides.
     */
    public boolean matches(SignCmdResponse response) {
        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));

        if (response == null) {
            OnePassLogger.w(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            return false;
        }

        // getStatus unboxes the other response's status, so that response must have its status
        // set.
        if (!FIDODebug.equal(this.status, Short.valueOf(response.getStatus()))) {
            OnePassLogger.w(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
            return false;
        }

        if (this.entries != null) {
            if (!FIDODebug.equal(this.entries, response.getEntries())) {
                OnePassLogger.w(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                return false;
            }
        } else if (this.assertion != null) {
            if (!this.assertion.equal(response.getAssertion())) {
                OnePassLogger.w(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                return false;
            }
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));

        return true;
    }

    public AuthAssertion getAssertion() {
        return assertion;
    }

    public byte[] getRaw() {
        return raw;
    }

    /**
     * Unboxes the status field, so calling it before a status is set throws NullPointerException.
     */
    public short getStatus() {
        return status;
    }

    /**
     * Estimates a size on a different basis from computeSize. It starts at 2 and, when entries are
     * set, adds 4 plus each entry's user name and key handle with 2 bytes each; when an assertion
     * is set it adds 4 plus the encoded assertion. One entry with a 5-byte name and a 32-byte
     * handle gives 2 + 4 + 7 + 34 = 47. Returns 0 if the assertion cannot be encoded, and casts
     * the sum to a short.
     */
    public short measureSize() {
        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
        int length = 2;

        if (entries != null) {
            /* TL + data */
            length += 2 + 2;

            for (int i = 0; i < entries.length; ++i) {
                length += entries[i].getUserName().length + 2;
                length += entries[i].getKeyHandle().length + 2;
            }
        }

        if (assertion != null) {
            byte[] v;
            try {
                v = assertion.encode();
            } catch (AuthException e) {
                OnePassLogger.e(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode("") + e.getMessage());
                OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
                return 0;
            }

            length += 4 + v.length;
        }

        OnePassLogger.d(TAG, TextDecoder.decode(""), FieldSeparatorDecoder.xorDecode(""));
        return (short) length;
    }

    public UserNameKeyHandle[] getEntries() {
        return entries;
    }

    public void setAssertion(AuthAssertion assertion) {
        this.assertion = assertion;
    }

    void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setEntries(UserNameKeyHandle[] entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        // Joins decoded labels with the status, entries, assertion and raw bytes; Arrays.toString
        // prints null for arrays that are unset.
        return TextDecoder.decode("")
                + status + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(entries) + TextDecoder.decode("")
                + assertion + FieldSeparatorDecoder.xorDecode("")
                + Arrays.toString(raw) + TextDecoder.decode("");
    }
}
