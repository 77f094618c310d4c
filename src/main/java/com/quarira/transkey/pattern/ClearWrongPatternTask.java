/*
 * Runnable that BasePatternActivity posts after a refused pattern; it clears the drawn pattern,
 * then restores the hint message.
 */
package com.quarira.transkey.pattern;

class ClearWrongPatternTask implements Runnable {

        final BasePatternActivity activity; // caching the outer class reference

        ClearWrongPatternTask(BasePatternActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            activity.patternView.clearPattern();
            activity.resetPatternState();
        }
    }
