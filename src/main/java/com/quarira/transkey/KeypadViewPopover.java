/*
 * Builds a popover on-screen keypad inside a RelativeLayout. A constructor stores the sizing and
 * behaviour options, then setupKeypad fills keyText with the chosen keypad's characters and adds
 * blank keys, either at random or copied from a template. It then inflates the root layout,
 * computes scaling from the screen, and lays out the keys. layoutKeys walks keyText row by row,
 * creating a KeyButton for each character or blank, sized from its drawable times keySizeScale,
 * and then adds a row of function keys. placeKey records each character key's screen rectangle in
 * keyViews, which findKeyAt searches while onInterceptTouchEvent tracks presses; clicks and
 * releases reach the listener set by setKeyListener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.ba;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeypadViewPopover  extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ITransKeyOption {
	/**
	 * Function-key codes are negative so they cannot collide with character-key codes, which are
	 * the running index k (0 and up) assigned in layoutKeys; applyKeyBackground,
	 * buildKeyStateBackground and loadKeyImage test code < 0 to tell these keys apart.
	 */
	public static final int KEY_SHIFT = -8;
	public static final int KEY_SYMBOLS = -10;
	public static final int KEY_CLOSE = -7;
	public static final int KEY_LANGUAGE = -6;
	public static final int KEY_DONE = -5;
	public static final int KEY_BACK = -4;
	public static final int KEY_ENTER = -1;
	public static final int KEY_DELETE = -2;
	public static final int KEY_CLEAR = -3;
	public static final int KEY_BLANK = -9;

	private static final String EMPTY_TEXT = "";

	// Image name of a blank key on the numeric keypad
	static String SPACE_KEY_NAME = "";

	// Image name of a blank key on the other keypads
	static String EMPTY_KEY_NAME = "";

	Resources resources;
	String packageName;

	private static final String EMPTY_LABEL = "";

	// Indices into labelPrefixes
	static int LOWER_INDEX = 0;
	static int UPPER_INDEX = 1;
	static int DIGIT_INDEX = 2;
	static int SYMBOL_INDEX = 3;
	static int NUMPAD_INDEX = 4;
	static int MODE_INDEX = 5;
	static int ALT_INDEX = 6;

	/**
	 * setupKeypad copies one of these tables into keyText for keypad types 4 to 9, and layoutKeys
	 * uses the same table's length as numKeys; each entry is cast to char on the way in.
	 */
	private static int[] numericChars = {};
	private static int[] symbolChars = {};
	private static int[] lowerCaseChars = {};
	private static int[] upperCaseChars = {};
	private static int[] specialChars = {};
	private static int[] mixedChars = {};

	//These are key counts in each labels group
	static int[] keyCounts = {
									KeypadViewPopover.symbolChars.length,
									KeypadViewPopover.lowerCaseChars.length,
									KeypadViewPopover.upperCaseChars.length,
									KeypadViewPopover.specialChars.length,
									KeypadViewPopover.mixedChars.length
								 };
	
	/**
	 * A key's drawable name is a prefix from here plus an index or suffix; for example, lowercase
	 * 'c' gives labelPrefixes[LOWER_INDEX] + 2, because 'c' - 'a' is 2.
	 */
	static String[] labelPrefixes =
		{
			ba.K(""),
			AlgorithmNames.decode(""),
			ba.K(""),
			AlgorithmNames.decode(""),
			ba.K(""),
			AlgorithmNames.decode(""),
			ba.K("")
		};

	/**
	 * Each row is a pair: element 0 is appended to an image prefix and element 1 is the key code;
	 * layoutKeys reads rows 0 and 1 for the space and done keys of the fourth character row.
	 */
	final static int[][] defaultKeyLayout = {};

	/**
	 * Function-row layout for keypad type 9 when shuffling is off.
	 */
	final static int[][] numpadKeyLayout = {};

	/**
	 * Function-row layout for keypad type 4, which overrides any other choice for that type.
	 */
	final static int[][] compactKeyLayout = {};
	
	/**
	 * Resource names of the row containers: indices 0 to 3 are character rows and index 4 is the
	 * function-key row used by layoutKeys and findBackKey.
	 */
	final static String[] rowLayoutIds =
	{
		AlgorithmNames.decode(""),
		ba.K(""),
		AlgorithmNames.decode(""),
		ba.K(""),
		AlgorithmNames.decode("")
	};
	
    /**
     * All options are stored before setupKeypad runs, because computeLayout and layoutKeys read
     * them while sizing and placing keys.
     */
    public KeypadViewPopover(Context context, int keypadType, int length,
    		int keyLayoutFlag, boolean hapticFeedbackEnabled,
    		int bottomPadding, int verticalGap, int topMargin,
    		boolean hideCancel, int maxWidth, boolean silentMode, int interceptMode,
    		boolean accessibility, boolean splitPasswd, boolean trailingSpace,
    		int layoutVariant, boolean shuffleKeys) {
        super(context);
        this.bottomPadding = bottomPadding;
        this.useShuffledKeys = shuffleKeys;
        this.hideCancel = hideCancel;
        this.verticalGap = verticalGap;
        this.firstRowOffset = topMargin;
        this.accessibilityMode = accessibility;
        this.compactLayout = splitPasswd;
        this.trailingSpace = trailingSpace;
        this.layoutVariant = layoutVariant;
        this.maxWidth = maxWidth;

        setupKeypad(keypadType, length, null, keyLayoutFlag, hapticFeedbackEnabled,
        		silentMode, interceptMode);
    }

    /**
     * bottomPadding, hideCancel, trailingSpace and useShuffledKeys are not set here and keep their
     * defaults of 0 and false.
     */
    public KeypadViewPopover(Context context, int keypadType, int length,
    		int keyLayoutFlag, boolean hapticFeedbackEnabled, int maxWidth,
    		boolean silentMode, int interceptMode, int verticalGap,
    		int firstRowOffset, boolean accessibility, boolean splitPasswd,
    		int layoutVariant) {
        super(context);
        this.maxWidth = maxWidth;
        this.verticalGap = verticalGap;
        this.firstRowOffset = firstRowOffset;
        this.accessibilityMode = accessibility;
        this.compactLayout = splitPasswd;
        this.layoutVariant = layoutVariant;

        setupKeypad(keypadType, length, null, keyLayoutFlag, hapticFeedbackEnabled,
        		silentMode, interceptMode);
    }

    /**
     * A non-null keyChars makes setupKeypad copy its space positions into keyText instead of
     * inserting random blanks.
     */
    public KeypadViewPopover(Context context, int keypadType, int length,
    		StringBuffer keyChars, int keyLayoutFlag, boolean hapticFeedbackEnabled,
    		int bottomPadding, int verticalGap, boolean hideCancel,
    		int maxWidth, boolean silentMode, int interceptMode) {
        super(context);
        this.bottomPadding = bottomPadding;
        this.hideCancel = hideCancel;
        this.verticalGap = verticalGap;
        this.maxWidth = maxWidth;
        this.useShuffledKeys = useShuffledKeys;
        setupKeypad(keypadType, length, keyChars, keyLayoutFlag,
        		hapticFeedbackEnabled, silentMode, interceptMode);
    }

    /**
     * Like the previous constructor, but it takes the shuffle flag and leaves padding, gaps and
     * cancel hiding at their defaults.
     */
    public KeypadViewPopover(Context context, int keypadType, int length,
    		StringBuffer keyChars, int keyLayoutFlag, boolean hapticFeedbackEnabled, int maxWidth,
    		boolean silentMode, int interceptMode, boolean shuffleKeys) {
        super(context);
        this.maxWidth = maxWidth;
        this.useShuffledKeys = shuffleKeys;
        setupKeypad(keypadType, length, keyChars, keyLayoutFlag,
        		hapticFeedbackEnabled, silentMode, interceptMode);
    }

    /**
     * The order is fixed: characters, then blanks, then inflate, then computeLayout, then
     * layoutKeys; each step reads state written by the one before.
     */
    private void setupKeypad(int keypadType, int length, StringBuffer keyChars,
    		int keyLayoutFlag, boolean hapticFeedbackEnabled,
    		boolean silentMode, int interceptMode) {
        this.keypadType = keypadType;
        this.targetLength = length;
        // 50 is only the initial capacity; the buffer grows as characters and blanks are inserted.
        keyText = new StringBuffer(50);
        this.keyLayoutFlag = keyLayoutFlag;
        this.hapticEnabled = hapticFeedbackEnabled;
        this.silentMode = silentMode;
        this.interceptMode = interceptMode;

        int i;
        // Any type outside 4 to 9 appends nothing, so layoutKeys gets numKeys 0 and places no
        // character keys.
        switch (keypadType) {

        	case 4:
        		for (i = 0; i < numericChars.length; i++) {
        			keyText.append((char) numericChars[i]);
        		}
        		break;

        	case 5:
        		for (i = 0; i < symbolChars.length; i++) {
        			keyText.append((char) symbolChars[i]);
        		}
        		break;

        	case 6:
         		for (i = 0; i < lowerCaseChars.length; i++) {
        			keyText.append((char) lowerCaseChars[i]);
        		}
        		break;

        	case 7:
         		for (i = 0; i < upperCaseChars.length; i++) {
        			keyText.append((char) upperCaseChars[i]);
        		}
        		break;

        	case 8:
        		for (i = 0; i < specialChars.length; i++) {
        			keyText.append((char) specialChars[i]);
        		}
        		break;

        	case 9:
        		for (i = 0; i < mixedChars.length; i++) {
        			keyText.append((char) mixedChars[i]);
        		}
        		break;

        	default:
        		break;
        }

        // Assigns the field, not a parameter; layoutKeys and every KeyButton constructor use this
        // context.
        context = getContext();
        resources = getResources();
        packageName = context.getPackageName();

        // With no template the blank positions are random; with one, they mirror the template's
        // spaces.
        if(keyChars == null){
	        addRandomSpaces();
        }
        else{
        	copySpaces(keyChars, this.keyText);
        }

        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        int resId = resources.getIdentifier(
        		ba.K(""), AlgorithmNames.decode(""),
        		packageName);

        layoutInflater = (LayoutInflater) context.getSystemService(
				ba.K(""));
        rootView = layoutInflater.inflate(resId, null);

        // The tree must be attached before layoutKeys, which finds the row containers with
        // findViewById on this view.
        addView(rootView);
        
        // It must come before layoutKeys: it sets keySizeScale, the gaps and keyPositions, which
        // the sizing and snapToGrid calls depend on.
        computeLayout();

        layoutKeys();

        // onTouch returns false, so this listener never consumes events.
        setOnTouchListener(this);
    }

    // Copy spaces from keyChars to keyText
    private void copySpaces(StringBuffer keyChars, StringBuffer keyText) {
        // Scans left to right and inserts at the template index, so each earlier insert shifts the
        // later characters into line; for example, template "a b" and keyText "ab" give "a b".
        // StringBuffer.insert throws if an index is past keyText's current length.
        int length = keyChars.length();

        for(int i = 0; i < length; i++){
        	char ch = keyChars.charAt(i);

        	if(ch == ' '){
        		keyText.insert(i, ' ');
        	}
        }
	}

	/**
	 * Inserts targetLength blank (' ') positions into keyText; the band rules depend on
	 * keypadType, and keyText must already hold the characters.
	 */
	private void addRandomSpaces() {
        int numRandomSpacesToInsert;
        int currentTextLen;
        int len = keyText.length();

        // This is the loop's target length, not a count: the loops stop once keyText is
        // targetLength characters longer than before.
        numRandomSpacesToInsert = len + targetLength;
        currentTextLen = len;

        SecureRandom random = null;
		try {
			random = SecureRandom.getInstance(AlgorithmNames.decode(""));

			if (keypadType != 5 && keypadType != 6) {
				if (keypadType != 7 && keypadType != 8) {
					// Each insert adds one character, so this runs targetLength times;
					// nextInt(currentTextLen) picks from 0 to length - 1, so a blank never lands
					// at the very end. For example, len 10 and targetLength 4 draw from [0,10),
					// [0,11), [0,12) and [0,13).
					while (currentTextLen < numRandomSpacesToInsert) {
						int i = random.nextInt(currentTextLen);

						keyText.insert(i, ' ');
						int newLen = keyText.length();
						if (currentTextLen < newLen) {
							currentTextLen = newLen;
						}
					}
				} else {
					// One space in the first row, the others anywhere after it
					int i = random.nextInt(11);
					keyText.insert(i + 0, ' ');
					// range is taken from the original length, so the later blanks fall between
					// index 11 and index len - 1.
					int range = currentTextLen - 11;
					while (currentTextLen < numRandomSpacesToInsert) {
						i = random.nextInt(range);
						keyText.insert(i + 11, ' ');
						int newLen = keyText.length();
						if (currentTextLen < newLen) {
							currentTextLen = newLen;
						}
					}
				}
			} else {
				// Types 5 and 6 get exactly five blanks in fixed bands (0 to 10, 11 to 21, 22 to
				// 31, 22 to 32, 33 to 40), whatever targetLength is.
				int i = random.nextInt(11);
				keyText.insert(i + 0, ' ');
				i = random.nextInt(11);
				keyText.insert(i + 11, ' ');
				i = random.nextInt(10);
				keyText.insert(i + 22, ' ');
				i = random.nextInt(11);
				keyText.insert(i + 22, ' ');
				i = random.nextInt(8);
				keyText.insert(i + 33, ' ');
			}
		} catch (NoSuchAlgorithmException exception) {
			// If the algorithm is unavailable, the exception comes before any insert, so keyText
			// keeps no blanks and only a debug line is logged.
			DebugLog.debug(ba.K(""), exception.getStackTrace().toString());
		}

		// Appended after the blanks are placed, so these characters stay at the end of keyText.
		if (keypadType == 9) {
			keyText.append(AlgorithmNames.decode(""));
		}
	}

	protected void layoutKeys() {
        // Unless KeypadView.checkState is 2, a toast is shown, isLayoutOk() will report false, and
        // no keys are built.
        if (KeypadView.checkState != 2) {
            Toast.makeText(context,
            		 AlgorithmNames.decode(""), Toast.LENGTH_LONG).show();
            layoutOk = false;
            return;
        }
        int [][] keyLayout;
        // isSpecialChar checks characters against this set on keypad type 9.
        keyCharSet = TransKeyPopOver.blockedChars;

        if(useShuffledKeys) {
	        // A LinkedHashMap keeps the insertion order
	        LinkedHashMap<Integer, Integer> keyLayoutMap = new LinkedHashMap<Integer, Integer>();
	        keyLayoutMap.put(1, KEY_LANGUAGE);
	        keyLayoutMap.put(0, KEY_SHIFT);
	        keyLayoutMap.put(2, KEY_DELETE);
	        keyLayoutMap.put(3, KEY_ENTER);
	        keyLayoutMap.put(4, KEY_BACK);
	        keyLayoutMap.put(9, KEY_SYMBOLS);
	        keyLayoutMap.put(5, KEY_DONE);
	        
	        // The result is read below like defaultKeyLayout: element 0 is the image suffix and
	        // element 1 is the code.
	        keyLayout = Utils.convertMapToArray(keyLayoutMap);
        }
        else { keyLayout = defaultKeyLayout; }

        // Columns per character row: 11, or 4 for the numeric keypad.
        int maxKeys = maxKeysPerRow;

        if (keypadType == 4) {
        	keyLayout = compactKeyLayout;
        	resources.getIdentifier(
					SPACE_KEY_NAME,
					ba.K(""),
					packageName
				);
			maxKeys = 4;
        } else {
        	if (keypadType == 9) {
	        	if(useShuffledKeys) {
		        	// A LinkedHashMap keeps the insertion order
			        LinkedHashMap<Integer, Integer> keyLayoutMap = new LinkedHashMap<Integer, Integer>();
			        keyLayoutMap.put(1, KEY_LANGUAGE);
			        keyLayoutMap.put(0, KEY_SHIFT);
			        // Type 9 uses KEY_CLEAR where the other keypads use KEY_DELETE.
			        keyLayoutMap.put(2, KEY_CLEAR);
			        keyLayoutMap.put(3, KEY_ENTER);
			        keyLayoutMap.put(4, KEY_BACK);
			        keyLayoutMap.put(9, KEY_SYMBOLS);
			        keyLayoutMap.put(5, KEY_DONE);
			        
			        keyLayout = Utils.convertMapToArray(keyLayoutMap);
			     }
		        else {
					keyLayout = numpadKeyLayout;
				}
        	}
        	resources.getIdentifier(
					EMPTY_KEY_NAME,
					AlgorithmNames.decode(""),
					packageName
				);
        }

        // numKeys caps the character keys only; blanks in keyText do not count toward it.
        int numKeys = 0;
        
		switch (this.keypadType) {
			case 4:
				numKeys = numericChars.length;
				break;
			case 5:
				numKeys = symbolChars.length;
				break;
			case 6:
				numKeys = lowerCaseChars.length;
				break;
			case 7:
				numKeys = upperCaseChars.length;
				break;
			case 8:
				numKeys = specialChars.length;
				break;
			case 9:
				numKeys = mixedChars.length;
				break;
			default:
				numKeys = 0;
				break;
		}

        String labelKey = null;

        String lowerImageName = labelPrefixes[LOWER_INDEX];
        String upperImageName = labelPrefixes[UPPER_INDEX];
        String symbolImageName = labelPrefixes[SYMBOL_INDEX];
        String numpadImageName = labelPrefixes[NUMPAD_INDEX];

        // Must run before any loadKeyImage call, since the backgrounds set there use these ids.
        loadBackgroundIds();

        // Counts mode keys placed on the fourth row; the function-row loop starts at this index,
        // so each such key skips one keyLayout entry.
        int keyScreenIndex = 0;
        // charIndex walks keyText including blanks, while k counts only character keys and becomes
        // each key's code and image index.
        int charIndex = 0;
        Rect imageBounds = null;
		char keyChar;
		int i = 0 ,k = 0,j=0;
        for (i = 0; i < 4; i++) {
        	if(keypadType == 4 && i == 3){
        		// The numeric keypad has no fourth character row
        		break;
        	}
        	LinearLayout linearLayout = (LinearLayout) findViewById(
					resources.getIdentifier(
						rowLayoutIds[i],
						ba.K(""),
						packageName
					)
				);
        	// A row ends early when keyText runs out, when numKeys is reached, or when the done
        	// key is placed.
        	for (j = 0; j < maxKeys; j++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// params is used for the fourth-row mode keys and spacerParams for blank and
				// character keys.
				setKeyMargins(params, spacerParams, j, i);
       
            	// The wide key in column 0 of the fourth row does not consume keyText, so the same
            	// pass of the loop also places the first character of that row.
            	if (i == 3 && j == 0) {
            		if (this.keypadType != 6 && this.keypadType != 8) {
            			labelKey = labelPrefixes[MODE_INDEX] +
								 ba.K("");
                    } else {
            			if (trailingSpace == true) {
            				labelKey = labelPrefixes[MODE_INDEX] +
									 AlgorithmNames.decode("");
            			} else {
            				labelKey = labelPrefixes[MODE_INDEX] +
									 "";
            			}
                    }
					
            		KeyButton spaceButton = new KeyButton(context, defaultKeyLayout[0][1]);
            		imageBounds = loadKeyImage(
							spaceButton,
							labelKey,
							labelKey +
							AlgorithmNames.decode("")
						);

					spaceButton.setOnClickListener(this);

					// Snapping makes the wide key's width match a whole number of grid columns,
					// including their gaps.
					params.width = snapToGrid(Math.round(imageBounds.right * keySizeScale));
					params.height = Math.round(imageBounds.bottom * keySizeScale);
					spaceButton.setLayoutParams(params);

					spaceButton.setFocusable(false);

					if (this.keypadType != 6 &&
        				this.keypadType != 8) {
						spaceButton.setContentDescription(
								AlgorithmNames.decode(""));
					} else {
						spaceButton.setContentDescription(
								ba.K(""));
					}

					linearLayout.addView(spaceButton);

					if (silentMode)
					{
						spaceButton.setSoundEffectsEnabled(false);
					}

					keyScreenIndex++;

					// placeKey shifts fourth-row columns by two instead of one when this width is
					// over 1.5 key widths.
					spaceWidth = Math.round((imageBounds.right - imageBounds.left) * keySizeScale);
				}

            	// With 11 columns this is column 8; the break ends the row right after the done
            	// key.
            	if (i == 3 && j == (maxKeys - 3)) {
            		labelKey =
						labelPrefixes[MODE_INDEX] + 
						defaultKeyLayout[1][0];
            		KeyButton doneButton = new KeyButton(context, defaultKeyLayout[1][1]);

                    imageBounds = loadKeyImage(
							doneButton, labelKey, labelKey +
							ba.K(""));

					doneButton.setOnClickListener(this);

					params.width = snapToGrid(
							Math.round(imageBounds.right * keySizeScale));
					params.height = Math.round(
							imageBounds.bottom * keySizeScale);
					doneButton.setLayoutParams(params);

					doneButton.setFocusable(false);

					if (accessibilityMode) {
						doneButton.setContentDescription(
								AlgorithmNames.decode(""));
					} else {
						doneButton.setContentDescription(
								ba.K(""));
					}

					linearLayout.addView(doneButton);

                    if (silentMode)
                    {
                        doneButton.setSoundEffectsEnabled(false);
                    }

                    keyScreenIndex++;
                    break;
                }

				if (charIndex >= keyText.length()) {
					break;
				}
				
                keyChar = keyText.charAt(charIndex++);
                
				// Blank keys get no click listener and are not passed to placeKey, so they are
				// missing from keyViews and findKeyAt never returns them.
				if ((char) keyChar == ' ')  {
                    // Random Space Here
                    KeyButton spaceKey = new KeyButton(context, KEY_BLANK);
                    if(keypadType == 4) labelKey = SPACE_KEY_NAME;
                    else labelKey = EMPTY_KEY_NAME;
                    imageBounds = loadKeyImage(
							spaceKey,
							labelKey,
							labelKey
					);
					spaceKey.setOnTouchListener(this);

					spacerParams.width = snapToGrid(Math.round(
							imageBounds.right * keySizeScale));
					spacerParams.height = Math.round(
							imageBounds.bottom * keySizeScale);

					spaceKey.setLayoutParams(spacerParams);

                    if (accessibilityMode)
                    {
                        spaceKey.setContentDescription(EMPTY_TEXT);
                    }
                    else
                    {
                        spaceKey.setContentDescription(EMPTY_TEXT);
                    }

					linearLayout.addView(spaceKey);

				} else {
					if (numKeys <= k) {
						break;
					}

					// The decoded character is used only to pick the image name, the content
					// description and the blocked-character check.
					keyChar = (char) TransKeyCipher.DEC_WORD(
						(int) keyChar);

					if (Character.isLowerCase(keyChar)) {
						labelKey = lowerImageName + (keyChar - 'a');
					} else if (Character.isUpperCase(keyChar)) {
						labelKey = upperImageName + (keyChar - 'A');
					} else if (Character.isDigit(keyChar)) {
						// Digits are named by the running key index k, not by their value; for
						// example, the fifth character key (k = 4) on the numeric keypad uses the
						// numpad prefix + 4.
						if (this.keypadType == 4) {
							labelKey = numpadImageName + k;
						} else {
							// The image name uses the key index, not the character code
							labelKey = 
								labelPrefixes[DIGIT_INDEX] + k;
						}
					} else if (!Character.isSpace(keyChar)) {
						// For other characters, k from 10 to 20 uses the digit prefix, k below 10
						// uses the symbol prefix + k, and k of 21 or more uses the symbol prefix +
						// (k - 11); for example, k = 23 gives the symbol prefix + 12.
						if (k >= 10 && k < 21) {
							labelKey = labelPrefixes[DIGIT_INDEX] + k;
						} else {
							int idx = k;
							if (k >= 21) {
								idx = k - 11;
							}
							labelKey = symbolImageName + idx;
						}
					}
					
					KeyButton keyButton = new KeyButton(context, k);

					if (accessibilityMode) {
						keyButton.setContentDescription(
								mapContentDescription(String.valueOf(keyChar)));
					} else {
						keyButton.setContentDescription(
								AlgorithmNames.decode(""));
					}

					// A blocked character becomes inert: it has no listeners, the blank image and
					// code KEY_BLANK. keyGroupCounts counts which code band it was in (0 to 8, 9
					// to 18, 19 to 27, 28 to 31); codes above 31 are not counted.
					if (isSpecialChar(keyChar) == false) {
						keyButton.setClickable(true);
						keyButton.setOnTouchListener(this);
						keyButton.setOnClickListener(this);
					} else {
						labelKey = EMPTY_KEY_NAME;
						if (keyButton.code <= 8) {
							keyGroupCounts[0]++;
						} else if (keyButton.code <= 18) {
							keyGroupCounts[1]++;
						} else if (keyButton.code <= 27) {
							keyGroupCounts[2]++;
						} else if (keyButton.code <= 31) {
							keyGroupCounts[3]++;
						}
						keyButton.code = KEY_BLANK;
					}

					imageBounds = loadKeyImage(
							keyButton,
							labelKey,
							labelKey +
							ba.K("")
					);

					// Character keys keep their scaled image width; only mode and function keys
					// are snapped to the grid.
					spacerParams.width = Math.round(
							imageBounds.right * keySizeScale);
					spacerParams.height = Math.round(
							imageBounds.bottom * keySizeScale);

					keyButton.setLayoutParams(spacerParams);
					keyButton.setFocusable(false);

					linearLayout.addView(keyButton);

					// Registers the key's bounds in keyViews under the decoded character, so a
					// repeated character replaces the earlier entry.
					placeKey(keyButton, keyChar, labelKey, i, j);

                	if (silentMode)
                	{
                		keyButton.setSoundEffectsEnabled(false);
            		}
                    k++;
                }
            }
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(
				resources.getIdentifier(
					rowLayoutIds[4],
					AlgorithmNames.decode(""),
					packageName
				)
			);
		KeyButton keyButton;
		String functionKeyLabel;
        // i only marks the first key of the function row, which gets edgeMargin on its left.
        for (i = 0; keyScreenIndex < keyLayout.length; keyScreenIndex++) {
			// A KEY_SYMBOLS entry is stepped over, so the entry after it is placed in its slot.
			if (keyLayout[keyScreenIndex][1] == KEY_SYMBOLS) {
				keyScreenIndex++;
			}

			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			spacerParams.topMargin = this.keyMargin;
			spacerParams.bottomMargin = this.keyMargin;
			if (i == 0) {
				i++;
				spacerParams.leftMargin = this.edgeMargin;
				spacerParams.rightMargin = 0;
			} else {
				if (keypadType == 4) {
					spacerParams.leftMargin = this.numpadGap;
					spacerParams.rightMargin = 0;
				} else {
					spacerParams.leftMargin = this.keySpacing;
					spacerParams.rightMargin = 0;
				}
				i++;
			}
			
			if (keypadType == 4) {
				functionKeyLabel =
					labelPrefixes[ALT_INDEX] + keyLayout[keyScreenIndex][0];
			} else {
				functionKeyLabel =
					labelPrefixes[MODE_INDEX] + keyLayout[keyScreenIndex][0];
			}

			keyButton = new KeyButton(context, keyLayout[keyScreenIndex][1]);

			// Only these names get a layoutVariant suffix; variants outside 1 to 7 keep the base
			// name.
			if (functionKeyLabel.equals(ba.K("")) ||
				functionKeyLabel.equals(AlgorithmNames.decode("")) ||
				functionKeyLabel.equals(ba.K("")) ||
				functionKeyLabel.equals(AlgorithmNames.decode("")) ||
				functionKeyLabel.equals(ba.K("")) ||
				functionKeyLabel.equals(AlgorithmNames.decode("")) ||
				functionKeyLabel.equals(ba.K("")) ||
				functionKeyLabel.equals(AlgorithmNames.decode("")) ||
				functionKeyLabel.equals(ba.K("")) ||
				functionKeyLabel.equals(AlgorithmNames.decode(""))) {

				switch(layoutVariant) {
				case 1:
					functionKeyLabel = functionKeyLabel + ba.K("");
					break;
				case 2:
					functionKeyLabel = functionKeyLabel + AlgorithmNames.decode("");
					break;
				case 3:
					functionKeyLabel = functionKeyLabel + ba.K("");
					break;
				case 4:
					functionKeyLabel = functionKeyLabel + ba.K("");
					break;
				case 5:
					functionKeyLabel = functionKeyLabel + ba.K("");
					break;

				case 6:
					functionKeyLabel = functionKeyLabel + AlgorithmNames.decode("");
					break;
				case 7:
					functionKeyLabel = functionKeyLabel + AlgorithmNames.decode("");
					break;
				default:
					break;
				}
			}

			imageBounds = loadKeyImage(
					keyButton,
					functionKeyLabel,
					functionKeyLabel +
					AlgorithmNames.decode(""));
		
			keyButton.setOnClickListener(this);

			// The last key of the row gets the edge margin on its right
			if (keyScreenIndex == keyLayout.length - 1) {
				spacerParams.rightMargin = this.edgeMargin;
			}

			spacerParams.width = snapToGrid(Math.round(
					imageBounds.right * keySizeScale));
			spacerParams.height = Math.round(
					imageBounds.bottom * keySizeScale);

			keyButton.setLayoutParams(spacerParams);

			keyButton.setFocusable(false);

			// Keys with these codes get a fixed description; the later branch adds one for
			// KEY_BACK in accessibility mode, or a shared one for every other code otherwise.
			if(keyButton.code == KEY_ENTER) {
				keyButton.setContentDescription(ba.K(""));
			} else if(keyButton.code == KEY_DELETE) {
				keyButton.setContentDescription(AlgorithmNames.decode(""));
			} else if(keyButton.code == KEY_CLEAR) {
				keyButton.setContentDescription(ba.K(""));
			} else if(keyButton.code == KEY_DONE) {
				keyButton.setContentDescription(AlgorithmNames.decode(""));
			} else if(keyButton.code == KEY_SYMBOLS) {
				keyButton.setContentDescription(ba.K(""));
			} else if(keyButton.code == KEY_SHIFT) {
				keyButton.setContentDescription(AlgorithmNames.decode(""));
			}

			if (accessibilityMode) {
				if(keyButton.code == KEY_BACK) {
					keyButton.setContentDescription(ba.K(""));
				}
			} else {
				if(keyButton.code != KEY_ENTER && keyButton.code != KEY_DELETE &&
						keyButton.code != KEY_CLEAR && keyButton.code != KEY_DONE &&
						keyButton.code != KEY_SYMBOLS && keyButton.code != KEY_SHIFT)
				keyButton.setContentDescription(ba.K(""));
			}

			linearLayout.addView(keyButton);

			if(keyLayout[keyScreenIndex][1] == KEY_SHIFT) {
				// Only marks shift as long-clickable; no long-click listener is attached here.
				keyButton.setLongClickable(true);
			}

			if (silentMode) {
				keyButton.setSoundEffectsEnabled(false);
			}
        }
        
    }

	/**
	 * x is the column and y the row; every cell gets a top margin of keyMargin + verticalGap, and
	 * only spacerParams in row 0 gets firstRowOffset on top of that.
	 */
	private void setKeyMargins(LinearLayout.LayoutParams params,
			LinearLayout.LayoutParams spacerParams, int x, int y) {
		spacerParams.topMargin = this.keyMargin + this.verticalGap;
		spacerParams.bottomMargin = 0;
		params.topMargin = this.keyMargin + this.verticalGap;
		params.bottomMargin = 0;

		if (y == 0) {
			spacerParams.topMargin += this.firstRowOffset;
		}

		if (x == 0) {
			params.leftMargin = this.edgeMargin;
            params.rightMargin = 0;
			// On the fourth row of non-numeric keypads a mode key comes first, so the first
			// character key gets keyGap instead of edgeMargin.
			if (y == 3 && keypadType != 4) {	
				spacerParams.leftMargin = this.keyGap;
                spacerParams.rightMargin = 0;
			} else {
				spacerParams.leftMargin = this.edgeMargin;
                spacerParams.rightMargin = 0;
			}
		} else {
			if (keypadType == 4) {
				spacerParams.leftMargin = this.numpadGap;
				spacerParams.rightMargin = 0;
				params.leftMargin = this.keySpacing;
				params.rightMargin = 0;
			} else {
				spacerParams.leftMargin = this.keyGap;
				spacerParams.rightMargin = 0;
				params.leftMargin = this.keySpacing;
				params.rightMargin = 0;
			}
		}
		// Fourth-row bottom margin: it is skipped when the screen size is unknown or bottomPadding
		// is below 1, and it is clamped to 50. The clamp writes the field, so a value of 80
		// becomes 50 for every later call.
		if (y == 3) {
			DebugLog.debug( "", ba.K("") +
					  screenWidth + AlgorithmNames.decode("") +
					  					  screenHeight + ba.K("") +
					  					  this.bottomPadding);

			do {
				if ((screenHeight == 0) || (screenWidth == 0)) {
					break;
				}
				if (this.bottomPadding < 1) {
					break;
				}
				if (this.bottomPadding >= 50) {
					this.bottomPadding = 50;
					DebugLog.debug( "", AlgorithmNames.decode("") + this.bottomPadding);
					spacerParams.bottomMargin = this.bottomPadding;
					params.bottomMargin = this.bottomPadding;
					break;
				}
				DebugLog.debug( "", ba.K("") + this.bottomPadding);
				spacerParams.bottomMargin = this.bottomPadding;
				params.bottomMargin = this.bottomPadding;
			} while (false);
		}
	}
	
	/**
	 * Measures the screen and derives keySizeScale, the gap values and the keyPositions grid that
	 * layoutKeys, snapToGrid and placeKey rely on.
	 */
	protected int computeLayout() {
        screenInfo = new ScreenInfo();

        screenInfo.init(context);
        screenInfo.refresh();

        screenHeight = screenInfo.getScreenHeight();
        screenWidth = screenInfo.getScreenWidth();
        displayDensity = screenInfo.getDensity();
        scaleFactor = screenInfo.getDensity();
        float maxWidthForScaling = screenWidth;

        if (screenInfo.isPortrait()) {
            // screenScale is relative to a 480-pixel-wide portrait or 800-pixel-wide landscape
            // reference, and is forced to 1 when androidOSVersion is above 6.
            screenScale = maxWidthForScaling / 480.0F;
        } else {
            screenScale = maxWidthForScaling / 800.0F;
        }

        if (screenInfo.androidOSVersion > 6) {
            screenScale = 1.0F;
        }

        int keysPerRow = 11;

        if (keypadType == 4) {
            keysPerRow = 4;
        }

        keyGap = (int) ((4 * scaleFactor) / 1.5f);
        edgeMargin = 4;

        // constrain the max width
        if (maxWidth == 0 || maxWidth > screenWidth) {
        	maxWidth = screenWidth;
        }

        keyGap = 4;

        // Image size of a typical key
        int resId = -1;
        if (keypadType == 4) {
        	resId = resources.getIdentifier(
        		labelPrefixes[NUMPAD_INDEX] + ba.K(""),
            	AlgorithmNames.decode(""),
            	packageName);
        }
        else{
        	resId = resources.getIdentifier(
        			labelPrefixes[DIGIT_INDEX] + ba.K(""),
        			AlgorithmNames.decode(""),
        			packageName);
        }
        Drawable image = resources.getDrawable(resId);
        int keyWidth = image.getIntrinsicWidth();

        // For example, with maxWidth 1080, scaleFactor 3, edgeMargin 4, an 80-pixel key, 11 keys
        // and keyGap 4: available is 1080 - 60 - 8 = 1012, used is 880 + 40 = 920, and
        // keySizeScale is 1.1.
        float availableWidth = maxWidth - (10 * scaleFactor * 2) - (edgeMargin * 2);
        float usedWidth = (keyWidth * keysPerRow) + (keyGap * (keysPerRow - 1));
        keySizeScale = availableWidth / usedWidth;
        // Only this value of keyGap is kept; with the example above it is round(4.4) = 4, and
        // keyMargin, keySpacing and numpadGap copy it.
        keyGap = Math.round(4 * keySizeScale);

        keyMargin = keyGap;
        keySpacing = keyGap;
        numpadGap = keyGap;
        // Fully scaled key width
        int fullWidthKey = Math.round(keyWidth * keySizeScale);

        // Maps n (1 to keysPerRow) to the width of n full keys plus the gaps between them; with
        // the example above that is 1 to 88, 2 to 180, 3 to 272.
        keyPositions = new HashMap<Integer,Integer>();
        for (int key = 0; key < keysPerRow; key++) {
        	keyPositions.put(key + 1, Math.round((fullWidthKey * (key + 1)) + (keyGap * key)));
        }

        // Callers get the screen width; everything else is delivered through the fields set above.
        return screenWidth;
    }

    /**
     * Decodes the resource, copies it with 12-pixel rounded corners, and recycles the source,
     * which roundCorners only reads.
     */
    public static Drawable loadRoundedDrawable(Resources resources, int bitmap) {
		Bitmap org = BitmapFactory.decodeResource(resources, bitmap);
		Bitmap round = roundCorners(org, 12.0F);
		BitmapDrawable drawable = new BitmapDrawable(resources, round);
		org.recycle();

		return drawable;
    }

    /**
     * Negative codes (function and blank keys) are left alone. Otherwise a pressed key gets the
     * pressed background; an unpressed key gets the numpad one on type 4, the special one for
     * codes below 10 on any type except 9, and the normal one otherwise.
     */
    private void applyKeyBackground(KeyButton key, boolean pressed) {
    	if (key == null) return;
    	
    	if (key.code < 0) {
    		return;
    	}

    	if (pressed == true) {
	 		if (keypadType == 4) {
	    		key.setBackgroundResource(numpadBgPressed);
	     	} else { 
	     		key.setBackgroundResource(keyBgPressed);
	     	}
	 		return;
    	}
    
    	if (keypadType == 4) {
 			key.setBackgroundResource(numpadBgNormal);
 		} else if (keypadType != 9 && key.code < 10) {
 			key.setBackgroundResource(keyBgSpecial);
 		} else {
 			key.setBackgroundResource(keyBgNormal);
 		}
    }
    
    /**
     * Chooses the same backgrounds as applyKeyBackground but wraps them in a StateListDrawable, so
     * the framework switches on press by itself; loadKeyImage uses it when interceptMode is 1.
     */
    private void buildKeyStateBackground(KeyButton key) {
    	if (key == null) return;
    	
    	if (key.code < 0) {
    		return;
    	}

    	Drawable dnormal;
    	Drawable dpressed;
    	int normal;
    	
    	if (keypadType == 4) {
    		dnormal = resources.getDrawable(numpadBgNormal);
    		dpressed = resources.getDrawable(numpadBgPressed);
     	} else { 
     		if (keypadType != 9 && key.code < 10) {
    			normal = keyBgSpecial;
    		} else {
    			normal = keyBgNormal;
    		}
     		dnormal = resources.getDrawable(normal);
     		dpressed = resources.getDrawable(keyBgPressed);
     	}
        
        StateListDrawable backgroundSelector = new StateListDrawable();
        backgroundSelector.addState(new int[] { -android.R.attr.state_pressed }, dnormal);
        backgroundSelector.addState(new int[] { android.R.attr.state_pressed }, dpressed);

		key.setBackgroundDrawable(backgroundSelector);
    }

    public int getKeypadType() {
		return keypadType;
	}

	/**
	 * Each id is 0 if no resource of that name exists; applyKeyBackground and
	 * buildKeyStateBackground use these ids.
	 */
	private void loadBackgroundIds() {
		keyBgSpecial = resources.getIdentifier(
				ba.K(""),
				AlgorithmNames.decode(""),
				packageName);

		keyBgNormal = resources.getIdentifier(
				ba.K(""),
				AlgorithmNames.decode(""),
				packageName);

		keyBgPressed = resources.getIdentifier(
				ba.K(""),
				AlgorithmNames.decode(""),
				packageName);

		numpadBgNormal = resources.getIdentifier(
				ba.K(""),
				AlgorithmNames.decode(""),
				packageName);

		numpadBgPressed = resources.getIdentifier(
				ba.K(""),
				AlgorithmNames.decode(""),
				packageName);
	}

    /**
     * Returns the image's intrinsic size as Rect(0, 0, w, h), which callers scale by keySizeScale.
     * It returns null if the drawable is null, and an empty Rect after any exception, which gives
     * the key zero size.
     */
    private Rect loadKeyImage(KeyButton key, String labelKey,
    		String pressedImageName) {
		int resId;

		// A blank key uses the same image for both states
		if (labelKey.equals(EMPTY_KEY_NAME)) {
			pressedImageName = labelKey;
		}

		Drawable drawable = null;
		try {
			resId = resources.getIdentifier(
				labelKey,
				AlgorithmNames.decode(""),
				packageName
			);

			drawable = resources.getDrawable(resId);

			if (drawable == null) {
				return null;
			}

			// Character keys keep a state background and show the image as content; function and
			// blank keys use the image itself as the background, with a pressed variant.
			if (key.code >= 0 && !labelKey.equals(EMPTY_KEY_NAME)) {
				if (interceptMode == 1) {
					buildKeyStateBackground(key);
				} else {
					applyKeyBackground(key, false);
				}
				key.setImageDrawable(drawable);
			} else {
				StateListDrawable states = new StateListDrawable();

				resId = resources.getIdentifier(pressedImageName,
					ba.K(""),
					packageName);

				Drawable pressedDrawable =
					resources.getDrawable(resId);

				if (drawable != null) {
					states.addState(new int[] { -android.R.attr.state_pressed },
						drawable);
				}

				// When hideCancel is set, the delete key gets no pressed image and keeps its
				// normal look while pressed.
				if ((!hideCancel || key.code != KEY_DELETE) && pressedDrawable != null) {
					states.addState(
							new int[] { android.R.attr.state_pressed },
							pressedDrawable);
				}
				key.setBackgroundDrawable(states);
			}
			return new Rect(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		} catch (Exception e) {
			DebugLog.error( "", AlgorithmNames.decode("") + e.toString());
			return new Rect(0, 0, 0, 0);
		}
    }

	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN so it shows only where
	 * the rectangle has alpha; the corners stay transparent, and only the paint colour's alpha
	 * matters.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float roundPixels) {
    	int srcwidth = bitmap.getWidth();
        int srcheight = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(srcwidth, srcheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final int color = 0xff424242;
        Rect rect = new Rect(0, 0, srcwidth, srcheight);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap( bitmap, rect, rect, paint);
        return output;

     }

	@Override
	public void onClick(View v) {
		// Clicks are ignored until setKeyListener has been called; the pressed-key state is
		// cleared before the listener runs.
		if (null != keyListener && v instanceof KeyButton) {
				KeyButton key = (KeyButton) v;
				applyKeyBackground(key, false);
				currentKey = null;
				activeKeyId = 0;
				pressedKeyTag = 0;
				keyListener.onKey(key);
		}
    }

	/**
	 * 
	 * @param width
	 *            'natural' key width to be adjusted, in pixels
	 * @return the nearest key grid position
	 */
	private int snapToGrid(int width) {
		if (this.keyPositions == null) {
			return width;
		}

		// For example, with positions 88, 180, 272 and a width of 170: 88 is too small, and 180 -
		// 170 = 10 is less than 170 - 88 = 82, so the result is 180. Widths larger than every
		// position checked are returned unchanged.
		for (int key = 1; key < this.keyPositions.size(); key++) {
			if (this.keyPositions.get(key) == null || this.keyPositions.get(key) < width) {
				continue;
			}
			if (key == 1) {
				return this.keyPositions.get(key);
			}
			if ((this.keyPositions.get(key) - width) < (width - this.keyPositions
					.get(key - 1))) {
				return this.keyPositions.get(key);
			} else {
				return this.keyPositions.get(key - 1);
			}
		}
		return width;
	}

	public void setKeyListener(IKeypadActionListener listener) {
		this.keyListener = listener;
	}

	/*
	 * Finds the placed key whose bounds contain the given coordinates.
	 */
	public KeyButton findKeyAt(int x, int y) {
		KeyButton key;

		// A linear scan with inclusive edges; HashMap order is unspecified, so for overlapping
		// rectangles any one of the matches may be returned.
		for (Map.Entry<Integer, Object> pair : keyViews.entrySet()) {
	        key = (KeyButton) pair.getValue();

	        if (x >= key.left && x <= key.right) {
				// In x range
				if (y >= key.top && y <= key.bottom) {
					return key;
				}
			}
		}
		return null;
	}
	

	/*
	 * Provide the image dimension information about the key based on its given name.
	 */
	public Rect getImageBounds(String name) {
		Rect bounds;

		Drawable drawable = null;
		// The same lookup as loadKeyImage, but without touching any view; it is used by placeKey
		// to measure the first key.
		int resId = resources.getIdentifier(name, ba.K(""), getContext().getPackageName());

		try {
			drawable = resources.getDrawable(resId);

			if (drawable == null) {
				return null;
			}

			bounds = new Rect();
			bounds.left = 0;
			bounds.right = drawable.getIntrinsicWidth();
			bounds.top = 0;
			bounds.bottom = drawable.getIntrinsicHeight();
			return bounds;
		} catch (Exception e) {
			return new Rect(0, 0, 0, 0);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
    /**
     * The coordinates of the latest intercepted event, truncated to whole pixels.
     */
    int touchX = 0;
    int touchY = 0;

    /**
     * The key under ACTION_DOWN; touchLeftKey becomes true once a later MOVE lands on a different
     * key or on no key.
     */
    protected KeyButton pressedKey;
    protected boolean touchLeftKey;

    private KeyButton currentKey = null;
    
	// Tag of the key currently shown as pressed
    int activeKeyId = 0;

    int pressedKeyTag = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		KeyButton key;
		
		if (interceptMode == 1) {
			return super.onInterceptTouchEvent(motionEvent);
		}
		float x = motionEvent.getX();
        touchX = (int) x;
        float y = motionEvent.getY();
        touchY = (int) y;

		key = this.findKeyAt(touchX, touchY);

		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					pressedKey = key;
					touchLeftKey = false;
				}
	
				if (pressedKey != key) {
					touchLeftKey = true;
				}

				// Blocked keys are in keyViews with code KEY_BLANK; touching one clears the
				// highlight and leaves the event alone.
				if (key != null && key.code == KEY_BLANK) {
					applyKeyBackground(currentKey, false);
					return false;
				}

				if (key != null) {
					pressedKeyTag = key.keyTag;
					
					// The tag comparison stops backgrounds being reapplied on every MOVE within
					// the same key.
					if (activeKeyId != pressedKeyTag) {
						activeKeyId = pressedKeyTag;

						applyKeyBackground(currentKey, false);
						applyKeyBackground(key, true);
						currentKey = key;
					}
				} else {
					activeKeyId = 0;
					pressedKeyTag = 0;
					applyKeyBackground(currentKey, false);
					currentKey = null;
				}
				break;
	
			case MotionEvent.ACTION_UP:
				// A touch that stayed on its key is left to the click listener
				if (key == pressedKey && touchLeftKey == false) {
					return false;
				}
				touchX = (int) motionEvent.getX();
				touchY = (int) motionEvent.getY();

				key = this.findKeyAt(touchX, touchY);
				if (key != null) {
					keyListener.onKey(key);
					applyKeyBackground(key, false);
					currentKey = null;
				} else {
					applyKeyBackground(currentKey, false);
					currentKey = null;
				}
				activeKeyId = 0;
				pressedKeyTag = 0;
				break;
		}
		
		return super.onInterceptTouchEvent(motionEvent);
	}
	
	/**
	 * The first call measures one key and caches keyWidth and keyHeight; every later key uses that
	 * size. For example, with keyWidth 88, keyGap 4, edgeMargin 4 and column 2: screenX = 4 + 176
	 * + 8 = 188.
	 */
	public void placeKey(KeyButton keyButton, int keyChar, String resName,
			int row, int column) {
		int screenX = 0;
		int screenY = 0;
		if (keyWidth == 0 || keyHeight == 0) {
			Rect bounds;

			bounds = getImageBounds(resName);
			keyWidth = bounds.right - bounds.left;
			keyHeight = bounds.bottom - bounds.top;

			keyWidth = Math.round(keyWidth * keySizeScale);
			keyHeight = Math.round(keyHeight * keySizeScale);
		}
   
		if(row == 3){
		    		// Keys on the fourth row follow the mode key, which may span two columns
		    		if (spaceWidth > keyWidth * 1.5f) {
		    			column = column + 2;
		    		} else {
		    			column = column + 1;
		    		}
		}
		if (keypadType == 4) {
			screenX = this.edgeMargin + (keyWidth * column) + (this.numpadGap * column);
		} else {
			screenX = this.edgeMargin + (keyWidth * column) + (this.keyGap * column);
		}

		// For example, with keyHeight 100, keyMargin 4, verticalGap 2, offsetTop 0 and row 1:
		// screenY = 0 + 4 + 100 + 4 + 4 = 112, before firstRowOffset is added.
		screenY = this.offsetTop + this.keyMargin + (keyHeight * row) +
			(this.keyMargin * row) + (this.verticalGap * (row + 1));

		if (row > 3) {
			screenY += this.bottomPadding;
		}

		screenY += this.firstRowOffset;

		keyButton.setBounds(keyChar, screenX, screenY, keyWidth,
				keyHeight, row, column, resName);
        keyViews.put(new Integer(keyChar), keyButton);
	}

	/**
	 * Scans the function row's children in order and returns the first with code KEY_BACK, or
	 * null; each child is cast to KeyButton.
	 */
	protected KeyButton findBackKey() {
		LinearLayout linearLayout = (LinearLayout) findViewById(
				resources.getIdentifier(
					rowLayoutIds[4],
					AlgorithmNames.decode(""),
					packageName
				)
			);
		int numKeys = linearLayout.getChildCount();
		for (int i = 0; i < numKeys; i++) {
			KeyButton key = (KeyButton) linearLayout.getChildAt(i);

			if (key.code == KEY_BACK) {
				return key;
			}
		}
		return null;
	}

	public float getScreenScale() {
		return screenScale;
	}

	public boolean isLayoutOk() {
		return layoutOk;
	}

	public float getKeySizeScale() {
		return keySizeScale;
	}

	/**
	 * Returns a replacement description when the text matches one of the listed values, and the
	 * input unchanged otherwise.
	 */
	private String mapContentDescription(String keyContentDescription) {
		if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		} else if (keyContentDescription.equals(ba.K(""))) {
			return AlgorithmNames.decode("");
		}

		return keyContentDescription;
	}

	/**
	 * Only keypad type 9 with a non-null keyCharSet can have blocked characters; the check is
	 * plain membership of the one-character string.
	 */
	private Boolean isSpecialChar(char character) {
		if (keyCharSet == null) {
			return false;
		}
		if (keypadType != 9) {
			return false;
        }
		if(keyCharSet.contains(Character.toString(character))) {
			return true;
		}
		return false;
	}

	/*
	 * A view that contains the entire keyboard
	 */
	View rootView;

	public int keypadType;

	/**
	 * Set on the first placeKey call and reused for every later key.
	 */
	int keyWidth = 0;

	int keyHeight = 0;

	/**
	 * Scaled width of the fourth row's first mode key, read by placeKey.
	 */
	int spaceWidth = 0;

	int offsetTop = 0;

	int keyMargin = 0;

	int edgeMargin = 0;

	int keyGap = 0;

	int numpadGap = 0;

	int keySpacing = 0;

	float displayDensity = 0;

	int screenWidth = 0;

	int screenHeight = 0;

	float scaleFactor = 1.0f;

	private float screenScale = 0;

	Context context;

	ScreenInfo screenInfo;

	boolean hapticEnabled = false;

	int bottomPadding = 0;

	private int verticalGap = 0; // The gap at the top of each row of keys

	private int firstRowOffset = 0; // Extra gap above the first row of keys

	LayoutInflater layoutInflater;

	private final int maxKeysPerRow = 11;

	private final int keyRowsTotal = 4;

	private final int numpadRows = 4;

	private final int numpadColumns = 4;

	private final int digitCount = 10;

	private final float referenceWidth = 480.0F;

	private final float referenceHeight = 800.0F;

	StringBuffer keyText;

	// Number of random blank keys to insert
	int targetLength = 4;

	private int keyBgNormal;

	private int keyBgSpecial;

	private int keyBgPressed;

	private int numpadBgNormal;

	private int numpadBgPressed;

	/**
	 * Built by computeLayout; it stays null until then, and snapToGrid returns widths unchanged
	 * while it is null.
	 */
	Map<Integer, Integer> keyPositions;

	/**
	 * Filled by placeKey, keyed by the decoded character, and searched by findKeyAt.
	 */
	Map<Integer, Object> keyViews = new HashMap<Integer, Object>();

	int keyLayoutFlag = 0;

	boolean hideCancel = false;

	int maxWidth = 0;
	
	/**
	 * 1 means press highlighting uses state drawables and onInterceptTouchEvent defers to the
	 * superclass.
	 */
	int interceptMode = 0;

	IKeypadActionListener keyListener;

	boolean silentMode = false;

	boolean accessibilityMode = false;

	/**
	 * Stays 0 until computeLayout runs, so any key sized before then would get zero size.
	 */
	float keySizeScale = 0f;

	boolean trailingSpace = false;

	boolean compactLayout = false;

	int layoutVariant = 0;

	/**
	 * Replaced by TransKeyPopOver.blockedChars each time layoutKeys passes its state check.
	 */
	private String keyCharSet = EMPTY_TEXT;

	/**
	 * Counts of blocked keys by code band, filled in layoutKeys.
	 */
	private int[] keyGroupCounts = new int[4];
	
	private boolean layoutOk = true;
	
	boolean useShuffledKeys = false;
}
