package com.dalleria.oneaccessex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    private static final int REQUEST_CODE = 8;
    private PermissionResultListener resultListener;

    public PermissionHelper() {}

    /**
     * 특정 권한들이 부여되었는지 확인하는 메소드
     * @param context Context
     * @param permissions 특정 권한들
     * @return 부여 여부
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // 권한이 없는 경우 바로 false 반환
                    return false;
                }
            }
        }
        return true;
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 권한을 요청하는 메소드
     * @param activity Activity
     * @param permissions 요청할 권한들
     * @param resultListener 결과 처리 리스너
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionResultListener resultListener) {
        this.resultListener = resultListener;
        if (hasPermissions(activity, permissions)) {
            // 이미 권한이 부여된 경우
            this.resultListener.onPermissionResult(true);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * onRequestPermissionsResult 메소드에서 호출
     * @param requestCode 요청 코드
     * @param grantResults 결과 배열
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            boolean allPermissionsGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (resultListener != null) {
                resultListener.onPermissionResult(allPermissionsGranted);
            }
        }
    }

    /**
     * 권한 요청 결과를 처리할 콜백 인터페이스
     */
    public interface PermissionResultListener {
        void onPermissionResult(boolean allPermissionsGranted);
    }
}
