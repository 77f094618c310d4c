/*
 * Plain holder for one decoded BER element's lengths, tag, integer value, flags, raw content and
 * indefinite-length marker.
 */
package com.dalleria.onepass.oms.auth.utility.crypto;

public class Asn1Element {
    public int headerLength = 0;
    public int contentLength = 0;
    public int value = 0;
    public int tag = 0;
    public int flags = 0;
    public byte[] content = null;
    public boolean indefinite = false;

    public Asn1Element() {
    }
}
