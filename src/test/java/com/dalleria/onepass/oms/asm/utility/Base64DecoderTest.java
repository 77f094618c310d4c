package com.dalleria.onepass.oms.asm.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Base64url decoding of key IDs and key handles. (Encoding stops on a hidden "": Base64Codec.encodeToString
 * makes its String with the charset PayloadRecord.decodeString(""), which does not exist.)
 */
public class Base64DecoderTest {

    @Test
    public void decodesWithOrWithoutPaddingAndRefusesForeignCharacters() {
        // "-" and "_" are the URL alphabet's 62 and 63, where the standard alphabet has "+" and
        // "/".
        assertArrayEquals(new byte[]{(byte) 0xfb, (byte) 0xff, 0x01}, Base64URLHelper.decode("-_8B"));
        assertArrayEquals(new byte[]{0x01, 0x02}, Base64URLHelper.decode("AQI"));
        assertArrayEquals(new byte[]{0x01, 0x02}, Base64URLHelper.decode("AQI="));
        // A trailing newline after the padding is ignored.
        assertArrayEquals(new byte[]{0x01}, Base64URLHelper.decode("AQ==\n"));
        // The plain codec with DEFAULT reads the standard "+" and "/", which the URL helper
        // refuses below.
        assertArrayEquals(new byte[]{(byte) 0xfb, (byte) 0xff}, Base64Codec.decode("+/8=", Base64Codec.DEFAULT));
        assertThrows(IllegalArgumentException.class, () -> Base64URLHelper.decode("+/8="));
        // Five characters carry 30 bits: 24 make three bytes and the last 6 cannot make a fourth,
        // so the length is refused.
        assertThrows(IllegalArgumentException.class, () -> Base64URLHelper.decode("AQIDB"));
    }
}
