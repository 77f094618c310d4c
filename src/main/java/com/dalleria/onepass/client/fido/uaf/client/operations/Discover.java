/*
 * Client operation with no fields of its own; its execute returns the same instance.
 */
package com.dalleria.onepass.client.fido.uaf.client.operations;

import com.dalleria.onepass.client.fido.uaf.client.UafClientOperation;

public class Discover extends UafClientOperation {
    @Override
    public UafClientOperation execute(ResultListener listener) {
        return this;
    }
}
