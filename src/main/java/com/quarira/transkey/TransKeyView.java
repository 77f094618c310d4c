/*
 * Shows an on-screen secure keypad inside a LinearLayout: it inflates a layout, builds or reuses a
 * keypad view for each keypad type, and receives key presses through onKey. Each character press
 * becomes a 16-byte block (keypad type plus 1, key code plus 1, optional random filler). The block
 * is encrypted with the TransKeyCipher and appended to transKeyViewData.encryptedData, while the
 * screen shows only key images, masked placeholders or empty text views, and a random dummy
 * character is recorded. The shared TransKeyViewData keeps inputLength, encryptedData and
 * dummyText in step; handleCharacter, handleBackspace and the clear paths all update the three
 * together. On done or cancel, setIntentData fills an Intent with hex ciphertext, derived tags,
 * optional RSA or ECC wrapped forms and the key, and passes it to the ITransKeyActionListener.
 * init runs from the constructor and must finish first, because it sets the context, resources and
 * view references that every other method reads.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.RandomGenerator;
import com.quarira.transkey.PatternStrings;
import com.quarira.transkey.rsa.RsaEncryptor;
import com.quarira.transkey.u.EccEncryptor;
import com.quarira.transkey.crypto.CryptoUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Serves as the click listener for the done, cancel and clear buttons and as the keypad action
 * listener that delivers key presses (onKey) and popup requests (onDrawPopup).
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener,
		IKeypadActionListener {

	private static final String TAG = "";
	private static final String LOG_TAG = "";

	/**
	 * Pixel text size read from the edit text before any size override; displayText and addText
	 * scale it for each character view.
	 */
	private float inputTextSize;

	/**
	 * Keypad now on screen; showKeypad hides the previous one and points this at the new cache
	 * entry.
	 */
	private KeypadBase curKeyPad;
	/**
	 * Cache indexed by keypad type minus 5, so types 5 to 9 use slots 0 to 4; showKeypad creates
	 * entries on first use and reuses them later.
	 */
	private KeypadBase[] normalKeypad;
	private HorizontalScrollView keyscrollView;

	/**
	 * scaledDensity of the display, used to turn configured sizes into pixels; for example a
	 * topPadding of 10 at a scale of 2.0 becomes 20 pixels.
	 */
	private float m_iScale;

	private ImageButton m_btnClearAll = null;
	/**
	 * Optional preview of the last entered key; cleared on delete, clear, done and cancel.
	 */
	private ImageView m_lastInputView;
	/**
	 * Holds one child per entered character plus the cursor view, and with the default cursor an
	 * invisible blind view right after it.
	 */
	private LinearLayout imageKeyContainer;
	private EditText editText;

	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;

	private FrameLayout keypadContainer;

	Window kWindow = null;

	/**
	 * Top of the window's visible frame, subtracted from screen coordinates in TouchZoomDown so
	 * popups land in the overlay's coordinates; updateStatusBarHeight leaves it untouched in full
	 * screen.
	 */
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;

	String m_CustomNaviLastInputImage_Prefix = "";

	/**
	 * Shift lock state; while false, handleCharacter drops a shifted keypad (6 or 8) back to its
	 * unshifted one after one character.
	 */
	public boolean m_isUpperFixMode = false;

	ITransKeyActionListener listener;

	boolean m_useClearButton = true;

	/**
	 * Resource name of the most recent key image, so reloadLastInput can show the preview again.
	 */
	protected String lastImageStr = null;

	/**
	 * Seconds before threadTask runs after a visible character is added; postDelayed gets this
	 * value times 1000.
	 */
	protected int m_hideTimerDelay = 2; // 디폴트는 2초...

	/**
	 * When true, 14 random bytes fill each block after the two key bytes, so pressing the same key
	 * twice gives different plaintext blocks.
	 */
	boolean m_SameKeyEncryptEnable = true;
	boolean m_UseNumpadCancelBtn = false;

	String popupTitleMsg = "";

	boolean bDisableButtonEffect = false;
	
	private boolean m_useCustomCursor = false;
	private String cipherPadding = "";
	/**
	 * Only the first custom cursor gets WRAP_CONTENT width; addCursorView clears this after its
	 * first run.
	 */
	private boolean bFirstCursor = true;
	
	private String rsaPubKey = "";
	private String eccPubKey = "";

	/**
	 * Configured paddings converted to pixels with m_iScale in init.
	 */
	private int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;
	/**
	 * One Toast reused for the min and max length messages; cancelled in setIntentData and on
	 * clear so it does not outlive the input.
	 */
	Toast	m_toast = null;

	/**
	 * Created only when soundEnabled is set; soundid stays 0 if the sound resource is missing, and
	 * playback then skips.
	 */
	private SoundPool sound_pool;
	private int soundid;
	
	/**
	 * Resource-name prefixes used by DisplayImage: index 0 for lowercase letters, 1 for uppercase,
	 * 2 for digits and some symbols, and 3 for other symbols; a number is appended to each prefix.
	 */
	static String[] KEY_PRE_STRING_INPUT = { PatternStrings.decode(""),
			PatternStrings.decode(""), PatternStrings.decode(""),
			PatternStrings.decode(""), PatternStrings.decode("") };
	
	/**
	 * Drawable name of the masked placeholder image; it also serves as the invisible blind beside
	 * the default cursor. COMMON_INPUT_CURSOR names the custom cursor drawable.
	 */
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	static String COMMON_INPUT_CURSOR = "";

	TransKeyCipher transKeyCipher;
	TransKeyViewData transKeyViewData;

	/**
	 * Builds the whole view from keypadViewData: layout, buttons, text field, keypad, restored
	 * input and sound. hashedData is passed only to the keypad created for keypadMode 4.
	 */
	private void init(TransKeyCipher transKeyCipher, TransKeyViewData keypadViewData, StringBuffer hashedData) {

		// Stored first because nearly every later step and helper reads transKeyViewData.
		transKeyViewData = keypadViewData;
		this.transKeyCipher = transKeyCipher;
		
		m_isUpperFixMode = transKeyViewData.upperFixMode;
		m_hideTimerDelay = transKeyViewData.hideTimerDelay;
		
		// context and resources are fields that the rest of the class uses; they must be set
		// before any resource lookup below.
		context = this.getContext();

		resources = this.getResources();
		String packageName = context.getPackageName();
		
		// getIdentifier returns 0 when no resource of that name exists, so the background is
		// applied only when the lookup succeeds.
		int resId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		if(resId > 0) {
			this.setBackgroundResource(resId);
		}
		
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(PatternStrings.decode(""));

        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.init(context);
        
        int layoutId;
        // Large screens inflate a different layout resource than other screens.
        if(screenInfo.isLarge())
        	layoutId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
        else 
        	layoutId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
        View rootView = inflater.inflate(layoutId, null);
        addView(rootView);

		m_useClearButton = transKeyViewData.useClearButton;
		
		m_iScale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        m_line3Padding = (int) (keypadViewData.line3Padding * m_iScale);
        m_topPadding = (int) (keypadViewData.topPadding * m_iScale);
        m_highestTopPadding = (int) (keypadViewData.highestTopPadding * m_iScale);
        
        m_UseNumpadCancelBtn = keypadViewData.useNumpadCancelBtn;
        m_SameKeyEncryptEnable = keypadViewData.sameKeyEncryptEnable;


		// Container that holds whichever keypad view is current.
		keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName));

		this.normalKeypad = KeypadFactory.createAll(this.transKeyViewData.keypadLayout);
        
        popupTitleMsg = keypadViewData.popupTitleMsg;
        bDisableButtonEffect = keypadViewData.disableButtonEffect;
        m_useCustomCursor = keypadViewData.useCustomCursor;
        rsaPubKey = keypadViewData.rsaPublicKey;
		eccPubKey = keypadViewData.eccPubKey;

		// A theme id of 0, returned when the reflective lookup fails, matches none of these themes
		// and leaves fullScreen as configured.
		int themeId = this.getThemeId();
		
		if( themeId == android.R.style.Theme_Black_NoTitleBar_Fullscreen
			|| themeId == android.R.style.Theme_NoTitleBar_Fullscreen
			|| themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
			|| themeId == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
			|| themeId == android.R.style.Theme_Light_NoTitleBar_Fullscreen ) {
			// In full screen, updateStatusBarHeight skips its update, so popup positions are not
			// shifted by a status bar offset.
			transKeyViewData.fullScreen = true;
		}
		// Mode 4 builds a single keypad directly, outside the normalKeypad cache; other modes go
		// through showKeypad, which handles only modes 5 to 9.
		if (transKeyViewData.keypadMode == 4) {
			
			getPopupRes(); // Popup Resource Image Draw

			this.curKeyPad = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, hashedData);
			this.curKeyPad.setKeypadActionListener(this);
			// keyButtons[0] records the primary key of the first keypad built.
			this.transKeyViewData.keyButtons[0] = this.curKeyPad.primaryKey;
			this.keypadContainer.addView(this.curKeyPad);
		} else {
			showKeypad(this.transKeyViewData.keypadType);
		}

		TextView titleText = ((TextView) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)));
		titleText.setText(transKeyViewData.titleText);
		
		// The done button's background name starts from a base prefix, and buttonStyle values 1 to
		// 7 extend it; any other style keeps the base prefix.
		int buttonId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		if (buttonId != 0) {
			m_buttonDone = (ImageButton) findViewById(buttonId);
			
			String prefix = PatternStrings.decode("");
	    	switch(keypadViewData.buttonStyle){
	    	case 1:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 2:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 3:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 4:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 5:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 6:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 7:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	}
			resId = resources.getIdentifier(prefix, PatternStrings.decode(""), packageName);
			
			if (m_buttonDone != null) {
				m_buttonDone.setBackgroundResource(resId);
				m_buttonDone.setOnClickListener(this);
			}
		}

		// Same buttonStyle handling as the done button, with the cancel button's own prefixes.
		buttonId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		if (buttonId != 0) {
			m_buttonCancel = (ImageButton) findViewById(buttonId);
			
			String prefix = PatternStrings.decode("");
	    	switch(keypadViewData.buttonStyle){
	    	case 1:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 2:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 3:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 4:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 5:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 6:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	case 7:
	    		prefix += PatternStrings.decode("");
	    		break;
	    	}
			resId = resources.getIdentifier(prefix, PatternStrings.decode(""), packageName);
			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(resId);
				m_buttonCancel.setOnClickListener(this);
			}
		}

		// A non-empty noticeText is shown as text; otherwise a notice image is sized to the
		// screen.
		if(transKeyViewData.noticeText != null && !transKeyViewData.noticeText.equals("")) {
			// message text
			((TextView) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)))
					.setText(transKeyViewData.noticeText);
		}
		else {
			int id = 0;
			id = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
	
			int resource = 0;
			
			String prefix = PatternStrings.decode("");
			
	    	// Any non-zero buttonStyle switches the notice image to a styled variant.
	    	if(transKeyViewData.buttonStyle != 0) prefix += PatternStrings.decode("");
	    	resource = resources.getIdentifier(prefix, PatternStrings.decode(""), packageName);
	    	
	    	ImageView m_imageNotice = (ImageView) findViewById(id);
	    	if(m_imageNotice != null) m_imageNotice.setBackgroundResource(resource);
	    	
	    	int screenWidth = ((WindowManager) context.getSystemService(PatternStrings.decode(""))).getDefaultDisplay().getWidth();
	    	// Height is 7 percent of screen width in landscape and 12 percent in portrait, after
	    	// integer division; with a width of 1080, 1080/100 is 10, giving 70 or 120 pixels.
	    	int layoutHeight = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? (screenWidth/100)*7 : (screenWidth/100)*12;
	    	
	    	FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(screenWidth, layoutHeight);
	    	m_imageNotice.setLayoutParams(layout);
		}
		
		

		// clear button
		String packageName2 = this.getContext().getPackageName();
		buttonId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName2);
		// When clear is disabled the button is removed from layout entirely (GONE) rather than
		// hidden, so it takes no space.
		m_btnClearAll = ((ImageButton) findViewById(buttonId));
		if (buttonId != 0) {
			if (m_useClearButton) {
				m_btnClearAll.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}

		// text container
		editText = ((EditText) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)));
		// Read before the override below, so inputTextSize keeps the layout's original pixel size.
		inputTextSize = editText.getTextSize();
		if (transKeyViewData.inputTextSize > 0) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.inputTextSize);
		}
		editText.setHintTextColor(Color.GRAY);
		
		m_lastInputView = (ImageView) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName));
		imageKeyContainer = ((LinearLayout) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)));
		keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName));
		
		// Without a clear button, the scroll view gets 8 dp side margins instead; at a density of
		// 3 that is 24 pixels on each side.
		if (!m_useClearButton) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			p.setMargins(px, 0, px, 0);
		}
		
		DebugLog.log("", PatternStrings.decode("") + transKeyViewData.inputMode);
		// A non-empty dummyText means the data already holds input, for example when restored
		// through copyFromData, so the container is rebuilt: input modes 0, 2, 3 and 4 use images
		// and other modes use empty text views.
		if (transKeyViewData.dummyText.length() > 0) {
			
			if (transKeyViewData.inputMode == 4
					|| transKeyViewData.inputMode == 3
					|| transKeyViewData.inputMode == 2
					|| transKeyViewData.inputMode == 0) {
				DisplayImage();

			} else {
				// text container
				displayText();
			}
		}
		
		// DisplayImage or displayText may already have added a cursor; removing one and resuming
		// leaves a single cursor at the end.
		removeCursorView(imageKeyContainer);
		resumeCursor();
		// Applies the hint and clear button state for the current inputLength.
		FetchComplete();

        // sound_pool exists only when this runs, and playBtnEffectOnlyResSound checks the same
        // flag before using it.
        if( transKeyViewData.soundEnabled ) {
            loadSound(context);
        }
	}

	/**
	 * Switches the visible keypad to type mode (5 to 9), creating the cached keypad on first use
	 * and otherwise calling reArrangeKey on it. Any other mode returns early without changing
	 * curKeyPad, but keypadMode has already been overwritten and popup resources reloaded.
	 */
	private void showKeypad(final int mode) {
		DebugLog.log("", PatternStrings.decode("") + mode);
		
		getPopupRes(); // Popup Resource Image Draw
		
		int keypadLayout = this.transKeyViewData.keypadLayout;
		// Set before the mode is checked, so an unsupported mode still changes keypadMode.
		this.transKeyViewData.keypadMode = mode;

		if (mode == 5) {
			if (this.normalKeypad[0] == null) {
				this.normalKeypad[0] = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null);
				this.normalKeypad[0].setKeypadActionListener(this);
				// Only the first cached keypad publishes its primary key into keyButtons[0].
				this.transKeyViewData.keyButtons[0] = this.normalKeypad[0].primaryKey;
			} else {
				this.normalKeypad[0].reArrangeKey();
			}
			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.normalKeypad[0]);
		} else if (mode == 6) {
			if (this.normalKeypad[1] == null) {
				this.normalKeypad[1] = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null);
				this.normalKeypad[1].setKeypadActionListener(this);
			} else {
				this.normalKeypad[1].reArrangeKey();
			}
			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.normalKeypad[1]);
		} else if (mode == 7) {
			if (this.normalKeypad[2] == null) {
				this.normalKeypad[2] = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null);
				this.normalKeypad[2].setKeypadActionListener(this);
			} else {
				this.normalKeypad[2].reArrangeKey();
			}
			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.normalKeypad[2]);
			
		} else if (mode == 8) {
			if (this.normalKeypad[3] == null) {
				this.normalKeypad[3] = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null);
				this.normalKeypad[3].setKeypadActionListener(this);
			} else {
				this.normalKeypad[3].reArrangeKey();
			}
			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.normalKeypad[3]);
			
		} else if (mode == 9) {
			if (this.normalKeypad[4] == null) {
				this.normalKeypad[4] = KeypadFactory.create(transKeyViewData.keypadLayout, context, transKeyViewData, false, null);
				this.normalKeypad[4].setKeypadActionListener(this);
			} else {
				this.normalKeypad[4].reArrangeKey();
			}
			// The symbol keypad sets an accessibility description on button 33 each time it is
			// shown.
			this.normalKeypad[4].keyButtons[33].setContentDescription(PatternStrings.decode(""));

			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.normalKeypad[4]);
		} else {
			return;
		}
		
		// The old keypad is hidden, not discarded; it stays in normalKeypad for reuse.
		if( this.curKeyPad != null ) this.curKeyPad.setVisibility(View.INVISIBLE);
				
		// Valid because only modes 5 to 9 reach here; for example mode 7 selects slot 2.
		this.curKeyPad = this.normalKeypad[mode - 5];
		this.curKeyPad.setVisibility(View.VISIBLE);
		// With landscape scaling enabled, keypads are drawn at 80 percent through setKeypadScale.
		if (transKeyViewData.landKeypadScaleEnabled && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landKeypadScale = 0.8f;
			setKeypadScale();
		}

		// Keeps keypadType equal to the visible keypad so the data object can rebuild the same
		// keypad later.
		transKeyViewData.keypadType = this.curKeyPad.keyPadType;

		this.FetchComplete();
	}

	/**
	 * keypadType is copied from keypadMode before init, so the showKeypad call inside init opens
	 * the keypad for that mode. No hashedData is passed.
	 */
	TransKeyView(Context context, TransKeyCipher transKeyCipher, TransKeyViewData keypadViewData) {
		super(context);
		keypadViewData.keypadType = keypadViewData.keypadMode;
		this.init(transKeyCipher, keypadViewData, null);
	}

	/**
	 * data must be a TransKeyViewData, or the cast throws ClassCastException; any input it already
	 * holds is rebuilt on screen by init.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher, Serializable data) {
		TransKeyView transKeyView = new TransKeyView(context, transKeyCipher, (TransKeyViewData)data);
		return transKeyView;
	}

	/**
	 * Dispatches a key press from the keypad. Blank keys are ignored before any sound plays. Done,
	 * cancel and the dialog paths return before the FetchComplete and auto-close steps at the end;
	 * the other keys fall through to them.
	 */
	@Override
	public void onKey(final KeyButton key) {
		// do_nothing
		if (key.code == KeypadBase.KEY_BLANK) {
			return;
		}

		playBtnEffectOnlyResSound();
		
		if (key.code == KeypadBase.KEY_DELETE) {
			// delete
			this.handleBackspace();
		} else if (key.code == KeypadBase.KEY_SHIFT) {
			// shift
			this.handleShift();
		} else if (key.code == KeypadBase.KEY_DONE) {
			// done
			if( transKeyViewData.autoClose ) {
				// With autoClose on, the done key clears all input and state instead of closing,
				// the same reset the clear button performs.
				if(m_lastInputView != null ) m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews(); 
				transKeyViewData.encryptedData = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.dummyText = "";
				if(m_toast != null) {
					m_toast.cancel();					
				}
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				return ;
			} else if( transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLog.log("", PatternStrings.decode(""));
			return;
		} else if (key.code == KeypadBase.KEY_CANCEL) {
			// cancel
			handleCancel(null);
			return;
		} else if (key.code == KeypadBase.KEY_TOGGLE) {
			// KEYCODE_SHIFT_LEFT
			if (!transKeyViewData.alternateShift) {
				showKeypad(curKeyPad.keyPadType);
			} else {
				if (curKeyPad.keyPadType == 5 || curKeyPad.keyPadType == 6) {
					showKeypad(7);
				} else if (curKeyPad.keyPadType == 7
						|| curKeyPad.keyPadType == 8) {
					showKeypad(5);
				}
			}
		} else if (key.code == KeypadBase.KEY_SYMBOL) {
			if (!transKeyViewData.specialKeyDisabled) {
				// KEYCODE_SYMBOL
				DebugLog.log("", PatternStrings.decode("") + transKeyViewData.specialKeyDisabled);
				// The type being left is saved so the alphabet key can return to it.
				if (this.curKeyPad.keyPadType != 9) {
					transKeyViewData.savedKeypadType = this.curKeyPad.keyPadType;
					showKeypad(9);
				}
			} else {
				
				// When symbols are disabled, a dialog explains why; buttonStyle 0 and 2 pick their
				// own OK label.
				String okString = PatternStrings.decode("");
				switch(transKeyViewData.buttonStyle) {
				case 0:
					okString = PatternStrings.decode("");
					break;
				case 2:
					okString = PatternStrings.decode("");
					break;
				}

				String message = PatternStrings.decode("");
				if (transKeyViewData.popupMessage != null && transKeyViewData.popupMessage.length() > 0) {
					message = transKeyViewData.popupMessage;
				}

				// With a title, the message goes in the body and KeyPopupOkListener handles OK;
				// without one, the message becomes the title and KeyPopupCloseListener is used.
				if( (popupTitleMsg != null) && (popupTitleMsg.length() > 0)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(popupTitleMsg)
					.setMessage(message)
					.setPositiveButton(okString, new KeyPopupOkListener(this))
					.show();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(message)
					.setPositiveButton(okString, new KeyPopupCloseListener(this))
					.show();
				}
			}
		} else if (key.code == KeypadBase.KEY_ALPHABET) {
			if (!transKeyViewData.specialKeyDisabled) {
				// KEYCODE_ALPHABET
				if (transKeyViewData.savedKeypadType == 0) {
					transKeyViewData.savedKeypadType = 5;
				}
				showKeypad(transKeyViewData.savedKeypadType);
			}
		} else {
			// With ignoreSpace set, space presses are dropped before they reach handleCharacter or
			// the refresh below.
			if( transKeyViewData.ignoreSpace && key.code == KeypadBase.KEY_SPACE ) 
				return ;
			
			handleCharacter(key);
		}

		DebugLog.log("", PatternStrings.decode(""));
		this.FetchComplete();

		// Reaching maxLength with autoClose closes the input; for example, with maxLength 6 the
		// sixth character triggers handleClose, subject to the minLength check.
		if( transKeyViewData.autoClose && transKeyViewData.maxLength == transKeyViewData.inputLength ) {
			if( transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLog.log("", PatternStrings.decode(""));
			return;
		} 
	}

	/**
	 * Moves between unshifted and shifted keypads (5 and 6, 7 and 8). With shiftLockEnabled, the
	 * first press on a shifted keypad turns the lock on and stays shifted, and the next press
	 * turns it off and returns to the unshifted keypad. Button 33's description and image are
	 * updated on the current keypad before the switch.
	 */
	private void handleShift() {
		DebugLog.log("", PatternStrings.decode(""));
		switch (curKeyPad.keyPadType) { 
		case 5:
			showKeypad(6);
			
			break;
		case 6:
			if(transKeyViewData.shiftLockEnabled) {
				
				if(!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;
					String prefix = PatternStrings.decode("");
					
					curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
								
					DebugLog.log("", PatternStrings.decode(""));

					this.curKeyPad.setKeyImage(curKeyPad.keyButtons[33], prefix, prefix+PatternStrings.decode(""));

					// The current type is already 6, so this calls reArrangeKey on the same cached
					// keypad with the locked state now set.
					showKeypad(6);
					
				} else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;
					String prefix = PatternStrings.decode("");
					
					curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
										
					DebugLog.log("", PatternStrings.decode(""));
	
					this.curKeyPad.setKeyImage(curKeyPad.keyButtons[33], prefix, prefix+PatternStrings.decode(""));
	
					showKeypad(5);
					
				}
			} else {
				curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
				showKeypad(5);
			}
			
			break;
		case 7:
			showKeypad(8);
			
			break;
		case 8:
			
			if(transKeyViewData.shiftLockEnabled) {
				if(!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;
					String prefix = PatternStrings.decode("");
					
					curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
								
					DebugLog.log("", PatternStrings.decode(""));

					this.curKeyPad.setKeyImage(curKeyPad.keyButtons[33], prefix, prefix+PatternStrings.decode(""));

					showKeypad(8);
				} 
				else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;
					String prefix = PatternStrings.decode("");
					
					curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
										
					DebugLog.log("", PatternStrings.decode(""));
	
					this.curKeyPad.setKeyImage(curKeyPad.keyButtons[33], prefix, prefix+PatternStrings.decode(""));
	
					showKeypad(7);
				}
				
				
			} else {
				curKeyPad.keyButtons[33].setContentDescription(PatternStrings.decode(""));
				showKeypad(7);
			}
				
			break;
		}
	}

	/**
	 * Scale applied to the keypad and popups; showKeypad sets it to 0.8 in landscape when
	 * landKeypadScaleEnabled is on, and otherwise it stays 1.
	 */
	private float landKeypadScale = 1f;
	private final String passwordChar = "";

	/**
	 * Scales the keypad about its centre, which leaves a gap of (h - h*s)/2 above and below it;
	 * moving it down by that gap keeps the bottom edge in place. For example, a height of 500 at
	 * 0.8 moves it down 50 pixels. The move happens only while Y is 0, so repeated calls do not
	 * keep shifting it.
	 */
	private void setKeypadScale() {
		curKeyPad.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		float height =curKeyPad.getMeasuredHeight();
		curKeyPad.setScaleX(landKeypadScale);
		curKeyPad.setScaleY(landKeypadScale);
		
		if (curKeyPad.getY() == 0) {
			curKeyPad.setY(curKeyPad.getY() + (height - height * landKeypadScale) / 2);
			float prevHeight = height;

			if(transKeyViewData.scaleNavView){
				View navView = findViewById(getResources().getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""),this.context.getPackageName()));
				
				navView.setScaleX(landKeypadScale);
				navView.setScaleY(landKeypadScale);
				// The navigation view moves down by the full height loss (100 pixels in that
				// example) and lines up horizontally with the keypad.
				navView.setY(navView.getY() + (prevHeight - prevHeight * landKeypadScale));
				navView.setX(curKeyPad.getX());
			}
		}
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	// Dummy Key
	private char createDummy() {
		int value = 0;

		try {
			SecureRandom random = SecureRandom.getInstance(PatternStrings.decode(""));

			value = random.nextInt(93) + 33;
		} catch (NoSuchAlgorithmException e) {
			DebugLog.log(PatternStrings.decode(""), e.getStackTrace().toString());
			return '\0';
		}
		return (char) value;
	}

	final void setScroll() {
		// Scrolls to the right end so the newest character and cursor stay visible.
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	Context context;
	Resources resources;

	/**
	 * The prefix, plus a fixed suffix, is put in front of key image names when looking up the
	 * last-input preview drawable; null or empty clears it so plain names are used.
	 */
	public void setCustomNaviImagePrefix(String sPrefix) {
		if (sPrefix == null || sPrefix.length() == 0 ) {
			m_CustomNaviLastInputImage_Prefix = "";
		} else {
			m_CustomNaviLastInputImage_Prefix = sPrefix + PatternStrings.decode("");
		}
	}

	/**
	 * Rebuilds the display from encryptedData when existing input is restored. Modes 2 and 3 show
	 * placeholders for every character. Mode 4 shows placeholders except for the last character,
	 * which is decrypted and shown. Mode 0 decrypts and shows every character.
	 */
	private void DisplayImage() {

		int resourceID = 0;
		String str = null; 
		byte[] enc = new byte[16];
		
		if ( transKeyViewData.inputLength > 0 ) {

			for (int i = 0; i < transKeyViewData.inputLength; ++i) {

				final Drawable drawable;
				
				if ( transKeyViewData.inputMode == 3 || transKeyViewData.inputMode == 2 
						|| i == (transKeyViewData.inputLength) ) {
					resourceID = resources
							.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PatternStrings.decode(""), this.getContext().getPackageName());

					drawable = resources.getDrawable(resourceID);
				} else if ( transKeyViewData.inputMode == 4 && i != (transKeyViewData.inputLength - 1)) {
					resourceID = resources
							.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PatternStrings.decode(""), this.getContext().getPackageName());

					drawable = resources.getDrawable(resourceID);
				} else { 
					// Character i occupies bytes i*16 to i*16+15; for example, the third character
					// is bytes 32 to 47.
					System.arraycopy(transKeyViewData.encryptedData, i * 16, enc, 0, 16);
					byte[] decrypted;
					decrypted = transKeyCipher.decryptData(enc, 16);

					// handleCharacter stored keypad type plus 1 and key code plus 1, so
					// subtracting 1 recovers the keypad type (the group) and the key's index in
					// that type's code table.
					final int group = decrypted[0] - 1;
					final int index = decrypted[1] - 1;
					int value = 0;
					
					switch(group){
						
						case 4:
							value = TransKeyActivity.numberKeyCodes[index];
							break;
							
						case 5:
							value = TransKeyActivity.qwertyKeyCodes[index];
							break;
							
						case 6:
							value = TransKeyActivity.qwertyShiftKeyCodes[index];
							break;
							
						case 7:
							value = TransKeyActivity.qwertyCapitalKeyCodes[index];
							break;
							
						case 8:
							value = TransKeyActivity.qwertyCapitalShiftKeyCodes[index];
							break;
						case 9:
							value = TransKeyActivity.specialKeyCodes[index];
							break;
					}
					// DEC_WORD turns the table entry into the character, and its class (lower,
					// upper, digit, space, other) picks the image prefix.
					int k = (char) TransKeyCipher.DEC_WORD(value);
					value = k;
					
					if ( Character.isLowerCase((char)value) ) {
						resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[0] + (value - 'a'), PatternStrings.decode(""), this.getContext().getPackageName());
						str = KEY_PRE_STRING_INPUT[0] + (value - 'a');
					} else if ( Character.isUpperCase((char)value) ) {
						resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[1] + (value - 'A'), PatternStrings.decode(""), this.getContext().getPackageName());
						str = KEY_PRE_STRING_INPUT[1] + (value - 'A');
					} else if ( Character.isDigit((char)value) ) {
						resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[2] + index, PatternStrings.decode(""), this.getContext().getPackageName());
						str = KEY_PRE_STRING_INPUT[2] + index;
					} else if ( Character.isWhitespace((char)value) ) {
						resourceID = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), this.getContext().getPackageName());
						str = PatternStrings.decode("");
					} else {
						// Symbols with index 10 to 20 share the digit prefix with their index.
						// Higher indices use the symbol prefix with index minus 11, so index 25
						// gives symbol image 14. Lower indices use the symbol prefix unchanged.
						if ( index >= 10 && index < 21 ) {
							resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[2] + index, PatternStrings.decode(""), this.getContext().getPackageName());
							str = KEY_PRE_STRING_INPUT[2] + index;
						} else {
							if ( index >= 21 ) {
								resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[3] + (index - 11), PatternStrings.decode(""), this.getContext().getPackageName());
								str = KEY_PRE_STRING_INPUT[3] + (index - 11);
							} else {
								resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT[3] + index, PatternStrings.decode(""), this.getContext().getPackageName());
								str = KEY_PRE_STRING_INPUT[3] + index;
							}
						}
					}

					drawable = resources.getDrawable(resourceID);
				}
				// Placeholder iterations do not change str, so lastImageStr ends as the name from
				// the last decrypted character.
				this.lastImageStr = str;
				ImageView nibble = new KeyImageView(this, getContext());
				if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layout.topMargin = 7;
					nibble.setLayoutParams(layout);
				}
			
				if( transKeyViewData.shrinkPercent > 0 ) {
					// Shrunk size is intrinsic size times (100 - shrinkPercent) / 100 times the
					// keypad scale rate; a 40-pixel image with 25 percent shrink and rate 1.5
					// becomes 30 * 1.5 = 45 pixels.
					int width = (int)((float)(drawable.getIntrinsicWidth() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
					int height = (int)((float)(drawable.getIntrinsicHeight() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
					
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						width,
						height);
					nibble.setLayoutParams(layout);
				}
	
				nibble.setImageDrawable(drawable);
	
				// key image container에 추가
				this.imageKeyContainer.addView(nibble);

				if (this.m_lastInputView != null) {
					resourceID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix+str, PatternStrings.decode(""), this.context.getPackageName());
					if (str != null) {
						Drawable lastInputDrawable = resources.getDrawable(resourceID);
						this.m_lastInputView.setImageDrawable(lastInputDrawable);
					}
				}
			}
			resumeCursor();
		}
	}
	
	/**
	 * Deletes the last character. The cursor, and the blind after it, is removed first so that the
	 * last child removed is a character; the cursor is then restored, and the last encrypted block
	 * and dummy character are dropped.
	 */
	private void handleBackspace() {
		int numImages = 0;
		
		if (transKeyViewData.inputMode == 4
				|| transKeyViewData.inputMode == 3
				|| transKeyViewData.inputMode == 2
				|| transKeyViewData.inputMode == 0) {

			handler.removeCallbacks(threadTask);
			if(transKeyViewData.showCursor)	removeCursorView(imageKeyContainer);
			
			numImages = imageKeyContainer.getChildCount();
			if (numImages > 0) {
				imageKeyContainer.removeViewAt(numImages - 1);
				resumeCursor();
				setScroll();
			} else if( numImages == 0 ) resumeCursor();
		} else {
			handler.removeCallbacks(threadTask);
			if(transKeyViewData.showCursor) removeCursorView(imageKeyContainer);
			
			numImages = imageKeyContainer.getChildCount();
			if (numImages > 0) {
				imageKeyContainer.removeViewAt(numImages - 1);
				if(transKeyViewData.showCursor) addCursorView(imageKeyContainer);
				setScroll();
			} else if( numImages == 0 ) resumeCursor();
		}
		
		// Data is trimmed only when dummyText is non-empty, so delete on empty input changes only
		// the display.
		if (transKeyViewData.dummyText.length() > 0) {
			try {
				if( transKeyViewData.inputLength > 1 ) {
					// Keeps the first (n - 1) blocks; with inputLength 3, the 48-byte array
					// becomes 32 bytes.
					byte[] enc = new byte[(transKeyViewData.inputLength - 1) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, enc, 0, (transKeyViewData.inputLength - 1) * 16);
					transKeyViewData.encryptedData = enc;
					--transKeyViewData.inputLength;
				} else {
					transKeyViewData.encryptedData = null;
					transKeyViewData.inputLength = 0;
				}
				
			} catch (Exception e) {
				// A failure here ends input through handleClose with the exception message, which
				// the Intent carries as error extras.
				handleClose(e.getMessage());
				DebugLog.log(PatternStrings.decode(""), e.getStackTrace().toString());
				return ;
			}
			transKeyViewData.dummyText = transKeyViewData.dummyText.substring(0, transKeyViewData.dummyText.length() - 1);
		}
		
		if(this.m_lastInputView != null) {
			m_lastInputView.setImageDrawable(null);
		}
		
	}

	/**
	 * Same as setCustomNaviImagePrefix.
	 */
	public void setCustumNaviImagePrefix(String prefix) {
		this.setCustomNaviImagePrefix(prefix);
	}

	/**
	 * In masked input modes (2, 3 and 4), replaces the last image in the container with the
	 * placeholder image. addImage calls it before adding a new character, so the previous
	 * character is masked before the next one appears. It always ends by hiding the key popup.
	 */
	final void ReplaceLastCharToAsterisk() {

		if ( transKeyViewData.inputMode == 3 
				|| transKeyViewData.inputMode == 2 
				|| transKeyViewData.inputMode == 4 ) {

			if(transKeyViewData.showCursor)	removeCursorView(imageKeyContainer);

			int numImages = imageKeyContainer.getChildCount();
			if (numImages > 0) {

				if ( transKeyViewData.inputMode == 4 ) {
					// After the removal the child count is numImages - 1, so the later addView at
					// that index puts the placeholder back in the last position.
					if ( numImages >= 1 ) imageKeyContainer.removeViewAt((numImages - 1));
				} else {
					imageKeyContainer.removeViewAt(numImages - 1);
				}

				int resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PatternStrings.decode(""), this.getContext().getPackageName());
				Drawable drawable = resources.getDrawable(resourceID);

				ImageView nibble = new AsteriskImageView(this, this.getContext());
				if (Build.VERSION.SDK_INT <= 3) {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layout.topMargin = 7;
					nibble.setLayoutParams(layout);
				}
				DebugLog.log("", PatternStrings.decode("") + transKeyViewData.shrinkPercent);
				if( transKeyViewData.shrinkPercent > 0 ) {
					int width = (int)((float)(drawable.getIntrinsicWidth() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
					int height = (int)((float)(drawable.getIntrinsicHeight() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
					
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						width,
						height);
					nibble.setLayoutParams(layout);
				}
				nibble.setImageDrawable(drawable);

				if ( transKeyViewData.inputMode == 4 ) {
					if ( numImages >= 1 ) imageKeyContainer.addView(nibble, numImages - 1);
				} else {
					imageKeyContainer.addView(nibble);
				}
				resumeCursor();
			}
		}

		TouchZoomUp();

		DebugLog.log("", PatternStrings.decode(""));
	}
	
	/**
	 * Appends a cursor to the container. A custom cursor uses its drawable as the background. The
	 * default cursor is a 2-pixel-wide view followed by an invisible placeholder image, which
	 * reserves a character's space; removeCursorView depends on that pair staying next to each
	 * other.
	 */
	private void addCursorView(LinearLayout container) {
		CursorView cursorView = new CursorView(context);
		ImageView blind = new ImageView(context);
		if( bFirstCursor && m_useCustomCursor ) cursorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		else if( !m_useCustomCursor ) cursorView.setLayoutParams(new LinearLayout.LayoutParams( 2, LayoutParams.MATCH_PARENT ));
		
		if(m_useCustomCursor) {
			cursorView.customImage = true ;
			int resourceID = context.getResources().getIdentifier(COMMON_INPUT_CURSOR, PatternStrings.decode(""), this.context.getPackageName());
			Drawable cursorDrawable = context.getResources().getDrawable(resourceID);
			cursorView.setBackgroundDrawable(cursorDrawable);
			if( transKeyViewData.shrinkPercent > 0 ) {
				int width = (int)((float)(cursorDrawable.getIntrinsicWidth() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
				int height = (int)((float)(cursorDrawable.getIntrinsicHeight() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
				
				float textVH = this.editText.getHeight();
				
				// shrink the cursor to fit the input field
				if( height > textVH && textVH != 0 ) {
					float rate = (float) ((textVH*0.75) / height);
					width *= rate;
					height *= rate;
				}
				
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						width, 
						height);
				cursorView.setLayoutParams(layout);
			} 
		} else {
			cursorView.customImage = false;
			int resourceID = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PatternStrings.decode(""), this.context.getPackageName());
			Drawable drawable = context.getResources().getDrawable(resourceID);
			blind.setImageDrawable(drawable);
			if( transKeyViewData.shrinkPercent > 0 ) { 
				int width = (int)((float)(drawable.getIntrinsicWidth() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
				int height = (int)((float)(drawable.getIntrinsicHeight() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
				float textVH = this.editText.getHeight();
				
				if( height > textVH && textVH != 0 ) {
					float rate = (float) ((textVH*0.75) / height);
					width *= rate;
					height *= rate;
				}
				
				// The default cursor and its blind share one params object: 2 pixels wide and the
				// shrunk height.
				LayoutParams layout = new LinearLayout.LayoutParams(
						2, 
						height);
				cursorView.setLayoutParams(layout);
				blind.setLayoutParams(layout);
			}
			blind.setVisibility(INVISIBLE);
		}
		
		container.addView(cursorView);
		if(!m_useCustomCursor) container.addView(blind);
		bFirstCursor = false;
	}
	
	/**
	 * Text-mode counterpart of DisplayImage: adds one empty TextView per dummy character, so only
	 * the count of entered characters is shown.
	 */
	private void displayText() {
		
		if ( transKeyViewData.dummyText.length() > 0 ) {
			for (int i = 0; i < transKeyViewData.dummyText.length(); ++i) {

				TextView nibble = new DisplayTextView(this, getContext());
				nibble.setText("");
				nibble.setTextColor(Color.BLACK);
				float textSize = inputTextSize;
				if( transKeyViewData.shrinkPercent > 0 ) {
					// Shrunk text size is the base size times (100 - shrinkPercent) / 100 times
					// the scale rate, then times 0.75; 40 with 20 percent shrink and rate 1 gives
					// 32 * 0.75 = 24.
					textSize = (float)((float)inputTextSize * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate();
					textSize *= 0.75f;
				}
				nibble.setTextSize(textSize);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Each character view gets margins of twice the scaled density on both sides, 4
				// pixels at a scale of 2.
				layout.rightMargin = (int)(m_iScale*2);
				layout.leftMargin = (int)(m_iScale*2);
				nibble.setLayoutParams(layout);
	
				// key image container에 추가
				this.imageKeyContainer.addView(nibble);
				
				int resourceID = context.getResources().getIdentifier("", PatternStrings.decode(""), this.context.getPackageName());
				Drawable lastInputDrawable = context.getResources().getDrawable(resourceID);

				if(this.m_lastInputView != null) {
					this.m_lastInputView.setImageDrawable(lastInputDrawable);
				}
			}
			resumeCursor();
		}
	}
	
	/**
	 * Shows the image for the pressed key after masking the previous one. Mode 3 shows the
	 * placeholder at once. Otherwise the key stays visible until asteriskOnInput masks it right
	 * away or threadTask runs after the delay; mode 4 posts no timer, so its last key stays
	 * visible until the next key press masks it.
	 */
	private void addImage(final KeyButton key) {
		ReplaceLastCharToAsterisk();

		int value = key.code;
		String imageFileName = ITranskeyCommon.getKeyImageName(curKeyPad.keyPadType, value);
		int resourceID = resources.getIdentifier(imageFileName, PatternStrings.decode(""), this.getContext().getPackageName());
		Drawable drawable = resources.getDrawable(resourceID);

		if ( transKeyViewData.inputMode == 3 ) {
			resourceID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, PatternStrings.decode(""), this.getContext().getPackageName());
			drawable = resources.getDrawable(resourceID);
		}

		// The cursor is taken out before the new image is added, so the image goes before the
		// cursor; resumeCursor at the end puts the cursor back last.
		if(transKeyViewData.showCursor) removeCursorView(imageKeyContainer);
		
		ImageView nibble = new InputImageView(this, getContext());
		if (Build.VERSION.SDK_INT <= 3) {
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.topMargin = 7;
			nibble.setLayoutParams(layout);
		}

		if( transKeyViewData.shrinkPercent > 0 ) {
			int width = (int)((float)(drawable.getIntrinsicWidth() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
			int height = (int)((float)(drawable.getIntrinsicHeight() * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate());
			
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				width,
				height);
			nibble.setLayoutParams(layout);
		}
		nibble.setImageDrawable(drawable);

		this.imageKeyContainer.addView(nibble);

		this.lastImageStr = imageFileName;
		if( this.m_lastInputView != null ) {
			resourceID = 0;
			Drawable lastInputDrawable = null;

			resourceID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + imageFileName, PatternStrings.decode(""), this.getContext().getPackageName());
			// Only an existing preview resource replaces the preview; a missing name leaves the
			// previous preview shown.
			if (resourceID != 0) {
				lastInputDrawable = resources.getDrawable(resourceID);
			}

			if (lastInputDrawable != null) {
				m_lastInputView.setImageDrawable(lastInputDrawable);
			}
		}
		
		if( transKeyViewData.asteriskOnInput ) {
			ReplaceLastCharToAsterisk();
		} else {
			handler.removeCallbacks(threadTask);
			// Removing any pending task first restarts the delay, so the timer counts from the
			// latest key; a delay of 2 posts the task 2000 ms later.
			if ( transKeyViewData.inputMode != 4 )
				handler.postDelayed(threadTask, m_hideTimerDelay*1000);
		}
		
		resumeCursor();
	}
	
	/**
	 * Removes the first CursorView and the view right after it, which with the default cursor is
	 * its blind. ViewGroup.getChildAt gives null past the last child, so a cursor in the last
	 * position is removed alone. Returns whether a cursor was found.
	 */
	private boolean removeCursorView(LinearLayout container) {
		int cntChild = container.getChildCount();
		View view = null;
		View nextView = null;
		for (int i = 0; i < cntChild; i++) {
			view = container.getChildAt(i);
			nextView = container.getChildAt(i+1);
			
			if (view instanceof CursorView) {
				container.removeView(view);
				if(nextView != null)
					container.removeView(nextView);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether the container holds a CursorView; a null container counts as none.
	 */
	private boolean existCursorView(LinearLayout container) {

		if (container == null)
			return false;

		int cntChild = container.getChildCount();

		View view = null;
		for (int i = 0; i < cntChild; i++) {
			view = container.getChildAt(i);
			if (view instanceof CursorView) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a cursor without checking for an existing one, so callers remove the old cursor first
	 * to avoid two.
	 */
	public void resumeCursor() {
		if(transKeyViewData.showCursor) {
			addCursorView(imageKeyContainer);
		}
	}
	
	/**
	 * Encrypts and records one character key (a code of 0 or more, or space), then updates the
	 * display. The shift release at the end also runs for other keys that reach here.
	 */
	private void handleCharacter(final KeyButton key) {

		DebugLog.log("", PatternStrings.decode(""));
		
		boolean isCharacterKey = (key.code >= 0 || key.code == KeypadBase.KEY_SPACE);

		if ( isCharacterKey ) {
			// At maxLength the key is dropped; a message appears only when maxMessage is
			// non-empty.
			if( transKeyViewData.maxLength <= transKeyViewData.inputLength ) {
				if( transKeyViewData.maxMessage == null ) return ;
				if( transKeyViewData.maxMessage.length() == 0 ) return ;
				showMaxMessage();
				TouchZoomUp();
				return ;
			}

			byte[] enc = new byte[16];
			// Block layout: byte 0 is keypad type plus 1, byte 1 is key code plus 1, bytes 2 to 15
			// are random or zero. The plus 1 keeps a real key away from the 0, 0 filler blocks
			// that setIntentData appends.
			enc[0] = (byte)(curKeyPad.keyPadType+1);
			enc[1] = (byte)(key.code+1);

			if( m_SameKeyEncryptEnable ) {
				RandomGenerator rand = RandomGenerator.getInstance();
				byte[] rand_char = new byte[14];
				rand.nextBytes(rand_char);
				System.arraycopy(rand_char, 0, enc, 2, 14);
			}			
			
			// Space is stored as fixed bytes 6 and 37 whatever keypad is showing.
			if( key.code == KeypadBase.KEY_SPACE ) {
				enc[0] = 6;
				enc[1] = 37;
			}

			try {
				
				byte[] buf = transKeyCipher.encryptData(enc, 16);

				if ( transKeyViewData.inputLength > 0 ) {
					// Each encrypted block is taken as 16 bytes, the same step DisplayImage and
					// handleBackspace use; with two characters stored, the 32 old bytes are copied
					// and the new block goes at offset 32.
					byte[] temp = new byte[( transKeyViewData.inputLength + 1 ) * 16];
					System.arraycopy(transKeyViewData.encryptedData, 0, temp, 0, transKeyViewData.encryptedData.length);
					System.arraycopy(buf, 0, temp, transKeyViewData.encryptedData.length, buf.length);
					transKeyViewData.encryptedData = temp;
				} else {
					transKeyViewData.encryptedData = buf;
				}
				++transKeyViewData.inputLength;
				
			} catch (Exception e) {
				// An encryption failure ends input through handleClose with the exception message;
				// inputLength is not incremented.
				handleClose(e.getMessage());
				DebugLog.log(PatternStrings.decode(""), e.getStackTrace().toString());
				
				return;
			}

			DebugLog.log("", PatternStrings.decode(""));	
				
			if (key.code != KeypadBase.KEY_SPACE) playBtnEffectOnlyInternalSound(key);
			
			char dummy = createDummy();
			// One dummy character per stored block, so dummyText length always follows the number
			// of characters entered.
			transKeyViewData.dummyText += dummy;

			if ( transKeyViewData.inputMode == 4 
					|| transKeyViewData.inputMode == 3 
					|| transKeyViewData.inputMode == 2
					|| transKeyViewData.inputMode == 0) {
				addImage(key);
			} else {
				addText();	
			}
		}
		
		// Without shift lock, a shifted keypad is used for one character only, then the unshifted
		// one returns.
		if ( transKeyViewData.shiftLockEnabled && !m_isUpperFixMode ) {
			if ( curKeyPad.keyPadType == 6 )
				showKeypad(5);
			else if ( curKeyPad.keyPadType == 8 )
				showKeypad(7);
		}
	}

	/**
	 * Adds one empty TextView for a new character in text modes, then restores the cursor and arms
	 * the hide timer unless asteriskOnInput is set or mode is 4.
	 */
	private void addText() {
		
		DebugLog.log("", PatternStrings.decode(""));
		
		if( transKeyViewData.showCursor )	removeCursorView(imageKeyContainer);
		
		TextView nibble = new InputTextView(this, getContext());
		nibble.setText("");
		nibble.setTextColor(Color.BLACK);
		float textSize = inputTextSize;
		if( transKeyViewData.shrinkPercent > 0 ) {
			textSize = (float)((float)inputTextSize * (100-transKeyViewData.shrinkPercent)) / 100f * curKeyPad.getScaleRate();
			textSize *= 0.75f;
		}
		nibble.setTextSize(textSize);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		layout.rightMargin = (int)(m_iScale*2);
		layout.leftMargin = (int)(m_iScale*2);
		nibble.setLayoutParams(layout);
		// key image container에 추가
		this.imageKeyContainer.addView(nibble);
		
		int resourceID = context.getResources().getIdentifier("", PatternStrings.decode(""), this.context.getPackageName());
		Drawable lastInputDrawable = context.getResources().getDrawable(resourceID);

		if(this.m_lastInputView != null) {
			this.m_lastInputView.setImageDrawable(lastInputDrawable);
		}
		
		resumeCursor();
		
		TouchZoomUp();
		
		if( !transKeyViewData.asteriskOnInput ) {
			handler.removeCallbacks(threadTask);
			if ( transKeyViewData.inputMode != 4 )
				handler.postDelayed(threadTask, m_hideTimerDelay*1000);
		} 
	}
	
	/**
	 * Sends a cancel result. With a non-empty message, error extras are added before the normal
	 * data; with no listener, nothing happens.
	 */
	private void handleCancel(String message) {
		if (this.listener != null) {
			Intent intent = new Intent();
			if( message != null && message.length() > 0 ) {
				intent.putExtra("", 0);
				intent.putExtra("", message);
			}
			this.setIntentData(intent);
			this.listener.cancel(intent);
		}
	}
	
	/**
	 * Lets the caller end input: true finishes as done and false as cancel. Both show the min
	 * message instead when minLength is not met.
	 */
	public void finishTransKey(boolean min_check) {
		
		if(min_check) {
			if( transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}

		} else {
			if( transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
				showMinMessageDialog();
			} else {
				handleCancel(null);
			}
		}

		FetchComplete();
	}

	/**
	 * Fills the Intent with the result. If any input exists, it adds the hex ciphertext, a 16-byte
	 * tag derived from the lowercase hex with the secure key, and the tag followed by the
	 * ciphertext, plus RSA and ECC wrapped forms when those public keys are set. It also adds a
	 * padded form, placeholder text, the key and the length. With no input, it adds empty values,
	 * the key and a length of 0.
	 */
	public void setIntentData(Intent intent) {
		
		if(m_toast != null) {
			m_toast.cancel();					
		}
		
		if ( transKeyViewData.dummyText.length() > 0 ) {

			String encrypt_msg = TransKeyCipher.asHexString(transKeyViewData.encryptedData);
			intent.putExtra("", encrypt_msg);
			byte[] k_key = transKeyCipher.getSecureKey();
			String k_encrypted_msg = TransKeyCipher.asHexString(CryptoUtil.derive(encrypt_msg.toLowerCase(), k_key, 16));
			String full_msg = k_encrypted_msg + encrypt_msg;
			intent.putExtra("", full_msg);
			
			// The wrapped forms use the unpadded tag plus ciphertext, built before padding.
			if( rsaPubKey != null && !rsaPubKey.equals("") ) {
				intent.putExtra("", RsaEncryptor.encrypt(rsaPubKey, full_msg, k_key));
			}

			if( eccPubKey != null && !eccPubKey.equals("") ) {
				intent.putExtra("", EccEncryptor.encrypt(eccPubKey, full_msg, k_key));
			}

			if ( transKeyViewData.inputLength > 0 ) {
				if ( transKeyViewData.inputLength < transKeyViewData.maxLength ) {
					// pad the data up to the maximum length
					int rest = transKeyViewData.maxLength - transKeyViewData.inputLength;
					for (int i = 0; i < rest; ++i) {
						byte[] enc = new byte[16];
						byte[] ret = null;

						enc[0] = (byte) 0;
						enc[1] = (byte) 0;
						if( m_SameKeyEncryptEnable ) {
							RandomGenerator rand = RandomGenerator.getInstance();
							byte[] rand_char = new byte[14];
							rand.nextBytes(rand_char);
							System.arraycopy(rand_char, 0, enc, 2, 14);
						} else {
							byte[] dummy = new byte[14];
							System.arraycopy(dummy, 0, enc, 2, 14);
						}
						ret = transKeyCipher.encryptData(enc, 16);
						String enc_old = Utils.byteArrayToHex(ret);

						encrypt_msg += enc_old;
					}
				}
			}
			
			// The tag is derived again over the padded hex so it matches the padded string that
			// follows it.
			k_encrypted_msg = TransKeyCipher.asHexString(CryptoUtil.derive(encrypt_msg.toLowerCase(), k_key, 16));
			intent.putExtra("", (k_encrypted_msg + encrypt_msg));
			StringBuffer temp = new StringBuffer();
			// One placeholder string per entered character, built from dummyText's length.
			for ( int i = 0; i < transKeyViewData.dummyText.length(); i++ ) {
				temp.append(PatternStrings.decode(""));
			}
			intent.putExtra("", (temp.length() != 0) ? temp.toString() : "");
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", transKeyViewData.inputLength);
			// This value uses the raw encryptedData, without the filler blocks.
			intent.putExtra("", PatternStrings.decode("")
					+ TransKeyCipher.asHexString(transKeyCipher.getSecureKey())
					+ TransKeyCipher.asHexString(transKeyViewData.encryptedData));

			// uniqueIdMode 1 adds the device id and a tag derived from it with the same key.
			if(transKeyViewData.uniqueIdMode == 1){
				//uniqueId
				String uniqueIdCipher;
				String uniqueId = this.getUniqueID();
				String encrypted_uniqueId = TransKeyCipher.asHexString(CryptoUtil.derive(uniqueId.toLowerCase(), k_key, 16));
				uniqueIdCipher = encrypted_uniqueId + uniqueId;

				intent.putExtra("", uniqueId);
				intent.putExtra("", uniqueIdCipher);

			}



		} else {
			intent.putExtra("", "");
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");
			intent.putExtra("", "");


			if(transKeyViewData.uniqueIdMode == 1){
				String uniqueIdCipher;
				byte[] k_key = transKeyCipher.getSecureKey();
				String uniqueId = this.getUniqueID();
				String encrypted_uniqueId = TransKeyCipher.asHexString(CryptoUtil.derive(uniqueId.toLowerCase(), k_key, 16));
				uniqueIdCipher = encrypted_uniqueId + uniqueId;

				intent.putExtra("", uniqueId);
				intent.putExtra("", uniqueIdCipher);

			}

		}
	}

	/**
	 * Handles the clear, done and cancel buttons; with no listener set, every click, including
	 * clear, is ignored.
	 */
	@Override
	public void onClick(View v) {		
		if ( this.listener == null )
			return;
		if ( m_btnClearAll != null && v.getId() == m_btnClearAll.getId() ) {

			// Clear resets the display, ciphertext, length and dummy text together, stops the hide
			// timer, restores the cursor and refreshes the hint.
			if(m_lastInputView != null ) m_lastInputView.setImageDrawable(null);
			imageKeyContainer.removeAllViews(); 
			transKeyViewData.encryptedData = null;
			transKeyViewData.inputLength = 0;
			transKeyViewData.dummyText = "";
			if(m_toast != null) {
				m_toast.cancel();					
			}
			handler.removeCallbacks(threadTask);
			resumeCursor();
			FetchComplete();
		} else {
			if (v.getId() == m_buttonDone.getId())
			{									
				// Done enforces minLength here as well, returning without sending when too short.
				if( transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
						showMinMessageDialog();
						return ;
				}
				if(m_lastInputView != null ) m_lastInputView.setImageDrawable(null);
				Intent intent = new Intent();
				setIntentData( intent );
				this.listener.done(intent);
			} else if (v.getId() == m_buttonCancel.getId())
			{
				if(m_lastInputView != null ) m_lastInputView.setImageDrawable(null);
				Intent intent = new Intent();
				setIntentData( intent );
				this.listener.cancel(intent);
			}
		}

	}

	/**
	 * Sends a done result, with error extras first when a message is given; does nothing without a
	 * listener.
	 */
	private void handleClose(String message) {
		if (this.listener == null)
			return;
		Intent intent = new Intent();
		if( message != null && message.length() > 0 ) {
			intent.putExtra("", 0);
			intent.putExtra("", message);
		}
		this.setIntentData(intent);

		if (this.listener != null)
			this.listener.done(intent);
	}
	
	/**
	 * Popup backgrounds loaded by getPopupRes: one for the number pad, and left-edge, middle and
	 * right-edge ones for QWERTY columns.
	 */
	private Drawable m_dNumberPopup; 							// 숫자
	private Drawable m_dLeftQuertyPopup; 	
	private Drawable m_dMidQuertyPopup; 		
	private Drawable m_dRightQuertyPopup; 

	/**
	 * Overlay that holds the popup and magnifier buttons; while it is null, no popup is drawn.
	 */
	private RelativeLayout m_containerZoom = null;
	
	/**
	 * Draws the key popup in the overlay. A tag-0 button holds the popup background, and on QWERTY
	 * keypads a tag-1 button shows the key image magnified. Buttons with these tags are reused and
	 * shown again; a new button is created only when none exists.
	 */
	public void TouchZoomDown(final int magnifierViewId, final KeyButton key) {
		
		int[] original_location = new int[2]; // 왼쪽상단 위치

		key.getLocationOnScreen(original_location);
		int x = original_location[0];

		int y = 0;
		Rect coordinate = new Rect();
		key.getGlobalVisibleRect(coordinate);
		y = coordinate.top;

		int column = key.column;
		Drawable popup = null;

		// Number keypad (type 4) uses its own popup; QWERTY columns 0 and 10 use edge art so the
		// popup stays on screen.
		if ( curKeyPad.keyPadType == 4 )
			popup = m_dNumberPopup;
		else{
			switch (column) {
				case 0:
					popup = m_dLeftQuertyPopup;
					break;
				case 10:
					popup = m_dRightQuertyPopup;
					break;
				default:
					popup = m_dMidQuertyPopup;
					break;
			}
		}
		
		if( m_containerZoom == null ) return;

		int childCount = m_containerZoom.getChildCount();

		Button button = null;

		if ( childCount > 0 ) {

			View v = null;
			for ( int index = 0; index < childCount; ++index ) {

				v = m_containerZoom.getChildAt(index);
				Object obj = v.getTag();
				if( obj != null && (Integer)obj == 0) {
					button = (Button)v;
					button.setVisibility(View.VISIBLE);
				}
			}

		}
		if( button == null) {
			button = new Button(context);
			button.setTag(0);
		}	

		if(popup == null) {
			return;
		}
		button.setBackgroundDrawable(popup);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		int width = popup.getIntrinsicWidth();
		int height = popup.getIntrinsicHeight();

		width = (int)(width * curKeyPad.getScaleRate());
		height = (int)(height * curKeyPad.getScaleRate());
		
		// The number popup sits at the key's popupLeft and at the key top minus the status bar
		// height, with no magnifier.
		if( curKeyPad.keyPadType == 4 ) {

			int ya = y - m_iStatusBarHeight;
			
			params.width = width;
			params.height = height;
			params.setMargins(key.popupLeft, ya, 0, 0);
			
			if ( childCount == 0 ) {
				m_containerZoom.addView(button, params);
			} else {
				button.setLayoutParams(params);
			}
			return;
		}

		// QWERTY type
		width = (int)(width * landKeypadScale);
		height = (int)(height * landKeypadScale);

		// The QWERTY popup is raised so 70 percent of its height is above the key top; with y
		// 1500, height 200 and status bar 60, ya is 1500 - (140 + 60) = 1300.
		int ya = (int)(y - (height*0.7 + m_iStatusBarHeight));
		// The offset is the part of the popup wider than the key's inset: column 0 keeps its left
		// edge, column 10 shifts left by the full offset, and middle keys shift by half to centre.
		int offset = width - (int)(key.popupInset * landKeypadScale);

		int xa;
		if ( column == 0 ) {
			xa = x;
		} else if ( column == 10 ) {
			xa = x - offset;
		} else {
			xa = x - offset / 2;
		}
		
		DebugLog.log("", PatternStrings.decode("") + getLeftSoftBarSize());
		// On screens where the visible frame starts after a left bar, the bar width is removed so
		// x matches the overlay.
		xa -= getLeftSoftBarSize();
		
		params.width = width;
		params.height = height;
		params.setMargins(xa, ya, 0, 0);

		if ( childCount == 0 ) {
			m_containerZoom.addView(button, params);
		} else {
			button.setLayoutParams(params);
		}

		int childCount2 = m_containerZoom.getChildCount();
		Button magnifierButton = null;

		if ( childCount2 > 0 ) {

			View v = null;
			for ( int index = 0; index < childCount2; ++index ) {

				v = m_containerZoom.getChildAt(index);
				Object obj = v.getTag();
				if( obj != null && (Integer)obj == 1) {
					magnifierButton = (Button)v;
					magnifierButton.setVisibility(View.VISIBLE);
				}

			}

		} 
		if( magnifierButton == null) {
			magnifierButton = new Button(context);
			magnifierButton.setTag(1);
		}

		RelativeLayout.LayoutParams magnifierParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Drawable image = resources.getDrawable(magnifierViewId);
		magnifierButton.setBackgroundDrawable(image);
		int imageWidth = (int)(image.getIntrinsicWidth()*1.0);
		int imageHeight = (int)(image.getIntrinsicHeight()*1.0);
		imageWidth = (int)(imageWidth * curKeyPad.getScaleRate());
		imageHeight = (int)(imageHeight * curKeyPad.getScaleRate());
		
		magnifierParams.width = imageWidth;
		magnifierParams.height = imageHeight;
		
		double DOWN_TOP = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1.1 : 1.5;

		int newleft;
		if(popup != m_dLeftQuertyPopup 
				&& popup != m_dRightQuertyPopup) {
			// The magnifier is centred horizontally in the popup; a popup 120 wide with an 80-wide
			// image gives a left of 20.
			newleft = (width - imageWidth) / 2;
		} else {
			newleft = (int) (width*1.0 - imageWidth)/2;
		}
		// Its top offset uses the same width difference times 1.5 in portrait or 1.1 in landscape,
		// 30 pixels in the example above.
		int newtop = (int)((width - imageWidth) / 2 * DOWN_TOP);
		
		magnifierParams.setMargins(xa + newleft, ya + newtop, 0, 0);

		// A count of exactly 1 means only the popup button exists yet, so the magnifier is added
		// instead of updated.
		if ( childCount2 == 1 ) {
			m_containerZoom.addView(magnifierButton, magnifierParams);
		} else {
			magnifierButton.setLayoutParams(magnifierParams);
		} 
	}

	/**
	 * Finds the overlay, clears its background and loads the popup drawables. keypadLayout 0 to 2
	 * picks the number popup. In portrait a non-zero resizeFactor stretches its height. The middle
	 * QWERTY popup falls back to a second name when the first is missing.
	 */
	private void getPopupRes() {
		
		String packageName = this.context.getPackageName();
		
		int resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		m_containerZoom = (RelativeLayout) findViewById(resId);
		if(m_containerZoom != null) {
			m_containerZoom.setBackground(null);
		}
		
		switch(transKeyViewData.keypadLayout) {
		case 0:
			resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
			break;
		case 1:
			resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
			break;
		case 2:
			resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
			break;
		}
		
		m_dNumberPopup = this.resources.getDrawable(resId);
		if( this.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && transKeyViewData.resizeFactor != 0) {
			m_dNumberPopup = this.resize(m_dNumberPopup);
		}
		
		resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		m_dLeftQuertyPopup = this.resources.getDrawable(resId);
		
		resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		if(resId == 0) {
			resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		}
		m_dMidQuertyPopup = this.resources.getDrawable(resId);
		
		resId = this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName);
		m_dRightQuertyPopup = this.resources.getDrawable(resId);
	}

	/**
	 * Shows the hint and hides the clear button when empty; removes the hint and shows clear once
	 * input exists. Below maxLength it makes the space key clickable again.
	 */
	public void FetchComplete() {
		
		if( transKeyViewData.inputLength == 0 ) {
			// Apply hint
			if(this.editText != null) {
				if( transKeyViewData.inputTextSize > 0 ) {
					this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.inputTextSize);
				}
				this.editText.setHintTextColor(Color.GRAY);
				this.editText.setHint(transKeyViewData.hintText);
			}
			if( this.m_btnClearAll != null && m_useClearButton )
				this.m_btnClearAll.setVisibility(View.INVISIBLE);
		} else {
			if(this.editText != null) {
				this.editText.setHint("");
			}
			if( this.m_btnClearAll != null && m_useClearButton )
				this.m_btnClearAll.setVisibility(View.VISIBLE);
		}
		
		if( transKeyViewData.maxLength <= transKeyViewData.inputLength ) {
			return ;
		}

		setSpaceKeyClickable();
	}
	
	/**
	 * Stretches only the height by resizeFactor; a 300-pixel-tall image with factor 1.2 becomes
	 * 360 pixels tall. The drawable must be a BitmapDrawable or the cast throws.
	 */
	private Drawable resize(Drawable image) {
	    Bitmap d = ((BitmapDrawable)image).getBitmap();
	    Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, d.getWidth(), (int)Math.round(d.getHeight() * transKeyViewData.resizeFactor), false);
	    return new BitmapDrawable(this.getResources(), bitmapOrig);
	}
	
	/**
	 * Must be called before popups are drawn, because updateStatusBarHeight and getLeftSoftBarSize
	 * use this window without a null check.
	 */
	public void setWindow(Window window) {
		kWindow = window;
	}
	
	/**
	 * Restores the last-input preview from a saved image name; a null name is ignored.
	 */
	public void reloadLastInput (String lastImageStr) {
		if(lastImageStr == null) return ;
		
		this.lastImageStr = lastImageStr;
		int resourceID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + this.lastImageStr, PatternStrings.decode(""), this.context.getPackageName());
		if (this.lastImageStr != null) {
			Drawable lastInputDrawable = resources.getDrawable(resourceID);
			m_lastInputView.setImageDrawable(lastInputDrawable);
		}	
	}

	/**
	 * The status bar height is taken as the top of the decor view's visible frame; in full screen
	 * the stored value is kept.
	 */
	public void updateStatusBarHeight() {
		Rect rect;
		
		if( transKeyViewData.fullScreen ) return ;
		
		rect = new Rect();
		Window window = kWindow;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		this.m_iStatusBarHeight = statusBarHeight;
	}
	
	/**
	 * Returns the visible frame's left inset, counted only when the resource lookup finds an id;
	 * otherwise 0.
	 */
	private int getLeftSoftBarSize() {
		Rect rect = new Rect();
		Window window = kWindow;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), PatternStrings.decode(""));
		
		DebugLog.log("", PatternStrings.decode("") + resources.getDimensionPixelSize(resourceId) + PatternStrings.decode("") + rect.left);

		int leftSoftBarSize = 0; 
		if (resourceId > 0) {
			leftSoftBarSize = rect.left;
		}
		return leftSoftBarSize;
	}
	
	public String getUniqueID() {
		return ITranskeyCommon.getDeviceUniqueId(context);
	}

	/**
	 * Shows the max length message, as a toast when useToast is set and as a dialog otherwise.
	 * maxMessage replaces the default text when non-empty for the toast, and when non-null for the
	 * dialog.
	 */
	private void showMaxMessage() {
		
		if( transKeyViewData.useToast ) { 
			String msg = transKeyViewData.minLength+PatternStrings.decode("");
			if( transKeyViewData.maxMessage != null && transKeyViewData.maxMessage.length() > 0 ) {
				msg = transKeyViewData.maxMessage ;
			}
			if(m_toast != null){
				m_toast.setText(msg);
			} else {			
				m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			}
			// The toast is raised by a tenth of the keypad height; 600 gives an offset of -60.
			int offset = 0-(curKeyPad.keypadInfo.height/10); 
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL , 0, offset);
			m_toast.show();
		} else {
			String msg = transKeyViewData.minLength+PatternStrings.decode("");
			if( transKeyViewData.maxMessage != null ) {
				msg = transKeyViewData.maxMessage ;
			}
			
			String okString = PatternStrings.decode("");
			switch(transKeyViewData.buttonStyle) {
			case 0:
				okString = PatternStrings.decode("");
				break;
			case 2:
				okString = PatternStrings.decode("");
				break;
			}
			
			// As with the symbol dialog, a title chooses the Ok listener and message body; without
			// one the message is the title and the Close listener is used.
			if( popupTitleMsg != null && popupTitleMsg.length() > 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(popupTitleMsg)
				.setMessage(msg)
				.setPositiveButton(okString, new MaxPopupOkListener(this))
				.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(msg)
				.setPositiveButton(okString, new MaxPopupCloseListener(this))
				.show();
			}
		}
	}
	
	/**
	 * Same toast and dialog choice as showMaxMessage, driven by useMinToast and minMessage, with
	 * the Min listeners.
	 */
	private void showMinMessageDialog() {
		
		if( transKeyViewData.useMinToast ) { 
			String msg = transKeyViewData.minLength+PatternStrings.decode("");
			if( transKeyViewData.minMessage != null && transKeyViewData.minMessage.length() > 0 ) {
				msg = transKeyViewData.minMessage;
			}
			if(m_toast != null){
				m_toast.setText(msg);
			} else {			
				m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			}
			int offset = 0-(curKeyPad.keypadInfo.height/10); 
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL , 0, offset);
			m_toast.show();
		} else {
			String msg = transKeyViewData.minLength+PatternStrings.decode("");
			if( transKeyViewData.minMessage != null && transKeyViewData.minMessage.length() > 0 ) {
				msg = transKeyViewData.minMessage;
			}
			
			String okString = PatternStrings.decode("");
			switch(transKeyViewData.buttonStyle) {
			case 0:
				okString = PatternStrings.decode("");
				break;
			case 2:
				okString = PatternStrings.decode("");
				break;
			}

			if( popupTitleMsg != null && popupTitleMsg.length() > 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(popupTitleMsg)
				.setMessage(msg)
				.setPositiveButton(okString, new MinPopupOkListener(this))
				.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(msg)
				.setPositiveButton(okString, new MinPopupCloseListener(this))
				.show();
			}
		}
	}

	/**
	 * On non-number keypads, a full input (maxLength equals inputLength) makes the space key
	 * unclickable; otherwise it is made clickable.
	 */
	private void setSpaceKeyClickable() {

		if (curKeyPad != null && transKeyViewData != null) {
			if (curKeyPad.keyPadType != 4 && transKeyViewData.maxLength == transKeyViewData.inputLength) {
				KeyButton spacebutton = curKeyPad.getSpaceKey();

				if (spacebutton != null) {
					spacebutton.setClickable(false);
				}
			} else {
				KeyButton spacebutton = curKeyPad.getSpaceKey();

				if (spacebutton != null) {
					spacebutton.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * Sets the notice text if the layout has that view; no view means no change.
	 */
	public void setNoticeMessage(String msg) {
		String packageName = this.context.getPackageName();
		TextView msgText = ((TextView) findViewById(this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)));
		
		if (msgText != null) {
			msgText.setText(msg);
		}
	}
	
	public int getInputLength() {
		return this.transKeyViewData.inputLength;
	}
	
	/**
	 * Reads the context's theme id by reflection; any failure prints the trace and returns 0.
	 */
	private int getThemeId() {
		Method getThemeResId;
		try {
			getThemeResId = Context.class.getMethod(PatternStrings.decode(""));
			getThemeResId.setAccessible(true);
			int id = (Integer) getThemeResId.invoke(context);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Created with the view, so threadTask runs on the thread that built the view; handlers remove
	 * and re-post it as characters change.
	 */
	private Handler handler = new Handler();

	private Runnable threadTask = new HideTimerTask(this);
	
	/**
	 * Hides every overlay child instead of removing it, so TouchZoomDown can find and reuse them
	 * by tag.
	 */
	public void TouchZoomUp() {
		
		if( m_containerZoom == null) return; 
		
		int count = m_containerZoom.getChildCount();
		View v = null;
		for( int i =0 ; i< count; i++) {
			v = m_containerZoom.getChildAt(i);
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A pool of up to 5 streams on the music stream; soundid stays 0 if the resource is not found.
	 */
	private void loadSound(Context context) {

		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int resId = resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), context.getPackageName());

		if (resId != 0) {
			soundid = sound_pool.load(context, resId, 1);
		}
	}
	
	/**
	 * Called for a key press that needs a popup. It refreshes the status bar offset and hides any
	 * old popup, then draws a new one unless the key is null or input is full; the magnifier image
	 * is the key's own image resource.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {
		
		this.updateStatusBarHeight();
		DebugLog.log("", PatternStrings.decode("") + m_iStatusBarHeight);
		
		this.TouchZoomUp();
		
		if(key == null) return ;
		if( transKeyViewData.maxLength <= transKeyViewData.inputLength ) return ;

		int value = key.code;
		String imageFileName = ITranskeyCommon.getKeyImageName(curKeyPad.keyPadType, value);
		int resourceID = resources.getIdentifier( imageFileName, PatternStrings.decode(""), this.getContext().getPackageName());
		this.TouchZoomDown(resourceID, key);
		
	}

	/**
	 * Plays the key sound only in normal ringer mode and only if a sound was loaded.
	 */
	public void playBtnEffectOnlyResSound() {
		
		if ( transKeyViewData.soundEnabled == false ) {
				return;			
			}
		
		Object systemService = context.getSystemService(PatternStrings.decode(""));

		AudioManager audioManager = (AudioManager) systemService;
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			DebugLog.log("", PatternStrings.decode(""));
			if(soundid != 0) sound_pool.play(soundid, 1, 1, 0, 0, 1.0f);
		}
	}
	
	private void playBtnEffectOnlyInternalSound(KeyButton key){
		if ( transKeyViewData.soundEnabled == false ) {
			DebugLog.log("", PatternStrings.decode(""));
		}
	}

    /**
     * Sets the info text if the layout has that view.
     */
    public void setInfoMessage(String msg) {
        String packageName = this.context.getPackageName();

        TextView msgText = ((TextView) findViewById(this.resources.getIdentifier(PatternStrings.decode(""), PatternStrings.decode(""), packageName)));
        if (msgText != null) {
            msgText.setText(msg);
        }
    }
}
