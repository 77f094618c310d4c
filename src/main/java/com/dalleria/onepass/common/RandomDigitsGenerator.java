/*
 * Produces a digit string of at least MIN_DIGITS characters by mixing the current time with three
 * SecureRandom longs and padding with random digits.
 */
package com.dalleria.onepass.common;

import java.security.SecureRandom;

public class RandomDigitsGenerator {
    public static final int MIN_DIGITS = 20;


    public String generateRandomDigits() {
        // The timestamp is turned into a string and parsed back, so the mix uses the plain
        // millisecond value.
        String tempValue = Long.toString(System.currentTimeMillis());
        long random1 = new SecureRandom().nextLong();
        long random2 = new SecureRandom().nextLong();
        long random3 = new SecureRandom().nextLong();

        long randomNumber = Math.abs(((Long.parseLong(tempValue) & random1) | random2) ^ random3);

        String randNumString = Long.toString(randomNumber);
        StringBuilder appendedDigits = new StringBuilder(randNumString);

        int numDigits = appendedDigits.length();
        // The padding loop fills the number's decimal form up to MIN_DIGITS.
        while (numDigits < MIN_DIGITS) {
            appendedDigits.append(new SecureRandom().nextInt(10));
            numDigits++;
        }

        return appendedDigits.toString();
    }
}
