/*
 * Plain state for the default-authenticator screen. Each type has a checked flag marking the
 * stored default and a visible flag mirroring whether that authenticator is enabled. Getters are
 * public while setters are package-private, so only code in this package, such as the view model,
 * fills the model. All flags start false.
 */
package com.dalleria.oneaccessex.setting.authenticator;

public class DefaultAuthenticatorSettingModel {

    private boolean checkedFingerprint;
    private boolean checkedPin;
    private boolean checkedPattern;

    /**
     * These flags stay false when the user has no authenticator rows.
     */
    private boolean visibleFingerprint;
    private boolean visiblePin;
    private boolean visiblePattern;

    public boolean isCheckedFingerprint() {
        return checkedFingerprint;
    }

    void setCheckedFingerprint(boolean checkedFingerprint) {
        this.checkedFingerprint = checkedFingerprint;
    }

    public boolean isCheckedPin() {
        return checkedPin;
    }

    void setCheckedPin(boolean checkedPin) {
        this.checkedPin = checkedPin;
    }

    public boolean isCheckedPattern() {
        return checkedPattern;
    }

    void setCheckedPattern(boolean checkedPattern) {
        this.checkedPattern = checkedPattern;
    }

    public boolean isVisibleFingerprint() {
        return visibleFingerprint;
    }

    void setVisibleFingerprint(boolean visibleFingerprint) {
        this.visibleFingerprint = visibleFingerprint;
    }

    public boolean isVisiblePin() {
        return visiblePin;
    }

    void setVisiblePin(boolean visiblePin) {
        this.visiblePin = visiblePin;
    }

    public boolean isVisiblePattern() {
        return visiblePattern;
    }

    void setVisiblePattern(boolean visiblePattern) {
        this.visiblePattern = visiblePattern;
    }
}
