/*
 * Holds a content type, content and PNG display descriptor in private fields with no accessors.
 */
package com.dalleria.onepass.client.fido.uaf.asm.api;

import com.dalleria.onepass.client.fido.uaf.messages.DisplayPNGCharacteristicsDescriptor;

public class Transaction {

    private String contentType;
    private String content;
    private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
}
