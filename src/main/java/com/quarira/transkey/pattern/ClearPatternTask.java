/*
 * Runs after the manager's clear delay and wipes the drawn pattern, but only if the user has not
 * begun a new stroke since the last detection.
 */
package com.quarira.transkey.pattern;

class ClearPatternTask implements Runnable {

        final TransKeyPatternManager manager; // caching the outer class reference

        ClearPatternTask(TransKeyPatternManager m) {
            manager = m;
        }

        @Override
        public void run() {
            if (!manager.patternActive) {
                manager.patternView.clearPattern();
            }
        }
    }
