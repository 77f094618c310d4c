/*
 * Builds an on-screen keypad inside an inflated layout. A character buffer is filled with the code
 * table for the keypad type and gets blank slots, placed at random or copied from a given word.
 * Screen metrics set a scale, and buildKeys turns each buffer slot into a KeyButton across four
 * character rows, then adds a row of function keys. Character keys record a hit rectangle in
 * keyByCode through layoutKey. onInterceptTouchEvent uses those rectangles to highlight the key
 * under the finger and to report a key lifted after sliding, while plain clicks reach the
 * IKeypadActionListener through onClick. Constructors must set their option fields before
 * initLayout runs, because computeLayoutMetrics, setKeyMargins and buildKeys read them.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.PatternStrings;
import com.quarira.transkey.util.StringDecoder;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeypadViewDialog extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Function keys use negative codes, while character keys take their non-negative keyIndex as
	 * code, so setKeyBackground and loadKeyDrawable treat code >= 0 as a character key.
	 */
	public static final int KEY_OK = -2;
	public static final int KEY_CANCEL = -3;
	public static final int KEY_ENTER = -4;
	public static final int KEY_DELETE = -5;
	public static final int KEY_ABC = -6;
	public static final int KEY_SYMBOLS = -7;
	public static final int KEY_CAPS = -8;
	public static final int KEY_SPACE = -9;
	public static final int KEY_BLANK = -10;
	public static final int KEY_DONE = -1;
	private static final String EMPTY_TEXT = "";
	private static final String EMPTY_LABEL = "";

	/**
	 * Slot count per character row for every type except 4; scramblePadding uses it as the row
	 * stride when placing blanks, and computeLayoutMetrics uses it as the column count.
	 */
	private final int COLUMNS_MAX = 11;
	/**
	 * Resource names of the five row containers: indices 0 to 3 hold character rows and index 4
	 * holds the function-key row.
	 */
	final static String ROW_IDS[] = { PatternStrings.decode(""),
			StringDecoder.decode(""), PatternStrings.decode(""),
			StringDecoder.decode(""), PatternStrings.decode("") };

	/**
	 * initLayout copies one of these tables, chosen by keypad type (4 to 9), into the buffer as
	 * chars, and buildKeys caps the number of character keys at that same table's length.
	 */
	private static int[] LETTER_CODES = {

	};

	private static int[] DIGIT_CODES = {

	};

	private static int[] SYMBOL_CODES = {

	};

	private static int[] ALT_CODES = {

	};

	private static int[] SHIFT_CODES = {

	};

	private static int[] EXTRA_CODES = {

	};

	/**
	 * Drawable names for blank keys, SPACE_TAG on type 4 and BLANK_TAG otherwise; loadKeyDrawable
	 * gives a BLANK_TAG key the same image for its pressed and unpressed states.
	 */
	static String SPACE_TAG = EMPTY_LABEL;
	static String BLANK_TAG = EMPTY_LABEL;

	/**
	 * Indexes into LABEL_PREFIXES; a drawable name is formed as prefix plus a number or suffix.
	 */
	static int TYPE_LOWER = 0;
	static int TYPE_UPPER = 1;
	static int TYPE_DIGIT = 2;
	static int TYPE_SYMBOL = 3;
	static int TYPE_NUMPAD = 4;
	static int TYPE_LABEL = 5;
	static int TYPE_ALT = 6;

	static String LABEL_PREFIXES[] = { StringDecoder.decode(""),
			PatternStrings.decode(""),
			StringDecoder.decode(""),
			PatternStrings.decode(""),
			StringDecoder.decode(""),
			PatternStrings.decode(""),
			StringDecoder.decode("") };

	/**
	 * Lengths of five code tables, in the order digit, symbol, alt, shift and extra.
	 */
	static int[] CODE_LENGTHS = { DIGIT_CODES.length, SYMBOL_CODES.length,
			ALT_CODES.length, SHIFT_CODES.length, EXTRA_CODES.length };

	Context context;
	Resources resources;
	String packageName;
	View rootView;
	StringBuffer buffer;
	IKeypadActionListener actionListener;
	/**
	 * Maps the keyTag passed to layoutKey to its KeyButton, and findKeyAt scans it; a second key
	 * with the same tag replaces the first.
	 */
	Map<Integer, Object> keyByCode = new HashMap<Integer, Object>();
	private final int ROWS_ALT = 4;
	private final int ROWS_SHIFT = 4;
	private final int COLUMNS_NUMPAD = 4;
	private final int COLS_MAX = 10;
	/**
	 * Reference screen widths: 480 in portrait and 800 in landscape, used to derive ratio.
	 */
	private final float REF_WIDTH = 480f;
	private final float REF_HEIGHT = 800f;
	/**
	 * Scaled size of one character key, set by the first layoutKey call and then reused for every
	 * later key.
	 */
	int keyWidth = 0;
	int keyHeight = 0;
	/**
	 * Scaled width of the first function key in row 3; layoutKey shifts row-3 keys one more column
	 * when it exceeds one and a half keys.
	 */
	int spacingX = 0;
	LayoutInflater inflater;
	/**
	 * Coordinates of the latest intercepted touch event.
	 */
	int touchX = 0;
	int touchY = 0;
	/**
	 * keyTag of the highlighted key and of the key under the finger; 0 means no highlight.
	 */
	int lastHighlight = 0;
	int lastKeyIndex = 0;
	static final int[][] DEFAULT_LAYOUT = {};

	static final int[][] EXTRA_LAYOUT = {};

	static final int[][] NUMPAD_LAYOUT = {};

	private boolean valid = true;
	public int keypadType;
	private String specialChars = "";
	/**
	 * Counts of blanked special characters, grouped by original key code: 0 to 8, 9 to 18, 19 to
	 * 27 and 28 to 31.
	 */
	private int[] specialCounts = new int[4];
	/**
	 * Number of blanks that scramblePadding adds for types 4, 7, 8 and 9; types 5 and 6 always get
	 * five.
	 */
	int length = 4;
	int screenWidth = 0;
	int statusBarHeight = 0;

	float densityFactor = 0.0f;
	float density = 1.0f;
	float scale = 0.0f;
	private float ratio = 0.0f;
	private float keyboardWidth = 0.0f;

	/**
	 * Margins in pixels; computeLayoutMetrics sets every gap to the same scaled value, while
	 * padLeft stays 4 and padTop stays 0.
	 */
	int padTop = 0;
	int gapV = 0;
	int padLeft = 0;
	int gapSmall = 0;
	int gapNumpad = 0;
	int gapRight = 0;

	int seed = 0;
	boolean shuffled = false;
	/**
	 * Extra bottom margin for row 3; setKeyMargins clamps it to 50 and writes the clamped value
	 * back into this field.
	 */
	int extraBottom = 0;
	private int rowGap = 0;
	private int topOffset = 0;
	private boolean showLabels = false;
	private boolean flagQb = false;
	boolean hasSpecial = false;
	int width = 0;
	boolean silent = false;
	private int keyBgDefault;
	private int keyBgPressed;
	private int keyBgSpecial;
	private int keyBgNumpad;
	private int keyBgNormal;
	/**
	 * When 1, character keys get a state-list background and onInterceptTouchEvent leaves
	 * highlighting to the framework.
	 */
	int mode = 0;
	boolean useLabelSuffix = false;
	int labelStyle = 0;
	private boolean useDisplayNames = false;

	/**
	 * Maps a column count n (1 to columns) to the scaled width of n keys plus the n-1 gaps between
	 * them; snapToGrid rounds widths to these values.
	 */
	Map<Integer, Integer> keyPositions;

	ScreenInfo screenInfo;

	/**
	 * Stores every layout option before initLayout builds the view, and passes a null word so
	 * blank positions are chosen at random.
	 */
	public KeypadViewDialog(Context context, int type, int length, int seed,
			boolean shuffled, int extraBottom, int rgap, int topOff,
			boolean blank, int w, boolean soundOff, int mode, boolean labels,
			boolean qb, boolean useLabelSuffix, int labelType, boolean useDisplayNames) {
		super(context);
		this.extraBottom = extraBottom;
		this.hasSpecial = blank;
		this.rowGap = rgap;
		this.topOffset = topOff;
		this.showLabels = labels;
		this.flagQb = qb;
		this.labelStyle = labelType;
		this.useLabelSuffix = useLabelSuffix;
		this.width = w;
		this.useDisplayNames = useDisplayNames;
		initLayout(type, length, null, seed, shuffled, soundOff, mode);
	}

	/**
	 * extraBottom, hasSpecial and useDisplayNames keep their defaults here, so row 3 gets no extra
	 * bottom margin, KEY_OK keeps its pressed image and the fixed function layouts are used.
	 */
	public KeypadViewDialog(Context context, int type, int length, int seed,
			boolean shuffled, int w, boolean soundOff, int mode, int rgap,
			int topOff, boolean labels, boolean qb, int labelStyle) {
		super(context);

		this.width = w;
		this.rowGap = rgap;
		this.topOffset = topOff;
		this.topOffset = topOff;
		this.showLabels = labels;
		this.flagQb = qb;
		this.labelStyle = labelStyle;
		initLayout(type, length, null, seed, shuffled, soundOff, mode);
	}

	/**
	 * A non-null word makes the blank positions copy the spaces in that word instead of being
	 * chosen at random.
	 */
	public KeypadViewDialog(Context context, int type, int length,
			StringBuffer word, int seed, boolean shuffled, int extraBottom,
			int gap, boolean blank, int w, boolean soundOff, int mode,
			boolean useDisplayNamesCheck) {
		super(context);
		this.extraBottom = extraBottom;
		this.hasSpecial = blank;
		this.rowGap = gap;
		this.width = w;
		this.useDisplayNames = useDisplayNamesCheck;
		initLayout(type, length, word, seed, shuffled, soundOff, mode);
	}

	/**
	 * Uses default margins and offsets, so only width, sound and display-name options differ from
	 * the field defaults.
	 */
	public KeypadViewDialog(Context context, int type, int length,
			StringBuffer word, int seed, boolean shuffled, int w,
			boolean soundOff, int mode, boolean useDisplayNamesCheck) {
		super(context);
		this.width = w;
		this.useDisplayNames = useDisplayNamesCheck;
		initLayout(type, length, word, seed, shuffled, soundOff, mode);
	}

	/**
	 * Order matters here: the buffer must be complete before key creation, the layout must be
	 * inflated before rows are looked up, and computeLayoutMetrics must set scale and gaps before
	 * buildKeys sizes keys; without that, scale stays 0 and every key is sized to 0.
	 */
	private void initLayout(int type, int length, StringBuffer word, int seed,
			boolean shuffled, boolean soundOff, int mode) {
		this.keypadType = type;
		this.length = length;
		// Holds one char per key slot in display order, with ' ' marking a blank slot.
		buffer = new StringBuffer(50);
		this.seed = seed;
		this.shuffled = shuffled;
		this.silent = soundOff;
		this.mode = mode;
		// Any type outside 4 to 9 leaves the buffer empty here.
		switch (type) {
		case 5:
			for (int i = 0; i < DIGIT_CODES.length; i++) {
				buffer.append((char) DIGIT_CODES[i]);
			}
			break;
		case 6:
			for (int i = 0; i < SYMBOL_CODES.length; i++) {
				buffer.append((char) SYMBOL_CODES[i]);
			}
			break;
		case 7:
			for (int i = 0; i < ALT_CODES.length; i++) {
				buffer.append((char) ALT_CODES[i]);
			}
			break;
		case 8:
			for (int i = 0; i < SHIFT_CODES.length; i++) {
				buffer.append((char) SHIFT_CODES[i]);
			}
			break;
		case 9:
			for (int i = 0; i < EXTRA_CODES.length; i++) {
				buffer.append((char) EXTRA_CODES[i]);
			}
			break;
		case 4:
			for (int i = 0; i < LETTER_CODES.length; i++) {
				buffer.append((char) LETTER_CODES[i]);
			}
			break;
		}

		// Context and resources are read after super, since getContext is only usable once the
		// view is constructed.
		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();

		if (word == null) {
			scramblePadding();
		} else {
			copySpaces(word, buffer);
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		// getIdentifier returns 0 when no resource of that name exists, and inflating id 0 throws
		// Resources.NotFoundException.
		final int layoutLayoutId = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
		inflater = (LayoutInflater) context
				.getSystemService(PatternStrings.decode(""));
		rootView = inflater.inflate(layoutLayoutId, null);
		addView(rootView, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Must precede buildKeys, because key widths, margins and keyPositions all come from the
		// scale computed here.
		computeLayoutMetrics();
		buildKeys();
		setOnTouchListener(this);
	}

	/**
	 * Inserts ' ' slots into the buffer with SecureRandom, choosing the strategy by keypad type,
	 * and for type 9 then appends a fixed string after all slots.
	 */
	private void scramblePadding() {
		int l = buffer.length();
		int c = l + length;
		try {
			SecureRandom srand = SecureRandom.getInstance(PatternStrings
					.decode(""));
			if (keypadType != 5
					&& keypadType != 6) {
				if (keypadType != 7
						&& keypadType != 8) {
					// Each pass inserts at nextInt(l), so a blank lands before some existing char
					// and never at the end, and l grows by one per pass; for example, with l=10
					// and length=4 the loop stops at 14 after four blanks.
					while (l < c) {
						int r = srand.nextInt(l);
						buffer.insert(r, ' ');
						if (l < buffer.length()) {
							l = buffer.length();
						}
					}
				} else {
					// For types 7 and 8, one blank goes into the first 11 slots, then length more
					// go anywhere from slot 11 onward; for example, l=30 and length=3 yield four
					// blanks in total.
					final int COL_OFFS = 0;
					int r = srand.nextInt(COLUMNS_MAX);
					buffer.insert(COL_OFFS + r, ' ');
					// rs comes from the original length and is never updated, so later inserts
					// stay within slots 11 to 11+rs-1.
					int rs = l - COLUMNS_MAX;
					while (l < c) {
						r = srand.nextInt(rs);
						buffer.insert(COLUMNS_MAX + r, ' ');
						if (l < buffer.length()) {
							l = buffer.length();
						}
					}
				}
			} else {
				// Exactly five blanks: one in each of the first two 11-slot rows, two in the third
				// (the first within its first 10 slots), and one within the first 8 slots of the
				// fourth; each offset assumes the earlier rows already hold 11 slots.
				int r = srand.nextInt(COLUMNS_MAX);
				buffer.insert(0 + r, ' ');
				r = srand.nextInt(COLUMNS_MAX);
				buffer.insert(COLUMNS_MAX + r, ' ');
				r = srand.nextInt(COLS_MAX);
				buffer.insert(COLUMNS_MAX * 2 + r, ' ');
				r = srand.nextInt(COLUMNS_MAX);
				buffer.insert(COLUMNS_MAX * 2 + r, ' ');
				r = srand.nextInt(COLUMNS_MAX - 3);
				buffer.insert(COLUMNS_MAX * 3 + r, ' ');
			}
		} catch (NoSuchAlgorithmException nsae) {
			DebugLog.debug(StringDecoder.decode(""), nsae.getStackTrace()
					.toString());
		}
		// Appended after scrambling, so this text always stays at the end of a type 9 buffer.
		if (this.keypadType == 9) {
			buffer.append(PatternStrings.decode(""));
		}
	}

	/**
	 * Walks a from left to right and inserts a blank into b at each space index, so b's blanks end
	 * up at the same indices as a's; for example, a="ab c" turns b="xyz" into "xy z". An index
	 * past b's length throws StringIndexOutOfBoundsException.
	 */
	private void copySpaces(StringBuffer a, StringBuffer b) {
		int l = a.length();
		for (int i = 0; i < l; i++) {
			char c = a.charAt(i);
			if (c == ' ') {
				b.insert(i, ' ');
			}
		}
	}

	/**
	 * Builds character rows 0 to 3 from the buffer, then the function row from a layout table
	 * whose entries are pairs of drawable suffix and key code.
	 */
	protected void buildKeys() {
		int[][] layout = DEFAULT_LAYOUT;
		LinearLayout row = null;
		int cols = 0;

		// If KeypadView.checkState is not 2, no keys are created and isValid reports false
		// afterwards.
		if (KeypadView.checkState != 2) {
			Toast.makeText(
					context,
					PatternStrings.decode(""),
					Toast.LENGTH_LONG).show();
			valid = false;
			return;
		}

		// Read here so that isSpecialChar sees the current blocked set while keys are built.
		specialChars = TransKeyDialog.blockedChars;

		// A LinkedHashMap keeps insertion order, so the put order is the order handed to
		// Utils.convertMapToArray, with the key as drawable suffix and the value as key code.
		if (this.useDisplayNames) {
			LinkedHashMap<Integer, Integer> config = new LinkedHashMap<Integer, Integer>();
			config.put(1, KEY_ABC);
			config.put(0, KEY_CAPS);
			config.put(2, KEY_OK);
			config.put(3, KEY_DONE);
			config.put(4, KEY_ENTER);
			config.put(9, KEY_BLANK);
			config.put(5, KEY_DELETE);
			layout = Utils.convertMapToArray(config);
		}

		// Type 4 uses 4 columns and only three character rows, because the row loop stops before
		// row 3.
		if (this.keypadType == 4) {
			cols = COLUMNS_NUMPAD;
			layout = NUMPAD_LAYOUT;
			resources.getIdentifier(SPACE_TAG, StringDecoder.decode(""),
					packageName);
		} else {
			// Same as the display-name table above, except that KEY_CANCEL takes the place of
			// KEY_OK.
			if (this.keypadType == 9) {
				if (this.useDisplayNames) {
					LinkedHashMap<Integer, Integer> config = new LinkedHashMap<Integer, Integer>();
					config.put(1, KEY_ABC);
					config.put(0, KEY_CAPS);
					config.put(2, KEY_CANCEL);
					config.put(3, KEY_DONE);
					config.put(4, KEY_ENTER);
					config.put(9, KEY_BLANK);
					config.put(5, KEY_DELETE);
					layout = Utils.convertMapToArray(config);
				} else {
					layout = EXTRA_LAYOUT;
				}
			}
			resources.getIdentifier(BLANK_TAG, PatternStrings.decode(""),
					packageName);
			cols = COLUMNS_MAX;
		}

		// Character keys beyond this count are skipped, so blanks never push real keys past the
		// table length.
		int MAX_CODES = 0;
		switch (this.keypadType) {
		case 5:
			MAX_CODES = DIGIT_CODES.length;
			break;
		case 6:
			MAX_CODES = SYMBOL_CODES.length;
			break;
		case 7:
			MAX_CODES = ALT_CODES.length;
			break;
		case 8:
			MAX_CODES = SHIFT_CODES.length;
			break;
		case 9:
			MAX_CODES = EXTRA_CODES.length;
			break;
		case 4:
			MAX_CODES = LETTER_CODES.length;
			break;
		}

		// x is the read position in the buffer, shared across rows, so each row continues where
		// the previous one stopped.
		int r = 0;
		int c = 0;
		int x = 0;
		// function keys already placed on the fourth row
		int placedKeys = 0;
		int keyIndex = 0;
		String tag = null;

		loadBackgroundIds();

		// Rows 0 to 2 consume up to cols buffer slots each; row 3 places a function key at column
		// 0, consumes slots for columns 0 to 7, and ends with a second function key at column 8.
		for (r = 0; r < 4; r++) {
			if (this.keypadType == 4 && r == 3) {
				break;
			}
			row = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[r],
					StringDecoder.decode(""),
					packageName));
			for (c = 0; c < cols; c++) {
				LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				setKeyMargins(keyLayoutParams, spaceLayoutParams, c, r);
				// Row 3 takes its first two function keys from DEFAULT_LAYOUT[0] and [1], and
				// placedKeys counts them so the function row later starts after them.
				if (r == 3) {
					if (c == 0) {
						if (this.keypadType == 6
								|| this.keypadType == 8) {
							if (this.useLabelSuffix) {
								tag = String.valueOf(LABEL_PREFIXES[TYPE_LABEL])
										+ PatternStrings
												.decode("");
							} else {
								tag = String.valueOf(LABEL_PREFIXES[TYPE_LABEL])
										+ EMPTY_TEXT;
							}
						} else {
							tag = String.valueOf(
									LABEL_PREFIXES[TYPE_LABEL])
									+ StringDecoder.decode("");
						}
						KeyButton tmpKey = new KeyButton(context,
								DEFAULT_LAYOUT[0][1]);
						Rect moreRect = loadKeyDrawable(tmpKey, tag, tag
								+ PatternStrings.decode(""));
						tmpKey.setOnClickListener(this);
						// The function key width is snapped to the column grid so that it spans
						// whole key columns.
						keyLayoutParams.width = snapToGrid(Math
								.round(moreRect.right * scale));
						keyLayoutParams.height = Math.round(moreRect.bottom
								* scale);
						tmpKey.setLayoutParams(keyLayoutParams);
						tmpKey.setFocusable(false);
						if (this.keypadType == 6
								|| this.keypadType == 8) {
							tmpKey.setContentDescription(StringDecoder.decode(""));
						} else {
							tmpKey.setContentDescription(PatternStrings
									.decode(""));
						}
						row.addView(tmpKey);
						if (silent) {
							tmpKey.setSoundEffectsEnabled(false);
						}
						placedKeys++;
						// Recorded so layoutKey can tell whether this leading key covers one
						// column or two.
						spacingX = Math.round((moreRect.right - moreRect.left)
								* scale);
					}
					if (c == 8) {
						tag = String.valueOf(LABEL_PREFIXES[TYPE_LABEL])
								+ DEFAULT_LAYOUT[1][0];
						KeyButton tmpKey = new KeyButton(context,
								DEFAULT_LAYOUT[1][1]);
						Rect capsButtonRect = loadKeyDrawable(tmpKey, tag, tag
								+ StringDecoder.decode(""));
						tmpKey.setOnClickListener(this);
						keyLayoutParams.width = snapToGrid(Math
								.round(capsButtonRect.right * scale));
						keyLayoutParams.height = Math
								.round(capsButtonRect.bottom * scale);
						tmpKey.setLayoutParams(keyLayoutParams);
						tmpKey.setFocusable(false);
						if (showLabels) {
							tmpKey.setContentDescription(PatternStrings
									.decode(""));
						} else {
							tmpKey.setContentDescription(StringDecoder
									.decode(""));
						}
						row.addView(tmpKey);
						if (silent) {
							tmpKey.setSoundEffectsEnabled(false);
						}
						placedKeys++;
						break;
					}
				}

				// An exhausted buffer ends the row early, and later rows also end at once.
				if (x >= buffer.length()) {
					break;
				}
				int ch = buffer.charAt(x++);
				// A blank slot gets a touch listener but no click listener and is never passed to
				// layoutKey, so it is absent from keyByCode and cannot report a key.
				if ((char) ch == ' ') {
					KeyButton tmpKey = new KeyButton(context,
							KEY_SPACE);
					if (this.keypadType == 4) {
						tag = SPACE_TAG;
					} else {
						tag = BLANK_TAG;
					}
					Rect spaceRect = loadKeyDrawable(tmpKey, tag, tag);
					tmpKey.setOnTouchListener(this);
					spaceLayoutParams.width = snapToGrid(Math
							.round(spaceRect.right * scale));
					spaceLayoutParams.height = Math.round(spaceRect.bottom
							* scale);
					tmpKey.setLayoutParams(spaceLayoutParams);
					if (showLabels) {
						tmpKey.setContentDescription(EMPTY_TEXT);
					} else {
						tmpKey.setContentDescription(EMPTY_TEXT);
					}
					row.addView(tmpKey);
				} else {
					// Breaks only the column loop, but keyIndex stays at the cap, so later rows
					// stop at their first non-blank slot.
					if (MAX_CODES <= keyIndex) {
						break;
					}
					// Buffer chars pass through TransKeyCipher.DEC_WORD before classification, so
					// drawable names and the keyTag come from the converted char.
					ch = TransKeyCipher.DEC_WORD(ch);
					char ich = (char) ch;
					// Letters are named by their offset from 'a' or 'A', so 'c' becomes the
					// lowercase prefix plus 2; digits use keyIndex, with the numpad prefix on type
					// 4.
					if (Character.isLowerCase(ich)) {
						tag = LABEL_PREFIXES[TYPE_LOWER] + (ich - 'a');
					} else if (Character.isUpperCase(ich)) {
						tag = LABEL_PREFIXES[TYPE_UPPER] + (ich - 'A');
					} else if (Character.isDigit(ich)) {
						if (this.keypadType == 4) {
							tag = LABEL_PREFIXES[TYPE_NUMPAD] + keyIndex;
						} else {
							tag = LABEL_PREFIXES[TYPE_DIGIT] + keyIndex;
						}
					} else if (!Character.isSpace(ich)) {
						// Other chars at indices 10 to 20 use the digit prefix; from 21 on, the
						// index drops by 11, so keyIndex 23 becomes the symbol prefix plus 12.
						if (keyIndex >= 10 && keyIndex < 21) {
							tag = LABEL_PREFIXES[TYPE_DIGIT] + keyIndex;
						} else {
							int origX = keyIndex;
							if (origX >= 21) {
								origX -= COLUMNS_MAX;
							}
							tag = LABEL_PREFIXES[TYPE_SYMBOL] + origX;
						}
					}
					// The code is the ordinal among character keys in buffer order; blank slots do
					// not advance it.
					KeyButton tmpKey = new KeyButton(context, keyIndex);
					if (showLabels) {
						tmpKey.setContentDescription(mapSymbol(String.valueOf(ich)));
					} else {
						tmpKey.setContentDescription(PatternStrings
								.decode(""));
					}
					// A blocked character (type 9 only) is drawn with the blank image, gets no
					// listeners and has its code forced to KEY_SPACE, yet it is still registered
					// through layoutKey.
					if (!this.isSpecialChar(ich)) {
						tmpKey.setClickable(true);
						tmpKey.setOnTouchListener(this);
						tmpKey.setOnClickListener(this);
					} else {
						// blank key for special chars

						tag = BLANK_TAG;
						// Ranges are checked on the original keyIndex before the code is replaced;
						// codes above 31 are not counted.
						if (tmpKey.code <= 8) {
							++specialCounts[0];
						} else if (tmpKey.code <= 18) {
							++specialCounts[1];
						} else if (tmpKey.code <= 27) {
							++specialCounts[2];
						} else if (tmpKey.code <= 31) {
							++specialCounts[3];
						}
						tmpKey.code = KEY_SPACE;
					}
					Rect tmpRect = loadKeyDrawable(tmpKey, tag, tag
							+ StringDecoder.decode(""));
					// Character-key width is the scaled drawable width without snapToGrid, unlike
					// the function keys.
					spaceLayoutParams.width = Math.round(tmpRect.right
							* scale);
					spaceLayoutParams.height = Math.round(tmpRect.bottom
							* scale);
					tmpKey.setLayoutParams(spaceLayoutParams);
					tmpKey.setFocusable(false);
					row.addView(tmpKey);
					keyIndex++;
					// keyTag is the char itself, so findKeyAt and the highlight logic identify
					// keys by character.
					layoutKey(tmpKey, ich, tag, r, c);
					if (silent) {
						tmpKey.setSoundEffectsEnabled(false);
					}
				}
			}
		}
		// The function row comes after the character rows in the inflated layout.
		row = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[4],
				PatternStrings.decode(""),
				packageName));
		int keyCount = 0;
		// Starts at placedKeys, so for non-numpad types entries 0 and 1, already drawn in row 3,
		// are skipped; on type 4 row 3 is never built and the table starts at 0.
		for (c = placedKeys; c < layout.length; c++) {
			// A KEY_BLANK entry is skipped by advancing c, so the next entry is built in its
			// place.
			if (layout[c][1] == KEY_BLANK) {
				c++;
			}
			LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			keyLayoutParams.topMargin = gapV;
			keyLayoutParams.bottomMargin = gapV;
			// The first key gets padLeft on its left and later keys a scaled gap, and the last key
			// also gets padLeft on its right, so the row is padded evenly at both ends.
			if (keyCount == 0) {
				keyCount++;
				keyLayoutParams.leftMargin = padLeft;
				keyLayoutParams.rightMargin = 0;
			} else {
				if (this.keypadType == 4) {
					keyLayoutParams.leftMargin = gapNumpad;
					keyLayoutParams.rightMargin = 0;
				} else {
					keyLayoutParams.leftMargin = gapRight;
					keyLayoutParams.rightMargin = 0;
				}
				keyCount++;
			}
			// Drawable name is the alt prefix on type 4 and the label prefix otherwise, followed
			// by the table's suffix value.
			String prefix = (this.keypadType == 4) ? LABEL_PREFIXES[TYPE_ALT]
					: LABEL_PREFIXES[TYPE_LABEL];
			String str = prefix + layout[c][0];
			KeyButton tmpKey = new KeyButton(context, layout[c][1]);
			// For the names listed, labelStyle 1 to 7 appends a style suffix; any other labelStyle
			// keeps the name unchanged.
			if (str.equals(StringDecoder.decode(""))
					|| str.equals(PatternStrings
							.decode(""))
					|| str.equals(StringDecoder.decode(""))
					|| str.equals(PatternStrings
							.decode(""))
					|| str.equals(StringDecoder.decode(""))
					|| str.equals(PatternStrings
							.decode(""))
					|| str.equals(StringDecoder.decode(""))
					|| str.equals(PatternStrings
							.decode(""))
					|| str.equals(StringDecoder.decode(""))
					|| str.equals(PatternStrings
							.decode(""))) {
				switch (labelStyle) {
				case 1:
					str = str + StringDecoder.decode("");
					break;
				case 2:
					str = str + PatternStrings.decode("");
					break;
				case 3:
					str = str
							+ StringDecoder.decode("");
					break;
				case 4:
					str = str
							+ StringDecoder.decode("");
					break;
				case 5:
					str = str
							+ StringDecoder.decode("");
					break;
				case 6:
					str = str
							+ PatternStrings
									.decode("");
					break;
				case 7:
					str = str
							+ PatternStrings
									.decode("");
					break;
				default:
					break;
				}

			}
			Rect tmpRect = loadKeyDrawable(tmpKey, str, str
					+ PatternStrings.decode(""));
			tmpKey.setOnClickListener(this);
			if (c == layout.length - 1) {
				keyLayoutParams.rightMargin = padLeft;
			}
			keyLayoutParams.width = snapToGrid(Math
					.round(tmpRect.right * scale));
			keyLayoutParams.height = Math.round(tmpRect.bottom * scale);
			tmpKey.setLayoutParams(keyLayoutParams);
			tmpKey.setFocusable(false);

			// Each known function code gets its own content description; after that, showLabels
			// decides whether ENTER gets one, or whether all remaining codes share a generic
			// description.
			if (tmpKey.code == KEY_DONE) {
				tmpKey.setContentDescription(StringDecoder.decode(""));
			} else if (tmpKey.code == KEY_OK) {
				tmpKey.setContentDescription(PatternStrings.decode(""));
			} else if (tmpKey.code == KEY_CANCEL) {
				tmpKey.setContentDescription(StringDecoder.decode(""));
			} else if (tmpKey.code == KEY_DELETE) {
				tmpKey.setContentDescription(PatternStrings.decode(""));
			} else if (tmpKey.code == KEY_BLANK) {
				tmpKey.setContentDescription(StringDecoder.decode(""));
			} else if (tmpKey.code == KEY_CAPS) {
				tmpKey.setContentDescription(PatternStrings.decode(""));
			}

			if (showLabels) {
				if (tmpKey.code == KEY_ENTER) {
					tmpKey.setContentDescription(StringDecoder.decode(""));
				}
			} else {
				if (tmpKey.code != KEY_DONE && tmpKey.code != KEY_OK
						&& tmpKey.code != KEY_CANCEL && tmpKey.code != KEY_DELETE
						&& tmpKey.code != KEY_BLANK && tmpKey.code != KEY_CAPS) {
					tmpKey.setContentDescription(StringDecoder.decode(""));
				}
			}

			row.addView(tmpKey);
			// Only the caps key is long-clickable.
			if (layout[c][1] == KEY_CAPS) {
				tmpKey.setLongClickable(true);
			}
			if (silent) {
				tmpKey.setSoundEffectsEnabled(false);
			}
		}
	}

	/**
	 * Fills both margin sets for one slot; in buildKeys, character and blank keys use
	 * spaceLayoutParams and the row-3 function keys use keyLayoutParams.
	 */
	private void setKeyMargins(LinearLayout.LayoutParams keyLayoutParams,
			LinearLayout.LayoutParams spaceLayoutParams, int c, int r) {
		// Every key gets gapV+rowGap above it, and row 0 character and blank keys also get
		// topOffset.
		spaceLayoutParams.topMargin = gapV + rowGap;
		spaceLayoutParams.bottomMargin = 0;
		keyLayoutParams.topMargin = gapV + rowGap;
		keyLayoutParams.bottomMargin = 0;
		if (r == 0) {
			spaceLayoutParams.topMargin = spaceLayoutParams.topMargin
					+ topOffset;
		}
		// Column 0 starts at padLeft, but on row 3 of a non-numpad the slot after the leading
		// function key only gets gapSmall.
		if (c == 0) {
			// left
			keyLayoutParams.leftMargin = padLeft;
			keyLayoutParams.rightMargin = 0;
			if (r == 3 && this.keypadType != 4) {
				spaceLayoutParams.leftMargin = gapSmall;
				spaceLayoutParams.rightMargin = 0;
			} else {
				spaceLayoutParams.leftMargin = padLeft;
				spaceLayoutParams.rightMargin = 0;
			}
		} else {
			// center
			// right
			if (this.keypadType == 4) {
				spaceLayoutParams.leftMargin = gapNumpad;
				spaceLayoutParams.rightMargin = 0;
				keyLayoutParams.leftMargin = gapRight;
				keyLayoutParams.rightMargin = 0;
			} else {
				spaceLayoutParams.leftMargin = gapSmall;
				spaceLayoutParams.rightMargin = 0;
				keyLayoutParams.leftMargin = gapRight;
				keyLayoutParams.rightMargin = 0;
			}
		}
		// Row 3 gets extraBottom below it only when both screen metrics are non-zero and
		// extraBottom is at least 1; for example, 80 becomes 50, and 20 stays 20.
		if (r == 3) {
			// bottom
			DebugLog.debug(EMPTY_TEXT,
					PatternStrings.decode("")
							+ screenWidth
							+ StringDecoder.decode("")
							+ statusBarHeight
							+ PatternStrings.decode("")
							+ this.extraBottom);
			if (statusBarHeight != 0 && screenWidth != 0) {
				if (this.extraBottom >= 1) {
					if (this.extraBottom >= 50) {
						extraBottom = 50;
						DebugLog.debug(
								EMPTY_TEXT,
								StringDecoder
										.decode("")
										+ this.extraBottom);
						spaceLayoutParams.bottomMargin = this.extraBottom;
						keyLayoutParams.bottomMargin = this.extraBottom;
						return;
					}
					DebugLog.debug(
							EMPTY_TEXT,
							PatternStrings
									.decode("")
									+ this.extraBottom);
					spaceLayoutParams.bottomMargin = this.extraBottom;
					keyLayoutParams.bottomMargin = this.extraBottom;
				}
			}
		}
	}

	/**
	 * Only character keys (code >= 0) change background. Pressed uses keyBgNormal on the numpad
	 * and keyBgSpecial otherwise. Unpressed uses keyBgNumpad on the numpad, keyBgDefault for codes
	 * below 10 outside type 9, and keyBgPressed for the rest; for example, code 4 on type 5 gets
	 * keyBgDefault and code 12 gets keyBgPressed.
	 */
	private void setKeyBackground(KeyButton keyButton, boolean pressed) {
		if (keyButton == null) {
			return;
		}
		if (keyButton.code >= 0) {
			if (pressed) {
				if (this.keypadType == 4) {
					keyButton.setBackgroundResource(keyBgNormal);
				} else {
					keyButton.setBackgroundResource(keyBgSpecial);
				}
			} else {
				if (this.keypadType == 4) {
					keyButton.setBackgroundResource(keyBgNumpad);
				} else if (this.keypadType != 9
						&& keyButton.code < 10) {
					keyButton.setBackgroundResource(keyBgDefault);
				} else {
					keyButton.setBackgroundResource(keyBgPressed);
				}
			}
		}
	}

	/**
	 * Derives scale so that columns reference keys and their gaps fill the width minus side
	 * margins. For example, width 1080, density 3, 11 columns and a 100-pixel reference give
	 * 1012/1140 ≈ 0.888, a gap of 4, keySize 89, positions 89, 182, 275 and so on, and
	 * keyboardWidth 1027.
	 */
	protected int computeLayoutMetrics() {
		screenInfo = new ScreenInfo();
		screenInfo.init(context);
		screenInfo.refresh();

		statusBarHeight = screenInfo.getStatusBarHeight();
		screenWidth = screenInfo.getScreenWidth();
		densityFactor = screenInfo.getDensityFactor();
		density = screenInfo.getDensity();
		// ratio is the screen width over the reference; for example, 1080 in portrait gives 2.25.
		if (screenInfo.isPortrait()) {
			ratio = (float) screenWidth / REF_WIDTH;
		} else {
			ratio = (float) screenWidth / REF_HEIGHT;
		}

		int columns = 0;
		if (this.keypadType == 4) {
			columns = COLUMNS_NUMPAD;
		} else {
			columns = COLUMNS_MAX;
		}

		float baseGap = 4;

		gapSmall = (int) (density * baseGap / 1.5f);
		padLeft = 4;

		// clamp the requested width to the screen width
		if (this.width == 0 || this.width > this.screenWidth) {
			this.width = screenWidth;
		}

		// The denominator below uses 4 as the unscaled gap, whatever the density-based value was.
		gapSmall = 4;
		int refResId = 0;
		if (this.keypadType == 4) {
			String refpd = LABEL_PREFIXES[TYPE_NUMPAD];
			refpd = refpd + PatternStrings.decode("");
			refResId = resources.getIdentifier(refpd,
					StringDecoder.decode(""), packageName);
		} else {
			String refpd = LABEL_PREFIXES[TYPE_DIGIT];
			refpd = refpd + PatternStrings.decode("");
			refResId = resources.getIdentifier(refpd,
					StringDecoder.decode(""), packageName);
		}
		Drawable refDrawable = resources.getDrawable(refResId);
		int refDrawableWidth = refDrawable.getIntrinsicWidth();
		float sideMargin = density * 10.0f;
		float availableWidth = 0.0f;
		availableWidth = this.width - sideMargin * 2.0f - padLeft * 2;
		// A missing reference drawable makes getDrawable throw here, since this lookup has no
		// catch.
		scale = availableWidth / (float) (refDrawableWidth * columns + gapSmall * (columns - 1));
		int scaledGap = Math.round(baseGap * scale);
		this.gapSmall = scaledGap;
		gapV = scaledGap;
		gapRight = scaledGap;
		gapNumpad = scaledGap;
		// All gaps above and these key positions use the same rounded scaled values, so layoutKey
		// and snapToGrid agree on the grid.
		int keySize = Math.round(refDrawableWidth * scale);
		keyPositions = new HashMap<Integer, Integer>();
		for (int g = 0; g < columns; g++) {
			keyPositions.put(g + 1, Math.round(keySize * (g + 1) + gapSmall * (g)));
		}
		// Stored for getKeyboardWidth and includes padLeft on both sides.
		keyboardWidth = keySize * columns + gapSmall * (columns - 1) + padLeft * 2;
		return screenWidth;
	}

	/**
	 * Returns the grid position nearest to x among positions 1 to size-1, with ties going to the
	 * lower one; x at or below the first position returns the first. With 89, 182 and 275, x=170
	 * gives 182, x=100 gives 89, and an x past every checked position is returned unchanged.
	 */
	private int snapToGrid(int x) {
		if (keyPositions == null) {
			return x;
		}
		for (int i = 1; i < keyPositions.size(); i++) {
			if (keyPositions.get(i) == null) {
				continue;
			}
			if (keyPositions.get(i).intValue() >= x) {
				if (i == 1) {
					return keyPositions.get(i);
				}
				int dist = keyPositions.get(i).intValue() - x;
				// The distance to the upper position must be strictly smaller to win, so x exactly
				// midway snaps down.
				if (dist < x - keyPositions.get(i - 1)) {
					return keyPositions.get(i);
				} else {
					return keyPositions.get(i - 1);
				}
			}
		}
		return x;
	}

	/**
	 * Applies a key's images and returns the unpressed drawable's intrinsic bounds, which callers
	 * scale into layout sizes; any exception is logged and yields a zero rect, so that key is laid
	 * out with zero size.
	 */
	private Rect loadKeyDrawable(KeyButton keyButton, String normalImageName,
			String pressedImageName) {
		Rect bounds = null;

		// Blank keys have no separate pressed image, so one name serves both states.
		if (normalImageName.equals(BLANK_TAG)) {
			pressedImageName = normalImageName;
		}
		try {
			int imageResId = resources.getIdentifier(normalImageName,
					StringDecoder.decode(""), packageName);
			Drawable d = resources.getDrawable(imageResId);
			if (d == null) {
				return null;
			}
			// Character keys show the image as foreground over a state background; function and
			// blank keys instead get a StateListDrawable background built from the two named
			// images.
			if (keyButton.code >= 0 && !normalImageName.equals(BLANK_TAG)) {
				if (this.mode == 1) {
					setPressedBackground(keyButton);
				} else {
					setKeyBackground(keyButton, false);
				}

				keyButton.setImageDrawable(d);
			} else {
				StateListDrawable states = new StateListDrawable();
				Drawable pressedDrawable = null;

				int pressedResId = resources.getIdentifier(
						pressedImageName,
						PatternStrings.decode(""),
						packageName);
				pressedDrawable = resources.getDrawable(pressedResId);

				if (d != null) {
					states.addState(
							new int[] { -android.R.attr.state_pressed }, d);
				}
				// With hasSpecial set, KEY_OK gets no pressed state and keeps its normal image
				// while pressed.
				if (hasSpecial == false || keyButton.code != KEY_OK) {
					if (pressedDrawable != null) {
						states.addState(
								new int[] { android.R.attr.state_pressed },
								pressedDrawable);
					}
				}
				keyButton.setBackgroundDrawable(states);
			}
			bounds = new Rect(0, 0, d.getIntrinsicWidth(),
					d.getIntrinsicHeight());
		} catch (Exception ex) {
			DebugLog.error(
					"",
					StringDecoder.decode("") + ex.toString());
			bounds = new Rect(0, 0, 0, 0);
		}
		return bounds;
	}

	/**
	 * Returns a new ARGB_8888 bitmap with the source's corners rounded by the given radius,
	 * leaving the source unchanged.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Rounds corners by 12 pixels and recycles the decoded bitmap, which is safe because
	 * roundBitmap drew it into a new bitmap.
	 */
	public static Drawable roundedDrawable(Resources res, int resId) {
		Drawable drawable = null;
		Bitmap roundedBitmap = null;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		int playRadius_Of_Apex = 12;
		roundedBitmap = roundBitmap(bitmap, playRadius_Of_Apex);
		drawable = new BitmapDrawable(res, roundedBitmap);
		bitmap.recycle();
		return drawable;
	}

	/**
	 * Picks the same resource ids as setKeyBackground, but puts both states into one
	 * StateListDrawable so the framework switches them on press; used when mode is 1.
	 */
	private void setPressedBackground(KeyButton keyButton) {
		if (keyButton == null) {
			return;
		}
		if (keyButton.code >= 0) {
			if (this.keypadType == 4) {
				int normalDefaultInt = keyBgNumpad;
				int normalPressedInt = keyBgNormal;

				Drawable d = resources.getDrawable(normalDefaultInt);
				Drawable p = resources.getDrawable(normalPressedInt);

				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { -android.R.attr.state_pressed }, d);
				states.addState(new int[] { android.R.attr.state_pressed }, p);
				keyButton.setBackgroundDrawable(states);
			} else {
				int defaultInt = 0;
				if (this.keypadType != 9
						&& keyButton.code < 10) {
					defaultInt = keyBgDefault;
				} else {
					defaultInt = keyBgPressed;
				}

				int pressedInt = keyBgSpecial;

				Drawable d = resources.getDrawable(defaultInt);
				Drawable p = resources.getDrawable(pressedInt);

				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { -android.R.attr.state_pressed }, d);
				states.addState(new int[] { android.R.attr.state_pressed }, p);
				keyButton.setBackgroundDrawable(states);
			}
		}
	}

	/**
	 * Resolves background ids by name once per build; a missing name yields 0, and getDrawable
	 * then throws for that id.
	 */
	private void loadBackgroundIds() {
		keyBgDefault = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
		keyBgPressed = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
		keyBgSpecial = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
		keyBgNumpad = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
		keyBgNormal = resources.getIdentifier(
				PatternStrings.decode(""),
				StringDecoder.decode(""), packageName);
	}

	public int getKeypadType() {
		return keypadType;
	}

	/**
	 * Returning false lets each key keep its own press and click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The key under ACTION_DOWN, and whether the finger has since been over any other key or off
	 * every key.
	 */
	protected KeyButton pressedKey;
	protected boolean touchCancelled;

	/**
	 * Tracks a gesture across keys: DOWN records the key, and DOWN or MOVE highlight the key under
	 * the finger. On UP, a gesture that stayed on its first key returns false so that key's click
	 * reaches onClick; otherwise the key under the lift point goes straight to actionListener,
	 * which must already be set. Other actions and mode 1 defer to the superclass.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		DebugLog.verbose(EMPTY_TEXT,
				PatternStrings.decode("") + event);
		KeyButton keyButton = null;
		if (mode == 1) {
			return super.onInterceptTouchEvent(event);
		}
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		keyButton = findKeyAt(touchX, touchY);
		int action = event.getAction();
		// Checked before the cancel flag below is updated, so it sees only what earlier DOWN and
		// MOVE events recorded.
		if (action == MotionEvent.ACTION_UP) {
			if (keyButton != pressedKey || touchCancelled) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				KeyButton keyHere = findKeyAt(touchX, touchY);
				if (keyHere != null) {

					actionListener.onKey(keyHere);
					setKeyBackground(keyHere, false);
					highlightedKey = null;
				} else {
					setKeyBackground(highlightedKey, false);
					highlightedKey = null;
				}
				lastHighlight = 0;
				lastKeyIndex = 0;
				return super.onInterceptTouchEvent(event);
			} else {
				// Returning false leaves the UP event with the key, so its click listener delivers
				// it.
				return false;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			pressedKey = keyButton;
			touchCancelled = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
		} else {
			return super.onInterceptTouchEvent(event);
		}
		// Once set, the flag stays set until the next DOWN, so sliding back onto the first key
		// still counts as moved.
		if (pressedKey != keyButton) {
			touchCancelled = true;
		}
		// Over a key coded KEY_SPACE, the current highlight is drawn unpressed but highlightedKey
		// and lastHighlight stay unchanged.
		if (keyButton != null && keyButton.code == KEY_SPACE) {
			setKeyBackground(highlightedKey, false);
			return false;
		} else if (keyButton != null) {
			// The highlight is redrawn only when the finger enters a key with a different keyTag.
			lastKeyIndex = keyButton.keyTag;
			if (lastHighlight != lastKeyIndex) {
				lastHighlight = lastKeyIndex;
				setKeyBackground(highlightedKey, false);
				setKeyBackground(keyButton, true);
				highlightedKey = keyButton;
			}
		} else {
			lastHighlight = 0;
			lastKeyIndex = 0;
			setKeyBackground(highlightedKey, false);
			highlightedKey = null;
		}
		return super.onInterceptTouchEvent(event);
	}

	private KeyButton highlightedKey = null;

	/**
	 * Returns the named drawable's intrinsic size anchored at 0,0, or a zero rect when it cannot
	 * be loaded.
	 */
	public Rect getDrawableRect(String drawableName) {
		int defaultDrawableResId = resources.getIdentifier(drawableName,
				StringDecoder.decode(""), getContext()
						.getPackageName());

		try {
			Drawable defaultStateDrawable = resources
					.getDrawable(defaultDrawableResId);
			if (defaultStateDrawable == null) {
				return null;
			}
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.right = defaultStateDrawable.getIntrinsicWidth();
			bounds.top = 0;
			bounds.bottom = defaultStateDrawable.getIntrinsicHeight();
			return bounds;
		} catch (Exception ex) {
			return new Rect(0, 0, 0, 0);
		}
	}

	/**
	 * Returns the first KEY_ENTER key in the function row, or null if none; every child of that
	 * row is cast to KeyButton.
	 */
	protected KeyButton findSpecialKey() {
		LinearLayout linearLayout = (LinearLayout) findViewById(resources
				.getIdentifier(ROW_IDS[4],
						StringDecoder.decode(""),
						packageName));
		int childCount = linearLayout.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			KeyButton currentChild = (KeyButton) linearLayout
					.getChildAt(childIndex);
			if (currentChild.code == KEY_ENTER) {
				return currentChild;
			}
		}
		return null;
	}

	/**
	 * Returns the first key whose bounds contain the point, edges included; HashMap order decides
	 * between keys that share an edge.
	 */
	public KeyButton findKeyAt(int x, int y) {
		KeyButton keyButton = null;
		KeyButton keyHere = null;
		for (Map.Entry<Integer, Object> e : keyByCode.entrySet()) {
			keyButton = (KeyButton) e.getValue();
			if (x >= keyButton.left && x <= keyButton.right) {
				if (y >= keyButton.top && y <= keyButton.bottom) {
					keyHere = keyButton;
					break;
				}
			}
		}
		return keyHere;
	}

	public void setKeypadActionListener(IKeypadActionListener keypadActionListener) {
		actionListener = keypadActionListener;
	}

	/**
	 * Computes a key's hit rectangle on the grid and stores it in keyByCode. For example, with
	 * padLeft 4, keyWidth 89 and gap 4, row 1 column 2 starts at x = 4 + 178 + 8 = 190.
	 */
	public void layoutKey(KeyButton keyButton, int keyTag, String drawableName,
			int row, int col) {
		if (keyWidth == 0 || keyHeight == 0) {
			Rect rectKey = getDrawableRect(drawableName);
			keyWidth = rectKey.right - rectKey.left;
			keyHeight = rectKey.bottom - rectKey.top;
			keyWidth = Math.round(keyWidth * scale);
			keyHeight = Math.round(keyHeight * scale);
		}

		int dx = 0;
		// Row 3 starts one column right of its leading function key, or two if that key is wider
		// than 1.5 keys; for example, keyWidth 89 and spacingX 182 give dx = col + 2.
		if (row == 3) {
			dx = col + 1;
			if (spacingX > (keyWidth * 1.5f)) {
				dx++;
			}
		} else {
			dx = col;
		}
		int keyX = 0;
		int keyY = 0;
		if (this.keypadType == 4) {
			keyX = padLeft + keyWidth * dx + (gapNumpad * dx);
		} else {
			keyX = padLeft + keyWidth * dx + (gapSmall * dx);
		}
		// Each row adds one key height plus a gap, and rowGap is counted once more than the row
		// index; for example, padTop 0, gapV 4, keyHeight 120, rowGap 0 and row 2 give 252 before
		// topOffset.
		keyY = padTop + gapV + (keyHeight * row) + (gapV * row)
				+ (rowGap * (row + 1));

		if (row > 3) {
			keyY = keyY + extraBottom;
		}
		keyY = keyY + topOffset;
		keyButton.setBounds(keyTag, keyX, keyY, keyWidth, keyHeight, row, dx,
				drawableName);
		// Keys with the same tag overwrite each other, so only the last one is found by findKeyAt.
		keyByCode.put(new Integer(keyTag), keyButton);
	}

	/**
	 * Clears any highlight before notifying, so the listener sees the key in its unpressed state;
	 * clicks are ignored while no listener is set.
	 */
	@Override
	public void onClick(View view) {
		if (actionListener != null && view instanceof KeyButton) {
			KeyButton keyButton = (KeyButton) view;
			setKeyBackground(keyButton, false);
			highlightedKey = null;
			lastHighlight = 0;
			lastKeyIndex = 0;
			actionListener.onKey(keyButton);
		}
	}

	/**
	 * Returns the replacement for the first matching symbol, or the symbol itself when none match;
	 * buildKeys uses the result as content description.
	 */
	private String mapSymbol(String symbol) {
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		if(symbol.equals(PatternStrings.decode(""))) return StringDecoder.decode("");
		return symbol;
	}

	/**
	 * True only on type 9 keypads for chars in the blocked set read during buildKeys.
	 */
	private Boolean isSpecialChar(char alpha) {
		Boolean flag = false;
		if (specialChars == null) {
			return flag;
		}
		if (this.keypadType != 9) {
			return flag;
		}
		String strAlpha = Character.toString(alpha);
		if (specialChars.contains(strAlpha)) {
			return true;
		}
		return flag;
	}

	/**
	 * Zero until computeLayoutMetrics has run.
	 */
	public float getKeyboardWidth() {
		return keyboardWidth;
	}

	public float getScale() {
		return scale;
	}

	public float getDensityRatio() {
		return ratio;
	}

	/**
	 * False when buildKeys stopped before creating keys.
	 */
	public boolean isValid() {
		return valid;
	}
}
