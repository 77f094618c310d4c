/*
 * Fetches a user's MFA history for one site and device and publishes it. getMfaAccountHistory
 * first awaits a site-info lookup and then sends a Volley request for up to 100 records. The
 * response is turned into records on a new thread, together with the site name and icon read from
 * the local database. Both success and failure end in onComplete, which publishes one shared model
 * through an ObservableField and the LiveData returned to the caller.
 */
package com.dalleria.oneaccessex.history;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalleria.mfa.api.MfaRequestAccountHistory;
import com.dalleria.mfa.api.MfaResponseAccountHistory;
import com.dalleria.mfa.db.MfaDatabaseHelper;
import com.dalleria.mfa.exception.MfaException;

import java.util.ArrayList;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public final class MfaAccountHistoryViewModel extends AndroidViewModel {
    private final static int REQUEST_ACCOUNT_HISTORY_COUNT = 100;

    /**
     * Created once with the view model and mutated for every result, so observers always receive
     * the same object with new contents.
     */
    private final MfaAccountHistoryModel mfaAccountHistoryModel;
    public final ObservableField<MfaAccountHistoryModel> observableField = new ObservableField<>();
    private final MutableLiveData<MfaAccountHistoryModel> mutableLiveData = new MutableLiveData<>();

    private final RequestQueue requestQueue;

    public MfaAccountHistoryViewModel(@NonNull Application application) {
        super(application);
        mfaAccountHistoryModel = new MfaAccountHistoryModel(application);
        requestQueue = Volley.newRequestQueue(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        requestQueue.stop();
    }

    private CompletableFuture<MfaAccountHistoryModel> getAccountHistory(String url, String userName, String siteId, String deviceId) {
        CompletableFuture<MfaAccountHistoryModel> accountHistoryFuture = new CompletableFuture<>();
        try {
            MfaRequestAccountHistory request = new MfaRequestAccountHistory.Builder()
                    .setUrl(url)
                    .setCount(REQUEST_ACCOUNT_HISTORY_COUNT)
                    .setUsername(userName)
                    .setSiteId(siteId)
                    .setDeviceId(deviceId)
                    .setResponseListener(mfaResponse -> {
                        // Volley delivers responses on the main thread by default, so the database
                        // reads and list building move to their own thread before the future
                        // completes.
                        new Thread(() -> {
                            String siteName = MfaDatabaseHelper.getInstance().getSiteName(getApplication(), url, siteId);
                            Drawable siteIcon = MfaDatabaseHelper.getInstance().getSiteIconDrawable(getApplication(), url, siteId);
                            List<MfaAccountHistoryModel.AccountHistory> accountHistories = new ArrayList<>();
                            MfaResponseAccountHistory.ResultData[] resultDataArray = mfaResponse.getResultData();
                            // A null or empty result array gives an empty list, not null.
                            if (resultDataArray != null && resultDataArray.length > 0) {
                                for (MfaResponseAccountHistory.ResultData resultData : resultDataArray)
                                    accountHistories.add(new MfaAccountHistoryModel.AccountHistory(resultData.getDate(),
                                            resultData.getStatus(), resultData.getLocation()));
                            }
                            mfaAccountHistoryModel.setUserName(userName);
                            mfaAccountHistoryModel.setSiteName(siteName);
                            mfaAccountHistoryModel.setSiteIcon(siteIcon);
                            mfaAccountHistoryModel.setAccountHistories(accountHistories);
                            accountHistoryFuture.complete(mfaAccountHistoryModel);
                        }).start();
                    })
                    .setErrorListener(error -> {
                        // -1 marks an error that carried no HTTP response, such as a timeout or a
                        // lost connection.
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        accountHistoryFuture.completeExceptionally(new MfaException(statusCode, error.getMessage()));
                    })
                    .build();
            requestQueue.add(request);
        } catch (MfaException mfaException) {
            // A builder step throwing MfaException fails the future at once, so nothing is queued
            // and the chain falls through to its fallback.
            accountHistoryFuture.completeExceptionally(mfaException);
        }
        return accountHistoryFuture;
    }

    /**
     * Synchronized because both the success stage and the fallback call it from background threads
     * and write the same fields.
     */
    synchronized private void onComplete(MfaAccountHistoryModel mfaAccountHistoryModel) {
        if (mfaAccountHistoryModel != null) {
            observableField.set(mfaAccountHistoryModel);
            // ObservableField.set does not notify when given the object it already holds, and this
            // model is always the same instance, so the change is signalled explicitly.
            observableField.notifyChange();
            // postValue is needed off the main thread; if several values are posted before the
            // main thread runs, observers see only the last.
            mutableLiveData.postValue(mfaAccountHistoryModel);
        }
    }

    LiveData<MfaAccountHistoryModel> getMfaAccountHistory(String url, String userName, String siteId, String deviceId) {
        // A failure in the site-info lookup, the request or onComplete skips to the fallback,
        // which publishes the names and icon with a null record list.
        MfaDatabaseHelper.getInstance().getSiteInfo(getApplication(), url)
                .thenComposeAsync((unused) -> getAccountHistory(url, userName, siteId, deviceId))
                .thenAccept(this::onComplete)
                .exceptionallyComposeAsync(throwable -> {
                    String siteName = MfaDatabaseHelper.getInstance().getSiteName(getApplication(), url, siteId);
                    Drawable siteIcon = MfaDatabaseHelper.getInstance().getSiteIconDrawable(getApplication(), url, siteId);
                    mfaAccountHistoryModel.setUserName(userName);
                    mfaAccountHistoryModel.setSiteName(siteName);
                    mfaAccountHistoryModel.setSiteIcon(siteIcon);
                    mfaAccountHistoryModel.setAccountHistories(null);
                    onComplete(mfaAccountHistoryModel);
                    return null;
                });
        // The same LiveData is returned by every call, so each result reaches every observer added
        // earlier.
        return mutableLiveData;
    }
}
