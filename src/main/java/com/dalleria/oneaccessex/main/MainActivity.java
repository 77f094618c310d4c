/*
 * Runs the main screen: a list of registered accounts, a settings button and a QR scan button. A
 * scan first requests a permission through a PermissionHelper that is created on first use, then
 * starts the ZXing scanner. The scanner's result comes back through onActivityResult, which passes
 * the scanned text to requestMfaOperation. That method fetches a Firebase instance token, shows
 * the loading dialog and runs an MfaOperation, and MainOperationListener reports the outcome. The
 * account list reloads in onResume and again after each success dialog is closed.
 */
package com.dalleria.oneaccessex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.library.baseAdapters.BR;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalleria.mfa.exception.MfaException;
import com.dalleria.mfa.operation.MfaOperation;
import com.dalleria.mfa.operation.data.MfaRequestData;
import com.dalleria.oneaccessex.BaseActivity;
import com.dalleria.oneaccessex.R;
import com.dalleria.oneaccessex.dialog.DialogManager;
import com.dalleria.oneaccessex.push.PushInfoManager;
import com.dalleria.oneaccessex.qrcode.ScanQrCodeActivity;
import com.dalleria.oneaccessex.setting.SettingActivity;
import com.dalleria.oneaccessex.utils.PermissionHelper;

@SuppressWarnings("SameParameterValue")
public final class MainActivity extends BaseActivity
{
    /**
     * Created in onCreate, and onResume and MainOperationListener both rely on it being non-null.
     */
    MfaAccountListAdapter mfaAccountListAdapter;
    PermissionHelper permissionHelper;
    /**
     * Elapsed-realtime stamp in milliseconds of the last accepted scan click, zero until the first
     * click.
     */
    long scanQrCodeLastClickTime;


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 193 only a cancellation does anything here, dismissing the loading
        // dialog; other result codes for it are ignored.
        if (requestCode == 193)
        {
            if (resultCode == RESULT_CANCELED)
            {
                DialogManager.getInstance().dismissLoadingDialog();

                return;
            }
        }
        else if (resultCode == RESULT_OK)
        {

            // ZXing returns null when the request code is not its scanner's, so OK results from
            // other screens stop here.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (intentResult == null)
            {
                return;
            }

            // The scanned text becomes the request data for the operation.
            requestMfaOperation(intentResult.getContents());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null) // 화면이 다시 만들어진 경우 요청한 리스너가 없음
        {
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The listener shows the no-account layout only when the reloaded list is empty: 0 items
        // makes it VISIBLE, while 2 items hide it.
        mfaAccountListAdapter = new MfaAccountListAdapter(this, itemCount -> findViewById(R.id.activity_main_no_registered_account_layout).setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE));

        RecyclerView mfaAccountListRecyclerView = findViewById(R.id.activity_main_account_listview);

        mfaAccountListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mfaAccountListRecyclerView.setAdapter(mfaAccountListAdapter);

        PushInfoManager.getInstance().checkNewPushToken(getApplication());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads from the database each time the screen returns to the foreground, so changes
        // made while it was hidden are shown.
        mfaAccountListAdapter.updateAccountItemList();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void onSettingButtonClick(View v) // 설정 화면으로 이동
    {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void onScanQrCodeButtonClick(View v)
    {
        // A click within 1000 ms of the last accepted one is dropped. For example, clicks at 5000
        // and 5600 ms give 600 < 1000, so the second is ignored, and an ignored click does not
        // move the stamp.
        if (SystemClock.elapsedRealtime() - scanQrCodeLastClickTime < 1000)
        {
            return;
        }

        scanQrCodeLastClickTime = SystemClock.elapsedRealtime();

        // Kept across clicks so that onRequestPermissionsResult can route the answer to the
        // pending callback.
        if (permissionHelper == null)
        {
            permissionHelper = new PermissionHelper();;
        }

        // If the permission is granted, the callback starts the scanner. If it is denied, the
        // alert appears only when no rationale should be shown; a denial that still allows a
        // rationale shows nothing.
        permissionHelper.requestPermissions(this, new String[] {BR.J("")}, isGranted ->
        {
            if (isGranted) // 권한이 있을 경우
            {
                IntentIntegrator intentIntegrator = new IntentIntegrator(this);

                // Beep is turned off and ScanQrCodeActivity serves as the capture screen, and the
                // result arrives in onActivityResult.
                intentIntegrator.setBeepEnabled(false).setPrompt("").setCaptureActivity(ScanQrCodeActivity.class).initiateScan();
            }
            else if (!permissionHelper.shouldShowRequestPermissionRationale(this, BR.J("")))
            {
                // 권한을 허용하려면 설정에서 직접 권한을 부여해야 한다고 알려줌
                DialogManager.getInstance().showAlertDialog(this, null, getString(R.string.alert_dialog_message_no_camera_permission), null);
            }
        });
    }

    private void requestMfaOperation(String qrStringData)
    {
        // The token is fetched asynchronously and the operation starts inside the completion
        // listener. A failed task, or one with no result, still continues with a null push token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task ->
        {
            String token = null;

            if (task.isSuccessful() && task.getResult() != null)
            {
                token = task.getResult().getToken();
            }

            try
            {
                DialogManager.getInstance().showLoadingDialog(this);

                // The operation is kept in the activity's mfaOperation field. Any MfaException
                // from building or executing it lands in the catch below.
                mfaOperation = MfaOperation.getInstance(this, MfaRequestData.getInstance(qrStringData))
                        .setPushToken(token)
                        .setMfaOperationListener(new MainOperationListener(this));

                mfaOperation.execute();
            }
            catch (MfaException e)
            {
                // The incorrect QR alert offers OK, whose listener clicks the scan button layout
                // to start scanning again.
                DialogManager.getInstance().dismissLoadingDialog();

                DialogManager.getInstance().showAlertDialog(this,
                        null,
                        getString(R.string.alert_dialog_message_incorrect_qr_code),
                        R.string.alert_dialog_button_text_ok,
                        -1,
                        (dialog, which) -> findViewById(R.id.activity_main_scan_qrcode_button_layout).performClick(), null);
            }
        });
    }
}
