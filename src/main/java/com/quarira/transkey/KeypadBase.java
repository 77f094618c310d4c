package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad of TransKeyView and TransKeyCtrl: the keys of one key table (TransKeyActivity) in rows,
 * with blank keys at random places, and a row of function keys. A key pressed goes to the
 * IKeypadActionListener. No key is laid out while the keypad state (checkState) is not valid.
 */
public class KeypadBase extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	// 키패드 사용 상태: 2 일 때만 키를 배치한다
	static int checkState = 0;

	private static final String VERSION = "1.0";

	// function keys, as TransKeyView reads them
	static final int KEY_TOGGLE = -1;
	static final int KEY_SYMBOL = -2;
	static final int KEY_ALPHABET = -3;
	static final int KEY_SPACE = -4;
	static final int KEY_DONE = -5;
	static final int KEY_SHIFT = -6;
	static final int KEY_DELETE = -8;
	static final int KEY_BLANK = -9;
	static final int KEY_CANCEL = -10;

	protected String logTag = getClass().getSimpleName();
	protected Context context;
	protected Resources resources;
	// package the keypad resolves its resources in
	protected String packageName;
	protected String keypadName = "";

	// resolved by loadResourceIds: the keypad's layout, the key background (normal, pressed),
	// the delete and the complete key images
	protected int keypadResId;
	protected int keyResId;
	protected int inputResId;
	protected int deleteResId;
	protected int completeResId;
	protected int keyboardLayoutId;

	public int keyPadType;
	public KeyButton primaryKey;
	/**
	 * Starts empty, never null, so getSpaceKey finds nothing instead of failing before the first
	 * layout.
	 */
	public KeyButton[] keyButtons = new KeyButton[0];
	public KeypadInfo keypadInfo = new KeypadInfo();

	protected TransKeyViewData config;
	protected boolean bRandom;
	// the keys in order, a character a key (' ': a blank key)
	protected StringBuffer keyText = new StringBuffer();

	private IKeypadActionListener actionListener;
	private float scaleRate = 1f;

	/**
	 * Width and height of the laid-out keypad, in pixels.
	 */
	public static class KeypadInfo {
		public int width;
		public int height;
	}

	public KeypadBase(Context context, TransKeyViewData config, boolean bRandom, StringBuffer hashedData) {
		super(context);
		setOrientation(VERTICAL);
		this.context = context;
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
		this.config = config;
		this.bRandom = bRandom;
		this.keyPadType = config.keypadMode;

		// Resource ids come first, since the layout id and the key height depend on them.
		loadResourceIds();
		keyboardLayoutId = keypadResId;
		// Keys are ordered before the layout is built, because createKeyboardLayout reads keyText.
		arrangeKeys(hashedData);
		setContentDescription(keypadName);
		createKeyboardLayout();
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * The keypad state that ViewFactory checks.
	 */
	public static int getCheckState() {
		return checkState;
	}

	protected void loadResourceIds() {
	}

	private void arrangeKeys(StringBuffer hashedData) {
		// Letter and symbol keypads spread their blank keys a row at a time; the number keypad
		// puts them anywhere.
		initKeypad(charCount(), hashedData, config.dummyKeyCount, keyPadType != 4, false, 0);
	}

	// the table's characters, less the space that ends the letter tables
	private int charCount() {
		int[] codes = TransKeyActivity.keyCodes(keyPadType);
		if (codes == null) {
			return 0;
		}
		int n = codes.length;
		// Only a trailing space is dropped: keypad 5 gives 36, keypad 4 gives 10, keypad 9 keeps
		// all 32.
		if (n > 0 && TransKeyCipher.DEC_WORD(codes[n - 1]) == ' ') {
			n--;
		}
		return n;
	}

	private int columns() {
		return (keyPadType == 4) ? 4 : 11;
	}

	/**
	 * Orders the keys: the arrangement in hashedData when it holds one, else the table's first
	 * keypad_length characters (shuffled when bRandom) with buttoncount blank keys put in at random,
	 * one a row in turn when isPara, within the first randomSize places when isLimitedRandom.
	 * A given empty hashedData receives the arrangement.
	 */
	protected void initKeypad(final int keypad_length, final StringBuffer hashedData, final int buttoncount,
			final boolean isPara, final boolean isLimitedRandom, final int randomSize) {
		keyText = new StringBuffer();
		// A filled hashedData is taken as it is, with no shuffle and no new blanks.
		if (hashedData != null && hashedData.length() > 0) {
			keyText.append(hashedData);
			return;
		}
		int[] codes = TransKeyActivity.keyCodes(keyPadType);
		for (int i = 0; i < keypad_length; i++) {
			keyText.append((char) TransKeyCipher.DEC_WORD(codes[i]));
		}
		RandomGenerator random = RandomGenerator.getInstance();
		if (bRandom) {
			// Swaps each place with a random one at or before it, so every order of the keys can
			// come out.
			for (int i = keyText.length() - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				char c = keyText.charAt(i);
				keyText.setCharAt(i, keyText.charAt(j));
				keyText.setCharAt(j, c);
			}
		}
		int columns = columns();
		// Rounded up: 36 keys and 2 blanks over 11 columns give 4 rows.
		int rows = (keypad_length + buttoncount + columns - 1) / columns;
		for (int n = 0; n < buttoncount; n++) {
			int from = 0;
			int to = keyText.length();
			if (isPara && rows > 0) {
				// Blank n goes into row n % rows, counted on the text as it grows; with 4 rows,
				// blank 0 lands in places 0 to 10 and blank 1 in places 11 to 21.
				from = Math.min((n % rows) * columns, keyText.length());
				to = Math.min(from + columns - 1, keyText.length());
			}
			if (isLimitedRandom) {
				// When limited, the range stops at randomSize but never starts before from.
				to = Math.max(from, Math.min(to, randomSize));
			}
			// nextInt takes to - from + 1 so the blank can also go right after the last place of
			// the range.
			keyText.insert(from + random.nextInt(to - from + 1), ' ');
		}
		if (hashedData != null) {
			hashedData.append(keyText);
		}
	}

	public void createKeyboardLayout() {
		createKeyboardLayout(keyboardLayoutId);
	}

	/**
	 * Lays out the keys (under the layout layoutId, when there is one).
	 */
	public void createKeyboardLayout(int layoutId) {
		// Cleared first, so an invalid state leaves no keys rather than those of an earlier
		// layout.
		removeAllViews();
		keyButtons = new KeyButton[0];
		primaryKey = null;

		// In that case keyButtons stays empty and primaryKey stays null.
		if (checkState != 2) {
			DebugLog.log(logTag, "keypad state not valid: " + checkState);
			return;
		}

		if (layoutId != 0) {
			LayoutInflater.from(context).inflate(layoutId, this);
		}

		int[] codes = TransKeyActivity.keyCodes(keyPadType);
		int columns = columns();
		int keyHeight = keyHeight();
		List<KeyButton> keys = new ArrayList<KeyButton>();
		LinearLayout row = null;
		// Starts at columns so the first character opens a row.
		int col = columns;
		int rowCount = 0;

		for (int i = 0; i < keyText.length(); i++) {
			if (col == columns) {
				row = addRow(keyHeight);
				rowCount++;
				col = 0;
				// The fourth row of a letter or symbol keypad starts with shift, or with alphabet
				// on keypad 9, and that key takes one of its columns.
				if (keyPadType != 4 && rowCount == 4) {
					addKey(row, new KeyButton(context, (keyPadType == 9) ? KEY_ALPHABET : KEY_SHIFT), keys);
					col++;
				}
			}
			char c = keyText.charAt(i);
			KeyButton key;
			if (c == ' ') {
				key = new KeyButton(context, KEY_BLANK);
			} else {
				// A character not in the table gets KEY_BLANK from indexOf, and its image name is
				// then empty.
				key = new KeyButton(context, indexOf(codes, c));
				setKeyImage(key, ITranskeyCommon.getKeyImageName(keyPadType, key.code), null);
			}
			addKey(row, key, keys);
			col++;
		}

		// The function row always comes last, under the character rows.
		row = addRow(keyHeight);
		rowCount++;
		if (keyPadType == 4) {
			addKey(row, new KeyButton(context, KEY_DELETE), keys);
			if (config.useNumpadCancelBtn) {
				addKey(row, new KeyButton(context, KEY_CANCEL), keys);
			}
		} else {
			if (keyPadType != 9) {
				addKey(row, new KeyButton(context, KEY_TOGGLE), keys);
				addKey(row, new KeyButton(context, KEY_SYMBOL), keys);
			}
			addKey(row, new KeyButton(context, KEY_SPACE), keys);
			addKey(row, new KeyButton(context, KEY_DELETE), keys);
		}
		addKey(row, new KeyButton(context, KEY_DONE), keys);

		keyButtons = keys.toArray(new KeyButton[keys.size()]);
		// The function row always adds KEY_DONE, so keyButtons is never empty here.
		primaryKey = keyButtons[0];
		keypadInfo.width = resources.getDisplayMetrics().widthPixels;
		// Counts the function row too: 4 character rows and 1 function row of 120 px give 600.
		keypadInfo.height = keyHeight * rowCount;
		DebugLog.log(logTag, keypadName + " " + keyButtons.length + " keys");
	}

	private LinearLayout addRow(int keyHeight) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));
		return row;
	}

	private void addKey(LinearLayout row, KeyButton key, List<KeyButton> keys) {
		// Character and blank keys get the key background, but only character keys report touches
		// for the magnifier.
		if (key.code >= 0 || key.code == KEY_BLANK) {
			setKeyBackground(key);
			if (key.code >= 0) {
				key.setOnTouchListener(this);
			}
		} else if (key.code == KEY_DELETE && deleteResId != 0) {
			key.setImageResource(deleteResId);
		} else if (key.code == KEY_DONE && completeResId != 0) {
			key.setImageResource(completeResId);
		}
		key.setSoundEffectsEnabled(config.soundEnabled);
		// Every key, blank and function keys included, goes to onKey when clicked.
		key.setOnClickListener(this);
		// Width 0 with weight 1 gives the keys of a row equal shares of its width.
		row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		keys.add(key);
	}

	private static int indexOf(int[] codes, char c) {
		// The first match wins.
		for (int i = 0; i < codes.length; i++) {
			if (TransKeyCipher.DEC_WORD(codes[i]) == c) {
				return i;
			}
		}
		return KEY_BLANK;
	}

	private void setKeyBackground(KeyButton key) {
		if (keyResId == 0) {
			return;
		}
		StateListDrawable states = new StateListDrawable();
		// The pressed image is only added when it exists and button effects are on.
		if (inputResId != 0 && !config.disableButtonEffect) {
			states.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(inputResId));
		}
		// StateListDrawable uses the first state that matches, so the catch-all state has to come
		// after the pressed one.
		states.addState(new int[] {}, resources.getDrawable(keyResId));
		key.setBackgroundDrawable(states);
	}

	// the key background's height scaled to the keypad's width, else 48dp
	private int keyHeight() {
		// Reset on each call, so getScaleRate gives 1 when the image has no size.
		scaleRate = 1f;
		if (keyResId != 0) {
			Drawable d = resources.getDrawable(keyResId);
			if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				// Width 1080 px over 11 columns with a 90 px wide image gives about 1.09, so a 100
				// px tall image makes keys 109 px high.
				scaleRate = (float) resources.getDisplayMetrics().widthPixels / columns() / d.getIntrinsicWidth();
				return Math.round(d.getIntrinsicHeight() * scaleRate);
			}
		}
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics()));
	}

	/**
	 * Puts the images named normal and pressed on the key (none when they don't resolve).
	 */
	public void setKeyImage(KeyButton key, String normal, String pressed) {
		int normalId = resources.getIdentifier(normal, "drawable", packageName);
		// When normal does not resolve, the key keeps whatever image it already had.
		if (normalId == 0) {
			return;
		}
		int pressedId = (pressed != null) ? resources.getIdentifier(pressed, "drawable", packageName) : 0;
		StateListDrawable states = new StateListDrawable();
		if (pressedId != 0) {
			states.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(pressedId));
		}
		// The catch-all state comes last, for the same reason as in setKeyBackground.
		states.addState(new int[] {}, resources.getDrawable(normalId));
		key.setImageDrawable(states);
	}

	public void setKeypadActionListener(IKeypadActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Puts the blank keys at new places.
	 */
	public void reArrangeKey() {
		// null makes a new arrangement, and that arrangement is not passed back in any hashedData.
		arrangeKeys(null);
		createKeyboardLayout();
	}

	public KeyButton getSpaceKey() {
		for (KeyButton key : keyButtons) {
			if (key.code == KEY_SPACE) {
				return key;
			}
		}
		return null;
	}

	// the keys' size against their images' size
	public float getScaleRate() {
		return scaleRate;
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null && v instanceof KeyButton) {
			actionListener.onKey((KeyButton) v);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the touch still goes on to the click; with button effects off, no
		// magnifier is shown.
		if (actionListener == null || config.disableButtonEffect) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			actionListener.onDrawPopup((KeyButton) v);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			actionListener.onDrawPopup(null);
		}
		return false;
	}
}
