package com.quarira.transkey.util;

/**
 * The views ViewFactory is asked for.
 */
public enum ViewType {
	/**
	 * The only type; createView logs it by name.
	 */
	PATTERN
}
