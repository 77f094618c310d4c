package com.priretec.lockmodule.patternlock;

import java.util.List;

/**
 * Listener for events of the pattern view.
 */
public interface PatternListener {
    /**
     * Notified when the event of the pattern starts
     */
    void onPatternStart();
    /**
     * Notified when the event of the pattern clears
     */
    void onPatternCleared();
    /**
     * Notified when the pattern cell is added
     * @param pattern The pattern added so far.
     */
    void onPatternCellAdded(List<PatternCell> pattern);
    /**
     * Notified when the pattern is detected.
     * @param pattern The pattern drawn
     */
    void onPatternDetected(List<PatternCell> pattern);
}
