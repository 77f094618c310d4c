/*
 * Base FragmentActivity that registers a network callback when created and releases it in finish,
 * or in onDestroy when not finishing. Each resume looks for stored push data and opens the push
 * screen if there is any. finish dismisses open dialogs and cancels any MfaOperation a subclass
 * left in mfaOperation. checkNetworkConnection reports the current connectivity through the
 * onChangeNetworkStatus hook, which subclasses override.
 */
package com.dalleria.oneaccessex;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.oneaccessex.constants.IntentExtra;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.oneaccessex.push.PushInfoManager;
import com.dalleria.oneaccessex.push.PushNotificationActivity;
import com.dalleria.oneaccessex.utils.OneAccessExLog;

public class BaseActivity extends FragmentActivity {

    ConnectivityManager connectivityManager;
    NetworkStatusCallback networkStatusCallback;
    /**
     * Set by subclasses. finish cancels it and clears it, so it must hold only an operation owned
     * by this activity.
     */
    protected MfaOperation mfaOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkStatusCallback = new NetworkStatusCallback(this);
        // finish, onDestroy and isConnectedNetwork all use connectivityManager without a null
        // check, so it must be obtained here.
        connectivityManager = (ConnectivityManager)getSystemService(androidx.databinding.library.baseAdapters.BR.J(""));
        // The request is built with no added criteria and is paired with the unregister calls in
        // finish and onDestroy.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkStatusCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so push data stored while the activity was
        // away is picked up.
        checkPushNotification();
    }

    @Override
    public void finish() {
        // Dialogs are dismissed before the activity finishes so none remain attached to it.
        DialogManager.getInstance().dismissAllDialogs();
        if (mfaOperation != null) {
            mfaOperation.cancel();
            // Cleared after cancel so a later finish does not cancel the same operation again.
            mfaOperation = null;
        }
        // Releases the callback here because onDestroy skips the release when isFinishing() is
        // true.
        connectivityManager.unregisterNetworkCallback(networkStatusCallback);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish() has released the callback already; a destroy without it (a recreation) releases it here
        if (!isFinishing()) {
            connectivityManager.unregisterNetworkCallback(networkStatusCallback);
        }
        super.onDestroy();
    }

    private void checkPushNotification() {
        String pushData = PushInfoManager.getInstance().getPushData(this);
        // A null or empty value from getPushData leaves the activity as it is; otherwise the data
        // is passed on under the PUSH_DATA enum name.
        if (TextUtils.isEmpty(pushData) == false) {
            Intent intent = new Intent(this, PushNotificationActivity.class);
            intent.putExtra(IntentExtra.PUSH_DATA.name(), pushData);
            startActivity(intent);
        }
    }

    public final boolean isConnectedNetwork() {

        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // disconnected. A connection still being set up counts as connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    protected void checkNetworkConnection() {

        // Reads connectivity directly at call time rather than waiting for the registered
        // callback.
        onChangeNetworkStatus(isConnectedNetwork());
    }

    protected void onChangeNetworkStatus(boolean isConnected) {

        // The default only logs the state; subclasses override this to react to changes.
        OneAccessExLog.i(androidx.databinding.library.baseAdapters.BR.J("") + isConnected);
    }
}
