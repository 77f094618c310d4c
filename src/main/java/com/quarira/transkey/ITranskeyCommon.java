package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

/**
 * Names and ids the keypad screens share.
 */
public interface ITranskeyCommon {

	/**
	 * Name of the input image of a key: the prefix of its kind (TransKeyView.KEY_PRE_STRING_INPUT:
	 * lower case, upper case, digit, symbol, space) and its number, as TransKeyView composes them.
	 * The space key (-4) stands at the entry after the letters of the keypad-5 table.
	 */
	static String getKeyImageName(int keypadType, int code) {
		int index = code;
		// Space always takes the last entry of the keypad-5 table (index 36), whatever keypadType
		// asked.
		if (code == KeypadBase.KEY_SPACE) {
			keypadType = 5;
			index = TransKeyActivity.qwertyKeyCodes.length - 1;
		}
		int[] codes = TransKeyActivity.keyCodes(keypadType);
		// An unknown keypad type or an index outside the table gives an empty name.
		if (codes == null || index < 0 || index >= codes.length) {
			return "";
		}
		char value = (char) TransKeyCipher.DEC_WORD(codes[index]);
		String[] prefix = TransKeyView.KEY_PRE_STRING_INPUT;
		if (Character.isLowerCase(value)) {
			// Letters are numbered by alphabet, not by table place: 'q' gives prefix[0] + 16.
			return prefix[0] + (value - 'a');
		} else if (Character.isUpperCase(value)) {
			return prefix[1] + (value - 'A');
		} else if (Character.isDigit(value)) {
			// Digits keep their table index: '1' gives prefix[2] + 0, '0' gives prefix[2] + 9.
			return prefix[2] + index;
		} else if (Character.isWhitespace(value)) {
			return prefix[4];
		} else if (index >= 10 && index < 21) {
			return prefix[2] + index;
		} else if (index >= 21) {
			// Index 21 and above drop 11: index 21 gives prefix[3] + 10.
			return prefix[3] + (index - 11);
		}
		return prefix[3] + index;
	}

	/**
	 * The device's id (Settings.Secure.ANDROID_ID).
	 */
	static String getDeviceUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; callers then get an empty string.
		return (id != null) ? id : "";
	}
}
