/*
 * Declares nothing, so the delete-user reply has only MfaResponse's members.
 */
package com.dalleria.mfa.api;

public class MfaResponseDeleteUser extends MfaResponse {
}
