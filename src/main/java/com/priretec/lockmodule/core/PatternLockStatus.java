/*
 * Derives a three-state lock status from its owner: not registered when no pattern is stored,
 * locked once the wrong count reaches the design maximum, otherwise normal.
 */
package com.priretec.lockmodule.core;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * 저장된 패턴의 잠금 상태
 */
class PatternLockStatus {
    static final int STATUS_NOT_REGISTERED = 0;
    static final int STATUS_NORMAL = 1;
    static final int STATUS_LOCKED = 2;

    final LockManager owner;
    final PatternDesign design;

    PatternLockStatus(LockManager owner, PatternDesign design) {
        this.owner = owner;
        this.design = design;
    }

    int getStatus() {
        if (!owner.isRegistered()) {
            return STATUS_NOT_REGISTERED;
        }
        return owner.getWrongCount() >= design.getMaxWrongCnt() ? STATUS_LOCKED : STATUS_NORMAL;
    }
}
