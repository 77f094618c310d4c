/*
 * Holds the key handles for a sign command in two forms, a RawKeyHandle array and a
 * UserNameKeyHandle token array, each set and read through plain accessors. It also keeps the
 * SignCommandExecutor passed at construction. toString prints both arrays with Arrays.toString,
 * placed between strings from the decode helpers.
 */
package com.dalleria.onepass.oms.auth.message;

import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.auth.command.UserNameKeyHandle;
import com.dalleria.onepass.oms.auth.storage.AuthenticatorDbColumns;
import com.dalleria.onepass.oms.auth.utility.RawKeyHandle;

import java.util.Arrays;

class KeyHandleBundle {
    /**
     * Final and package-visible, so classes in this package can read it but never reassign it
     * after construction.
     */
    final SignCommandExecutor context;
    private RawKeyHandle[] handles;
    private UserNameKeyHandle[] tokens;

    KeyHandleBundle(SignCommandExecutor context) {
        this.context = context;
    }

    public RawKeyHandle[] getHandles() {
        return this.handles;
    }

    public UserNameKeyHandle[] getTokens() {
        return this.tokens;
    }

    public void setHandles(RawKeyHandle[] handles) {
        this.handles = handles;
    }

    public void setTokens(UserNameKeyHandle[] tokens) {
        this.tokens = tokens;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Arrays.toString prints "null" for an array that was never set, so toString does not
        // throw on a fresh bundle.
        buf.append(AuthenticatorDbColumns.decodeString("")).append(Arrays.toString(this.handles)).append(Transaction.decodeText("")).append(Arrays.toString(this.tokens)).append(AuthenticatorDbColumns.decodeString(""));
        return buf.toString();
    }
}
