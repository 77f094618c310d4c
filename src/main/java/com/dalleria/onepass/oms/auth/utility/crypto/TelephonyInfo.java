/*
 * Keeps a phone number and a one-byte carrier code in static fields shared across the process.
 * collectTelephonyInfo fills both from the device's TelephonyManager. applyPhoneNumber takes the
 * number from the caller and only re-derives the carrier code from the network operator name. The
 * getters return whatever the last of these calls stored, so phoneNumber is null and carrierCode
 * is 0 until one of them has run.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;

public class TelephonyInfo {
   private static TelephonyInfo instance;
   private static String phoneNumber;
   // Carrier code stored as an ASCII letter value
   public static byte carrierCode;
   public static final int STATUS_ERROR = 1;
   public static final int STATUS_OK = 0;

   /**
    * Lazily creates one shared instance; it carries no state of its own, since every field is
    * static.
    */
   public static TelephonyInfo getInstance() {
      if(instance == null) {
         instance = new TelephonyInfo();
      }

      return instance;
   }

   public static void collectTelephonyInfo(Context context) {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(CmsEnvelope.decodeString(""));
      // A null line number and two fixed values are all turned into an empty string, so
      // phoneNumber is non-null after this block.
      phoneNumber = telephonyManager.getLine1Number();
      if(phoneNumber == null) {
         phoneNumber = "";
      } else if(phoneNumber.equals(AuthenticatorInstaller.decodeString(""))) {
         phoneNumber = "";
      } else if(phoneNumber.equals(CmsEnvelope.decodeString(""))) {
         phoneNumber = "";
      }

      // When the number starts with the given prefix, every occurrence of the replace target is
      // removed from it.
      if(phoneNumber.startsWith(AuthenticatorInstaller.decodeString(""))) {
         phoneNumber = phoneNumber.replace(CmsEnvelope.decodeString(""), "");
      }

      // Substring tests on the operator name choose the code: the first test gives 83, the middle
      // branch gives 76, and anything else gives 75, the same value getDefaultCarrier returns.
      String operatorName = telephonyManager.getNetworkOperatorName();
      if(operatorName.indexOf(AuthenticatorInstaller.decodeString("")) != -1) {
         carrierCode = (byte)83;
      } else if(operatorName.indexOf(CmsEnvelope.decodeString("")) == -1 && (operatorName.indexOf(AuthenticatorInstaller.decodeString("")) != -1 || operatorName.indexOf(CmsEnvelope.decodeString("")) == -1)) {
         if(operatorName.indexOf(AuthenticatorInstaller.decodeString("")) != -1) {
            carrierCode = (byte)76;
         } else {
            carrierCode = (byte)76;
         }
      } else {
         carrierCode = (byte)75;
      }

      StringBuilder builder = new StringBuilder();
      String prefix = CmsEnvelope.decodeString("");
      // Logs the chosen code, the number, and the operator code and name through DebugLog.
      DebugLog.log(builder.insert(0, prefix).append(carrierCode).append(AuthenticatorInstaller.decodeString("")).append(phoneNumber).append(CmsEnvelope.decodeString("")).append(telephonyManager.getNetworkOperator()).append(AuthenticatorInstaller.decodeString("")).append(telephonyManager.getNetworkOperatorName()).append(CmsEnvelope.decodeString("")).toString());
   }

   public static byte getCarrierCode() {
      return carrierCode;
   }

   public static void applyPhoneNumber(String number, Context context) {
      // Uses the same carrier-code selection as collectTelephonyInfo, but the number is stored
      // exactly as given, null included.
      String operatorName = ((TelephonyManager)context.getSystemService(AuthenticatorInstaller.decodeString(""))).getNetworkOperatorName();
      if(operatorName.indexOf(CmsEnvelope.decodeString("")) != -1) {
         carrierCode = (byte)83;
      } else if(operatorName.indexOf(AuthenticatorInstaller.decodeString("")) == -1 && (operatorName.indexOf(CmsEnvelope.decodeString("")) != -1 || operatorName.indexOf(AuthenticatorInstaller.decodeString("")) == -1)) {
         if(operatorName.indexOf(CmsEnvelope.decodeString("")) != -1) {
            carrierCode = (byte)76;
         } else {
            carrierCode = (byte)76;
         }
      } else {
         carrierCode = (byte)75;
      }

      phoneNumber = number;
      StringBuilder builder = new StringBuilder();
      String prefix = AuthenticatorInstaller.decodeString("");
      DebugLog.log(builder.insert(0, prefix).append(carrierCode).append(CmsEnvelope.decodeString("")).append(phoneNumber).append(AuthenticatorInstaller.decodeString("")).toString());
   }

   public static String getPhoneNumber() {
      return phoneNumber;
   }

   public static byte getDefaultCarrier() {
      return (byte)75;
   }

   /**
    * Returns the same value as STATUS_OK.
    */
   public static int getStatusOk() {
      return 0;
   }
}
