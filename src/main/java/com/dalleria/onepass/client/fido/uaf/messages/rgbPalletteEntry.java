/*
 * Three short fields, b, g and r, with no accessors.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class rgbPalletteEntry {

    private short b;
    private short g;
    private short r;

    public rgbPalletteEntry(){
    }
}
