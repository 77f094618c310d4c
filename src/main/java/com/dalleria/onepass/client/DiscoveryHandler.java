/*
 * Runs on the main looper and plays two roles for the discovery activity. A message with what 3500
 * builds a DISCOVER intent from its Type and hands it to UAFClient, registering this same handler
 * for the reply under 3504. Any other message is taken as that reply and routed to
 * DiscoveryCallback by its resultCode.
 */
package com.dalleria.onepass.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.priretec.fido.client.process.UAFClient;

/**
 * OPDiscoveryActivity 의 handler: what == 3500 인 메시지로 UAFClient 에 DISCOVER 를 요청하고,
 * 그 결과를 DiscoveryCallback 으로 넘긴다.
 */
class DiscoveryHandler extends Handler {

    private static final int REQUEST_DISCOVER = 3504;

    final OPDiscoveryActivity discovery;

    DiscoveryHandler(OPDiscoveryActivity discovery) {
        super(Looper.getMainLooper());
        this.discovery = discovery;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (msg.what == 3500) {
            Intent intent = new Intent();
            intent.putExtra(UafIntentExtra.UAFIntentType.name(), data.getString("Type"));
            UAFClient client = UAFClient.getInstance(discovery.appContext);
            client.setResponseHandler(this, REQUEST_DISCOVER);
            client.handleIntent(intent);
            return;
        }
        // Only RESULT_OK passes the message extra on as discovery JSON; otherwise the short
        // errorCode extra goes to onError, which maps 0 to an undefined error.
        if (data.getInt("resultCode") == Activity.RESULT_OK) {
            discovery.discoveryCallback.onDiscovered(data.getString(UafIntentExtra.message.name()));
        } else {
            discovery.discoveryCallback.onError(data.getShort(UafIntentExtra.errorCode.name()));
        }
    }
}
