/*
 * Package-private int constants 0 to 4 tagging setup, registration, authentication, settings and
 * deregistration openings.
 */
package com.dalleria.onepass.oms.asm.api;

class OpenType {

    public final static int
        setupType = 0,
        regType = 1,
        authType = 2,
        settingType=3,
        deregType=4;
}
