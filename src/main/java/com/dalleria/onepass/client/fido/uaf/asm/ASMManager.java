/*
 * Static holder of the one ASM the FIDO client uses. init must run before getInfo or process,
 * since both call the stored ASM. init wires the ASM to UAFClient's response handler, so replies
 * to process reach UAFClient rather than the caller, while getInfo returns synchronously. clear
 * drops the ASM and sets the pending count to zero.
 */
package com.dalleria.onepass.client.fido.uaf.asm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalleria.onepass.client.fido.uaf.asm.api.ASMRequest;
import com.dalleria.onepass.client.fido.uaf.asm.api.ASMResponse;
import com.dalleria.onepass.client.fido.uaf.asm.api.GetInfoOut;
import com.dalleria.onepass.client.fido.uaf.asm.api.Request;
import com.dalleria.onepass.client.fido.uaf.messages.AuthenticatorInfo;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.google.gson.Gson;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;

/**
 * FIDO 클라이언트가 사용하는 ASM(ASMProcessorActivity) 관리.
 * ASM 의 응답은 UAFClient 의 응답 handler 로 전달된다.
 */
public class ASMManager {

    /** 응답을 기다리는 ASM 수 */
    public static int availableASMCount;

    private static ASMProcessorActivity asm;
    private static Context appContext;

    public static void init(Context context) throws UAFException {
        if (context == null) {
            throw new UAFException(ErrorCode.NULL_VALUE);
        }
        appContext = context;
        asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(UAFClient.getInstance(context).getUafClientResponseHandler());
        // Exactly one ASM is created, so the count is set to 1; clear resets it to 0.
        availableASMCount = 1;
    }

    public static void clear() {
        asm = null;
        availableASMCount = 0;
    }

    /**
     * @return ASM 이 가진 인증장치 목록 (GetInfo)
     */
    public static AuthenticatorInfo[] getInfo() {
        ASMRequest request = new ASMRequest(null);
        request.setRequestType(Request.GetInfo);
        Intent intent = new Intent();
        intent.putExtra("message", request.toJson());
        Intent result = asm.getInfo(appContext, intent);
        // A null reply from the ASM yields an empty array, as does a reply without authenticators.
        if (result == null) return new AuthenticatorInfo[0];
        ASMResponse response = new ASMResponse(GetInfoOut.class.getName());
        response.fromJson(result.getStringExtra("message"));
        Gson gson = new Gson();
        // The response data is converted through a Gson JSON tree into GetInfoOut, whatever object
        // type ASMResponse produced for it.
        GetInfoOut out = gson.fromJson(gson.toJsonTree(response.getResponseData()), GetInfoOut.class);
        return out != null && out.getAuthenticators() != null ? out.getAuthenticators() : new AuthenticatorInfo[0];
    }

    /**
     * ASM 요청을 보낸다. 결과는 what == requestCode 인 메시지로 UAFClient 에 전달된다.
     */
    public static void process(String asmRequest, int requestCode) {
        // The request JSON travels under the message key, the same key getInfo uses.
        Bundle extras = new Bundle();
        extras.putString("message", asmRequest);
        asm.process(extras, requestCode, appContext);
    }
}
