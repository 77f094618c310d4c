/*
 * No own members; the push-info update reply reads as a plain MfaResponse.
 */
package com.dalleria.mfa.api;

public class MfaResponseUpdatePushInfo extends MfaResponse {
}
