/*
 * get returns its argument unchanged, including null.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class DeviceInfoProvider {
    public static String get(String s) {
        return s;
    }
}
