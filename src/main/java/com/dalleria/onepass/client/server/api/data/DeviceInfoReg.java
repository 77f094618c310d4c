/*
 * Device information registration message built through a Builder. The builder supplies deviceMac,
 * deviceNm, pushId and packageNm. The constructor fixes command to "deviceInfoReg", sets osKind
 * and sdkVersion to constants, and takes deviceModel from Android's Build.MODEL. No getters or
 * serializer appear here, so the fields are read only reflectively.
 */
package com.dalleria.onepass.client.server.api.data;

import android.os.Build;

import com.dalleria.onepass.common.constants.OnePassServerProtocol;

/**
 * 단말 정보 등록 요청 전문
 */
public class DeviceInfoReg implements OnePassServerProtocol {

    private final String command;
    private String deviceMac;
    private String deviceNm;
    private String pushId;
    private String packageNm;
    private final String deviceModel;
    private final String osKind;
    private final String sdkVersion;

    private DeviceInfoReg(Builder builder) {
        command = "deviceInfoReg";
        // Build.MODEL is read when build() runs, not when the Builder is created.
        deviceModel = Build.MODEL;
        osKind = "1";
        sdkVersion = "2.0.4.2";

        deviceMac = builder.deviceMac;
        deviceNm = builder.deviceNm;
        pushId = builder.pushId;
        packageNm = builder.packageNm;
    }

    public static final class Builder {
        private String deviceMac;
        private String deviceNm;
        private String pushId;
        private String packageNm;

        public Builder setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
            return this;
        }

        public Builder setDeviceNm(String deviceNm) {
            this.deviceNm = deviceNm;
            return this;
        }

        public Builder setPushId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setPackageNm(String packageNm) {
            this.packageNm = packageNm;
            return this;
        }

        /**
         * Builder fields left unset become null in the message; the same builder can produce
         * further instances.
         */
        public DeviceInfoReg build() {
            return new DeviceInfoReg(this);
        }
    }
}
