package com.dalleria.touchen.onepass.sdk;

import java.util.TimerTask;

/**
 * A timed task of an OnePassManager session; the manager cancels it when it releases its state.
 */
abstract class SessionTask extends TimerTask {
}
