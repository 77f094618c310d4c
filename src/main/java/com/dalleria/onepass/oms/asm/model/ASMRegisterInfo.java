/*
 * Mutable holder for one registration record: a key handle, key id, app, persona, caller and aaId
 * strings plus a long timestamp, each with a plain getter and setter. toString joins all seven
 * values in a fixed order, with strings returned by decode helpers placed between them.
 */
package com.dalleria.onepass.oms.asm.model;

import com.dalleria.onepass.oms.auth.utility.crypto.CmsEnvelope;

public class ASMRegisterInfo {
	private String keyHandle;
	private String keyId;
	private String appId;
	private long timestamp;
	private String personaId;
	private String callerId;
	private String aaId;
	 
	public String getKeyHandle() {
		return keyHandle;
	}

	public String getKeyId() {
		return keyId;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getPersonaId() {
		return personaId;
	}
	
	public String getCallerId() {
		return callerId;
	}
	
	public String getAaId() {
		return aaId;
	}
	
	public void setKeyHandle(String keyHandle) {
		this.keyHandle= keyHandle;
	}
	
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	} 
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setPersonaId(String personaId) {
		this.personaId = personaId;
	}
	
	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}
	
	public void setAaId(String aaId) {
		this.aaId = aaId;
	}
	
	@Override
	public String toString() {
		// The output order is keyHandle, appId, aaId, keyId, personaId, callerId, timestamp, with
		// a helper string before each value and one after the last. A null field is appended as
		// the text null.
		StringBuilder toStringBuilder = new StringBuilder();

		toStringBuilder.append(CmsEnvelope.decodeString("")).append(keyHandle).append(AuthPayload.unscramble(""));
		toStringBuilder.append(appId).append(CmsEnvelope.decodeString("")).append(aaId);
		toStringBuilder.append(AuthPayload.unscramble("")).append(keyId).append(CmsEnvelope.decodeString("")).append(personaId);
		toStringBuilder.append(AuthPayload.unscramble("")).append(callerId).append(CmsEnvelope.decodeString("")).append(timestamp);

		return toStringBuilder.append(AuthPayload.unscramble("")).toString();
	}
}
