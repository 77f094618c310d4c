package com.dalleria.oneaccessex.setting.authenticator;

class AuthenticatorEntry {
    public final String label;
    public final int resId;
    public final boolean checked;

    AuthenticatorEntry(String label, int resId, boolean checked) {
        this.label = label;
        this.resId = resId;
        this.checked = checked;
    }
}
