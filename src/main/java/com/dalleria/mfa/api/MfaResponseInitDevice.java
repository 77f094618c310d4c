/*
 * No own members; the init-device reply reads as a plain MfaResponse.
 */
package com.dalleria.mfa.api;

public class MfaResponseInitDevice extends MfaResponse {
}
