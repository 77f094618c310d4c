/*
 * Answers a discovery request. process reads the response key and accepted AAIDs from an Intent,
 * then posts a DISCOVER message to DiscoveryHandler. collectAvailableAaids gathers the device's
 * authenticator AAIDs, and computeSupportedAaids intersects them with the accepted list.
 * deliverResult packs the count, list and support flag into a Bundle, clears shared state through
 * release and hands the Bundle to OnePassManager under the response key. readIntent must run
 * first, because the later steps assume acceptedAaids is set.
 */
package com.dalleria.onepass.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalleria.onepass.client.constants.RaonResultCode;
import com.dalleria.onepass.client.fido.uaf.constants.UAFIntentType;
import com.dalleria.onepass.client.fido.uaf.messages.Authenticator;
import com.dalleria.onepass.client.fido.uaf.messages.DiscoveryData;
import com.dalleria.onepass.client.fido.uaf.messages.GetUAFRequest;
import com.dalleria.onepass.client.fido.uaf.messages.SendUAFResponse;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.touchen.onepass.sdk.OnePassManager;

import java.util.ArrayList;

public class OPDiscoveryActivity {

    private final static String	TAG				= "OPDiscoveryActivity";

    /**
     * 콜백 핸들러
     */
    private final DiscoveryHandler	handler;

    /**
     * 응답을 돌려줄 대상의 키
     */
    private String		responseKey;

    /**
     * 실행 컨텍스트
     */
    final Context		appContext;

    /**
     * discovery 결과를 반환해주는 인터페이스 구현 객체
     */
    final DiscoveryCallback		discoveryCallback;

    /**
     * discovery를 요청한 application 이 지원하는 AAID 목록
     */
    private String[]		acceptedAaids;
    /**
     * Device가 지원하는 AAID 리스트
     */
    private ArrayList<String>	availableAaids	= null;
    /**
     * Application이 지원하고 Device 자신이 지원하는 AAID 목록
     */
    private ArrayList<String>	supportedAaids	= null;

    /**
     * The callback and handler both receive this instance, so they can drive the methods below.
     */
    public OPDiscoveryActivity(final Context context) {
        appContext = context;
        discoveryCallback = new DiscoveryCallback(this);
        handler = new DiscoveryHandler(this);
    }

    public void process(final Intent intent) {

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

        readIntent(intent);

        // The message carries what 3500 and Type DISCOVER. It is posted even when readIntent
        // returned early on a null intent.
        Message msg = new Message();
        msg.what = 3500;

        Bundle data = new Bundle();
        data.putString("Type",
                UAFIntentType.DISCOVER.name());

        msg.setData(data);

        handler.sendMessage(msg);

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

    }

    private void readIntent(final Intent intent) {

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

        // A null intent leaves every field unchanged.
        if (intent == null) {

            OnePassLogger.e(TAG, GetUAFRequest.unscrambleText(""),
                    SendUAFResponse.unscrambleText(""));

            OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                    SendUAFResponse.unscrambleText(""));

            return;
        }

		/*
         * 결과를 전달할 대상의 응답 키를 가져온다.
		 */
        if (intent.hasExtra("response_key")) {
            responseKey = intent.getStringExtra("response_key");
        }

        // The field is only overwritten when the extra exists, so a key from an earlier call can
        // remain.
        if (responseKey == null) {
            OnePassLogger.w(TAG, GetUAFRequest.unscrambleText(""),
                    SendUAFResponse.unscrambleText(""));
        }

        // The accepted list is also published through OPDataManager, which release later clears.
        if (intent.hasExtra("aaidlist")) {
            acceptedAaids = intent.getStringArrayExtra("aaidlist");
            OPDataManager.SetAcceptedList(acceptedAaids);

            // The first non-empty entry that fails isValidText turns on the standard authenticator
            // flag. One entry is enough, hence the break.
            for (String t : acceptedAaids) {
                if (t != null) {
                    if (!t.isEmpty()) {
                        if (!OnePassUtils.isValidText(t)) {
                            OPDataManager.SetEnableStandardAuthenticator(true);
                            break;
                        }
                    }
                }
            }

            // The available list is created only when an accepted list arrives, and an existing
            // list is kept rather than replaced.
            if (availableAaids == null) {
                availableAaids = new ArrayList<String>();
            }
        }

        // Reset so that a result from an earlier discovery cannot be delivered for this one.
        supportedAaids = null;

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

    }

    /**
     * For each available AAID, adds the first accepted AAID that matches it case-insensitively,
     * using the accepted spelling. For example, available ["AB12#0001","CD34#0002"] and accepted
     * ["ab12#0001"] give ["ab12#0001"] and a count of 1. An empty accepted array leaves
     * supportedAaids null.
     */
    final void computeSupportedAaids() {

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

        int supportedAaidCount = 0;

        if (acceptedAaids.length > 0) {
            int availableAaidCount = availableAaids.size();

            supportedAaids = new ArrayList<String>();

            for (int i = 0; i < availableAaidCount; i++) {

                for (String acceptAaid : acceptedAaids) {
                    if (acceptAaid.equalsIgnoreCase(availableAaids.get(i))) {
                        supportedAaids.add(acceptAaid);
                        supportedAaidCount++;
                        break;
                    }
                }
            }
        }

        OnePassLogger.i(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText("") + supportedAaidCount);

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

    }

    /**
     * Appends each available authenticator's AAID. A null DiscoveryData or a null authenticator
     * array adds nothing.
     */
    void collectAvailableAaids(final DiscoveryData discoveryData) {
        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

        if ((acceptedAaids.length > 0) && (discoveryData != null) && (discoveryData.getAvailableAuthenticators() != null)) {

            for (Authenticator a : discoveryData.getAvailableAuthenticators()) {
                availableAaids.add(a.getAaid());
            }
        }

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));
    }

    /**
     * @param resultCode
     *            응답을 받을 대상으로 전달해야할 결과 코드
     */
    final void deliverResult(final int resultCode, final String resultMessage) {

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

        // finalCode only appears in the log below. The bundle stores the untranslated resultCode.
        int finalCode = RaonResultCode.getTypedCode(resultCode);

        Bundle result = new Bundle();

        int allowedCount = 0;
        boolean supportDevice = false;

        /*
         * 디바이스가 허용된 AAID를 한개라도 지원하면 supportedDevice가 true 가 된다.
         */
        if (supportedAaids != null && supportedAaids.size() > 0) {
            supportDevice = true;
            allowedCount = supportedAaids.size();
            String[] wAaid = new String[allowedCount];
            wAaid = supportedAaids.toArray(wAaid);
            // The array goes in only when at least one AAID is supported. Otherwise
            // allowedaaidcount stays 0 and issupporteddevice stays false.
            result.putStringArray("supportedaaids", wAaid);
        }

        OnePassLogger.i(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText("") + finalCode
                        + GetUAFRequest.unscrambleText("") + resultCode + SendUAFResponse.unscrambleText(""));

        OnePassLogger.i(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText("") + resultMessage);

        OnePassLogger.i(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText("") + supportDevice);

        result.putInt("resultCode", resultCode);

        result.putString("resultMsg", resultMessage);

        result.putInt("allowedaaidcount", allowedCount);

        result.putBoolean("issupporteddevice", supportDevice);

        // Shared state is cleared before delivery, but responseKey and supportedAaids are left
        // untouched.
        release();

        OnePassManager.deliverResult(responseKey, result);

        OnePassLogger.d(TAG, GetUAFRequest.unscrambleText(""),
                SendUAFResponse.unscrambleText(""));

    }

    /**
     * Clears the global accepted and authenticator type lists and drops the local accepted and
     * available lists. A later computeSupportedAaids would then fail until readIntent and
     * collectAvailableAaids run again.
     */
    private void release() {
        OnePassLogger.d(TAG, "release", GetUAFRequest.unscrambleText(""));

        OPDataManager.SetAcceptedList(null);
        OPDataManager.setAuthenticatorTypeList(null);

        acceptedAaids = null;
        availableAaids = null;

        OnePassLogger.d(TAG, "release", SendUAFResponse.unscrambleText(""));

    }
}
