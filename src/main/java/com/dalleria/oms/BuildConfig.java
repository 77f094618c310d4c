package com.dalleria.oms;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.dalleria.oms";


    public static final boolean DEBUG = false;


    public static final String BUILD_TYPE = "release";


    public static final String REVISION_COMMIT_ID = "";

    public static final int VERSION_CODE = 3000402;

    public static final String VERSION_NAME = "3.0.4.2";

    // 뒤에서부터 0x7B, 0x5E 를 번갈아 XOR 하여 문자열을 복원한다.
    public static String decodeString(String encoded) {
        char[] decoded = new char[encoded.length()];

        for (int index = decoded.length - 1; index >= 0; --index) {
            decoded[index] = (char) (encoded.charAt(index) ^ 0x7B);
            if (--index >= 0 == false) break;
            decoded[index] = (char) (encoded.charAt(index) ^ 0x5E);
        }

        return new String(decoded);
    }
}
