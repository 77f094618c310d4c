/*
 * Declares one no-argument callback, patternFinish, for implementing classes to receive.
 */
package com.priretec.lockmodule.core;

public interface PatternFinishListener {
    public abstract void patternFinish();
}
