package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The keypad as a whole screen: shows a TransKeyView and returns its intent as the result
 * (RESULT_OK on done, RESULT_CANCELED on cancel).
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener {

	// Key tables: the characters of each keypad type, a key's code being its index here.
	// 숫자 (4)
	public static final int[] numberKeyCodes = codesOf("1234567890");
	// 영문 소문자 (5); the entry after the letters is the space key
	public static final int[] qwertyKeyCodes = codesOf("1234567890qwertyuiopasdfghjklzxcvbnm ");
	// 영문 shift (6)
	public static final int[] qwertyShiftKeyCodes = codesOf("1234567890QWERTYUIOPASDFGHJKLZXCVBNM ");
	// 영문 대문자 고정 (7)
	public static final int[] qwertyCapitalKeyCodes = codesOf("1234567890QWERTYUIOPASDFGHJKLZXCVBNM ");
	// 영문 대문자 고정 + shift (8)
	public static final int[] qwertyCapitalShiftKeyCodes = codesOf("1234567890qwertyuiopasdfghjklzxcvbnm ");
	// 특수문자 (9)
	public static final int[] specialKeyCodes = codesOf("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");

	/**
	 * Set in onCreate; done and cancel come back to this activity through the listener.
	 */
	private TransKeyView transKeyView;

	private static int[] codesOf(String chars) {
		int[] codes = new int[chars.length()];
		for (int i = 0; i < codes.length; i++) {
			// Each character is stored as its char value, and DEC_WORD reads it back unchanged.
			codes[i] = chars.charAt(i);
		}
		return codes;
	}

	/**
	 * The key table of a keypad type (4 to 9), or null.
	 */
	static int[] keyCodes(int keypadType) {
		switch (keypadType) {
		case 4:
			return numberKeyCodes;
		case 5:
			return qwertyKeyCodes;
		case 6:
			return qwertyShiftKeyCodes;
		case 7:
			return qwertyCapitalKeyCodes;
		case 8:
			return qwertyCapitalShiftKeyCodes;
		case 9:
			return specialKeyCodes;
		}
		// Callers check for null; any type outside 4 to 9 has no table.
		return null;
	}

	/**
	 * The cipher the intent asks for ("mTK_cryptAlgorithm", SEED when not given) with the secure key
	 * it hands over ("mTK_secureKey"), or a new one.
	 */
	static TransKeyCipher createCipher(Bundle extras) {
		String cryptAlgorithm = extras.getString("mTK_cryptAlgorithm");
		if (cryptAlgorithm == null) {
			// Only the name is defaulted here; TransKeyCipher checks it at first use.
			cryptAlgorithm = TransKeyCipher.SEED;
		}
		TransKeyCipher cipher = new TransKeyCipher(cryptAlgorithm);
		byte[] secureKey = extras.getByteArray("mTK_secureKey");
		if (secureKey != null) {
			// A given key is used as it is; otherwise the crypto module makes a new one.
			cipher.setSecureKey(secureKey);
		} else {
			cipher.generateSecureKey();
		}
		return cipher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// Without extras, an empty bundle lets every setting take its default.
			extras = new Bundle();
		}
		TransKeyViewData viewData = new TransKeyViewData(extras);
		transKeyView = TransKeyView.copyFromData(this, createCipher(extras), viewData);
		transKeyView.setTransKeyListener(this);
		transKeyView.setWindow(getWindow());
		setContentView(transKeyView);
	}

	@Override
	public void done(Intent data) {
		// The result has to be set before finish for the caller to receive it.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void cancel(Intent data) {
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
