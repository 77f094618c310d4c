/*
 * Holds process-wide settings in one lazily created instance, and each setter returns it so calls
 * can be chained. Allowed AAIDs, logging and the device ID are passed straight to OPDataManager,
 * OnePassLog and OnePassUtils. Only the background view type is kept in this object.
 */
package com.dalleria.onepass.client;

import android.content.Context;

import com.dalleria.onepass.client.exception.OnePassIllegalArgumentException;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.data.OPDataManager;

/**
 * OnePass 요청 전반에 적용되는 설정 (허용 인증장치, 로그, 단말 ID, 진행상태 화면 타입).
 */
public class OnePassSettings {

    /** 진행상태 화면 표시 타입 */
    public enum BackgroundViewType {
        DEFAULT,
        TRANSLUCENT,
        TRANSPARENT
    }

    private static OnePassSettings instance;

    /**
     * This is DEFAULT until set, and setBackgroundViewType stores null as given.
     */
    private BackgroundViewType backgroundViewType = BackgroundViewType.DEFAULT;

    private OnePassSettings() {
    }

    public static synchronized OnePassSettings getInstance() {
        if (instance == null) {
            instance = new OnePassSettings();
        }
        return instance;
    }

    public OnePassSettings setAllowedAuthenticators(String[] aaids) {
        OPDataManager.SetLocalAAIDAllowList(aaids);
        return this;
    }

    public OnePassSettings setLogEnable(boolean enable) {
        OnePassLog.setEnabled(enable);
        return this;
    }

    public OnePassSettings setDeviceId(Context context, String deviceId) throws OnePassIllegalArgumentException {
        // A missing context or a null or empty ID throws before anything is stored, and the
        // exception names deviceId in every case.
        if (context == null || deviceId == null || deviceId.isEmpty()) {
            throw new OnePassIllegalArgumentException("deviceId");
        }
        OnePassUtils.storeDeviceId(deviceId, context);
        return this;
    }

    public OnePassSettings setBackgroundViewType(BackgroundViewType type) {
        this.backgroundViewType = type;
        return this;
    }

    public BackgroundViewType getBackgroundViewType() {
        return backgroundViewType;
    }
}
