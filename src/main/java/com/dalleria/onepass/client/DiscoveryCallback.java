/*
 * Turns the FIDO client's DISCOVER reply into the discovery activity's result. The JSON is parsed
 * into DiscoveryData, then the activity collects and computes its AAIDs, and 1200 is delivered
 * with its message. A parse failure or a client error delivers an error code instead.
 */
package com.dalleria.onepass.client;

import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.constants.RaonResultCode;
import com.dalleria.onepass.client.fido.uaf.messages.DiscoveryData;

/**
 * DISCOVER 결과로 단말이 지원하는 AAID 를 구하여 OPDiscoveryActivity 의 결과로 전달한다.
 */
class DiscoveryCallback {

    final OPDiscoveryActivity discovery;

    DiscoveryCallback(OPDiscoveryActivity discovery) {
        this.discovery = discovery;
    }

    void onDiscovered(String discoveryJson) {
        DiscoveryData data = new DiscoveryData();
        try {
            data.fromJson(discoveryJson);
        } catch (Exception e) {
            onError((short) OnePassError.DATA_PARSING_ERROR.getCode());
            return;
        }
        discovery.collectAvailableAaids(data);
        discovery.computeSupportedAaids();
        discovery.deliverResult(1200, RaonResultCode.getErrorMessage(1200, discovery.appContext));
    }

    void onError(short errorCode) {
        // A zero error code carries no meaning here, so it is replaced by UNDEFINED_ERROR (255)
        // before its message is looked up.
        int code = errorCode != 0 ? errorCode : OnePassError.UNDEFINED_ERROR.getCode();
        discovery.deliverResult(code, RaonResultCode.getErrorMessage(code, discovery.appContext));
    }
}
