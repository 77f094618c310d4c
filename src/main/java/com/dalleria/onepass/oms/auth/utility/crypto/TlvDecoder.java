/*
 * Parses a SEQUENCE of fields, each a nested SEQUENCE whose leading identifier bytes are matched
 * against constants in CryptoConstants. The constructor resets every field and calls parseAll,
 * storing the result in length. parseAll reads the outer header and calls parseField repeatedly
 * until the bytes consumed cover the outer header plus content. Each recognised field copies its
 * OCTET STRING content into its own array, except the key field, whose content goes to
 * KeyAliasDecoder. Two fields also keep an optional BOOLEAN flag, and fields matching no constant
 * are skipped by their SEQUENCE length.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.context.FailAuthContext;

public class TlvDecoder {
   /**
    * Shared by parseAll and parseField for every header read and identifier comparison.
    */
   public BerCodec reader;
   KeyAliasDecoder key;
   public byte[] id;
   public byte[] name;
   public byte[] signature;
   public byte[] nonce;
   public byte[] challenge;
   public byte[] sessionId;
   public byte[] token;
   /**
    * Set from the optional BOOLEAN in the signature field; stays false when that BOOLEAN is
    * absent.
    */
   boolean critical;
   /**
    * Set from the optional BOOLEAN in the key field; stays false when absent.
    */
   boolean secure;
   /**
    * Bytes consumed by parseAll, counted from the constructor's offset.
    */
   int length;

   public TlvDecoder(byte[] data, int offset) throws OmsException {
      // Every field is reset before parsing, so any field whose identifier does not appear stays
      // null or false.
      this.key = null;
      this.id = null;
      this.name = null;
      this.signature = null;
      this.nonce = null;
      this.challenge = null;
      this.sessionId = null;
      this.token = null;
      this.critical = false;
      this.secure = false;
      this.reader = new BerCodec();
      this.length = this.parseAll(data, offset);
   }

   public int parseAll(byte[] data, int offset) throws OmsException {
      Asn1Element element = this.reader.parseSequence(data, offset);
      int contentLength = element.contentLength;
      int headerLength = element.headerLength;
      int position = offset + headerLength;

      while(true) {
         position += this.parseField(data, position);
         // A negative position is reported as an OmsException instead of being used as an index on
         // the next pass.
         if(position < 0) {
            throw new OmsException(FailAuthContext.xorDecode(""));
         }

         // Parsing ends once the bytes consumed from offset reach the outer header length plus
         // content length.
         if(position - offset >= headerLength + contentLength) {
            return position - offset;
         }
      }
   }

   // Reads one field (identifier, optional BOOLEAN, OCTET STRING value) and returns the bytes consumed
   public int parseField(byte[] data, int offset) throws OmsException {
      Asn1Element element = this.reader.parseSequence(data, offset);
      // position now points at the identifier bytes inside this field's SEQUENCE.
      int position = offset + element.headerLength;
      if(this.reader.compareSegment(CryptoConstants.idOid, 0, data, position, CryptoConstants.idOid.length) == 0) {
         position += CryptoConstants.idOid.length;
         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         // Copies into a new array, so id does not share storage with element.content.
         this.id = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.id, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.nameOid, 0, data, position, CryptoConstants.nameOid.length) == 0) {
         position += CryptoConstants.nameOid.length;
         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.name = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.name, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.signatureOid, 0, data, position, CryptoConstants.signatureOid.length) == 0) {
         position += CryptoConstants.signatureOid.length;
         // A tag byte of 1 is the BER BOOLEAN tag; when present, its value, read from
         // element.indefinite, sets critical before the OCTET STRING is read.
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            this.critical = element.indefinite;
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.signature = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.signature, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.keyOid, 0, data, position, CryptoConstants.keyOid.length) == 0) {
         position += CryptoConstants.keyOid.length;
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            this.secure = element.indefinite;
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         // The key field keeps no raw bytes; its content is given to KeyAliasDecoder and stored as
         // key.
         this.key = new KeyAliasDecoder(element.content);
      } else if(this.reader.compareSegment(CryptoConstants.nonceOid, 0, data, position, CryptoConstants.nonceOid.length) == 0) {
         position += CryptoConstants.nonceOid.length;
         // For the nonce, challenge, session id and token fields the optional BOOLEAN is read only
         // to step past it; its value is discarded.
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.nonce = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.nonce, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.challengeOid, 0, data, position, CryptoConstants.challengeOid.length) == 0) {
         position += CryptoConstants.challengeOid.length;
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.challenge = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.challenge, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.sessionIdOid, 0, data, position, CryptoConstants.sessionIdOid.length) == 0) {
         position += CryptoConstants.sessionIdOid.length;
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.sessionId = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.sessionId, 0, element.content.length);
      } else if(this.reader.compareSegment(CryptoConstants.tokenOid, 0, data, position, CryptoConstants.tokenOid.length) == 0) {
         position += CryptoConstants.tokenOid.length;
         if(data[position] == 1) {
            element = this.reader.parseBoolean(data, position);
            position += element.headerLength;
         }

         element = this.reader.parseOctetString(data, position);
         position += element.headerLength;
         this.token = new byte[element.content.length];
         System.arraycopy(element.content, 0, this.token, 0, element.content.length);
      } else {
         // Unknown identifier: position moves past the field's SEQUENCE header plus its content
         // length.
         position += element.contentLength;
      }

      // Returns how far position has moved from the field's start; parseAll adds this to its
      // running position.
      return position - offset;
   }
}
