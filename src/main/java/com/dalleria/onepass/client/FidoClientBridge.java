/*
 * Connects one operation to UAFClient on the main looper. A message with what 1 copies Type,
 * message, channelBindings, facetIds (as origin) and fidoClientType into a UAF intent, registers
 * this handler under the bridge's requestCode and sends it. Every message whose what is not 1 is
 * passed to the owner, with its what as the request code and the bundle's resultCode.
 */
package com.dalleria.onepass.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.onepass.client.fido.uaf.constants.UafIntentExtra;
import com.priretec.fido.client.process.UAFClient;

/**
 * 등록/인증/해지 작업과 FIDO 클라이언트(UAFClient) 사이의 handler.
 * what == 1 인 메시지(Type, message, channelBindings, facetIds)로 UAF 요청을 시작하고,
 * UAFClient 의 결과(what == requestCode)를 작업의 onResult 로 전달한다.
 */
class FidoClientBridge extends Handler {

    /** UAF 요청을 보내고 결과를 받는 작업 (OPRegister, OPAuthentication, OPDeregister) */
    interface Owner {
        void onResult(int requestCode, int resultCode, Bundle data);
    }

    private final Owner owner;
    private final Context context;
    /**
     * This is the code UAFClient tags its reply with; if it were 1, the reply would be taken as a
     * new request.
     */
    private final int requestCode;

    FidoClientBridge(Owner owner, Context context, int requestCode) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (msg.what == 1) {
            Intent intent = new Intent();
            intent.putExtra(UafIntentExtra.UAFIntentType.name(), data.getString("Type"));
            intent.putExtra(UafIntentExtra.message.name(), data.getString("message"));
            intent.putExtra(UafIntentExtra.channelBindings.name(), data.getString("channelBindings"));
            intent.putExtra(UafIntentExtra.origin.name(), data.getString("facetIds"));
            intent.putExtra("fidoClientType", data.getString("fidoClientType"));

            UAFClient client = UAFClient.getInstance(context);
            client.setResponseHandler(this, requestCode);
            client.handleIntent(intent);
            return;
        }
        owner.onResult(msg.what, data.getInt("resultCode"), data);
    }
}
