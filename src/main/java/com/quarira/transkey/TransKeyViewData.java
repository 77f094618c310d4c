/*
 * Holds one keypad or pattern screen's options together with what has been entered so far. The
 * Bundle constructor reads each option from the extras, keeping the field's declared default
 * whenever an extra is absent; TransKeyCtrl then reads these options and writes the entry state
 * (encryptedData, inputLength) as keys are typed. The class is Serializable, but callback and
 * keyButtons are transient, so a deserialized copy has them null. reset clears the entry state and
 * leaves the options alone.
 */
package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;

import java.io.Serializable;

/**
 * What a keypad or pattern screen shows and what has been entered on it. The options come from
 * the extras of the intent that starts it, each under "mTK_" and the field's name.
 */
public class TransKeyViewData implements Serializable {

	/**
	 * Fixed version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	// keypad
	public int keypadMode = 4;
	/**
	 * Type of the keypad now shown; it starts as keypadMode and TransKeyCtrl.setKeypad updates it
	 * on each keypad change.
	 */
	public int keypadType = 4;
	/**
	 * Type to return to from the special keypad; 0 means none, and TransKeyCtrl then falls back to
	 * 5.
	 */
	public int savedKeypadType = 0;
	/**
	 * Passed to KeypadFactory.create to pick the keypad's layout.
	 */
	public int keypadLayout = 0;
	public int inputMode = 0;
	/**
	 * Upper bound on characters typed; TransKeyCtrl also pads its result with blank blocks up to
	 * this count.
	 */
	public int maxLength = 16;
	/**
	 * 0 turns off the minimum-length check on close.
	 */
	public int minLength = 0;
	public int dummyKeyCount = 2;
	public String titleText = "";
	public String hintText = "";
	public String noticeText = "";
	/**
	 * Toast shown when input is at maxLength; null or empty shows nothing.
	 */
	public String maxMessage = null;
	/**
	 * Toast shown on close below minLength; null or empty shows nothing.
	 */
	public String minMessage = null;
	public String popupMessage = null;
	public String popupTitleMsg = null;
	public int buttonStyle = 0;
	/**
	 * When false, TransKeyCtrl hides the caller's clear button and never wires it.
	 */
	public boolean useClearButton = true;
	public int hideTimerDelay = 2;
	public boolean upperFixMode = false;
	/**
	 * With upperFixMode false, makes a shifted keypad return to unshifted after each character.
	 */
	public boolean shiftLockEnabled = false;
	/**
	 * Makes the toggle key switch between lowercase and fixed capitals instead of reshuffling.
	 */
	public boolean alternateShift = false;
	public boolean specialKeyDisabled = false;
	/**
	 * When true, space presses are dropped.
	 */
	public boolean ignoreSpace = false;
	/**
	 * When true, input closes itself once it reaches maxLength.
	 */
	public boolean autoClose = false;
	public boolean showCursor = true;
	public boolean asteriskOnInput = false;
	public int shrinkPercent = 0;
	public float inputTextSize = 0;
	public boolean soundEnabled = false;
	public boolean landKeypadScaleEnabled = false;
	public boolean scaleNavView = false;
	public boolean useToast = false;
	public boolean useMinToast = false;
	public boolean disableButtonEffect = false;
	public boolean useCustomCursor = false;
	public boolean useNumpadCancelBtn = false;
	/**
	 * When true, 14 random bytes follow the type and index bytes of each key block; false leaves
	 * them zero.
	 */
	public boolean sameKeyEncryptEnable = true;
	public int line3Padding = 0;
	public int topPadding = 0;
	public int highestTopPadding = 0;
	public float resizeFactor = 0;
	public int uniqueIdMode = 0;
	public boolean fullScreen = false;
	/**
	 * A non-empty value adds an RSA-encrypted copy of the MAC-prefixed cipher data to the result.
	 */
	public String rsaPublicKey = null;
	public String eccPubKey = null;

	// pattern
	public boolean talkBack = false;
	public int patternColor = Color.DKGRAY;
	public int secondaryColor = Color.BLUE;
	public int lineColor = Color.BLUE;
	public boolean stealthMode = false;
	public float dotSizeRatio = 0;
	public float lineSizeRatio = 0;
	public int clearDelayMilli = 700;
	public int minCellCount = 4;
	public int titleColor = Color.BLACK;
	public String extraValue = null;
	public boolean useBackgroundDrawable = false;
	public int viewOptions = 0;
	public int totalLength = 0;
	public boolean padRandom = true;
	/**
	 * Transient, so it is not serialized and a deserialized copy has it null.
	 */
	public transient ITransKeyActionListener callback;

	// entered data
	public byte[] encryptedData = null;
	/**
	 * Number of typed characters, which is also the number of 16-byte blocks in encryptedData.
	 */
	public int inputLength = 0;
	public String dummyText = "";
	public byte[] cipherData = null;
	public int dataLength = 0;
	/**
	 * Slot 0 holds the current keypad's primary key; being transient, the whole array is null
	 * after deserialization.
	 */
	public transient KeyButton[] keyButtons = new KeyButton[1];

	public TransKeyViewData() {
	}

	/**
	 * Each Bundle getter returns the passed default when the key is absent, and getString also
	 * does so for a stored null, so every field keeps its declared default unless its extra is
	 * given.
	 */
	public TransKeyViewData(Bundle extras) {
		keypadMode = extras.getInt("mTK_keypadMode", keypadMode);
		// keypadType has no extra of its own; it starts as the keypad mode just read.
		keypadType = keypadMode;
		keypadLayout = extras.getInt("mTK_keypadLayout", keypadLayout);
		inputMode = extras.getInt("mTK_inputMode", inputMode);
		maxLength = extras.getInt("mTK_maxLength", maxLength);
		minLength = extras.getInt("mTK_minLength", minLength);
		dummyKeyCount = extras.getInt("mTK_dummyKeyCount", dummyKeyCount);
		titleText = extras.getString("mTK_titleText", titleText);
		hintText = extras.getString("mTK_hintText", hintText);
		noticeText = extras.getString("mTK_noticeText", noticeText);
		maxMessage = extras.getString("mTK_maxMessage", maxMessage);
		minMessage = extras.getString("mTK_minMessage", minMessage);
		popupMessage = extras.getString("mTK_popupMessage", popupMessage);
		popupTitleMsg = extras.getString("mTK_popupTitleMsg", popupTitleMsg);
		buttonStyle = extras.getInt("mTK_buttonStyle", buttonStyle);
		useClearButton = extras.getBoolean("mTK_useClearButton", useClearButton);
		hideTimerDelay = extras.getInt("mTK_hideTimerDelay", hideTimerDelay);
		upperFixMode = extras.getBoolean("mTK_upperFixMode", upperFixMode);
		shiftLockEnabled = extras.getBoolean("mTK_shiftLockEnabled", shiftLockEnabled);
		alternateShift = extras.getBoolean("mTK_alternateShift", alternateShift);
		specialKeyDisabled = extras.getBoolean("mTK_specialKeyDisabled", specialKeyDisabled);
		ignoreSpace = extras.getBoolean("mTK_ignoreSpace", ignoreSpace);
		autoClose = extras.getBoolean("mTK_autoClose", autoClose);
		showCursor = extras.getBoolean("mTK_showCursor", showCursor);
		asteriskOnInput = extras.getBoolean("mTK_asteriskOnInput", asteriskOnInput);
		shrinkPercent = extras.getInt("mTK_shrinkPercent", shrinkPercent);
		inputTextSize = extras.getFloat("mTK_inputTextSize", inputTextSize);
		soundEnabled = extras.getBoolean("mTK_soundEnabled", soundEnabled);
		landKeypadScaleEnabled = extras.getBoolean("mTK_landKeypadScaleEnabled", landKeypadScaleEnabled);
		scaleNavView = extras.getBoolean("mTK_scaleNavView", scaleNavView);
		useToast = extras.getBoolean("mTK_useToast", useToast);
		useMinToast = extras.getBoolean("mTK_useMinToast", useMinToast);
		disableButtonEffect = extras.getBoolean("mTK_disableButtonEffect", disableButtonEffect);
		useCustomCursor = extras.getBoolean("mTK_useCustomCursor", useCustomCursor);
		useNumpadCancelBtn = extras.getBoolean("mTK_useNumpadCancelBtn", useNumpadCancelBtn);
		sameKeyEncryptEnable = extras.getBoolean("mTK_sameKeyEncryptEnable", sameKeyEncryptEnable);
		line3Padding = extras.getInt("mTK_line3Padding", line3Padding);
		topPadding = extras.getInt("mTK_topPadding", topPadding);
		highestTopPadding = extras.getInt("mTK_highestTopPadding", highestTopPadding);
		resizeFactor = extras.getFloat("mTK_resizeFactor", resizeFactor);
		uniqueIdMode = extras.getInt("mTK_uniqueIdMode", uniqueIdMode);
		fullScreen = extras.getBoolean("mTK_fullScreen", fullScreen);
		rsaPublicKey = extras.getString("mTK_rsaPublicKey", rsaPublicKey);
		eccPubKey = extras.getString("mTK_eccPubKey", eccPubKey);

		talkBack = extras.getBoolean("mTK_talkBack", talkBack);
		patternColor = extras.getInt("mTK_patternColor", patternColor);
		secondaryColor = extras.getInt("mTK_secondaryColor", secondaryColor);
		lineColor = extras.getInt("mTK_lineColor", lineColor);
		stealthMode = extras.getBoolean("mTK_stealthMode", stealthMode);
		dotSizeRatio = extras.getFloat("mTK_dotSizeRatio", dotSizeRatio);
		lineSizeRatio = extras.getFloat("mTK_lineSizeRatio", lineSizeRatio);
		clearDelayMilli = extras.getInt("mTK_clearDelayMilli", clearDelayMilli);
		minCellCount = extras.getInt("mTK_minCellCount", minCellCount);
		titleColor = extras.getInt("mTK_titleColor", titleColor);
		extraValue = extras.getString("mTK_extraValue", extraValue);
		useBackgroundDrawable = extras.getBoolean("mTK_useBackgroundDrawable", useBackgroundDrawable);
		viewOptions = extras.getInt("mTK_viewOptions", viewOptions);
		totalLength = extras.getInt("mTK_totalLength", totalLength);
		padRandom = extras.getBoolean("mTK_padRandom", padRandom);
	}

	/**
	 * Forgets what has been entered.
	 */
	public void reset() {
		// Options such as maxLength or keypadType are left as they were.
		encryptedData = null;
		inputLength = 0;
		dummyText = "";
		cipherData = null;
		dataLength = 0;
	}
}
