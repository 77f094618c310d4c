/*
 * Converts between raw bytes and padded Base64 text. Encoding uses a 64-entry alphabet table and
 * decoding uses a 128-entry reverse table. encode turns each 3-byte group into four 6-bit indices
 * and pads a final 1- or 2-byte tail with one or two padding characters. decode and decodeString
 * reverse this for byte-array and String input: they size the output from the padding, convert
 * every group except the last in a loop, then handle the last group according to its padding. The
 * static initializer fills DECODE_TABLE so each alphabet character maps back to its index in
 * ENCODE_TABLE.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class Base64Codec {
   /**
    * Indexed by a 6-bit value from 0 to 63; each entry is the output character byte for that
    * value.
    */
   private static final byte[] ENCODE_TABLE = new byte[]{(byte)65, (byte)66, (byte)67, (byte)68, (byte)69, (byte)70, (byte)71, (byte)72, (byte)73, (byte)74, (byte)75, (byte)76, (byte)77, (byte)78, (byte)79, (byte)80, (byte)81, (byte)82, (byte)83, (byte)84, (byte)85, (byte)86, (byte)87, (byte)88, (byte)89, (byte)90, (byte)97, (byte)98, (byte)99, (byte)100, (byte)101, (byte)102, (byte)103, (byte)104, (byte)105, (byte)106, (byte)107, (byte)108, (byte)109, (byte)110, (byte)111, (byte)112, (byte)113, (byte)114, (byte)115, (byte)116, (byte)117, (byte)118, (byte)119, (byte)120, (byte)121, (byte)122, (byte)48, (byte)49, (byte)50, (byte)51, (byte)52, (byte)53, (byte)54, (byte)55, (byte)56, (byte)57, (byte)43, (byte)47};
   /**
    * Filled by the static block; every entry not set there stays 0, so the decoders expect
    * well-formed input.
    */
   private static final byte[] DECODE_TABLE = new byte[128];

   public static byte[] encode(byte[] data) {
      // The remainder picks the tail case: 0 means only full groups, while 1 or 2 means one padded
      // final group.
      int remainder = data.length % 3;
      byte[] encoded;
      // Output length is always a multiple of four, e.g. 5 input bytes give (5/3+1)*4 = 8
      // characters; empty input gives an empty array.
      if(remainder == 0) {
         encoded = new byte[data.length * 4 / 3];
      } else {
         encoded = new byte[(data.length / 3 + 1) * 4];
      }

      // Only whole 3-byte groups go through the loop; the 1- or 2-byte tail is written afterwards
      // into the last four slots.
      int fullLength = data.length - remainder;
      int read = 0;
      int write = 0;

      while(read < fullLength) {
         // Masking with 255 turns the signed byte into 0..255, so the right shifts below bring in
         // no sign bits.
         int b0 = data[read] & 255;
         int b1 = data[read + 1] & 255;
         int b2 = data[read + 2] & 255;
         byte[] table = ENCODE_TABLE;
         // The 24 bits of b0, b1, b2 split into four 6-bit indices: the top 6 bits of b0; the low
         // 2 of b0 with the top 4 of b1; the low 4 of b1 with the top 2 of b2; the low 6 of b2.
         encoded[write] = table[b0 >>> 2 & 63];
         encoded[write + 1] = table[(b0 << 4 | b1 >>> 4) & 63];
         encoded[write + 2] = table[(b1 << 2 | b2 >>> 6) & 63];
         byte last = table[b2 & 63];
         read += 3;
         encoded[write + 3] = last;
         write += 4;
      }

      // For remainder 0 the loop has already filled the whole array, so it is returned as is.
      if(remainder != 1) {
         if(remainder == 2) {
            // Two leftover bytes give 16 bits, which fill three characters (the third padded with
            // zero low bits) plus one padding character.
            int b0 = data[data.length - 2] & 255;
            int b1 = data[data.length - 1] & 255;
            int index = encoded.length - 4;
            byte[] table = ENCODE_TABLE;
            encoded[index] = table[b0 >>> 2 & 63];
            encoded[encoded.length - 3] = table[(b0 << 4 | b1 >>> 4) & 63];
            encoded[encoded.length - 2] = table[b1 << 2 & 63];
            // 61 is the '=' padding character
            encoded[encoded.length - 1] = 61;
         }

         return encoded;
      }

      // Reached only for remainder 1: the single byte yields two characters followed by two
      // padding characters, e.g. one input byte gives a 4-byte result.
      int b0 = data[data.length - 1] & 255;
      int index = encoded.length - 4;
      byte[] table = ENCODE_TABLE;
      encoded[index] = table[b0 >>> 2 & 63];
      encoded[encoded.length - 3] = table[b0 << 4 & 63];
      encoded[encoded.length - 2] = 61;
      encoded[encoded.length - 1] = 61;
      return encoded;
   }

   public static byte[] decode(byte[] data) {
      byte[] decoded;
      // Two padding characters mean the final group holds one byte, one means two, e.g. 8
      // characters ending in one pad give (2-1)*3+2 = 5 bytes; input shorter than two bytes throws
      // an index exception here.
      if(data[data.length - 2] == 61) {
         decoded = new byte[(data.length / 4 - 1) * 3 + 1];
      } else if(data[data.length - 1] == 61) {
         decoded = new byte[(data.length / 4 - 1) * 3 + 2];
      } else {
         decoded = new byte[data.length / 4 * 3];
      }

      int read = 0;
      int write = 0;

      // The loop stops before the last four characters, which one of the three tail branches below
      // always decodes; with exactly four characters the loop does not run.
      while(read < data.length - 4) {
         byte[] table = DECODE_TABLE;
         byte c0 = table[data[read]];
         byte c1 = table[data[read + 1]];
         byte c2 = table[data[read + 2]];
         byte c3 = table[data[read + 3]];
         // The 6-bit values are rejoined: c0 with the top 2 bits of c1; the low 4 of c1 with the
         // top 4 of c2; the low 2 of c2 with c3. The byte cast drops bits shifted above the low 8.
         decoded[write] = (byte)(c0 << 2 | c1 >> 4);
         decoded[write + 1] = (byte)(c1 << 4 | c2 >> 2);
         read += 4;
         decoded[write + 2] = (byte)(c3 | c2 << 6);
         write += 3;
      }

      // With two padding characters only c0 and c1 are needed to rebuild the single remaining
      // byte.
      if(data[data.length - 2] == 61) {
         byte[] table = DECODE_TABLE;
         byte c0 = table[data[data.length - 4]];
         byte c1 = table[data[data.length - 3]];
         decoded[decoded.length - 1] = (byte)(c1 >> 4 | c0 << 2);
         return decoded;
      }

      if(data[data.length - 1] == 61) {
         byte[] table = DECODE_TABLE;
         byte c0 = table[data[data.length - 4]];
         byte c1 = table[data[data.length - 3]];
         byte c2 = table[data[data.length - 2]];
         decoded[decoded.length - 2] = (byte)(c0 << 2 | c1 >> 4);
         decoded[decoded.length - 1] = (byte)(c2 >> 2 | c1 << 4);
         return decoded;
      }

      // No padding: the last group holds three full bytes, written to the end of the array.
      byte[] table = DECODE_TABLE;
      byte c0 = table[data[data.length - 4]];
      byte c1 = table[data[data.length - 3]];
      byte c2 = table[data[data.length - 2]];
      byte c3 = table[data[data.length - 1]];
      decoded[decoded.length - 3] = (byte)(c0 << 2 | c1 >> 4);
      decoded[decoded.length - 2] = (byte)(c1 << 4 | c2 >> 2);
      decoded[decoded.length - 1] = (byte)(c3 | c2 << 6);
      return decoded;
   }

   /**
    * Same sizing and branches as decode but reads String characters; each char indexes
    * DECODE_TABLE directly, so it must be below 128.
    */
   public static byte[] decodeString(String text) {
      byte[] decoded;
      if(text.charAt(text.length() - 2) == '=') {
         decoded = new byte[(text.length() / 4 - 1) * 3 + 1];
      } else if(text.charAt(text.length() - 1) == '=') {
         decoded = new byte[(text.length() / 4 - 1) * 3 + 2];
      } else {
         decoded = new byte[text.length() / 4 * 3];
      }

      int read = 0;
      int write = 0;

      while(read < text.length() - 4) {
         byte c0 = DECODE_TABLE[text.charAt(read)];
         byte c1 = DECODE_TABLE[text.charAt(read + 1)];
         byte c2 = DECODE_TABLE[text.charAt(read + 2)];
         byte c3 = DECODE_TABLE[text.charAt(read + 3)];
         decoded[write] = (byte)(c0 << 2 | c1 >> 4);
         decoded[write + 1] = (byte)(c1 << 4 | c2 >> 2);
         read += 4;
         decoded[write + 2] = (byte)(c2 << 6 | c3);
         write += 3;
      }

      if(text.charAt(text.length() - 2) == '=') {
         byte c0 = DECODE_TABLE[text.charAt(text.length() - 4)];
         byte c1 = DECODE_TABLE[text.charAt(text.length() - 3)];
         decoded[decoded.length - 1] = (byte)(c1 >> 4 | c0 << 2);
         return decoded;
      }

      if(text.charAt(text.length() - 1) == '=') {
         byte c0 = DECODE_TABLE[text.charAt(text.length() - 4)];
         byte c1 = DECODE_TABLE[text.charAt(text.length() - 3)];
         byte c2 = DECODE_TABLE[text.charAt(text.length() - 2)];
         decoded[decoded.length - 2] = (byte)(c0 << 2 | c1 >> 4);
         decoded[decoded.length - 1] = (byte)(c2 >> 2 | c1 << 4);
         return decoded;
      }

      byte c0 = DECODE_TABLE[text.charAt(text.length() - 4)];
      byte c1 = DECODE_TABLE[text.charAt(text.length() - 3)];
      byte c2 = DECODE_TABLE[text.charAt(text.length() - 2)];
      byte c3 = DECODE_TABLE[text.charAt(text.length() - 1)];
      decoded[decoded.length - 3] = (byte)(c0 << 2 | c1 >> 4);
      decoded[decoded.length - 2] = (byte)(c1 << 4 | c2 >> 2);
      decoded[decoded.length - 1] = (byte)(c3 | c2 << 6);
      return decoded;
   }

   static {
      // The three contiguous character ranges map to 0-25, 26-51 and 52-61 in the order they
      // appear in ENCODE_TABLE, and the table's last two characters map to 62 and 63.
      byte first = 65;

      int c;
      for(c = first; c <= 90; ++c) {
         DECODE_TABLE[c] = (byte)(c - first);
      }

      first = 97;

      for(c = first; c <= 122; ++c) {
         DECODE_TABLE[c] = (byte)(c - first + 26);
      }

      first = 48;

      for(c = first; c <= 57; ++c) {
         DECODE_TABLE[c] = (byte)(c - first + 52);
      }

      byte[] table = DECODE_TABLE;
      table[43] = 62;
      table[47] = 63;
   }
}
