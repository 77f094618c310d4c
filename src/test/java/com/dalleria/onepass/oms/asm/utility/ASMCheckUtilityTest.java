/*
 * Feeds ASCII digit bytes to the two PIN checks. checkUni refuses a PIN made of one repeated
 * digit. checkSeq refuses digits that run up or down, including runs that wrap between 9 and 0.
 * Both return -1 to refuse and 1 to accept.
 */
package com.dalleria.onepass.oms.asm.utility;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The PIN rules that the PIN screen checks before it takes a new PIN. */
public class ASMCheckUtilityTest {

    /**
     * The full byte length is passed as the count, so every digit of the PIN is checked.
     */
    private static int uni(String pin) {
        byte[] bytes = pin.getBytes(StandardCharsets.US_ASCII);
        return ASMCheckUtility.checkUni(bytes, bytes.length);
    }

    private static int seq(String pin) {
        byte[] bytes = pin.getBytes(StandardCharsets.US_ASCII);
        return ASMCheckUtility.checkSeq(bytes, bytes.length);
    }

    @Test
    public void aPinOfOneRepeatedDigitIsRefused() {
        assertEquals(-1, uni("777777"));
        assertEquals(1, uni("777778"));
    }

    @Test
    public void runningDigitsAreRefusedBothWaysAndAcrossNineToZero() {
        assertEquals(-1, seq("123456"));
        assertEquals(-1, seq("654321"));
        assertEquals(-1, seq("890123"));
        assertEquals(-1, seq("210987"));
        assertEquals(1, seq("135790"));
    }
}
