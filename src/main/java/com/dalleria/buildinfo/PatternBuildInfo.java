/*
 * Compile-time constants that identify the pattern package's build: package name, version name and
 * code, build type and debug flag.
 */
package com.dalleria.buildinfo;

public final class PatternBuildInfo {
	public static final String PACKAGE_NAME = "com.dalleria.pattern";
	public static final String VERSION_NAME = "2.0.4.1";
	public static final int VERSION_CODE = 2000401;
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final String BUILD_SUFFIX = "";
}
