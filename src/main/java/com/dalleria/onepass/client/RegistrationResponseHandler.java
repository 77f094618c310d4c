/*
 * Turns one server reply, posted on the given Looper, into a single success or failure call on the
 * listener. When RESULT is true, DATA must hold a JSON OnePassContext.Response. The reply succeeds
 * only if that body parses, reports success and carries transaction status 1; in that case the
 * bundle's jsonWebToken is set on the response given at construction. Each earlier exit reports
 * its own error, with messages localized through the owner's activity.
 */
package com.dalleria.onepass.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.context.OnePassContext;
import com.dalleria.onepass.data.OnePassErrorResponse;
import com.dalleria.onepass.data.OnePassResponse;

class RegistrationResponseHandler extends Handler
{
	final OnePassResultHandler owner;
	final OnePassRequest.ResponseListener listener;
	final OnePassResponse response;

	RegistrationResponseHandler(OnePassResultHandler owner, Looper looper, OnePassRequest.ResponseListener listener, OnePassResponse response)
	{
		super(looper);
		this.owner = owner;
		this.listener = listener;
		this.response = response;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		Bundle bundle = msg.getData();
		if (bundle != null)
		{
			if (bundle.getBoolean("RESULT"))
			{
				String data = bundle.getString("DATA");
				// A missing or empty body fails before any parsing.
				if (TextUtils.isEmpty(data))
				{
					listener.onFailure(new OnePassErrorResponse(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(),
							OnePassError.NO_SERVER_RESPONSE_DATA.getMessage(owner.activity)));
					return;
				}
				OnePassContext.Response result;
				try
				{
					result = new GsonBuilder().disableHtmlEscaping().create()
							.fromJson(data, OnePassContext.Response.class);
				}
				catch (JsonParseException e)
				{
					// a body that is not JSON goes on as no result
					result = null;
				}
				// A null result from parsing and a parse error both end here as
				// UNKNOWN_CLIENT_ERROR.
				if (result == null)
				{
					listener.onFailure(new OnePassErrorResponse(OnePassError.UNKNOWN_CLIENT_ERROR.getCode(),
							OnePassError.UNKNOWN_CLIENT_ERROR.getMessage(owner.activity)));
					return;
				}

				if (!result.isSuccessful())
				{
					// A failed server result is reported with the server's own code and message.
					listener.onFailure(new OnePassErrorResponse(result.getResultCode(), result.getResultMsg()));
					return;
				}

				// A successful result still fails unless the transaction status is 1, reporting
				// that status and its message.
				if (result.getTrStatus() != 1)
				{
					listener.onFailure(new OnePassErrorResponse(result.getTrStatus(), result.getTrStatusMsg()));
					return;
				}

				// The same response object is filled in on every success, so its token is the one
				// from the latest success.
				response.setJsonWebToken(bundle.getString("jsonWebToken"));
				listener.onSuccess(response);
			}
			else
			{
				// Transport errors are shifted into the 200000 range, so ERRORCODE 404 becomes
				// 200404; a missing ERRORCODE reads as 0 and gives 200000.
				int errorCode = bundle.getInt("ERRORCODE") + 200000;
				String errorMessage = owner.activity.getString(R.string.onepass_message_server_error);
				listener.onFailure(new OnePassErrorResponse(errorCode, errorMessage));
			}
		}
		else
		{
			// A message with no bundle is treated as an empty server reply.
			listener.onFailure(new OnePassErrorResponse(OnePassError.NO_SERVER_RESPONSE_DATA.getCode(),
					OnePassError.NO_SERVER_RESPONSE_DATA.getMessage(owner.activity)));
		}
	}
}
