package com.dalleria.oneaccessex.qrcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR 코드 스캔 화면. MainActivity 가 IntentIntegrator.setCaptureActivity 로 지정하며,
 * 스캔 결과는 IntentIntegrator 의 결과 Intent 로 MainActivity.onActivityResult 에 돌아간다.
 */
public class ScanQrCodeActivity extends CaptureActivity {
}
