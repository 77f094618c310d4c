/*
 * Shows a screen with a WebView that loads the open-source license notice from a path kept in a
 * string resource; the back button only closes the screen.
 */
package com.dalleria.oneaccessex.setting.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalleria.oneaccessex.R;

public class LicenseNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_notice);

        WebView webView = findViewById(R.id.activity_license_notice_webview);
        webView.loadUrl(getString(R.string.assets_filepath_oss_licenses));
    }

    public void onBackButtonClick(View view) {
        finish();
    }
}
