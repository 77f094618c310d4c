/*
 * Read-only holder for device log collection settings; every field, including maxSize, is a
 * String, so callers parse any numbers themselves, and nothing in the class assigns them.
 */
package com.dalleria.onepass.client.server.api.data;

/**
 * 단말 로그 수집 설정 데이터
 */
public final class DeviceLogConfig {

    private String deviceLogCollect;
    private String maxSize;
    private String sendConstraint;
    private String sendMode;
    private String sendInfo;

    public final String getDeviceLogCollect() {
        return deviceLogCollect;
    }

    public final String getMaxSize() {
        return maxSize;
    }

    public final String getSendConstraint() {
        return sendConstraint;
    }

    public final String getSendMode() {
        return sendMode;
    }

    public final String getSendInfo() {
        return sendInfo;
    }
}
