package com.quarira.transkey.util;

import java.security.SecureRandom;

/**
 * The keypad's one random source (random padding of the cipher blocks, secure keys, decoys).
 */
public class RandomGenerator extends SecureRandom {

	private static final long serialVersionUID = 1L;

	private static RandomGenerator instance;

	/**
	 * Private, so getInstance is the only way to get one.
	 */
	private RandomGenerator() {
		super();
	}

	/**
	 * Synchronized, so threads calling it for the first time at once still share one instance.
	 */
	public static synchronized RandomGenerator getInstance() {
		if (instance == null) {
			instance = new RandomGenerator();
		}
		return instance;
	}
}
