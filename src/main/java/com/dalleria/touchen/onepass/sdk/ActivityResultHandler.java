/*
 * Handler that, on any message, sets RESULT_OK on the activity it holds and finishes it; the
 * message contents are ignored.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class ActivityResultHandler extends Handler {
    final OPBackgroundActivity activity;

    ActivityResultHandler(OPBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
