/*
 * Produces PKCS#1 signatures with a private key kept in a password-protected envelope file. sign
 * and signOther load the key the same way and hand it to different native signing routines. Each
 * trims the 512-byte native output to the requested length. signToBase64 wraps sign and encodes
 * the result with Base64Codec.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.asm.command.AuthenticateOut;

public class RsaSigner {
   public static byte[] sign(byte[] data, String keyName, byte[] keyPassword, int length, boolean withHash) throws Exception {
      StringBuilder builder = new StringBuilder();
      String suffix = DeviceInfoProvider.get("");
      // The key file path is keyName followed by a suffix obtained from DeviceInfoProvider.
      String keyPath = builder.insert(0, keyName).append(suffix).toString();
      byte[] fileBytes = FileUtil.toBytes(keyPath);
      // The envelope is opened with keyPassword, and the bytes returned by getSignature are what
      // the native call receives as the key.
      byte[] keyBytes = new CmsEnvelope().parseEnvelope(fileBytes, keyPassword).getSignature();
      // Fixed 512-byte buffer; length must not exceed 512 or the copy below throws.
      byte[] output = new byte[512];
      int result;
      if(withHash) {
         // withHash selects the native variant that hashes the data before signing.
         result = KSNative.nativePkcs1SignWithHash(output, data, data.length, keyBytes, keyBytes.length, length);
      } else {
         result = KSNative.nativePkcs1Sign(output, data, data.length, keyBytes, keyBytes.length, length);
      }

      // A negative native result is an error code, appended to the exception message; zero or more
      // counts as success.
      if(result < 0) {
         StringBuilder message = new StringBuilder();
         String prefix = AuthenticateOut.xorDecode("");
         throw new Exception(message.insert(0, prefix).append(result).toString());
      } else {
         DebugLog.log(DeviceInfoProvider.get(""));
         byte[] signature = new byte[length];
         System.arraycopy(output, 0, signature, 0, length);
         return signature;
      }
   }

   /**
    * Same key loading and error handling as sign, but calls the other native signing pair and does
    * not log on success.
    */
   public static byte[] signOther(byte[] data, String keyName, byte[] keyPassword, int length, boolean withHash) throws Exception {
      StringBuilder builder = new StringBuilder();
      String suffix = DeviceInfoProvider.get("");
      String keyPath = builder.insert(0, keyName).append(suffix).toString();
      byte[] fileBytes = FileUtil.toBytes(keyPath);
      byte[] keyBytes = new CmsEnvelope().parseEnvelope(fileBytes, keyPassword).getSignature();
      byte[] output = new byte[512];
      int result;
      if(withHash) {
         result = KSNative.nativePkcs1SignOtherWithHash(output, data, data.length, keyBytes, keyBytes.length, length);
      } else {
         result = KSNative.nativePkcs1SignOther(output, data, data.length, keyBytes, keyBytes.length, length);
      }

      if(result < 0) {
         StringBuilder message = new StringBuilder();
         String prefix = AuthenticateOut.xorDecode("");
         throw new Exception(message.insert(0, prefix).append(result).toString());
      } else {
         byte[] signature = new byte[length];
         System.arraycopy(output, 0, signature, 0, length);
         return signature;
      }
   }

   public static String signToBase64(byte[] data, String keyName, byte[] keyPassword, int length, boolean withHash) throws Exception {
      // The encoded bytes become a String using the platform default charset.
      return new String(Base64Codec.encode(sign(data, keyName, keyPassword, length, withHash)));
   }
}
