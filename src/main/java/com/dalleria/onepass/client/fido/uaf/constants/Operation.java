/*
 * The three UAF operation kinds: registration, authentication and deregistration.
 */
package com.dalleria.onepass.client.fido.uaf.constants;

public enum Operation {
    Reg,
    Auth,
    Dereg
}
