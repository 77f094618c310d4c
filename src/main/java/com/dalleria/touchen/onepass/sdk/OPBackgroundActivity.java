/*
 * Headless activity that reads layout options, a transaction id and a server URL from its
 * launching intent, then hands that intent to a BackgroundController whose result handler closes
 * the activity with RESULT_OK. A second intent that arrives while it is running is answered at
 * once with an already-processing error, sent to the handler of the matching pending request. On
 * finish, the controller's state is cleared and the exit transition is suppressed.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalleria.onepass.client.OPBaseActivity;
import com.dalleria.onepass.client.R;
import com.dalleria.onepass.client.constants.OnePassError;
import com.dalleria.onepass.client.constants.RaonResultCode;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.data.OPPropertyManager;

public class OPBackgroundActivity extends OPBaseActivity {

    private BackgroundController controller = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        super.onActivityResult(requestCode, resultCode, responseIntent);
        // On API 29 and above, a cancelled result for request code 162 ends the flow through the
        // controller with error code 3 and its localized message.
        if( Build.VERSION.SDK_INT >= 29 && requestCode == 162  && resultCode == Activity.RESULT_CANCELED){            
            controller.finishWithError(3, RaonResultCode.getErrorMessage( 3, this ) );
        }     
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A missing extra reads as 0, which inflates the layout and shows the progress bar.
        int forwardLayoutResId = intent.getIntExtra("proglayoutresid", 0);
        if (forwardLayoutResId != -1) {
            // -1 skips the layout; otherwise inflate the base activity layout
            setContentView(R.layout.onepass_activity_client);

            // -2 keeps the progress bar hidden; otherwise show it
            if (forwardLayoutResId != -2)
                findViewById(R.id.onepass_activity_client_view_progress).setVisibility(View.VISIBLE);
        }

        //  OPDataManager에 트랜잭션 id 저장하기
        OPDataManager.setTransactionID(intent.getStringExtra(""));
        OPPropertyManager.setServerUrl( intent.getStringExtra( "topsUrl" ) );

        controller = new BackgroundController(this);
        controller.setResultHandler(new ActivityResultHandler(this));
        controller.start(getIntent());
    }
    
    @Override
    protected void onNewIntent( Intent intent ) {
    	
    	super.onNewIntent( intent );
    	
    	String responseKey = intent.getStringExtra( "response_key" );
    	
    	Bundle messageContent = new Bundle();
    	messageContent.putInt( "resultCode", OnePassError.ALREADY_PROCESSING.getCode() );
    	messageContent.putString( "resultMsg", RaonResultCode.getErrorMessage( OnePassError.ALREADY_PROCESSING.getCode(), this ) );
    	
    	// The reply goes to the handler of the request stored under the new intent's response_key,
    	// tagged with that request's code. The caller of the second request therefore receives
    	// ALREADY_PROCESSING, while the running flow continues.
    	PendingRequest pendingRequest = OnePassManager.takePendingRequest( responseKey, false );
    	Handler handler = pendingRequest.handler;
    	Message msg = handler.obtainMessage();
    	msg.setData( messageContent );
    	msg.what = pendingRequest.requestCode;
    	handler.sendMessage( msg );    	    	
    }

    @Override
    public void finish() {
        // The null check makes repeated finish calls harmless, because the controller state is
        // cleared only once.
        if (controller != null) {
            controller.clearState();
            controller = null;
        }
        super.finish();
        // Zero animation ids suppress the exit transition.
        overridePendingTransition(0, 0);
    }
}
