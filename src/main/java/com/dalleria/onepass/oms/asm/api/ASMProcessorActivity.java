/*
 * Runs the authenticator-specific module's request flow without being an Android component: the
 * caller passes in a Context, a Bundle holding a JSON request and a request code. process() gets
 * the shared database helpers, installs and registers the authenticator the first time, then
 * dispatchRequest() reads the request type and creates the matching stage handler in m_handler.
 * Responses are JSON ASMResponse strings placed in a Bundle and posted as a Message to the Handler
 * given to setFidoClientResponseHandler, so that setter must be called before process(). The
 * dialog methods and the ResultReceiver send the user's choices back to m_handler as Messages, and
 * getInfo() and getRegistrations() answer synchronously by returning an Intent.
 */
package com.dalleria.onepass.oms.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.oms.BuildConfig;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.AsmConstants;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.onepass.oms.asm.command.ASMRequest;
import com.dalleria.onepass.oms.asm.command.ASMResponse;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.asm.command.StatusCode;
import com.dalleria.onepass.oms.asm.command.Transaction;
import com.dalleria.onepass.oms.asm.context.AdditionalInfoContext;
import com.dalleria.onepass.oms.asm.register.AuthRegistrar;
import com.dalleria.onepass.oms.asm.register.AuthenticatorInstaller;
import com.dalleria.onepass.oms.asm.model.ASMDbHelper;
import com.dalleria.onepass.oms.auth.command.LogStrings;
import com.dalleria.onepass.oms.auth.command.UserNameKeyHandle;
import com.dalleria.onepass.oms.auth.storage.AuthDbHelper;

/**
 * A plain object with no Android base class. Its state (context, helpers, current handler, request
 * code) is overwritten on each process, getInfo or getRegistrations call, so one instance serves
 * one request at a time.
 */
public class ASMProcessorActivity {
    private static final String CLASS_NAME = "ASMProcessorActivity";
	
    /**
     * Only logs. Every field stays unset until a public entry point assigns m_context and initASM
     * fills in the helpers.
     */
    public ASMProcessorActivity() { 
    	OnePassLogger.d(CLASS_NAME, CLASS_NAME, BuildConfig.decodeString(""));
    	OnePassLogger.d(CLASS_NAME, CLASS_NAME, LogStrings.decodeString("")); 	
    }
    

    /**
     * Shared helper instances fetched in initASM and null before it runs. They are passed into
     * every stage handler that dispatchRequest creates.
     */
    ASMDbHelper m_asmDbHelper;
    AuthDbHelper m_authDbHelper;

    
    /**
     * Handler for the request now in progress, replaced in dispatchRequest. The dialog callbacks
     * cast it to ASMAuthenticateHandler, so those dialogs should only be opened while an
     * Authenticate request is active.
     */
    Handler m_handler;
  
    /**
     * Echoed as Message.what on every response sent through responseToFidoClient. It stays -1 if
     * only getInfo or getRegistrations were ever called.
     */
    private int m_requestCode = -1;
    private Context m_context;
    
    private TextView m_txt_tc;
    /**
     * Shared by both transaction-confirm dialogs. Opening one replaces the reference to any
     * earlier dialog, which the button listeners then dismiss.
     */
    private Dialog m_dlg_confirm_tc;
    private ImageView m_image_tc;
    
    String m_requestType;
    
    /**
     * List position picked in the user-name dialog. It is reset to 0 each time the dialog opens,
     * to match the item that is checked at first.
     */
    private int m_selected_UserName;
    
    /**
     * Static, so every instance sees the same list. process sets it from the request Bundle, and
     * Bundle.getStringArray gives null when the key is absent. getInfo sets it from the Intent
     * extra, or to null when that extra is missing.
     */
    public static String[] ALLOWED_AAID_LIST;
    

    /**
     * Decodes the raw image bytes at full size, since inSampleSize 1 means no downsampling, and
     * wraps the Bitmap for an ImageView. The image argument must be non-null because its length is
     * read. Bytes that BitmapFactory cannot decode give a null Bitmap inside the drawable.
     */
    public static BitmapDrawable toBitmapDrawable(Resources resource ,byte[] image) {	    
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	    BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inSampleSize = 1;
	    Bitmap bitmap=BitmapFactory.decodeByteArray(image, 0, image.length,options);
	    
	    BitmapDrawable bd = new BitmapDrawable(resource, bitmap);
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	    return bd;
	} 
       
    /**
     * Routes a request by its type, compared without regard to case, so "register" and "Register"
     * take the same branch. GetInfo is answered at once. Register, Authenticate and Deregister get
     * context and additional info, then startStage. GetRegistrations and OpenSettings are started
     * by queuing message 1, so they respond later.
     */
    private void dispatchRequest(Bundle extras) {
    	OnePassLog.d(BuildConfig.decodeString(""));
    	// The raw JSON request is handed unchanged to whichever handler is built. Only its type is
    	// parsed here.
    	String asmRequest = extras.getString(AsmConstants.MESSAGE_KEY);
    	
        String request = getRequestType(asmRequest);
        if (extras != null) {
        	for (String key: extras.keySet())
            {  
        		OnePassLog.d(LogStrings.decodeString("")+key+BuildConfig.decodeString("")+extras.get(key)); 
            }
        }
        // Stays null when the "additionalinfo" extra is absent, and the stage handlers then
        // receive null from setAdditionalInfo.
        AdditionalInfoContext additionalinfocontext = null;
        if (extras.getString("additionalinfo") != null)
        	additionalinfocontext	= AdditionalInfoContext.fromJSON(extras.getString("additionalinfo"));
        
        // getRequestType returns null when parsing throws, when the parse result is null, or when
        // the parsed request has no type. All three cases answer with the generic error status.
        if (request == null) {
        	OnePassLogger.e(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));

        	returnErrorResponse();
        	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	    return;
        } 
    	else if (request.equalsIgnoreCase("GetInfo")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    		
        	
        	// Built with the Context rather than this object. The extras of the Intent it returns
        	// are sent straight back with resultCode -1.
        	m_handler = new ASMGetInfoHandler(m_context, asmRequest, m_asmDbHelper);
        	   	
        	responseToFidoClient(((ASMGetInfoHandler)m_handler).getInfo().getExtras(), -1);
        	 
    	}  else if (request.equalsIgnoreCase("Register")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    		
        	
        	// Context and additional info are set before startStage, so both are in place when the
        	// first stage runs.
        	m_handler = new ASMRegisterHandler(this, asmRequest, m_asmDbHelper, m_authDbHelper);
        	((ASMRegisterHandler)m_handler).setContext(m_context); 
        	((ASMRegisterHandler)m_handler).setAdditionalInfo(additionalinfocontext);
        	((ASMRegisterHandler)m_handler).startStage();
    	} else if (request.equalsIgnoreCase("Authenticate")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    		m_handler = new ASMAuthenticateHandler(this, asmRequest, m_asmDbHelper, m_authDbHelper); 
        	((ASMAuthenticateHandler)m_handler).setContext(m_context);
        	((ASMAuthenticateHandler)m_handler).setAdditionalInfo(additionalinfocontext);
        	((ASMAuthenticateHandler)m_handler).startStage();
    		
    	} else if (request.equalsIgnoreCase("Deregister")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));

    		m_handler = new ASMDeregisterHandler(this, asmRequest, m_asmDbHelper, m_authDbHelper);
    		((ASMDeregisterHandler)m_handler).setContext(m_context);
    		((ASMDeregisterHandler)m_handler).setAdditionalInfo(additionalinfocontext);
    		((ASMDeregisterHandler)m_handler).startStage();
    		
    	} else if (request.equalsIgnoreCase("GetRegistrations")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    		
    		// sendEmptyMessage only queues message 1 on the handler's looper. dispatchRequest
    		// returns before this request produces any response.
    		m_handler = new ASMGetRegistrationsHandler(this, asmRequest, m_asmDbHelper);
    		((ASMGetRegistrationsHandler)m_handler).setContext(m_context);
    		((ASMGetRegistrationsHandler)m_handler).sendEmptyMessage(1);
    	
    	} else if (request.equalsIgnoreCase("OpenSettings")){
    		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""),BuildConfig.decodeString("")+asmRequest);

    		m_handler = new ASMOpenSettingsHandler(this, asmRequest, m_asmDbHelper);
    		
    		((ASMOpenSettingsHandler)m_handler).setContext(m_context);
    		((ASMOpenSettingsHandler)m_handler).sendEmptyMessage(1);
    	}
    	
    	
    	else {
    		returnErrorResponse();	
    	}
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    }

    /**
     * Parses the JSON with ASMRequest.parse and returns its request type string. Exceptions are
     * caught and turned into null, so callers never see a parse exception.
     */
    private String getRequestType(String message) {
    	OnePassLogger.d(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString(""));
    	OnePassLogger.i(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString("")+message);
    	
    	ASMRequest asmReq;
        try {
        	asmReq = ASMRequest.parse(message);
        } catch (Exception e) {
        	OnePassLogger.e(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString("")+e.getMessage());
        	OnePassLogger.d(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString(""));
        	 return null; 
        }
        if (asmReq == null) {
        	OnePassLogger.w(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString(""));
        	OnePassLogger.d(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString(""));
        	return null; 
        }
        String strType = asmReq.getRequestType(); 
        OnePassLogger.d(CLASS_NAME,  BuildConfig.decodeString(""), LogStrings.decodeString(""));
        return strType; 
    }
    
    /**
     * Fetches the shared helper instances for m_context, so m_context must be assigned first. It
     * returns false when either helper is null, and process then sends the database error status.
     * getInfo and getRegistrations ignore the result.
     */
    private boolean initASM() {
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    	
    	m_asmDbHelper = ASMDbHelper.getInstance(m_context);
    	
    	m_authDbHelper = AuthDbHelper.getInstance(m_context);

        if (m_asmDbHelper == null || m_authDbHelper == null) {
        	OnePassLogger.w(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
        	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
        	return false;
        }	
        
        OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
        return true;
    }

    /**
     * Does nothing once an authenticator is recorded in the auth database. On first use it
     * installs the authenticator, registers it, then initializes both databases. The early return
     * means this runs only until a registration exists.
     */
    private void installAuthenticatorIfNot(Context applicationContext) {
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    	
    	if (null != m_authDbHelper.getRegisteredAuthenticator()) {
    		OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    		return;
    	}
    	AuthenticatorInstaller.install(applicationContext);
    	AuthRegistrar.register(applicationContext);	
    	
    	m_asmDbHelper.initialize();  
    	m_authDbHelper.initialize();  
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    }	
    
    /**
     * Lists the user names from the key handles as single-choice items in a dialog that cannot be
     * cancelled, so the user must press one of the two buttons. Both buttons post
     * Stage11_CheckKeyHandleSelection to the authenticate handler. For example, picking the third
     * name and confirming sends userconfirm true with usernameindex 2.
     */
    public void openSelectUserNameDialog(UserNameKeyHandle userNameKHs[]) {
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	
	    String[] userNames = new String[userNameKHs.length];
	    for (int i=0; i<userNameKHs.length; i++) {
	    	userNames[i] = new String(userNameKHs[i].getUserName()); 	    	
	    }
	    // Without this reset, a confirm pressed without touching the list could send an index left
	    // over from an earlier dialog.
	    m_selected_UserName = 0;	
	    
    	AlertDialog.Builder ab = new AlertDialog.Builder(m_context);
    	ab.setTitle(LogStrings.decodeString(""));
    	ab.setCancelable(false);
    	ab.setSingleChoiceItems(userNames, 0, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			// id is the position of the clicked row, and it is stored until a button is
    			// pressed.
    			m_selected_UserName = id;
    		}
    	});
    	ab.setPositiveButton(BuildConfig.decodeString(""), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			// Requires m_handler to be an ASMAuthenticateHandler, otherwise the cast throws
    			// ClassCastException.
    			ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
            	Message msg = m_handler.obtainMessage();
            	msg.what = ASMAuthenticateHandler.Stage11_CheckKeyHandleSelection;
            	
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("userconfirm", true);
            	bundle.putInt("usernameindex", m_selected_UserName);
            	
            	msg.setData(bundle);
            	temp.sendMessage(msg);
    		}
        });
    	// The cancel path sends only the USER_CANCEL flag and no usernameindex, so the handler can
    	// tell a cancel from a selection.
    	ab.setNegativeButton(LogStrings.decodeString(""), new DialogInterface.OnClickListener() {
    		@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
	        	Message msg = m_handler.obtainMessage();
	        	msg.what = ASMAuthenticateHandler.Stage11_CheckKeyHandleSelection; 
	        	
	        	Bundle bundle = new Bundle();
            	bundle.putBoolean(AsmConstants.USER_CANCEL, true);
            	
            	msg.setData(bundle);
	        	temp.sendMessage(msg);
 	        	
	    	}
	    });
    	ab.create().show();
    	
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    }		
    
	/**
	 * Shows the transaction text in a dialog whose theme, title, layout and views are all looked
	 * up by resource name through getResourceId. The dialog cannot be cancelled. Each of the two
	 * buttons posts Stage06_CheckUserConfirmTC with userconfirm true or false, then dismisses the
	 * dialog.
	 */
	public void openTransactionContentConfirmDialog(String confirmString) {
		OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString("")+confirmString);

		// Resolved by name at runtime. A name that does not exist yields id 0 from getIdentifier.
		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	m_dlg_confirm_tc.setTitle(getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	m_dlg_confirm_tc.setCancelable(false);
    	m_dlg_confirm_tc.setContentView(getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	
    	m_txt_tc = (TextView)m_dlg_confirm_tc.findViewById(getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	m_txt_tc.setText(confirmString);
    	
    	Button btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	btn.setOnClickListener(new View.OnClickListener() {
           	@Override
          	public void onClick(View v){
            	ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
            	Message msg = m_handler.obtainMessage();
            	msg.what = ASMAuthenticateHandler.Stage06_CheckUserConfirmTC;
            	
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("userconfirm", true);
            	
            	msg.setData(bundle);
            	
            	temp.sendMessage(msg);
            	// The message is posted before the dialog is dismissed, so the handler receives
            	// the answer even though the dialog closes right after.
            	m_dlg_confirm_tc.dismiss();
           	}
		} );
    	// The second button lookup reuses the btn variable. This is the path that sends
    	// userconfirm false.
    	btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(LogStrings.decodeString(""),BuildConfig.decodeString("")));
    	btn.setOnClickListener(new View.OnClickListener() {
          	@Override
           	public void onClick(View v){
           		ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
            	Message msg = m_handler.obtainMessage();
            	msg.what = ASMAuthenticateHandler.Stage06_CheckUserConfirmTC;
            	
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("userconfirm", false);
            	
            	msg.setData(bundle);
            	
            	temp.sendMessage(msg);
           		m_dlg_confirm_tc.dismiss();
           	}
		} );
    	m_dlg_confirm_tc.show();
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    }

	/**
	 * Same flow as the text dialog, but the ImageView shows a drawable decoded from imageData by
	 * toBitmapDrawable. The image view is set visible explicitly before the dialog is shown.
	 */
	public void openTransactionImageConfirmDialog(byte[] imageData) {

		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));

		m_dlg_confirm_tc = new Dialog(m_context, getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	m_dlg_confirm_tc.setTitle(getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	m_dlg_confirm_tc.setCancelable(false);
    	m_dlg_confirm_tc.setContentView(getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	
    	m_image_tc = (ImageView)m_dlg_confirm_tc.findViewById(getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), imageData));
    	m_image_tc.setVisibility(View.VISIBLE);
    	
    	Button btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	btn.setOnClickListener(new View.OnClickListener() {
           	@Override
          	public void onClick(View v){
            	ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
            	Message msg = m_handler.obtainMessage();
            	msg.what = ASMAuthenticateHandler.Stage06_CheckUserConfirmTC;
            	
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("userconfirm", true);
            	
            	msg.setData(bundle);
            	
            	temp.sendMessage(msg);
            	m_dlg_confirm_tc.dismiss();
           	}
		} );
    	btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(BuildConfig.decodeString(""),LogStrings.decodeString("")));
    	btn.setOnClickListener(new View.OnClickListener() {
          	@Override
           	public void onClick(View v){
           		ASMAuthenticateHandler temp = (ASMAuthenticateHandler) m_handler;
            	Message msg = m_handler.obtainMessage();
            	msg.what = ASMAuthenticateHandler.Stage06_CheckUserConfirmTC;
            	
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("userconfirm", false);
            	
            	msg.setData(bundle);
            	
            	temp.sendMessage(msg);
           		m_dlg_confirm_tc.dismiss();
           	}
		} );
    	m_dlg_confirm_tc.show();

    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
	}

    /**
     * Builds an ASMResponse with the generic error status, serialises it to JSON and sends it
     * under MESSAGE_KEY with resultCode -1. It is used for unparsable and unknown requests.
     */
    private void returnErrorResponse() {
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
        ASMResponse asmResp = new ASMResponse();
        asmResp.setStatusCode(StatusCode.UAF_ASM_Status_Error);
        String json = asmResp.toJson();
        
        Intent intent = new Intent();
        intent.putExtra(AsmConstants.MESSAGE_KEY, json);
        
	    Bundle bundle = new Bundle();
	    bundle.putString(AsmConstants.MESSAGE_KEY, json);
	
	    responseToFidoClient(bundle, -1);	
	    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    }
    
    /**
     * Same as the generic error response, but with the status code supplied by the caller.
     */
    private void returnErrorResponse(short errorCode) {
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString("")+errorCode);
    	
    	ASMResponse asmResp = new ASMResponse();
        asmResp.setStatusCode(errorCode);
        String json = asmResp.toJson();	        
        
        Intent intent = new Intent();
        intent.putExtra(AsmConstants.MESSAGE_KEY, json);
        
	    Bundle bundle = new Bundle();
	    bundle.putString(AsmConstants.MESSAGE_KEY, json);
	
	    responseToFidoClient(bundle, -1);
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    }

    /**
     * Sends the custom database-helper error status. process uses it when initASM cannot obtain
     * both helpers.
     */
    private void returnDBErrorResponse() {
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	ASMResponse asmResp = new ASMResponse();
        asmResp.setStatusCode(StatusCode.UAF_ASM_Status_Custom_DbHError);
        String json = asmResp.toJson();
        
        Intent intent = new Intent();
        intent.putExtra(AsmConstants.MESSAGE_KEY, json);
        
	    Bundle bundle = new Bundle();
	    bundle.putString(AsmConstants.MESSAGE_KEY, json);
	
	    responseToFidoClient(bundle, -1);
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString("")); 
    }

    /**
     * Public wrapper that lets other classes send the private generic error response.
     */
    public void returnErrorResponseFromHelper() {
		returnErrorResponse();
    }
    
    /**
     * Public wrapper for the error response with an explicit status code.
     */
    public void returnErrorResponseFromHelper(short errorCode) {
		returnErrorResponse(errorCode);
    }
    /**
     * Sends a response whose only content is the Ok status, through the same Bundle and message
     * path as the errors.
     */
    public void returnNormalResponse() {
    	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    	 
     	ASMResponse asmResp = new ASMResponse();
         asmResp.setStatusCode(StatusCode.UAF_ASM_Status_Ok);
         String json = asmResp.toJson();	        
         
         Intent intent = new Intent();
         intent.putExtra(AsmConstants.MESSAGE_KEY, json);
         
 	    Bundle bundle = new Bundle();
 	    bundle.putString(AsmConstants.MESSAGE_KEY, json);
 	
 	    responseToFidoClient(bundle, -1);
     	OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    }  
 
    
    /**
     * The first argument is the resource type and the second the entry name, which getIdentifier
     * takes in the opposite order. For example, getResourceId("layout", "x") finds R.layout.x in
     * the context's package, and 0 means not found.
     */
    public int getResourceId(String pVariableName, String pResourcename)  {
	 	return m_context.getResources().getIdentifier(pResourcename, pVariableName, m_context.getPackageName());
    }
    
    
    /**
     * Calls release only for the register, authenticate, deregister and get-info handlers. A
     * GetRegistrations or OpenSettings handler is just dropped. Clearing both response handlers
     * and the context means a response sent after this has nowhere to go.
     */
    private void release() {
    	OnePassLogger.d(CLASS_NAME, "release", LogStrings.decodeString(""));
    	if(m_handler!=null){
			if(m_handler instanceof ASMRegisterHandler){
				((ASMRegisterHandler)m_handler).release();
			}else if(m_handler instanceof ASMAuthenticateHandler){
				((ASMAuthenticateHandler)m_handler).release();
			}else if(m_handler instanceof ASMDeregisterHandler){
				((ASMDeregisterHandler)m_handler).release();
			}else if(m_handler instanceof ASMGetInfoHandler){
				((ASMGetInfoHandler)m_handler).release();
			}
		}
    	m_handler = null;
    	m_handlerFidoClientResponse = null;
    	m_handlerOnePassMainResponse = null;
    	m_context = null;
    	OnePassLogger.d(CLASS_NAME, "release", BuildConfig.decodeString(""));

    }
    
    /**
     * Synchronous path that needs no response handler. It sets the allowed AAID list from the
     * Intent, prepares the helpers, and returns the get-info handler's Intent directly instead of
     * posting a Message.
     */
    public Intent getInfo(Context context, Intent intent) {
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	if (intent.hasExtra(LogStrings.decodeString(""))) {
    		ALLOWED_AAID_LIST = intent.getStringArrayExtra(BuildConfig.decodeString(""));
    	} else {
    		ALLOWED_AAID_LIST = null;
    	}
    	
    	m_context = context;
    	initASM();
	   	String req = intent.getStringExtra(AsmConstants.MESSAGE_KEY);	   	
	   	
	   	ASMGetInfoHandler getInfoHandler = new ASMGetInfoHandler(context, req, m_asmDbHelper);
	   	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	   	
	   	return getInfoHandler.getInfo();
   }

   /**
    * Synchronous like getInfo. It never runs the authenticator install and returns the Intent
    * produced by the get-registrations handler.
    */
   public Intent getRegistrations(Context context, Intent intent) {
	   OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	   m_context = context;
	   initASM();
  	
	   String req = intent.getStringExtra(AsmConstants.MESSAGE_KEY);	
	   	
	   ASMGetRegistrationsHandler getRegistrationsHandler = new ASMGetRegistrationsHandler(this, req, m_asmDbHelper);
	   getRegistrationsHandler.setContext(context);
	   	
	   OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	   return getRegistrationsHandler.getRegistrations(intent);  
  }
    
    /**
     * Main entry point. The order matters: the AAID list, request code and context are stored
     * first, because initASM, the response methods and the handlers read them. The authenticator
     * is installed before dispatch so a first request finds it registered.
     */
    public void process( Bundle extras, int requestCode , Context context) {
    	OnePassLog.d(BuildConfig.decodeString(""));
    	OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    	OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString("")+requestCode);
    	
    	ALLOWED_AAID_LIST = extras.getStringArray(LogStrings.decodeString(""));
    	
    	m_requestCode = requestCode;
    	
    	m_context = context;
    	
    	if(initASM()){
    		
    		installAuthenticatorIfNot(m_context);  
    		dispatchRequest(extras);
    		
    	}else{
    		returnDBErrorResponse();
    	}
		
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
	}

    /**
     * Set by the caller and null until then. responseToFidoClient and responseToOnePassMain post
     * to these without a null check.
     */
    private Handler m_handlerFidoClientResponse = null;
    private Handler m_handlerOnePassMainResponse = null;
    public void setFidoClientResponseHandler(Handler handler) {
    	m_handlerFidoClientResponse = handler;
    }
    public void setOnePassMainResponseHandler(Handler handler) {
    	m_handlerOnePassMainResponse = handler;
    }
	
	/**
	 * Writes resultCode into the caller's Bundle, so the Bundle passed in is changed and must be
	 * non-null. The Message carries the stored request code as what, so the receiver can match the
	 * response to the process call that started it.
	 */
	public void responseToFidoClient(Bundle bundle ,int resultCode ) {
		OnePassLog.d(BuildConfig.decodeString(""));
		if (bundle != null) {
			OnePassLog.d(LogStrings.decodeString("")+bundle.toString());
			OnePassLog.d(BuildConfig.decodeString(""));
			
			for (String key: bundle.keySet())
	        {  
				OnePassLog.d(LogStrings.decodeString("")+key+BuildConfig.decodeString("")+bundle.get(key)+LogStrings.decodeString("")); 
	        }
			
		}else{
			OnePassLog.d(BuildConfig.decodeString(""));
		}
		OnePassLog.d(LogStrings.decodeString("")+resultCode+BuildConfig.decodeString(""));
		
		
		OnePassLogger.i(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString("")+resultCode);
		
	    Message msg = new Message();
	    bundle.putInt("resultCode", resultCode);
	    msg.setData(bundle);
	    msg.what = m_requestCode;
	    m_handlerFidoClientResponse.sendMessage(msg);
	    
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
    }
	
	/**
	 * Same Bundle handling as responseToFidoClient, but it uses the request code passed in and
	 * posts to the OnePass main handler instead.
	 */
	public void responseToOnePassMain(Bundle bundle ,int resultCode,int requestCode ) {
		OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
		OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString("")+bundle);
		OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString("")+resultCode);
		OnePassLogger.i(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString("")+requestCode);
		
	    Message msg = new Message();
	    bundle.putInt("resultCode", resultCode);
	    msg.setData(bundle);
	    msg.what = requestCode;
	    
	    m_handlerOnePassMainResponse.sendMessage(msg);

	    OnePassLogger.d(CLASS_NAME, BuildConfig.decodeString(""), LogStrings.decodeString(""));
    }
	
	/**
	 * Public and not final, so code elsewhere can change the value. Only results whose resultCode
	 * equals it are forwarded to the stage handler, and all others are just logged.
	 */
	public static int DIALOG_RESULT = 100;
    /**
     * Created with a null Handler, so onReceiveResult runs on whichever thread calls send. Results
     * are forwarded to m_handler as a Message whose what is that handler's current stage, so the
     * handler resumes the stage it was waiting in.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) 
	{
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			super.onReceiveResult(resultCode, resultData);
	    	OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Transaction.decodeString("")); 
	    	OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Transaction.decodeString("")+resultCode);
	    	OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Transaction.decodeString("")+resultData);
	    	
	    	if ( DIALOG_RESULT == resultCode )
	    	{						
				Message msg = Message.obtain();
				
				// Only the register, authenticate and deregister handlers report a stage. For any
				// other handler, what stays at Message's default of 0.
				if ( m_handler instanceof ASMRegisterHandler)
					msg.what = ((ASMRegisterHandler)m_handler).getCurrentStage();
				
				else if ( m_handler instanceof ASMAuthenticateHandler)
					msg.what = ((ASMAuthenticateHandler)m_handler).getCurrentStage();
				
				else if ( m_handler instanceof ASMDeregisterHandler)
					msg.what = ((ASMDeregisterHandler)m_handler).getCurrentStage();	
				
				// The result's nested "data" bundle becomes the Message data. m_handler must be
				// non-null here, since sendMessage is called on it.
				msg.setData( resultData.getBundle("data") );			
				m_handler.sendMessage(msg);	    
	    	}
	    	OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Transaction.decodeString(""));
		}
	};
	
	/**
	 * Returns a copy of the receiver made by writing it to a Parcel and reading it back. The copy
	 * can be passed on as a plain ResultReceiver, and calls to send on it still reach
	 * onReceiveResult of the receiver held in this object.
	 */
	public ResultReceiver getResultReceiver( )
	{	    
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	    
    	Parcel _parcel = Parcel.obtain();
		resultReceiver.writeToParcel (_parcel, 0);
		
		// Rewinds to the start, because writeToParcel leaves the position at the end and reading
		// from there would find no data.
		_parcel.setDataPosition (0);
		
		// Clone the receiver through a parcel so the caller gets a separate instance
		ResultReceiver cloneResultReceiver = ResultReceiver.CREATOR.createFromParcel ( _parcel );
		// The copy has already been read, so the Parcel can go back to its pool.
		_parcel.recycle();
			    
	    OnePassLogger.d(CLASS_NAME, LogStrings.decodeString(""), BuildConfig.decodeString(""));
	    return cloneResultReceiver;
	}
	

}/* end-of-file(ASMProcessorActivity.java) */
