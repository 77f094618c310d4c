/*
 * No own members; the transaction-status reply reads as a plain MfaResponse.
 */
package com.dalleria.mfa.api;

public class MfaResponseReportTrStatus extends MfaResponse {
}
