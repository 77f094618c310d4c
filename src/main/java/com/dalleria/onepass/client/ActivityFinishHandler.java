/*
 * Handles any message by setting RESULT_OK on the activity, finishing it and turning off the exit
 * animation. The activity is held weakly, so a pending message does not keep it in memory.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityFinishHandler extends Handler {
    private final WeakReference<OnePassClientActivity> activityRef;

    ActivityFinishHandler(OnePassClientActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        OnePassClientActivity activity;
        // If the activity has already been garbage-collected, the message is dropped and nothing
        // happens.
        if ((activity = activityRef.get()) != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
