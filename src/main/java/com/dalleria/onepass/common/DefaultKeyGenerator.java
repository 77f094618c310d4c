/*
 * Builds 20-character keys by padding a seed string with random decimal digits from SecureRandom.
 * nextKey and nextNumberKey seed from the current millisecond time mixed with three SecureRandom
 * longs. nextSeqNumberKey seeds from the timestamp alone, with calls serialized and spaced by a 1
 * ms sleep.
 */
package com.dalleria.onepass.common;

import java.security.SecureRandom;

public class DefaultKeyGenerator implements RaonKeyGenerator {

    @Override
    public String nextKey() {
        long tempValue = System.currentTimeMillis();
        long random1 = new SecureRandom().nextLong();
        long random2 = new SecureRandom().nextLong();
        long random3 = new SecureRandom().nextLong();

        // The time is ANDed with one random value, ORed with a second and XORed with a third. The
        // hex form has at most 16 digits and no sign, so at least 4 random digits are appended.
        long randomNumber =  ((tempValue & random1) | random2) ^ random3;

        String randNumString = Long.toHexString(randomNumber);
        randNumString = randNumString.toUpperCase();

        StringBuilder appendedDigits = new StringBuilder(randNumString);
        int digitsLength = randNumString.length();

        int compensate_digits_length = 20;

        for (int j = digitsLength; j < compensate_digits_length; j++) {
            appendedDigits.append(new SecureRandom().nextInt(10));
        }

        return appendedDigits.toString();

    }

    @Override
    public String nextNumberKey() {
        long tempValue = System.currentTimeMillis();
        long random1 = new SecureRandom().nextLong();
        long random2 = new SecureRandom().nextLong();
        long random3 = new SecureRandom().nextLong();

        // A non-negative long has at most 19 decimal digits, so padding adds at least one digit.
        long randomNumber = Math.abs(((tempValue & random1) | random2) ^ random3);

        StringBuilder appendedDigits = new StringBuilder(Long.toString(randomNumber));
        int digitsLength = appendedDigits.length();

        int compensate_digits_length = 20;

        for (int j = digitsLength; j < compensate_digits_length; j++) {
            appendedDigits.append(new SecureRandom().nextInt(10));
        }

        return appendedDigits.toString();

    }

    @Override
    public synchronized String nextSeqNumberKey() {
        // If the sleep is interrupted, the interrupt is swallowed and tempValue stays 0, so the
        // key becomes "0" plus 19 random digits.
        long tempValue = 0L;
        // sleep 1ms to prevent duplicate SeqNumber
        try {
            Thread.sleep(1);
            tempValue = System.currentTimeMillis();
        } catch (InterruptedException e) {
        }

        // A 13-digit millisecond timestamp gets 7 random digits appended.
        StringBuilder appendedDigits = new StringBuilder(Long.toString(tempValue));
        int digitsLength = appendedDigits.length();

        int compensate_digits_length = 20;

        for (int j = digitsLength; j < compensate_digits_length; j++) {
            appendedDigits.append(new SecureRandom().nextInt(10));
        }

        return appendedDigits.toString();

    }
}
