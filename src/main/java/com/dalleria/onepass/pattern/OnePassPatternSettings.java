/*
 * Provides one process-wide object whose chainable setters pass pattern-lock settings to the
 * PatternDesign instance for the application context. Each setter fetches that instance again,
 * hands its argument over and returns this, so calls can be chained, as in
 * getInstance(ctx).setMaxAttempts(5).setMinConnectionDots(4). The class holds no settings of its
 * own; all such state lives in PatternDesign. A static helper also reverses an alternating-key XOR
 * over a string.
 */
package com.dalleria.onepass.pattern;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;

import java.util.List;

public class OnePassPatternSettings {
	private final Context appContext;
	/**
	 * Created lazily by the first getInstance call and then kept for the life of the process.
	 */
	private static OnePassPatternSettings instance;
	
	/**
	 * Only the first call uses its context; later calls return the existing object whatever
	 * context they pass.
	 */
	public static OnePassPatternSettings getInstance(Context context) {
		if (instance == null) {
			instance = new OnePassPatternSettings(context.getApplicationContext());
		}		
		return instance;
	}
	
	private OnePassPatternSettings(Context context) {
		// Keeping the application context rather than an activity stops the long-lived singleton
		// from holding on to a screen.
		appContext = context.getApplicationContext();
	}
	
	/**
	 * The private apply methods below follow the same fetch, forward and return-this pattern for
	 * prompt texts and colour strings, and they can only be called from inside this class.
	 */
	private OnePassPatternSettings applyContentRegist(String content) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setContentRegist(content);
		
		return this;
	}

	private OnePassPatternSettings applyContentReregist(String content) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setContentReregist(content);
		
		return this;
	}

	private OnePassPatternSettings applyContentAuth(String content) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setContentAuth(content);
		
		return this;
	}

	private OnePassPatternSettings applyDescFailLack(String desc) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setDescFailLack(desc);
		
		return this;
	}

	private OnePassPatternSettings applyDescFailMax(String desc) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setDescFailMax(desc);
		
		return this;
	}

	private OnePassPatternSettings applyDescRegistIncorrect(String desc) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setDescRegistIncorrect(desc);
		
		return this;
	}

	private OnePassPatternSettings applyDescAuthIncorrect(String desc) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setDescAuthIncorrect(desc);
		
		return this;
	}

	private OnePassPatternSettings applyDescSimple(String desc) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setDescSimple(desc);
		
		return this;
	}

	private OnePassPatternSettings applyPointColor(String color) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setPointColor(color);
		
		return this;
	}

	private OnePassPatternSettings applySelPointColor(String color) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setSelPointColor(color);
		
		return this;
	}

	private OnePassPatternSettings applyLineColor(String color) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setLineColor(color);
		
		return this;
	}

	private OnePassPatternSettings applyErrorColor(String color) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setErrorColor(color);
		
		return this;
	}
	
	/**
	 * Adds one string through addPatternListString; the next three methods pass a list to
	 * addPatternListArray, pass a list to setPatternList, or call clearPatternList.
	 */
	public OnePassPatternSettings addPatternToExclusionList(String pattern) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.addPatternListString(pattern);
		
		return this;
	}
	
	public OnePassPatternSettings addPatternListToExclusionList(List<String> patternList) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.addPatternListArray(patternList);
		
		return this;
	}

	public OnePassPatternSettings setExclusionPatternList(List<String> patternList) {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.setPatternList(patternList);
		
		return this;
	}
	
	public OnePassPatternSettings removeExclusionPatternList() {
		PatternDesign patternDesign = PatternDesign.getInstance(appContext);
		patternDesign.clearPatternList();
		
		return this;
	}

	/**
	 * The value goes unchanged to setStandbyTimer, so its unit and range are whatever
	 * PatternDesign uses.
	 */
	public OnePassPatternSettings setTimeout(int timeout) {
		PatternDesign mPtDesign = PatternDesign.getInstance(appContext);
		mPtDesign.setStandbyTimer(timeout);
		
		return this;
	}

	/**
	 * The flag is inverted because PatternDesign takes a hide flag: setPatternVisible(true) calls
	 * setHidePattern(false).
	 */
	public OnePassPatternSettings setPatternVisible(boolean isVisible) {
		PatternDesign mPtDesign = PatternDesign.getInstance(appContext);
		mPtDesign.setHidePattern(!isVisible);
		
		return this;
	}

	/**
	 * Passed to setMaxWrongCnt with no range check here.
	 */
	public OnePassPatternSettings setMaxAttempts(int maxAttempts) {
		PatternDesign mPtDesign = PatternDesign.getInstance(appContext);
		mPtDesign.setMaxWrongCnt(maxAttempts);
		
		return this;
	}

	/**
	 * Passed to setMinPatternLength unchecked, so any limit on the dot count is applied by
	 * PatternDesign.
	 */
	public OnePassPatternSettings setMinConnectionDots(int minConnectionDots) {
		PatternDesign mPtDesign = PatternDesign.getInstance(appContext);
		mPtDesign.setMinPatternLength(minConnectionDots);
		
		return this;
	}
	// XORs characters from the end, alternating keys 0x33 and 0x6d
	public static String xorDecodeString(String str) {
		int len = str.length();
		char[] chBuf = new char[len];
		// Steps down by two from the last index: index len-1 and every second index before it use
		// 0x33, and their left neighbours use 0x6d. For a length-3 input, indexes 2 and 0 use 0x33
		// and index 1 uses 0x6d, and the break stops the loop before it reaches index -1. Since
		// XOR undoes itself, running the method on its own output gives back the input.
		for (int i = len-1; i >= 0; i=i-2) {
			chBuf[i] = (char)(str.charAt(i) ^ 0x33);
			if(i-1<0){
				break;
			}
			chBuf[i-1] = (char)(str.charAt(i-1) ^ 0x6d);
		}
		return new String(chBuf);	
	} 
}
