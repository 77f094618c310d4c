/*
 * Hosts a pattern-lock grid inside a linear layout and turns each finished drawing into a
 * registration, authentication or pattern-change request, chosen by the mode set through setMode.
 * A finished drawing reaches setPatternDetected, which checks its length and then, per mode,
 * either hashes it and asks for a confirming second entry, or hands the pattern characters to a
 * short PatternTimer together with a step code. Package-level methods such as regist,
 * authentication, resultChange and patternError carry requests to LockManager. They report
 * on-screen text, speech strings and outcomes to the PatternEventListener. The wrong-attempt
 * count, the two-pass registration counter, the stored first-pass hash and one pending clear timer
 * are shared across these steps. The listener must be set before a pattern is drawn.
 */
package com.priretec.lockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.priretec.lockmodule.CharsetNames;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternEventListener;
import com.priretec.lockmodule.core.PatternUtils;
import com.priretec.lockmodule.core.StringDecoder;
import com.priretec.lockmodule.patternlock.DisplayMode;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternView;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.R;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.network.util.LocalFailCount;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PatternAuthView extends LinearLayout {
    /**
     * Status kinds passed as the first argument of onStatus: MODE_CONTENT and MODE_DESC carry
     * on-screen text, MODE_TTS carries a string to speak and MODE_REG_TEXT carries the
     * registration success text.
     */
    public static final int MODE_AUTH_TEXT = 5;
    public static final int MODE_CANCEL_TTS = 4;
    public static final int MODE_CONTENT = 1;
    public static final int MODE_DESC = 2;
    public static final int MODE_REG_TEXT = 6;
    public static final int MODE_REMOVE_DESC = 7;
    public static final int MODE_TTS = 3;
    private static final String CLASS_NAME = "PatternAuthView";
    /**
     * Step codes handed to PatternTimer; PATTERN_AUTH_REMOTE's value 3 and PATTERN_FINISH's value
     * 6 also appear below as bare numbers.
     */
    private static final int PATTERN_AUTH_LOCAL = 2;
    private static final int PATTERN_AUTH_REMOTE = 3;
    private static final int PATTERN_CHANGE = 7;
    private static final int PATTERN_CHANGE_VERIFY = 8;
    private static final int PATTERN_FINISH = 6;
    private static final int PATTERN_NOTICE = 5;
    private static final int PATTERN_REGIST = 1;
    private static final int PATTERN_RESET = 0;
    private static final int PATTERN_TRYCOUNT_OVER = 4;
    private static final String TAG = PatternAuthView.class.getSimpleName();
    private static final short ASMHELPER_CANCEL = 1;
    private static final short ASMHELPER_FAILED = 2;
    private static final short ASMHELPER_LICENSEERROR = 252;
    private static final short ASMHELPER_NOTRID = 102;
    private static final short ASMHELPER_SUCCESS = 0;
    private static final short ASMHELPER_TIMEOVER = 253;
    private static final short ASMHELPER_TRYCOUNTOVER = 254;
    private static final short ASMHELPER_UNKNOWN = 255;
    /**
     * Static, so the authentication and change timers started in setPatternDetected are shared by
     * all instances; the registration branch uses local timers instead.
     */
    static PatternTimer timer;
    /**
     * Shared by all instances: each instance built with a non-zero standby setting replaces it,
     * and setTimer restarts whichever one was created last.
     */
    private static PatternTimer standbytimer;
    LockManager lockManager;
    PatternDesign patternDesign;
    PatternView patternView;
    /**
     * Cells of the most recently drawn pattern; setPatternDetected reads it, so it must be filled
     * before that call.
     */
    List<PatternCell> pattern;
    CharsetNames patternUiHelper;
    
    /**
     * Extra request data sent along with the failed-attempt report in authentication.
     */
    private Bundle mAddInfo;
    private String strFirstPatternAuthBioHash;
    private String strFirstPatternHash;
    /**
     * Hash of the first registration entry, compared against the hash of the confirming entry.
     */
    private String strPrevPatternHash;
    private String strSecondPatternHash;
    Context mContext;
    /**
     * Current request mode: 4 registers with a confirming second entry, 5 authenticates (the
     * default) and 7 changes the pattern; setPatternDetected acts on these three only.
     */
    int nPatternMode = 5;
    boolean isTimerStarted = false;
    /**
     * Set true when a drawing leads to success, lock-out or error, and false when the user must
     * draw again; exposed through isPatternInputed.
     */
    boolean isPatternInputed = false;
    /**
     * Failed attempts so far, passed with statuses and results and stored in LockManager through
     * setWrongCount.
     */
    int nWrongCnt = 0;
    PatternEventListener iAuthenViewResult = null;
    /**
     * Registration pass counter: 0 while waiting for the first entry, 1 once it has been hashed
     * and the confirming entry is awaited; a mismatch or a completed match sets it back to 0.
     */
    private int nPatternCnt = 0;
    /**
     * The pending grid-reset timer; each replacement cancels the previous one first, so only the
     * newest delay clears the grid.
     */
    private PatternTimer mClearTimer = null;

    /**
     * Receives the reply when a failed authentication is reported to the server instead of being
     * handled by resultAuthentication.
     */
    private Handler failAuthHandler = new FailAuthHandler(this);
    

    public PatternAuthView(Context context) {
	super(context);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", StringDecoder.decode(""));
	// mContext must be set before initView, because initView resolves layout and view ids through
	// getResourceId, which reads it.
	this.mContext = context;
	initView();
	OnePassLogger.d(CLASS_NAME, "PatternAuthView",
		PatternManager.decodeString(""));
    }

    /**
     * Like the one-argument constructor, this one builds the view without reading the supplied
     * attributes.
     */
    public PatternAuthView(Context context, AttributeSet attrs) {
	super(context, attrs);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", PatternManager.decodeString(""));
	this.mContext = context;
	initView();
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", StringDecoder.decode(""));
    }

    public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", StringDecoder.decode(""));
	this.mContext = context;
	initView();
	// Attributes are read only after initView has built the grid.
	getAttrs(attrs);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", PatternManager.decodeString(""));
    }

    public PatternAuthView(Context context, AttributeSet attrs,
	    int defStyleAttr, int defStyleRes) {
	super(context, attrs, defStyleAttr, defStyleRes);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", PatternManager.decodeString(""));
	this.mContext = context;
	initView();
	getAttrs(attrs, defStyleRes);
	OnePassLogger.d(CLASS_NAME, "PatternAuthView", StringDecoder.decode(""));
    }

    /**
     * Reads the PatternView styleable attributes and hands the resulting TypedArray to
     * setTypeArray.
     */
    private void getAttrs(AttributeSet attrs) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	setTypeArray(getContext().obtainStyledAttributes(attrs,
		R.styleable.PatternView));
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	setTypeArray(getContext().obtainStyledAttributes(attrs,
		R.styleable.PatternView, defStyle, 0));
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    /**
     * Statuses and results of this view go to this listener; setTTS and the result paths
     * dereference it without a null check, so it must be set before any pattern is drawn.
     */
    public void setAuthenViewResult(PatternEventListener result) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	this.iAuthenViewResult = result;
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    /**
     * Restarts the shared standby countdown from its full length. It relies on initView having
     * created standbytimer, which happens only when the standby setting was non-zero at that time.
     */
    public void setTimer() {
	if (patternDesign.getStandbyTimer() != 0) {
	    OnePassLogger.i(CLASS_NAME,
		    PatternManager.decodeString(""), StringDecoder.decode(""));
	    standbytimer.cancel();
	    standbytimer.start();
	}
    }

    /**
     * Builds the view in a fixed order: inflate and attach the layout, find the grid and link it
     * back, load the shared design and lock helpers, start the standby timer, and last attach the
     * listeners, which need the grid and helpers to exist.
     */
    private void initView() {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
	// The system service and layout are looked up by name at run time; inflate is told not to
	// attach, so that addView attaches the layout exactly once.
	addView(((LayoutInflater) getContext().getSystemService(
		StringDecoder.decode(""))).inflate(this.getResourceId(
		PatternManager.decodeString(""), StringDecoder.decode("")), this, false));
	this.lockManager = LockManager.getInstance(getContext());
	this.patternView = ((PatternView) findViewById(this.getResourceId(
		PatternManager.decodeString(""), StringDecoder.decode(""))));
	// Lets the grid call back into this view.
	this.patternView.setAuthView(this);
	this.nWrongCnt = 0;

	this.patternDesign = PatternDesign.getInstance(getContext());

	this.patternUiHelper = new CharsetNames(patternDesign,
		getContext());

	// The standby setting is in seconds: for example 30 becomes 30000 ms, used for both time
	// arguments of the timer, and 0 leaves the standby timer uncreated.
	int nPatternTime = patternDesign.getStandbyTimer();
	nPatternTime *= 1000;
	if (nPatternTime != 0) {
	    // Step code 6 is the value of PATTERN_FINISH.
	    standbytimer = new PatternTimer(this,
		    nPatternTime, nPatternTime, 6, "".toCharArray());
	    standbytimer.start();
	}

	// A tap on the grid goes to ResetClickListener and drawing events to PatternAuthViewListener;
	// both hold this view.
	this.patternView.setOnClickListener(new ResetClickListener(this));
	this.patternView.setOnPatternListener(new PatternAuthViewListener(this));
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    public void setInputEnable(boolean flag) {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
	OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString("") + flag);
	this.patternView.setInputEnabled(flag);
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
    }

    /**
     * Sends text to speak as a MODE_TTS status with the current wrong count.
     */
    final void setTTS(String text) {
	iAuthenViewResult.onStatus(MODE_TTS, text, nWrongCnt);
    }

    /**
     * Joins the characters of each cell into one array of the form '[', cell, ', ', cell, …, ']',
     * wiping each cell's copy after it has been copied.
     */
    private char[] getPatternCharArray() {
	// The size allows 14 characters per cell, two separator characters between cells and the two
	// brackets. For 4 cells that is 1 + 56 + 3 + 3 + 1 = 64, which is exactly '[' + 4×14 + 3×', '
	// + ']'.
	char[] res = new char[1 + this.pattern.size() * 14
		+ (this.pattern.size() - 1) + (this.pattern.size() - 1) + 1];

	int idx = 0;
	res[(idx++)] = '[';
	int i = 0;
	for (PatternCell cell : this.pattern) {
	    char[] arr = cell.getEmptyChars();

	    System.arraycopy(arr, 0, res, idx, arr.length);
	    idx += arr.length;
	    // The separator follows each cell except the last, so there is no trailing comma.
	    if (i++ < pattern.size() - 1) {
	        res[idx++] = ',';
	        res[idx++] = ' ';
	    }
	    // Each cell's copy is wiped once copied, so the pattern is not left behind in an extra
	    // array.
	    PatternUtils.clearChars(arr);
	}
	res[idx] = ']';
	return res;
    }

    /**
     * Entry point once a drawing is finished: it refuses short patterns, then branches on
     * nPatternMode to decide which timer or message follows.
     */
    final void setPatternDetected() {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode(""));

	// A pattern shorter than the design minimum is refused before any hashing. For example, with a
	// minimum of 4, a 3-cell drawing shows the too-short message and is cleared from the grid
	// after 3 s, and nWrongCnt is left unchanged.
	if (this.pattern.size() < this.patternDesign.getMinPatternLength()) {
	    OnePassLogger.w(CLASS_NAME, PatternManager.decodeString(""),
		    StringDecoder.decode(""));
	    this.isPatternInputed = false;
	    this.iAuthenViewResult.onStatus(MODE_DESC,
		    this.patternUiHelper.getTooShortMessage(), this.nWrongCnt);
	    // Mode 4 also speaks the retry prompt; mode 5 speaks the too-short text, then a second
	    // resource string as a separate utterance.
	    if (this.nPatternMode == 4) {
		setTTS(this.getResources()
			.getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			+ this.getResources().getString(
				this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			+ PatternManager.decodeString("")
			+ this.patternUiHelper.getTooShortMessage()
			+ StringDecoder.decode("")
			+ this.patternUiHelper.getRetryMessage());
	    } else if (this.nPatternMode == 5) {
		setTTS(this.getResources()
			.getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			+ this.getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			+ PatternManager.decodeString("")
			+ this.patternUiHelper.getTooShortMessage());

		setTTS(this.getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString(""))));
	    }

	    this.patternView.setDisplayMode(DisplayMode.DEFAULT);

	    // Cancels any earlier reset so that only this 3 s delay clears the grid.
	    if (this.mClearTimer != null) {
		this.mClearTimer.cancel();
	    }

	    this.mClearTimer = new PatternTimer(this, 3000L,
		    3000L, PATTERN_RESET, null);

	    this.isTimerStarted = true;

	    this.mClearTimer.start();

	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	    return;
	}

	// Built only after the length check has passed.
	char[] input = getPatternCharArray();
	OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString("") + this.nPatternMode);

	switch (this.nPatternMode) {
	case 4:
	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	    // In registration, a pattern found in the design's list is refused before hashing, and the
	    // two-pass counter is reset.
	    if (isContainPattern(getInputString(this.pattern))) {
		OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""),
			PatternManager.decodeString(""));
		easyPatternCompare();

		OnePassLogger.d(CLASS_NAME,
			StringDecoder.decode(""), PatternManager.decodeString(""));
		return;
	    }

	    // First registration pass: keep only the hash, ask the user to draw the same pattern
	    // again, and clear the grid after 500 ms for the second entry.
	    if (this.nPatternCnt == 0) {
		this.strPrevPatternHash = this.lockManager
			.getSHA256Hash(input);
		this.nPatternCnt++;

		this.iAuthenViewResult.onStatus(MODE_CONTENT, this.patternUiHelper.getConfirmMessage(),
			this.nWrongCnt);
		this.iAuthenViewResult.onStatus(MODE_DESC, "", this.nWrongCnt);
		this.iAuthenViewResult.onStatus(MODE_TTS, getResources()
			.getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			+ getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString(""))) + this.patternUiHelper.getConfirmMessage(),
			this.nWrongCnt);

		// The raw characters are wiped here because only the hash is kept for the next pass.
		PatternUtils.clearChars(input);

		OnePassLogger.i(CLASS_NAME,
			StringDecoder.decode(""), PatternManager.decodeString(""));
		PatternTimer timer = new PatternTimer(this,
			500L, 500L, PATTERN_RESET, null);

		this.isTimerStarted = true;
		timer.start();
	    } else if (this.nPatternCnt > 0) {
		OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
			PatternManager.decodeString(""));

		// Second pass: the two entries match only if their SHA-256 hashes from LockManager are
		// equal; a mismatch restarts registration from the first pass.
		if (!strPrevPatternHash.equals(this.lockManager.getSHA256Hash(input))) {
		    OnePassLogger.i(CLASS_NAME,
			    StringDecoder.decode(""),
			    PatternManager.decodeString(""));
		    this.isPatternInputed = false;
		    this.iAuthenViewResult.onStatus(MODE_CONTENT, this.patternUiHelper.getRetryMessage(),
			    this.nWrongCnt);
		    this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper
			    .getMismatchMessage(), this.nWrongCnt);

		    setTTS(getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + this.patternUiHelper.getMismatchMessage()
			    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + this.patternUiHelper.getRetryMessage());

		    this.patternView.setDisplayMode(DisplayMode.DEFAULT);

		    if (this.mClearTimer != null) {
			this.mClearTimer.cancel();
		    }

		    this.mClearTimer = new PatternTimer(
			    this, 3000L, 3000L, PATTERN_RESET,
			    null);
		    this.isTimerStarted = true;
		    this.mClearTimer.start();

		    this.nPatternCnt = 0;
		    PatternUtils.clearChars(input);

		    OnePassLogger.d(CLASS_NAME,
			    StringDecoder.decode(""), PatternManager.decodeString(""));
		    return;
		}
		OnePassLogger.i(CLASS_NAME,
			StringDecoder.decode(""), PatternManager.decodeString(""));
		this.isPatternInputed = true;

		// Matching entries go on to the registration step after 100 ms, with the pattern
		// characters and step code PATTERN_REGIST.
		PatternTimer timer = new PatternTimer(
			this, 100L, 100L, PATTERN_REGIST,
			input);

		timer.start();

		this.nPatternCnt = 0;
	    }
	    break;
	// Authentication hands the pattern to the static timer with PATTERN_AUTH_LOCAL; if creating or
	// starting the timer throws, the error is only logged and no result is reported.
	case 5:
	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	    try {
		timer = new PatternTimer(this, 100L, 100L, PATTERN_AUTH_LOCAL, input);

		this.isTimerStarted = true;
		timer.start();
	    } catch (Exception e) {
		OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""),
			PatternManager.decodeString("") + e.getMessage());
	    }
	    break;
	// A pattern change hands the pattern to the static timer with PATTERN_CHANGE; nPatternMode
	// values other than 4, 5 and 7 match no case and do nothing here.
	case 7:
	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	    timer = new PatternTimer(this, 100L, 100L, PATTERN_CHANGE, input);
	    timer.start();
	    break;
	}

	// Reached by every mode after its branch, except on the early returns above.
	PatternUtils.clearChars(input);
	this.isPatternInputed = false;
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
    }

    /**
     * Refuses a registration pattern found in the design's list. On the first pass it names the
     * reason; on the confirming pass it shows the mismatch message instead. In both cases
     * registration starts over after a 3 s grid reset.
     */
    private void easyPatternCompare() {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
	this.isPatternInputed = false;
	this.iAuthenViewResult.onStatus(MODE_CONTENT, this.patternUiHelper.getRetryMessage(),
		this.nWrongCnt);

	if (this.nPatternCnt == 0) {
	    this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper
		    .getEasyPatternMessage(), this.nWrongCnt);
	    this.iAuthenViewResult.onStatus(MODE_TTS,
		    getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + this.patternUiHelper.getEasyPatternMessage()
			    + this.patternUiHelper.getRetryMessage(),
		    this.nWrongCnt);
	    OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	} else {
	    this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper
		    .getMismatchMessage(), this.nWrongCnt);
	    OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));

	    this.iAuthenViewResult.onStatus(MODE_TTS,
		    getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + this.patternUiHelper.getMismatchMessage()
			    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
			    + this.patternUiHelper.getRetryMessage(),
		    this.nWrongCnt);
	}

	this.patternView.setDisplayMode(DisplayMode.DEFAULT);

	if (this.mClearTimer != null) {
	    this.mClearTimer.cancel();
	}

	this.mClearTimer = new PatternTimer(this, 3000L,
		3000L, PATTERN_RESET, null);

	this.isTimerStarted = true;
	this.mClearTimer.start();
	this.nPatternCnt = 0;
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
    }

    /**
     * Returns true when the digit array exactly equals any entry of the design's pattern list,
     * compared char by char. The passed array is wiped before returning, so callers must not reuse
     * it.
     */
    private boolean isContainPattern(char[] input) {
	boolean bIs = false;

	Iterator<String> iter = this.patternDesign.getPatternList()
		.iterator();

	while (iter.hasNext()) {
	    if (Arrays.equals(iter.next().toCharArray(), input)) {
		bIs = true;
		break;
	    }
	}

	PatternUtils.clearChars(input);

	return bIs;
    }

    private char[] getInputString(List<PatternCell> pattern) {
	char[] one = new char[0];
	char[] two = new char[0];
	char[] three = new char[0];
	char[] four = new char[0];
	char[] five = new char[0];
	char[] six = new char[0];
	char[] seven = new char[0];
	char[] eight = new char[0];
	char[] nine = new char[0];
	char[] arrTemp = null;

	arrTemp = new char[pattern.size()];

	for (int i = 0; i < pattern.size(); i++) {
	    char[] arr = pattern.get(i).getEmptyChars();
	    if (Arrays.equals(one, arr))
		arrTemp[i] = '1';
	    else if (Arrays.equals(two, arr))
		arrTemp[i] = '2';
	    else if (Arrays.equals(three, arr))
		arrTemp[i] = '3';
	    else if (Arrays.equals(four, arr))
		arrTemp[i] = '4';
	    else if (Arrays.equals(five, arr))
		arrTemp[i] = '5';
	    else if (Arrays.equals(six, arr))
		arrTemp[i] = '6';
	    else if (Arrays.equals(seven, arr))
		arrTemp[i] = '7';
	    else if (Arrays.equals(eight, arr))
		arrTemp[i] = '8';
	    else if (Arrays.equals(nine, arr)) {
		arrTemp[i] = '9';
	    }
	    // Each cell copy is wiped here, and the reference arrays are wiped after the loop.
	    PatternUtils.clearChars(arr);
	}

	PatternUtils.clearChars(one);
	PatternUtils.clearChars(two);
	PatternUtils.clearChars(three);
	PatternUtils.clearChars(four);
	PatternUtils.clearChars(five);
	PatternUtils.clearChars(six);
	PatternUtils.clearChars(seven);
	PatternUtils.clearChars(eight);
	PatternUtils.clearChars(nine);

	return arrTemp;
    }

    /**
     * Ignores a null or empty pattern; otherwise asks LockManager to register it and passes the
     * outcome to resultRegistration.
     */
    final void regist(char[] input) {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));

	if ((input == null) || (input.length <= 0)) {
	    OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString(""));
	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
	    return;
	}

	boolean bState = this.lockManager.reqRegister(input);
	resultRegistration(bState);
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
    }

    /**
     * On success the grid is frozen, and the listener gets MODE_REG_TEXT and onResult(true, mode,
     * 0, null), both with a zero count. On failure only the fail text and speech are sent, the
     * grid stays usable and no onResult is issued.
     */
    private void resultRegistration(boolean bState) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode(""));
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode("") + bState);

	if (bState) {
	    this.patternView.setEnabled(false);
	    this.patternView.setInputEnabled(false);

	    this.iAuthenViewResult.onStatus(
		    MODE_REG_TEXT,
		    getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))), 0);
	    this.iAuthenViewResult.onResult(bState, this.nPatternMode, 0,
		    null);
	} else {
	    this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper
		    .getRegisterFailMessage(), this.nWrongCnt);
	    this.iAuthenViewResult.onStatus(MODE_TTS,
		    getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			    + this.patternUiHelper.getRegisterFailMessage()
			    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
			    + this.patternUiHelper.getRetryMessage(),
		    this.nWrongCnt);
	}

	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode(""));
    }

    /**
     * Checks the pattern through LockManager. A success, or a failure while server-side counting
     * is off, goes straight to resultAuthentication with error code -1. A failure while server
     * counting is on is reported to the server instead. Exceptions are logged and leave no result.
     */
    final void authentication(char[] input,
	    char[] patternChars) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));

	if ((input == null) || (input.length <= 0)) {
	    OnePassLogger.w(CLASS_NAME, PatternManager.decodeString(""),
		    StringDecoder.decode(""));
	    OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		    StringDecoder.decode(""));
	    return;
	}

	try {
	    boolean bAuthFlag = this.lockManager
		    .reqLocalRemoteAuth(input, false);
	    if ((bAuthFlag == false) && OMSManager.IsUseVerifyCountFromServer()) {
		OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""),
			StringDecoder.decode(""));

		// The failed attempt is sent with mAddInfo; the reply goes to failAuthHandler rather than
		// back to this method.
		LocalFailCount failCount = new LocalFailCount();
		failCount.sendToServerFailAuth(mContext, mAddInfo,
			failAuthHandler);

	    } else {
		resultAuthentication(bAuthFlag, patternChars, -1, null);
	    }
	} catch (Exception e) {
	    OnePassLogger.e(CLASS_NAME, PatternManager.decodeString(""),
		    StringDecoder.decode("") + e.getMessage());
	}

	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    /**
     * Ends the session on an error: it stops further sending, marks input as done, freezes the
     * grid, starts a 400 ms timer with step code -1, and reports code 99 with the error code to
     * LockManager's pattern-result listener.
     */
    final void patternError(short nErrorCode) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode("") + nErrorCode);
	this.lockManager.setSendResult(false);
	this.isPatternInputed = true;
	
	
	this.patternView.setEnabled(false);
	PatternTimer timer = new PatternTimer(this, 400L,
		400L, -1, null);

	timer.setExtras(null);

	timer.start();

	this.lockManager.getiAuthenPatternResult().patternResult(99, null,
		nErrorCode, null);
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    /**
     * Asks the user to draw again after a refused attempt. Reason 0 resets the wrong count to 0;
     * any other reason keeps the count and speaks it against the maximum, e.g. 2 of 5. Both paths
     * clear the grid after 2 s, report onResult(false) and store the count in LockManager.
     */
    final void reInputPattern(int reason) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode("") + reason);
	this.isPatternInputed = false;
	this.patternView.setDisplayMode(DisplayMode.DEFAULT);

	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode("") + this.nWrongCnt + PatternManager.decodeString("")
			+ this.patternDesign.getMaxWrongCnt() + StringDecoder.decode(""));

	if (this.mClearTimer != null) {
	    this.mClearTimer.cancel();
	}

	this.mClearTimer = new PatternTimer(this, 2000L,
		2000L, PATTERN_RESET, null);
	this.mClearTimer.start();
	if (reason == 0) {
	    this.nWrongCnt = 0;
	    this.iAuthenViewResult.onStatus(MODE_DESC, this.lockManager
		    .getMessage(), this.nWrongCnt);

	    setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))));

	    setTTS(this.getResources()
		    .getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))));
	} else {
	    this.iAuthenViewResult.onStatus(MODE_DESC, this.lockManager
		    .getMessage(), this.nWrongCnt);

	    setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))));

	    setTTS(this.lockManager.getMessage() + PatternManager.decodeString("") + this.nWrongCnt + StringDecoder.decode("")
		    + this.patternDesign.getMaxWrongCnt()
		    + PatternManager.decodeString(""));
	    setTTS(getResources()
		    .getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString(""))));
	}

	this.iAuthenViewResult.onResult(false, this.nPatternMode,
		this.nWrongCnt, null);

	this.lockManager.setWrongCount(nWrongCnt);
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
    }

    /**
     * Handles an authentication outcome. Success freezes input and, after 100 ms, passes the
     * pattern on with step code 3, the value of PATTERN_AUTH_REMOTE. Failure increments the wrong
     * count. With a maximum of 5, the fourth failure clears the grid after 2 s and reports 4 of 5;
     * the fifth posts MaxWrongCountTask after 500 ms and returns at once. nErrorCode is only
     * logged.
     */
    public void resultAuthentication(boolean success,
	    char[] patternChars, int nErrorCode, byte[] authenHistory, Bundle extra) {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
	OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString("") + success + StringDecoder.decode("") + nErrorCode
			+ PatternManager.decodeString("") + nWrongCnt);
	if (success) {
	    this.isPatternInputed = true;
	    this.patternView.setInputEnabled(false);
	    PatternTimer timer = new PatternTimer(this,
		    100L, 100L, 3, patternChars);

	    timer.start();
	} else {
	    this.isPatternInputed = false;

	    this.nWrongCnt += 1;

	    this.patternView.setDisplayMode(DisplayMode.DEFAULT);
	    if (this.nWrongCnt >= this.patternDesign.getMaxWrongCnt()) {
		OnePassLogger
			.i(CLASS_NAME,
				StringDecoder.decode(""),
				PatternManager.decodeString(""));
		// A Handler built with no arguments binds to the calling thread's Looper, so this path
		// must run on a thread that has one, such as the main thread.
		Handler handler = new Handler();
		MaxWrongCountTask task = new MaxWrongCountTask(this, patternChars, extra );		
		// Returns before the ordinary failure messages, so a lock-out sends no onResult from here.
		handler.postDelayed(task, 500L);

		OnePassLogger.d(CLASS_NAME,
			StringDecoder.decode(""), PatternManager.decodeString(""));
		return;
	    }

	    OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString("") + this.nWrongCnt + StringDecoder.decode("")
			    + this.patternDesign.getMaxWrongCnt() + PatternManager.decodeString(""));

	    if (this.mClearTimer != null) {
		this.mClearTimer.cancel();
	    }

	    this.mClearTimer = new PatternTimer(this, 2000L,
		    2000L, PATTERN_RESET, null);
	    this.mClearTimer.start();

	    this.iAuthenViewResult.onStatus(MODE_DESC, this.lockManager
		    .getMessage(), this.nWrongCnt);

	    setTTS(getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
		    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString(""))));

	    setTTS(this.lockManager.getMessage() + StringDecoder.decode("")
		    + this.nWrongCnt + PatternManager.decodeString("")
		    + this.patternDesign.getMaxWrongCnt()
		    + StringDecoder.decode(""));

	    setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))));

	    this.iAuthenViewResult.onResult(false, this.nPatternMode,
		    this.nWrongCnt, null);

	    this.lockManager.setWrongCount(nWrongCnt);
	}

	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode(""));
    }

    
    /**
     * Same as the five-argument form, with no extra Bundle.
     */
    public void resultAuthentication(boolean success,
    	    char[] patternChars, int nErrorCode, byte[] authenHistory) {
    	resultAuthentication(success,patternChars,nErrorCode,authenHistory,null);
    }

  

    
    /**
     * Locks the view once the attempt limit is reached: no further sending, input marked as done
     * and grid disabled. After 1.5 s the PATTERN_TRYCOUNT_OVER step gets the pattern and the extra
     * data. The try-count-over text and count are shown and spoken, and the count is stored in
     * LockManager.
     */
    final void doOverMaxWrongCnt(char[] patternChars, Bundle extra) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	this.lockManager.setSendResult(false);
	this.isPatternInputed = true;
	this.patternView.setEnabled(false);
	
	PatternTimer timer = new PatternTimer(this, 1500L,
		1500L, PATTERN_TRYCOUNT_OVER, patternChars);
	timer.setExtras(extra);
	timer.start();
	setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		+ getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		+ this.patternUiHelper.getTryCountOverMessage() + PatternManager.decodeString("")
		+ this.nWrongCnt + StringDecoder.decode("") + this.patternDesign.getMaxWrongCnt()
		+ PatternManager.decodeString(""));

	this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper.getTryCountOverMessage(),
		this.nWrongCnt);
	OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));

	this.lockManager.setWrongCount(nWrongCnt);
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
    }

    /**
     * Takes the wrong count from the caller instead of incrementing its own. It locks when the
     * count reaches the maximum or when a non-zero error code arrives. With a maximum of 5, count
     * 2 and error 0 allow another try after a 3 s reset; count 2 with error 3 locks at once
     * through an 800 ms PATTERN_TRYCOUNT_OVER timer. Both paths store the count in LockManager.
     */
    final void resultChange(int nErrorCode, char[] patternChars,
	    int nCnt) {
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode("")
		+ nErrorCode);
	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode("") + nCnt);
	this.isPatternInputed = false;

	this.nWrongCnt = nCnt;

	this.patternView.setDisplayMode(DisplayMode.DEFAULT);
	if ((this.nWrongCnt >= this.patternDesign.getMaxWrongCnt())
		|| (nErrorCode != 0)) {
	    OnePassLogger.w(CLASS_NAME, PatternManager.decodeString(""),
		    StringDecoder.decode(""));

	    this.lockManager.setSendResult(false);
	    this.isPatternInputed = true;

	    this.patternView.setEnabled(false);

	    // Unlike doOverMaxWrongCnt, no extra data is set on this timer.
	    new PatternTimer(this, 800L, 800L, PATTERN_TRYCOUNT_OVER,
		    patternChars).start();

	    setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		    + getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode("")))
		    + this.patternUiHelper.getTryCountOverMessage() + PatternManager.decodeString("")
		    + this.nWrongCnt + StringDecoder.decode("")
		    + this.patternDesign.getMaxWrongCnt()
		    + PatternManager.decodeString(""));

	    this.iAuthenViewResult.onStatus(MODE_DESC, this.patternUiHelper
		    .getTryCountOverMessage(), this.nWrongCnt);
	} else {
	    OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""),
		    PatternManager.decodeString("") + this.nWrongCnt + StringDecoder.decode("")
			    + this.patternDesign.getMaxWrongCnt() + PatternManager.decodeString(""));

	    if (this.mClearTimer != null) {
		this.mClearTimer.cancel();
	    }

	    this.mClearTimer = new PatternTimer(this, 3000L,
		    3000L, PATTERN_RESET, null);
	    this.isTimerStarted = true;
	    this.mClearTimer.start();

	    this.iAuthenViewResult.onStatus(MODE_CONTENT, this.patternUiHelper
		    .getChangeFailMessage(), this.nWrongCnt);

	    this.iAuthenViewResult.onStatus(MODE_DESC, this.lockManager
		    .getMessage(), this.nWrongCnt);

	    setTTS(getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString("")))
		    + getResources().getString(this.getResourceId(StringDecoder.decode(""), PatternManager.decodeString(""))));

	    setTTS(this.lockManager.getMessage() + StringDecoder.decode("")
		    + this.nWrongCnt + PatternManager.decodeString("")
		    + this.patternDesign.getMaxWrongCnt()
		    + StringDecoder.decode(""));

	    setTTS(getResources().getString(this.getResourceId(PatternManager.decodeString(""), StringDecoder.decode(""))));

	    this.iAuthenViewResult.onResult(false, this.nPatternMode,
		    this.nWrongCnt, null);
	}

	this.lockManager.setWrongCount(nWrongCnt);
	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }

    /**
     * The colour setters pass straight through to the grid: the selected colour becomes its circle
     * colour and the line colour its path colour.
     */
    public void setDefaultColor(int color) {
	this.patternView.setDotColor(color);
    }

    public void setLineColor(int color) {
	this.patternView.setPathColor(color);
    }

    public void setSelectedColor(int color) {
	this.patternView.setCircleColor(color);
    }

    public void setErrorColor(int color) {
	this.patternView.setErrorColor(color);
    }

    /**
     * Wipes the drawn pattern from the grid only; counters and mode keep their values.
     */
    public void clear() {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
	this.patternView.clearPattern();
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),
		PatternManager.decodeString(""));
    }

    /**
     * Negative modes are ignored and the previous mode stays, which is 5 by default.
     */
    public void setMode(int nMode) {
	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
	OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString("") + nMode);

	if (nMode < 0) {
	    OnePassLogger
		    .w(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString("") + nMode);
	    OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
	    return;
	}
	this.nPatternMode = nMode;

	OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString(""));
    }

    public int getMode() {
	OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), PatternManager.decodeString("") + this.nPatternMode);
	return this.nPatternMode;
    }

    /**
     * Tells whether the last drawing led to success, lock-out or error rather than to a request to
     * draw again.
     */
    public boolean isPatternInputed() {
	OnePassLogger.i(CLASS_NAME, PatternManager.decodeString(""),
		StringDecoder.decode("") + this.isPatternInputed);
	return this.isPatternInputed;
    }
    
    
    
    /**
     * Stored for the failed-attempt report sent by authentication.
     */
    public void setAddInfo(Bundle mAddInfo){
    	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    	this.mAddInfo = mAddInfo;
    	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    }
    
    /**
     * Forwards to the grid whether the drawn path should be hidden.
     */
    public void setHidePattern(boolean hide){
    	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));
    	this.patternView.setHidePattern(hide);
    	OnePassLogger.d(CLASS_NAME, PatternManager.decodeString(""), StringDecoder.decode(""));    	
    }
    
    private void setTypeArray(TypedArray obtainStyledAttributes) {
    }
    /**
     * Looks up a resource id by type and name in this app's package; getIdentifier takes the name
     * first and returns 0 when nothing matches.
     */
    final int getResourceId(String typeName, String resourceName) {
	return this.mContext.getResources().getIdentifier(resourceName,
		typeName, this.mContext.getPackageName());
    }
}
