/*
 * Gson-mapped PNG display characteristics with a palette array; the byte fields hold signed values
 * from -128 to 127.
 */
package com.dalleria.onepass.client.fido.uaf.messages;

public class DisplayPNGCharacteristicsDescriptor {
    private int width;
    private int height;
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;
    private rgbPalletteEntry plte[];
}
