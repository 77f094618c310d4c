/*
 * Tracks whether any activity is started by counting onActivityStarted and onActivityStopped
 * calls. status is NONE until the first start, ON_START while the count is above zero and ON_STOP
 * once it falls to zero.
 */
package com.dalleria.oneaccessex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 앱의 Application. PushMessagingService가 푸시를 받았을 때
 * 앱 화면이 떠 있는지(ON_START), 백그라운드인지(ON_STOP), 실행 전인지(NONE) 알려준다.
 */
public class OneAccessExApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public enum Status { NONE, ON_START, ON_STOP }

    private Status status = Status.NONE;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below are called, and status stays NONE.
        registerActivityLifecycleCallbacks(this);
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        status = Status.ON_START;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1, still ON_START), B stops (0, ON_STOP).
        // The reset keeps the count from going negative.
        if (--startedActivities <= 0) {
            startedActivities = 0;
            status = Status.ON_STOP;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
