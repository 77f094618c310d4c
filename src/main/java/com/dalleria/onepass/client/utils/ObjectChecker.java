package com.dalleria.onepass.client.utils;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.InvalidException;

import java.lang.reflect.Array;

/**
 * Checks the fields of a UAF message one by one: set the field with setObject, then call the checks.
 * A failed check throws InvalidException with the error code and the name of the checked class.
 */
public class ObjectChecker {
    private final String className;
    /**
     * Each check uses the value of the last setObject call.
     */
    private Object object;

    public ObjectChecker(String className) {
        this.className = className;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void nullCheck() throws InvalidException {
        if (object == null)
            throw new InvalidException(ErrorCode.NULL_VALUE, className);
    }

    // 문자열은 길이, 배열은 원소 수가 0 이면 실패한다.
    public void emptyCheck() throws InvalidException {
        // Null passes this check and both buffer checks. Only nullCheck rejects null.
        if (object != null && length() == 0)
            throw new InvalidException(ErrorCode.EMPTY_VALUE, className);
    }

    public void bufferMaxCheck(int max) throws InvalidException {
        // Both bounds are inclusive, e.g. max 5 accepts a length of 5 and min 5 accepts 5.
        if (object != null && length() > max)
            throw new InvalidException(ErrorCode.BUFFER_SIZE_OUT, className);
    }

    public void bufferMinCheck(int min) throws InvalidException {
        if (object != null && length() < min)
            throw new InvalidException(ErrorCode.BUFFER_SIZE_OUT, className);
    }

    private int length() {
        if (object instanceof String)
            return ((String) object).length();
        if (object.getClass().isArray())
            return Array.getLength(object);
        // Anything that is not a string or an array counts as length 1. So emptyCheck never fails
        // for it and bufferMaxCheck(0) always does.
        return 1;
    }
}
