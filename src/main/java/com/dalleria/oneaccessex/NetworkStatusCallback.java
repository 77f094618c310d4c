/*
 * Relays connectivity changes to a BaseActivity. The ConnectivityManager's onAvailable and onLost
 * callbacks, which may arrive on a background thread, become true or false and are posted to the
 * activity's UI thread, where onChangeNetworkStatus is called.
 */
package com.dalleria.oneaccessex;

import android.net.ConnectivityManager;
import android.net.Network;

import java.lang.ref.WeakReference;

class NetworkStatusCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Weak, so a registered callback does not keep a finished activity alive; once the activity is
     * collected, events are dropped.
     */
    private final WeakReference<BaseActivity> activityRef;

    NetworkStatusCallback(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    void dispatchNetworkStatus(boolean isActive) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> applyNetworkStatus(activity, isActive));
    }

    private static void applyNetworkStatus(BaseActivity baseActivity, boolean isActive) {
        baseActivity.onChangeNetworkStatus(isActive);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        dispatchNetworkStatus(true);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        dispatchNetworkStatus(false);
    }
}
