/*
 * Immutable major and minor version pair, plus a static XOR routine.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class Version {

    private final short major;
    private final short minor;

    /**
     * Narrows each int to short, so out-of-range input wraps: 65537 becomes 1.
     */
    public Version(int major, int minor){
        this.major = (short)major;
        this.minor = (short)minor;
    }

    /**
     * 문자열을 역난독화한다
     * @param obfuscated 난독화된 문자열
     * @return 문자열에 대한 역난독화 결과
     */
    public static String unscrambleText(final String obfuscated) {

        int size = obfuscated.length();
        char[] unscrambledText = new char[size];
        // XORs with 0x39 on the last, third-last and so on and 0x24 on the rest; applying the same
        // key twice restores a character.
        for (int i = size - 1; i >= 0; i--) {
            char encodedChar = obfuscated.charAt(i);
            unscrambledText[i--] = (char)(encodedChar ^ 0x39);

            if (i < 0)
                break;

            encodedChar = obfuscated.charAt(i);
            unscrambledText[i] = (char)(encodedChar ^ 0x24);
        }

        return new String(unscrambledText);
    }
}
