/*
 * Describes a transaction as a content type, the content itself and a PNG display descriptor,
 * converted to and from JSON with Gson like the other command classes. It also has static string
 * helpers. decodeXor applies an alternating XOR to each character. decodeText, decodeString and
 * decryptString return their argument unchanged.
 */
package com.dalleria.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.onepass.oms.auth.command.OpenSettingsCmd;
import com.dalleria.onepass.oms.auth.storage.PayloadRecord;

import com.dalleria.onepass.client.fido.uaf.messages.DisplayPNGCharacteristicsDescriptor;

/**
 * Transaction Command 관련 클래스이다.
 */
public class Transaction {
	private String contentType;
	private String content;
	private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
	
	/**
	 * Gson calls this no-argument constructor while parsing and then sets the fields directly.
	 */
	public Transaction () {}
	public Transaction (String contentType, String content, DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
		this.contentType = contentType;
		this.content = content;
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}
	
	public String toJsonString() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
	
    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

	@Override
	public String toString() {
		return PayloadRecord.decodeString("") + contentType
				+ OpenSettingsCmd.decode("") + content
				+ PayloadRecord.decodeString("") + tcDisplayPNGCharacteristics
				+ OpenSettingsCmd.decode("");
	}

	public static Transaction parse(String json) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(json, Transaction.class);
		}
		catch( JsonSyntaxException e ) {
			throw new Exception(OpenSettingsCmd.decode(""));
		}
	}
	// Walks the string from the end, XOR-ing characters alternately with 4 and 0x62.
	public static String decodeXor(final String sw) {
	    final int arrLen = sw.length();
	    final char[] xr = new char[arrLen];
	    // Starting at the last index means the last character always gets 4. For length 4, indices
	    // 3 and 1 use 4 and indices 2 and 0 use 0x62. For length 3, indices 2 and 0 use 4 and
	    // index 1 uses 0x62.
	    int pos = arrLen - 1;
	    while (pos >= 0) {
	      xr[pos] = (char) (sw.charAt(pos) ^ 4);
	      int next = pos - 1;
	      // Odd lengths leave the loop here after index 0. An empty string skips the loop and
	      // returns empty. A null argument already throws NullPointerException at sw.length().
	      if (next < 0) {
	        break;
	      }
	      pos = next - 1;
	      xr[next] = (char) (sw.charAt(next) ^ 0x62);
	    }
	    // XOR is its own inverse, so passing the result through decodeXor again returns the input.
	    return new String(xr);
	  }

    public static String decodeText(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decryptString(String s) {
        return s;
    }
}
