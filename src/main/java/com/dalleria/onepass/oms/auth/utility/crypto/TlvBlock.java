/*
 * Parses a SEQUENCE of SET entries, each holding identifier bytes followed by a short string. The
 * strings are sorted into signature, item, extra and trailer slots by comparing the identifier
 * with constants in CryptoConstants. The constructor reads the outer header, walks the entries
 * through parseItems and parseItem, and records the total bytes consumed. It then builds a
 * comma-separated text form of the parsed values with buildEncoded. Entries whose identifier
 * matches no constant are skipped whole.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.auth.storage.PayloadRecord;
import com.dalleria.onepass.oms.auth.message.AuthInfoProvider;

public class TlvBlock {
   public static final int MAX_ITEMS = 10;
   int totalLength;
   /**
    * BerCodec reads the SET and SEQUENCE headers and compares identifier bytes for every entry.
    */
   BerCodec reader = new BerCodec();
   byte[] encoded = null;
   byte[] signature = null;
   /**
    * Has ten slots for item values; only the first itemCount slots are filled and the rest stay
    * null.
    */
   byte[][] items = new byte[10][];
   byte[] extra = null;
   byte[] trailer = null;
   int itemCount = 0;

   public TlvBlock(byte[] data, int offset) throws OmsException {
      Asn1Element element = this.reader.parseSequence(data, offset);
      int contentLength = element.contentLength;
      int position = offset + element.headerLength;
      // totalLength spans from offset to the end of the last parsed entry, outer header included.
      this.setTotalLength(position + this.parseItems(data, position, contentLength) - offset);
      this.buildEncoded();
   }

   public int parseItems(byte[] data, int offset, int length) throws OmsException {
      int consumed = 0;

      // The do-while parses at least one entry even when length is 0, and stops once the consumed
      // count reaches length.
      do {
         consumed += this.parseItem(data, offset + consumed);
      } while(consumed < length && consumed >= 0);

      return consumed;
   }

   // Reads one SET { SEQUENCE { identifier, string } } entry and returns the bytes consumed
   public int parseItem(byte[] data, int offset) throws OmsException {
      Asn1Element element = this.reader.parseSet(data, offset);
      int position = offset + element.headerLength;
      int setLength = element.headerLength + element.contentLength;
      // Steps over the inner SEQUENCE header so position points at the identifier bytes.
      position += this.reader.parseSequence(data, position).headerLength;
      int end;
      if(this.reader.compareSegment(CryptoConstants.trailerOid, 0, data, position, CryptoConstants.trailerOid.length) == 0) {
         position += CryptoConstants.trailerOid.length;
         this.trailer = this.readBytes(data, position);
         // The +2 covers the string's tag byte and one-byte length, e.g. a 5-byte value after an
         // n-byte identifier ends n+7 bytes past the identifier's start.
         end = position + this.trailer.length + 2;
      } else if(this.reader.compareSegment(CryptoConstants.extraOid, 0, data, position, CryptoConstants.extraOid.length) == 0) {
         position += CryptoConstants.extraOid.length;
         this.extra = this.readBytes(data, position);
         end = position + this.extra.length + 2;
      } else if(this.reader.compareSegment(CryptoConstants.itemOid, 0, data, position, CryptoConstants.itemOid.length) == 0) {
         position += CryptoConstants.itemOid.length;
         this.items[this.itemCount] = this.readBytes(data, position);
         end = position + (this.items[this.itemCount].length + 2);
         ++this.itemCount;
         // The item is stored before this check, so a tenth item raises the exception and a parsed
         // block keeps at most nine items.
         if(this.itemCount >= 10) {
            throw new OmsException(AuthInfoProvider.decodeString(""));
         }
      } else {
         if(this.reader.compareSegment(CryptoConstants.blockSignatureOid, 0, data, position, CryptoConstants.blockSignatureOid.length) != 0) {
            // Unknown identifier: the whole SET, header plus content, is skipped.
            return setLength;
         }

         position += CryptoConstants.blockSignatureOid.length;
         this.signature = this.readBytes(data, position);
         end = position + this.signature.length + 2;
      }

      return end - offset;
   }

   public byte[] readBytes(byte[] data, int offset) throws OmsException {
      // Both the tag byte and the length byte must lie inside the array.
      if(offset < 0 || offset + 1 >= data.length) {
         throw new OmsException(PayloadRecord.decodeString(""));
      }

      byte tag = data[offset];
      int position = offset + 1;
      // Only PrintableString (19) and UTF8String (12) are accepted
      if(tag != 19 && tag != 12) {
         throw new OmsException(PayloadRecord.decodeString(""));
      } else {
         // The length is one signed byte, so 128 or more reads as negative and is rejected; a
         // value is at most 127 bytes and must fit in the remaining data.
         int length = data[position];
         ++position;
         if(length < 0 || length > data.length - position) {
            throw new OmsException(PayloadRecord.decodeString(""));
         }

         byte[] value = new byte[length];
         System.arraycopy(data, position, value, 0, length);
         return value;
      }
   }

   public void setTotalLength(int totalLength) {
      this.totalLength = totalLength;
   }

   public int getTotalLength() {
      return this.totalLength;
   }

   public byte[] getEncoded() {
      return this.encoded;
   }

   public byte[] getSignature() {
      return this.signature;
   }

   public byte[][] getItems() {
      return this.items;
   }

   public byte[] getExtra() {
      return this.extra;
   }

   public byte[] getTrailer() {
      return this.trailer;
   }

   private static String toText(byte[] value) {
      return value == null ? null : new String(value);
   }

   // Joins the parsed components into a comma-separated string
   public void buildEncoded() throws OmsException {
      StringBuffer buffer = new StringBuffer();
      String prefix = PayloadRecord.decodeString("");
      buffer.append(prefix);
      // A null field becomes null through toText, and StringBuffer appends it as the text "null".
      buffer.append(toText(this.signature));
      buffer.append(',');

      // Each item gets its own prefix and a trailing comma, in the order the items were parsed.
      for(int i = 0; i < this.itemCount; ++i) {
         StringBuilder item = new StringBuilder();
         String itemPrefix = AuthInfoProvider.decodeString("");
         buffer.append(item.insert(0, itemPrefix).append(toText(this.items[i])).toString());
         buffer.append(',');
      }

      buffer.append(PayloadRecord.decodeString("")).append(toText(this.extra)).append(',');
      StringBuilder last = new StringBuilder();
      String lastPrefix = AuthInfoProvider.decodeString("");
      buffer.append(last.insert(0, lastPrefix).append(toText(this.trailer)).toString());
      // getBytes uses the platform default charset.
      this.encoded = buffer.toString().getBytes();
   }
}
