/*
 * Plain holder of three optional 2-byte values; each is null until set, and the getters and
 * setters neither check nor convert anything.
 */
package com.dalleria.onepass.oms.auth.command;

/**
 * {@link AuthDataBlock} 뒤에 붙는 세 값(각 2 바이트) 항목
 */
public class ExtensionEntry {
    private Short firstValue;
    private Short secondValue;
    private Short thirdValue;

    public Short getFirstValue() {
        return firstValue;
    }

    public Short getSecondValue() {
        return secondValue;
    }

    public Short getThirdValue() {
        return thirdValue;
    }

    public void setFirstValue(Short firstValue) {
        this.firstValue = firstValue;
    }

    public void setSecondValue(Short secondValue) {
        this.secondValue = secondValue;
    }

    public void setThirdValue(Short thirdValue) {
        this.thirdValue = thirdValue;
    }
}
