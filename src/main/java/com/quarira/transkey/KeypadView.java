/*
 * Keypad variant on KeypadBase that supplies its own resource ids and an empty keypad name, then
 * leaves key initialisation and layout building to the base class. Each resource id is resolved by
 * name and type in the host package at runtime.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.ba;
import com.quarira.transkey.util.StringDecoder;

public class KeypadView extends KeypadBase {

	private static final String KEYPAD_TEXT = "";
	
	@Override
	protected void loadResourceIds() {
		// getIdentifier returns 0 when no resource matches the name and type, so a missing
		// resource leaves that id at 0.
		keypadResId  = resources.getIdentifier(ba.K(""), StringDecoder.decode(""), packageName);
		keyResId     = resources.getIdentifier(ba.K(""), StringDecoder.decode(""), packageName);	
		inputResId   = resources.getIdentifier(ba.K(""), StringDecoder.decode(""), packageName);
		deleteResId  = resources.getIdentifier(ba.K(""), StringDecoder.decode(""), packageName);	
		completeResId = resources.getIdentifier(ba.K(""), StringDecoder.decode(""), packageName);	
	}
	
	@Override
	protected void initKeypad(
			final int keypad_length, final StringBuffer hashedData, final int buttoncount, final boolean isPara, final boolean isLimitedRandom,
			final int randomSize
			)
	{
		// Set before delegating, so the value is in place while the base initialisation runs.
		keypadName = "";
		super.initKeypad(keypad_length, hashedData, buttoncount, isPara, isLimitedRandom, randomSize);
	}	
	
	public KeypadView(Context context, TransKeyViewData config, boolean bRandom, StringBuffer hashedData) {
		super(context, config, bRandom, hashedData);
		DebugLog.log(logTag, ba.K(""));
	}

	@Override
	public void createKeyboardLayout() {
		DebugLog.log(logTag, StringDecoder.decode(""));
		// Delegates with the keyboardLayoutId field held by the base class.
		super.createKeyboardLayout(keyboardLayoutId);
	}

}
