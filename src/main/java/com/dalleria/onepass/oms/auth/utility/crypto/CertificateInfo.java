/*
 * Caches certificate fields read through SealedRecord and judges the certificate's notAfter time
 * against the current clock. Each getter re-reads its value from the superclass and stores it in
 * the matching field before returning it. isExpired and getValidityStatus both parse the first
 * twelve characters of notAfter as two-digit year, month, day, hour, minute and second. Each puts
 * a decoded prefix in front of the year and compares the result with a new GregorianCalendar.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

import com.dalleria.onepass.oms.network.util.LocalFailCount;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CertificateInfo extends SealedRecord {
	private String subjectName;
	private boolean valid;
	private boolean expired;
	private int validityStatus;
	private String issuerName;
	private String publicKey;
	private String encodedValue;
	private String identifier;

	public CertificateInfo(byte[] version, String type) throws OmsException {
		super(version);
		this.identifier = type;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String identifyType() throws OmsException {
		this.encodedValue = super.identifyType();
		return encodedValue;
	}

	public String getSubjectName() throws UnsupportedEncodingException {
		this.subjectName = super.readSecondReaderText();

		String name = this.subjectName;

		return name;
	}

	public String getIssuerName() throws UnsupportedEncodingException {
		this.issuerName = super.getFirstExtra();
		return this.issuerName;
	}

	public String getPublicKey() {
		this.publicKey = super.formatCode();
		return this.publicKey;
	}



	public boolean isExpired() {
		// Characters past the twelfth are ignored, and a shorter value makes substring throw.
		String validity = new String(this.notAfter);
		String year_front = StringCodec.decode("");
		// The text holds only two year digits, so the decoded prefix goes in front of them before
		// parsing.
		int year = Integer.parseInt(year_front + validity.substring(0, 2));
		// Calendar months count from 0, so 12 in the text becomes 11.
		int month = Integer.parseInt(validity.substring(2, 4)) - 1;
		int day = Integer.parseInt(validity.substring(4, 6));
		int hour = Integer.parseInt(validity.substring(6, 8));
		int minute = Integer.parseInt(validity.substring(8, 10));
		int second = Integer.parseInt(validity.substring(10, 12));

		GregorianCalendar leftValid = new GregorianCalendar(year, month, day);
		leftValid.set(Calendar.HOUR_OF_DAY, hour);
		leftValid.set(Calendar.MINUTE, minute);
		leftValid.set(Calendar.SECOND, second);
		GregorianCalendar now = new GregorianCalendar();

		// An end time equal to now counts as expired, because only a strictly later end time gives
		// false.
		this.expired = !leftValid.after(now);

		return this.expired;

	}

	public boolean isValid() {
		return this.valid;
	}

	public int getValidityStatus() {
		String validity = new String(this.notAfter);
		String year_front = LocalFailCount.decode("");
		int year = Integer.parseInt(year_front + validity.substring(0, 2));
		int month = Integer.parseInt(validity.substring(2, 4)) - 1;
		int day = Integer.parseInt(validity.substring(4, 6));
		int hour = Integer.parseInt(validity.substring(6, 8));
		int minute = Integer.parseInt(validity.substring(8, 10));
		int second = Integer.parseInt(validity.substring(10, 12));

		GregorianCalendar leftValid = new GregorianCalendar(year, month, day);
		leftValid.set(Calendar.HOUR_OF_DAY, hour);
		leftValid.set(Calendar.MINUTE, minute);
		leftValid.set(Calendar.SECOND, second);

		GregorianCalendar now = new GregorianCalendar();

		// Milliseconds left until notAfter, which turns negative once that time has passed.
		long valid = leftValid.getTimeInMillis() - now.getTimeInMillis();

		if (valid >= 0) {
			// Example: 10 days left is under the limit and gives 0, 40 days gives 1, and exactly
			// 31 days still gives 0 because the test is strictly greater.
			long limit = 31L * 24 * 60 * 60 * 1000; //31days
			if (valid > limit)
				this.validityStatus = 1;
			else
				this.validityStatus = 0;
		} else if (valid < 0) {
			this.validityStatus = -1;
		}

		return this.validityStatus;
	}
}
