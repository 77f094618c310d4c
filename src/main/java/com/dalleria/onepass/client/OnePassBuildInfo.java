/*
 * Returns the SDK version as a fixed string built into the code.
 */
package com.dalleria.onepass.client;

public class OnePassBuildInfo
{
    public static String getSdkVersion()
    {
        return "2.0.4.2";
    }
}
