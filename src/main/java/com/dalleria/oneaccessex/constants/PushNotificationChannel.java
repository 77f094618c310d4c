package com.dalleria.oneaccessex.constants;

import com.dalleria.oneaccessex.R;

/**
 * 푸시 알림 채널. channelId 는 채널 아이디(문자열로 바꿔 씀), channelName 은 채널 이름의 문자열 리소스.
 */
public enum PushNotificationChannel {
    /**
     * channelName is a string resource id and must be resolved before it is shown.
     */
    MFA_AUTHENTICATION(1, R.string.push_notification_channel_name_mfa_authentication);

    public final int channelId;
    public final int channelName;

    PushNotificationChannel(int channelId, int channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }
}
