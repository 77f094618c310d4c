/*
 * Base class for the MFA POST requests: each subclass supplies its URL, body and parsing, while
 * this class fixes the method, the retry policy and the JSON content type.
 */
package com.dalleria.mfa.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dalleria.mfa.constants.MfaProtocol;

public abstract class MfaRequest<T> extends Request<T> implements MfaProtocol {

    private static final int TIMEOUT_MILLISECOND = 5000;

    MfaRequest(String url, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // Each attempt times out after 5000 ms, and the retry count and backoff multiplier are
        // Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLISECOND, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "application/json;charset=UTF-8";
    }
}
