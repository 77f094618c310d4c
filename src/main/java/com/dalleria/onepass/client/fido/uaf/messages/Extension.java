/*
 * Gson-mapped extension: id, data and a fail_if_unknown flag.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class Extension {
    private String id;
    private String data;
    private boolean fail_if_unknown;
}
