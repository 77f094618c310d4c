/*
 * Names the shared preferences key that holds the first-registration flag.
 */
package com.dalleria.mfa.constants;

public interface MfaConstant {
    String SHARED_PREFERENCES_KEY_FIRST_REGISTRATION = "shared_preferences_key_first_registration";
}
