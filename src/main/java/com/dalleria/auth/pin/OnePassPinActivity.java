/*
 * Runs a PIN entry screen on top of a secure on-screen keypad. The keypad reports each key press
 * through input(), which fills masked digit boxes, and hands the encrypted entry to done(), which
 * passes it to verifyPin. verifyPin stores the cipher text, secure key and length for the current
 * stage, then either accepts at once or decrypts the PIN to check the configured rules, and
 * answers through onSuccess or onError on this same object. In mode 1, onSuccess moves from a
 * first entry to a confirmation entry and, when the two match, derives and wraps a key; in mode 2
 * it checks a single entry against a stored wrap key and counts failures. Results go to the caller
 * through sendResult, and the shared flags (stage, inputLocked, initialized, submitted,
 * filledCount) must be reset by resetState before each new entry.
 */
package com.dalleria.auth.pin;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.oms.OMSManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.onepass.common.logger.OnePassLog;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.api.ASMProcessorActivity;
import com.dalleria.onepass.oms.asm.api.ASMSuperProcessorActivity;
import com.dalleria.onepass.oms.asm.command.DeregisterIn;
import com.dalleria.onepass.oms.asm.utility.ASMCheckUtility;
import com.dalleria.onepass.oms.auth.utility.crypto.KeyAliasDecoder;
import com.dalleria.onepass.oms.auth.utility.crypto.OmsException;
import com.dalleria.onepass.oms.auth.utility.crypto.PaddedCipher;
import com.dalleria.onepass.oms.network.util.LocalFailCount;
import com.dalleria.onepass.oms.validator.IOnePassPinValidateResultCallback;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.KeypadView;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the keypad's listener, the TextToSpeech init listener and the result callback for
 * verifyPin and the external PIN validator, so all those paths change the same fields.
 */
public class OnePassPinActivity
  extends ASMSuperProcessorActivity
  implements View.OnClickListener, View.OnTouchListener, ITransKeyActionListener, ITransKeyActionListenerEx, TextToSpeech.OnInitListener, IOnePassPinValidateResultCallback
{
  /**
   * Mode value for the two-entry flow; the other modes this class handles are 2, a single entry
   * checked against a stored key, and defaultMode, which needs three entries.
   */
  private static final int modeRegister = 1;
  public static final String extraName = "";
  public static final String extraHint = "";
  public static final String extraPayload = "";
  public static final String extraTag = "";
  /**
   * Secure key returned by the keypad for the confirmation entry (stage 1); decryptPinData needs
   * it together with confirmPin and confirmLength.
   */
  private byte[] confirmSecureKey;
  private byte[] firstSecureKey;
  private TextToSpeech speech;
  /**
   * Byte array read from the launching intent in onCreate and passed to deriveKey.
   */
  private byte[] sessionKey;
  private AccessibilityManager accessibilityManager;
  private static final String emptyText = "";
  /**
   * Fallback PIN length, matching the value onCreate uses when the configured maximum is outside 1
   * to 8.
   */
  private static final int defaultPinLength = 6;
  static final int defaultMode = 100;
  /**
   * Intent extra that selects inputMode; when it is missing, getIntExtra returns -1 and onCreate
   * replaces that with defaultMode.
   */
  public static final String requestExtra = "req";
  /**
   * Request data from the caller; deriveKey reads its PBKDF2 salt from here and mode 2 reads the
   * wrap key id and sends it on failure reports.
   */
  private Bundle requestBundle;
  /**
   * Cipher text of the first entry. It starts as the empty literal, and onClick refuses to send
   * anything while it still holds that literal.
   */
  private String firstPin = "";
  private String confirmPin = "";
  private String thirdPin = "";
  private byte[] thirdSecureKey;
  /**
   * Plain PIN length reported by the keypad for the first entry; decryptPinData allocates a buffer
   * of exactly this size.
   */
  private int firstLength;
  private int confirmLength;
  private int thirdLength;
  /**
   * Number of digit boxes and keypad maximum; onCreate keeps it between 1 and 8.
   */
  private int pinLength;
  /**
   * Saved and restored with the instance state; when it is non-zero, onRestoreInstanceState hides
   * pinContainer.
   */
  int savedStage = 0;
  public int inputMode;
  /**
   * Index of the entry being typed: 0 is the first entry, 1 is the confirmation and 2 is the
   * third. verifyPin stores cipher data into the matching slot, and onSuccess advances or rewinds
   * it.
   */
  int stage = 0;
  /**
   * True while the keypad is up for the current entry; resetInput and onTouch do nothing while it
   * is set, and done, cancel and resetState clear it.
   */
  boolean inputLocked = false;
  /**
   * False until the keypad has been shown with cleared boxes; resetInput uses it to choose between
   * a full restart and just making the keypad view visible again.
   */
  boolean initialized = false;
  TransKeyCtrl keypadCtrl = null;
  private EditText[] pinFields = null;
  /**
   * Number of digits entered so far, between 0 and pinLength; markFieldFilled and clearPinFields
   * use filledCount - 1 as the box index.
   */
  private int filledCount = 0;
  /**
   * Local count of failed mode-2 checks; when it equals the configured verify count, the reset
   * task is posted.
   */
  private int failCount = 0;
  private ResultReceiver resultReceiver = null;
  /**
   * Set once a result has been sent so that onPause does not send a second one.
   */
  boolean resultSent = false;
  /**
   * True while an inline error replaces the prompt; input() uses it to restore the prompt on the
   * next key press.
   */
  boolean errorShowing = false;
  /**
   * Stores showError's restoreTitle flag for the delayed clear-error task.
   */
  boolean errorPending = false;
  /**
   * Blocks a second done() for the same keypad session; showKeypadFor clears it.
   */
  private boolean submitted = false;
  
  private final String emptyString = "";
  static final String emptyValue = "";
  ViewGroup pinContainer;
  EditText pinEditor;
  ViewGroup inputContainer;
  ViewGroup keypadContainer;
  TextView messageView;
  TextView errorView;
  /**
   * Created with no looper argument, so it posts to the thread that builds the activity, which is
   * the main thread.
   */
  private Handler mainHandler = new Handler();
  private Handler completionHandler = new CompletionHandler(this);
  private Runnable clearErrorRunnable = new ClearErrorTask(this);
  private Handler failCountHandler = new FailCountHandler(this);
  
  /**
   * Adds spoken text to accessibility events: the first-entry prompt in mode 1 stage 0 and in mode
   * 2, and the re-entry prompt in mode 1 stage 1. In each case a non-empty configured string wins
   * over the layout string resource; other modes add nothing.
   */
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    boolean handled = super.dispatchPopulateAccessibilityEvent(event);
    if ((this.inputMode == modeRegister) && (this.stage == 0))
    {
      if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty())) {
        event.getText().add(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))));
      } else {
        event.getText().add(OMSPinManager.GetPinInputStr());
      }
    }
    else if ((this.inputMode == modeRegister) && (this.stage == 1))
    {
      if ((OMSPinManager.GetPinReInputStr() == null) || (OMSPinManager.GetPinReInputStr().isEmpty())) {
        event.getText().add(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))));
      } else {
        event.getText().add(OMSPinManager.GetPinReInputStr());
      }
    }
    else if (this.inputMode == 2) {
      if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty())) {
        event.getText().add(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))));
      } else {
        event.getText().add(OMSPinManager.GetPinInputStr());
      }
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    return handled;
  }
  
  // Reads the message aloud only while touch exploration is active.
  private void speakMessage(String message)
  {
    // speak with a Bundle and an utterance id exists only from API 21, so older devices skip
    // speech. A queue mode of 0 means QUEUE_FLUSH, which drops any prompt still being read.
    if ((this.accessibilityManager.isEnabled()) && (this.accessibilityManager.isTouchExplorationEnabled()) && 
      (Build.VERSION.SDK_INT >= 21))
    {
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      
      OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + message);
      this.speech.speak(message, 0, null, null);
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    }
  }
  
  /**
   * Builds the screen in a fixed order: the PIN length first, because initPinFields and initKeypad
   * size themselves from it; then the layout and views; then the intent extras; then the keypad
   * controller, the digit boxes and the keypad; and finally resetInput shows the keypad and the
   * prompt is set.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    OnePassLog.d(DeregisterIn.decode(""));
    
    this.pinLength = OMSPinManager.GetPinMaxLength();
    // Example: a configured maximum of 0 or 9 becomes 6, while 4 is kept.
    if ((this.pinLength < 1) || (this.pinLength > 8)) {
      this.pinLength = 6;
    }
    this.accessibilityManager = ((AccessibilityManager)getApplicationContext().getSystemService(KeyAliasDecoder.decode("")));
    
    // Passes this as the init listener; onInit does nothing, so speakMessage may be called before
    // the engine is ready.
    this.speech = new TextToSpeech(this, this);
    if (OMSPinManager.GetPinLayoutResId() > 0)
    {
      OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      
      setContentView(OMSPinManager.GetPinLayoutResId());
    }
    else
    {
      setContentView(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
    }
    if (OMSPinManager.IsPreventCapture()) {
      // 8192 is the platform window flag FLAG_SECURE, which stops screenshots and screen recording
      // of this window.
      getWindow().addFlags(8192);
    }
    this.pinContainer = ((ViewGroup)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    this.messageView = ((TextView)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    this.errorView = ((TextView)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    
    this.resultReceiver = ((ResultReceiver)getIntent().getParcelableExtra(""));
    this.sessionKey = getIntent().getByteArrayExtra("");
    this.requestBundle = getIntent().getBundleExtra("");
    // The mode decides what verifyPin, onSuccess, onClick and the prompts do; 100 (defaultMode) is
    // used when the extra is absent.
    this.inputMode = getIntent().getIntExtra(requestExtra, -1);
    if (this.inputMode == -1) {
      this.inputMode = defaultMode;
    }
    this.pinEditor = ((EditText)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    
    this.pinEditor.setOnTouchListener(this);
    
    this.inputContainer = ((ViewGroup)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    
    this.inputContainer.setOnTouchListener(this);
    
    this.keypadContainer = ((ViewGroup)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    
    this.keypadContainer.setOnTouchListener(this);
    // If the controller cannot be built, keypadCtrl stays null and the later initKeypad,
    // resetInput and showKeypadFor calls will use it as it is.
    try
    {
      this.keypadCtrl = new TransKeyCtrl(this);
      OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + KeypadView.getVersion());
    }
    catch (Exception e)
    {
      OnePassLogger.e("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + e.getMessage());
    }
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + this.pinLength);
    

    String keypadMessage = DeregisterIn.decode("") + this.pinLength + KeyAliasDecoder.decode("");
    
    initPinFields();
    // The keypad's own message line is left empty when OMSPinManager.mIsPINConfFinish is set.
    String message = OMSPinManager.mIsPINConfFinish ? null : keypadMessage;
    // Asks for keypad type 4 in mode 1 with a security level of 5, limited to pinLength digits and
    // attached to the layout's keypad frame, editor, scroll view, bar, close button and side bar.
    initKeypad(4, 1, "", "", this.pinLength, message, 5, (FrameLayout)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), (EditText)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), (HorizontalScrollView)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), (LinearLayout)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), (ImageButton)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), (RelativeLayout)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
    resetInput();
    // A configured prompt string takes priority; otherwise mode 2 and the other modes each show
    // their own string resource.
    if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty()))
    {
      if (this.inputMode == 2)
      {
        this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
        speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
      }
      else
      {
        this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
        speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
      }
    }
    else
    {
      this.messageView.setText(OMSPinManager.GetPinInputStr());
      speakMessage(OMSPinManager.GetPinInputStr());
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Leaving the screen for any reason before a result exists reports the same bundle as cancel,
   * and sendResult then finishes the activity.
   */
  @Override
  protected final void onPause()
  {
    super.onPause();
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    if (!this.resultSent)
    {
      Bundle result = new Bundle();
      result.putInt("", 1);
      sendResult(result);
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Layout click handler for the cancel control; sends the same status bundle as onBackPressed.
   */
  public void onClickCancel(View view)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    Bundle result = new Bundle();
    result.putInt("", 1);
    sendResult(result);
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Returns true when a spoken-feedback service (flag 1 is FEEDBACK_SPOKEN) has a settings
   * activity name equal to the fixed name. It returns false below API 14, when no service matches,
   * or when any call throws.
   */
  public boolean isAccessibilityEnabled(Context context)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    boolean enabled = false;
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= 14) {
      try
      {
        AccessibilityManager manager = (AccessibilityManager)context.getSystemService(KeyAliasDecoder.decode(""));
        List<AccessibilityServiceInfo> services = manager.getEnabledAccessibilityServiceList(1);
        Iterator<AccessibilityServiceInfo> iterator = services.iterator();
        while (iterator.hasNext())
        {
          AccessibilityServiceInfo serviceInfo = iterator.next();
          String settingsActivityName = serviceInfo.getSettingsActivityName();
          if ((!TextUtils.isEmpty(settingsActivityName)) && (settingsActivityName.equals(""))) {
            enabled = true;
          }
        }
      }
      catch (Exception e)
      {
        OnePassLogger.e("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + e.getMessage());
      }
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    return enabled;
  }
  
  /**
   * Shows the keypad for a new entry unless it is already up. After a resetState (initialized
   * false) it focuses the editor, opens keypad type 4 and blanks every box; otherwise it only
   * makes the keypad view visible again. It always ends with inputLocked set.
   */
  public void resetInput()
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    if (this.inputLocked)
    {
      OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      return;
    }
    if (!this.initialized)
    {
      this.pinEditor.requestFocus();
      showKeypadFor(4);
      this.initialized = true;
      // This is the only reset path that clears the box text, so resetState depends on reaching it
      // with initialized false; done() treats an empty box as a missing digit.
      for (int i = 0; i < this.pinLength; i++)
      {
        this.pinFields[i].setText("");
        this.pinFields[i].setBackgroundResource(getUncheckedBackground());
      }
    }
    else
    {
      findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).setVisibility(View.VISIBLE);
    }
    this.inputLocked = true;
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Builds the keypad launch intent and binds the controller to the given views, then registers
   * this activity for both listener interfaces. A failure is logged and leaves the keypad without
   * listeners.
   */
  public void initKeypad(int keypadType, int mode, String value, String title, int maxLength, String message, int defense, FrameLayout keypadView, EditText editText, HorizontalScrollView scrollView, LinearLayout barLayout, ImageButton closeButton, RelativeLayout sideBar)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + keypadType);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + mode);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + value);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + title);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + maxLength);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + message);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + defense);
    try
    {
      // 20 is passed to buildKeypadIntent as dummyCount.
      Intent intent = buildKeypadIntent(keypadType, mode, value, title, maxLength, message, defense, 20);
      
      this.keypadCtrl.init(intent, keypadView, editText, scrollView, barLayout, closeButton, sideBar);
      
      this.keypadCtrl.setTransKeyListener(this);
      this.keypadCtrl.setTransKeyListenerEx(this);
    }
    catch (Exception e)
    {
      OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Handles the confirm button only, and sends nothing until the entries the mode needs have been
   * stored: one for mode 2, two for mode 1 and three for defaultMode. Each entry is sent as cipher
   * text, secure key and length.
   */
  @Override
  public void onClick(View view)
  {
    if (view.getId() == getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")))
    {
      Bundle result = new Bundle();
      // Reference comparison with the initial literal: it returns while firstPin has not been
      // replaced by cipher text from verifyPin.
      if (this.firstPin == "") {
        return;
      }
      int mode = this.inputMode;
      if (mode == 2)
      {
        result.putString("", this.firstPin);
        result.putByteArray(DeregisterIn.decode(""), this.firstSecureKey);
        result.putInt(KeyAliasDecoder.decode(""), this.firstLength);
        
        result.putInt("", 0);
        
        result.putInt(DeregisterIn.decode(""), 2);
        
        sendResult(result);
        return;
      }
      if (this.confirmPin == "") {
        return;
      }
      if (mode == modeRegister)
      {
        result.putString("", this.firstPin);
        result.putByteArray(KeyAliasDecoder.decode(""), this.firstSecureKey);
        result.putInt(DeregisterIn.decode(""), this.firstLength);
        
        result.putString(KeyAliasDecoder.decode(""), this.confirmPin);
        result.putByteArray(DeregisterIn.decode(""), this.confirmSecureKey);
        result.putInt(KeyAliasDecoder.decode(""), this.confirmLength);
        
        result.putInt("", 0);
        
        result.putInt(DeregisterIn.decode(""), 1);
        
        sendResult(result);
        return;
      }
      if (this.thirdPin == "") {
        return;
      }
      if (mode == defaultMode)
      {
        result.putString("", this.firstPin);
        result.putByteArray(KeyAliasDecoder.decode(""), this.firstSecureKey);
        result.putInt(DeregisterIn.decode(""), this.firstLength);
        
        result.putString(KeyAliasDecoder.decode(""), this.confirmPin);
        result.putByteArray(DeregisterIn.decode(""), this.confirmSecureKey);
        result.putInt(KeyAliasDecoder.decode(""), this.confirmLength);
        
        result.putString(DeregisterIn.decode(""), this.thirdPin);
        result.putByteArray(KeyAliasDecoder.decode(""), this.thirdSecureKey);
        result.putInt(DeregisterIn.decode(""), this.thirdLength);
        
        processBundle(result);
      }
    }
  }
  
  /**
   * On a touch down (action 0) it opens the keypad the same way resetInput does and consumes the
   * event; while the keypad is already up, or for any other action, the event passes on.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == 0) {
      if (this.inputLocked) {
        return false;
      }
      if (!this.initialized)
      {
        this.pinEditor.requestFocus();
        showKeypadFor(4);
        this.initialized = true;
        for (int i = 0; i < this.pinLength; i++)
        {
          this.pinFields[i].setText("");
          this.pinFields[i].setBackgroundResource(getUncheckedBackground());
        }
      }
      else
      {
        findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))).setVisibility(View.VISIBLE);
      }
      this.inputLocked = true;
      return true;
    }
    return false;
  }
  
  /**
   * Reapplies the controller's current secure key before showing the keypad, and clears submitted
   * so that the next done() from this keypad session is processed.
   */
  public void showKeypadFor(int keypadType)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + keypadType);
    
    this.keypadCtrl.setSecureKey(this.keypadCtrl.getSecureKey());
    this.keypadCtrl.showKeypad(keypadType);
    this.submitted = false;
    
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Assembles the extras for the keypad activity. Language-dependent values come first, then the
   * optional extra parameters from OMSPinManager, then the explicit settings. Because the explicit
   * puts come later, any key they share with those parameters takes the value set here.
   */
  public Intent buildKeypadIntent(int keypadType, int mode, String value, String title, int maxLength, String message, int defense, int dummyCount)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + keypadType);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + mode);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + value);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + title);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + maxLength);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + message);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + defense);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + dummyCount);
    
    Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);
    // The locale's language code chooses one of three values for the same setting: 0 or 3 for two
    // specific languages, and 1 for any other.
    if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(DeregisterIn.decode(""))) {
      intent.putExtra(KeyAliasDecoder.decode(""), 0);
    } else if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(DeregisterIn.decode(""))) {
      intent.putExtra(KeyAliasDecoder.decode(""), 3);
    } else {
      intent.putExtra(DeregisterIn.decode(""), 1);
    }
    intent.putExtra(KeyAliasDecoder.decode(""), true);
    
    intent.putExtra(DeregisterIn.decode(""), true);
    intent.putExtra(KeyAliasDecoder.decode(""), true);
    if (OMSPinManager.GetMTKParams() != null) {
      intent.putExtras(OMSPinManager.GetMTKParams());
    }
    intent.putExtra(DeregisterIn.decode(""), keypadType);
    intent.putExtra(KeyAliasDecoder.decode(""), mode);
    intent.putExtra(DeregisterIn.decode(""), value);
    intent.putExtra(KeyAliasDecoder.decode(""), false);
    intent.putExtra(DeregisterIn.decode(""), maxLength);
    intent.putExtra(KeyAliasDecoder.decode(""), message);
    intent.putExtra(DeregisterIn.decode(""), 1);
    
    // An empty byte array is passed, so the keypad receives no preset key material.
    intent.putExtra(KeyAliasDecoder.decode(""), new byte[0]);
    intent.putExtra(DeregisterIn.decode(""), title);
    intent.putExtra(KeyAliasDecoder.decode(""), 0);
    intent.putExtra(DeregisterIn.decode(""), false);
    intent.putExtra(KeyAliasDecoder.decode(""), dummyCount);
    
    intent.putExtra(DeregisterIn.decode(""), false);
    intent.putExtra(KeyAliasDecoder.decode(""), true);
    intent.putExtra(DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    intent.putExtra(DeregisterIn.decode(""), defense);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + intent.getExtras().toString());
    
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    return intent;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Restores the per-stage cipher data and the stage, shows the prompt for that stage, and then
   * calls resetState so the keypad restarts empty. Digits typed before the restart are not kept,
   * but stored entries are.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    // Each value must be read under the same key that onSaveInstanceState wrote it with, or it
    // comes back as null or 0.
    this.savedStage = savedInstanceState.getInt(KeyAliasDecoder.decode(""));
    this.firstPin = savedInstanceState.getString(DeregisterIn.decode(""));
    this.firstSecureKey = savedInstanceState.getByteArray(KeyAliasDecoder.decode(""));
    this.firstLength = savedInstanceState.getInt(DeregisterIn.decode(""));
    this.confirmPin = savedInstanceState.getString(KeyAliasDecoder.decode(""));
    this.confirmSecureKey = savedInstanceState.getByteArray(DeregisterIn.decode(""));
    this.confirmLength = savedInstanceState.getInt(KeyAliasDecoder.decode(""));
    this.thirdPin = savedInstanceState.getString(DeregisterIn.decode(""));
    this.thirdSecureKey = savedInstanceState.getByteArray(KeyAliasDecoder.decode(""));
    this.thirdLength = savedInstanceState.getInt(DeregisterIn.decode(""));
    this.stage = savedInstanceState.getInt(KeyAliasDecoder.decode(""));
    if (this.stage == 0)
    {
      if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty()))
      {
        if (this.inputMode == 2)
        {
          this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
          speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
        }
        else
        {
          this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
          speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
        }
      }
      else
      {
        this.messageView.setText(OMSPinManager.GetPinInputStr());
        speakMessage(OMSPinManager.GetPinInputStr());
      }
    }
    else if (this.stage == 1) {
      if ((OMSPinManager.GetPinReInputStr() == null) || (OMSPinManager.GetPinReInputStr().isEmpty()))
      {
        this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
        speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
      }
      else
      {
        this.messageView.setText(OMSPinManager.GetPinReInputStr());
        speakMessage(OMSPinManager.GetPinReInputStr());
      }
    }
    if (this.savedStage == 0) {
      this.pinContainer.setVisibility(View.VISIBLE);
    } else {
      this.pinContainer.setVisibility(View.INVISIBLE);
    }
    resetState();
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Saves the three stored entries, the stage and savedStage so that a recreated activity can
   * continue at the same stage; keep the keys paired with onRestoreInstanceState.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    

    outState.putInt(KeyAliasDecoder.decode(""), this.savedStage);
    outState.putString(DeregisterIn.decode(""), this.firstPin);
    outState.putByteArray(KeyAliasDecoder.decode(""), this.firstSecureKey);
    outState.putInt(DeregisterIn.decode(""), this.firstLength);
    outState.putString(KeyAliasDecoder.decode(""), this.confirmPin);
    outState.putByteArray(DeregisterIn.decode(""), this.confirmSecureKey);
    outState.putInt(KeyAliasDecoder.decode(""), this.confirmLength);
    outState.putString(DeregisterIn.decode(""), this.thirdPin);
    outState.putByteArray(KeyAliasDecoder.decode(""), this.thirdSecureKey);
    outState.putInt(DeregisterIn.decode(""), this.thirdLength);
    outState.putInt(KeyAliasDecoder.decode(""), this.stage);
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    super.onSaveInstanceState(outState);
  }
  
  @Override
  protected void onDestroy()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    

    // Recycles the view tree before the superclass teardown, while the window is still attached.
    RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    
    super.onDestroy();
    // Stops any speech and releases the TextToSpeech engine; errors are only logged, and the field
    // is cleared either way.
    if (this.speech != null) {
      try
      {
        this.speech.stop();
        this.speech.shutdown();
        OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      }
      catch (Exception e)
      {
        OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
      }
    }
    this.speech = null;
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  /**
   * Back is handled like cancel: the base behaviour is not called, and the activity closes through
   * sendResult.
   */
  @Override
  public void onBackPressed()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    Bundle result = new Bundle();
    result.putInt("", 1);
    sendResult(result);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    // Asks the keypad controller to lay itself out again for the new orientation.
    this.keypadCtrl.showKeypad_changeOrientation();
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  // Stores the entered cipher data for the current stage, then checks the decrypted PIN against the configured rules.
  private void verifyPin(Bundle extras, int mode, IOnePassPinValidateResultCallback callback)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    // The second string extra is read but not used; only the cipher text, secure key and length
    // reach the stage slots.
    String cipherText = extras.getString(KeyAliasDecoder.decode(""));
    extras.getString(DeregisterIn.decode(""));
    
    byte[] secureKey = extras.getByteArray(KeyAliasDecoder.decode(""));
    
    int length = extras.getInt(DeregisterIn.decode(""), 0);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + extras);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + mode);
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + this.stage);
    if (this.stage == 0)
    {
      this.firstPin = cipherText;
      this.firstLength = length;
      this.firstSecureKey = secureKey;
    }
    else if (this.stage == 1)
    {
      this.confirmPin = cipherText;
      this.confirmLength = length;
      this.confirmSecureKey = secureKey;
    }
    else if (this.stage == 2)
    {
      this.thirdPin = cipherText;
      this.thirdLength = length;
      this.thirdSecureKey = secureKey;
    }
    // Mode 2, and mode 1 at the confirmation stage, skip the rule checks here: mode 2 is checked
    // in onSuccess against the stored key, and the confirmation is compared with the first entry
    // there.
    if (mode == 2)
    {
      OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + mode);
      

      callback.onSuccess(null);
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      return;
    }
    if ((mode == modeRegister) && (this.stage != 0))
    {
      OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + mode);
      

      callback.onSuccess(null);
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      return;
    }
    byte[] pin = null;
    boolean valid = true;
    String errorMessage = "";
    try
    {
      TransKeyCipher cipher = new TransKeyCipher(KeyAliasDecoder.decode(""));
      cipher.setSecureKey(secureKey);
      // The buffer size is the length reported by the keypad; for example, length 6 gives 6 bytes
      // for the plain digits.
      pin = new byte[length];
      if (!cipher.getDecryptCipherData(cipherText, pin))
      {
        OnePassLogger.e("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
        errorMessage = DeregisterIn.decode("");
        valid = false;
      }
      // The sequence rule runs only when mIsPwSeq is false, and checkSeqA must return true for the
      // PIN to pass with the configured limit. A failure sets valid to false but the repeat check
      // still runs, so its message can replace this one.
      if (!OMSPinManager.mIsPwSeq)
      {
        int seqLimit = OMSPinManager.getPwSeqLength();
        OnePassLog.d(KeyAliasDecoder.decode("") + seqLimit);
        if (ASMCheckUtility.checkSeqA(pin, seqLimit))
        {
          OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
        }
        else
        {
          OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
          
          errorMessage = OMSPinManager.GetPinConsecutiveStr();
          if ((errorMessage == null) || (errorMessage.isEmpty())) {
            errorMessage = getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
          }
          valid = false;
        }
      }
      // The repeated-character rule works the same way: it runs when mIsPwSame is false, and
      // passwd_count_same must return true for the PIN to pass.
      if (!OMSPinManager.mIsPwSame)
      {
        int sameLimit = OMSPinManager.getPwSameLength();
        OnePassLog.d(DeregisterIn.decode("") + sameLimit);
        if (ASMCheckUtility.passwd_count_same(pin, sameLimit))
        {
          OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
        }
        else
        {
          OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
          
          errorMessage = OMSPinManager.GetPinSameStr();
          if ((errorMessage == null) || (errorMessage.isEmpty())) {
            errorMessage = getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode("")));
          }
          valid = false;
        }
      }
      OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + valid);
      if (valid)
      {
        // The external validator sees only the first entry and reports back to this activity's
        // onSuccess or onError. The finally block zeroes pin as soon as onValidate returns, so the
        // validator must read the bytes before returning.
        if ((OMSPinManager.GetValidator() != null) && (this.stage == 0))
        {
          OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
          OMSPinManager.GetValidator().onValidate(pin, this);
        }
        else
        {
          callback.onSuccess(null);
        }
      }
      else
      {
        callback.onError(errorMessage, null);
      }
    }
    catch (Exception e)
    {
      OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
      
      callback.onError(e.getMessage(), null);
    }
    finally
    {
      // Clears the plain digits on every path, including after errors.
      if (pin != null) {
        Arrays.fill(pin, (byte)0);
      }
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Decrypts keypad cipher text into a new buffer of the given length. If decryption reports
   * failure, it logs a warning and still returns the buffer. It returns null only when an
   * exception is thrown before the buffer is created, for example when the length is negative.
   */
  public static byte[] decryptPinData(String cipherText, byte[] secureKey, int length)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    
    byte[] plain = null;
    try
    {
      TransKeyCipher cipher = new TransKeyCipher(DeregisterIn.decode(""));
      cipher.setSecureKey(secureKey);
      plain = new byte[length];
      if (!cipher.getDecryptCipherData(cipherText, plain)) {
        OnePassLogger.w("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      }
    }
    catch (Exception e)
    {
      OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    return plain;
  }
  
  /**
   * Runs PBKDF2 over the plain PIN, with the salt taken from requestBundle, 1024 iterations and 32
   * as the output length. It returns null on an OmsException; the sessionKey argument is not read.
   */
  private byte[] deriveKey(byte[] sessionKey, byte[] pin)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    PaddedCipher paddedCipher = new PaddedCipher();
    try
    {
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      return paddedCipher.pbkdf2(pin, requestBundle.getByteArray(""), 1024, 32);
    }
    catch (OmsException e)
    {
      OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
      

      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    }
    return null;
  }
  
  /**
   * Encrypts the data with a fixed wrap key made from a constant string's bytes, and returns null
   * on an AuthException.
   */
  private byte[] wrapPin(byte[] data)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    try
    {
      return CryptoHelper.encryptwithWrapKey(data, DeregisterIn.decode("").getBytes());
    }
    catch (AuthException e)
    {
      OnePassLogger.e("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + e.getMessage());
      
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    }
    return null;
  }
  
  /**
   * The arguments are given as (type, name) but passed to getIdentifier as (name, type). It
   * returns 0 when no matching resource exists in this package.
   */
  public int getResourceId(String type, String name)
  {
    return getResources().getIdentifier(name, type, getPackageName());
  }
  
  /**
   * Keypad cancel callback. When mIsPINCancelFinish is set it closes with the cancel status;
   * otherwise it performs the same steps as resetState so the user can start the current entry
   * again.
   */
  @Override
  public final void cancel(Intent intent)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    if (OMSPinManager.mIsPINCancelFinish)
    {
      Bundle result = new Bundle();
      result.putInt("", 1);
      sendResult(result);
    }
    else
    {
      this.inputLocked = false;
      this.keypadCtrl.ClearAllData();
      this.filledCount = 0;
      clearPinFields(true);
      this.initialized = false;
      resetInput();
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Restarts the current entry. It unlocks input, clears the keypad data and the count, and resets
   * the box tags and backgrounds. Setting initialized to false before resetInput makes resetInput
   * blank the box text and reopen the keypad. The stage and stored entries are left as they are.
   */
  public void resetState()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    this.inputLocked = false;
    this.keypadCtrl.ClearAllData();
    this.filledCount = 0;
    clearPinFields(true);
    this.initialized = false;
    resetInput();
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Keypad completion callback. inputLocked is cleared first so the keypad can be reopened; a null
   * intent or a second call in the same session is ignored.
   */
  @Override
  public void done(Intent intent)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    
    this.inputLocked = false;
    if (intent == null)
    {
      OnePassLogger.w("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      return;
    }
    if (this.submitted) {
      return;
    }
    this.submitted = true;
    String[] digits = new String[this.pinLength];
    // Every box must hold text. For example, with pinLength 6 and only 4 digits typed, box index 4
    // is empty, so a minimum-length error is shown and the entry restarts.
    for (int i = 0; i < this.pinLength; i++)
    {
      digits[i] = this.pinFields[i].getText().toString();
      if ((digits[i] == null) || (digits[i].length() == 0))
      {
        if ((OMSPinManager.GetPinMinSizeStr() == null) || (OMSPinManager.GetPinMinSizeStr().isEmpty())) {
          showError(String.format(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), new Object[] { Integer.valueOf(this.pinLength) }), OMSPinManager.GetShowErrorMsgType(), false);
        } else {
          showError(OMSPinManager.GetPinMinSizeStr(), OMSPinManager.GetShowErrorMsgType(), false);
        }
        resetState();
        
        OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
        return;
      }
    }
    // The intent extras carry the cipher text, secure key and length; verifyPin answers through
    // this activity's onSuccess or onError.
    verifyPin(intent.getExtras(), this.inputMode, this);
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Keypad key callback: action 0 adds a digit, 1 deletes one and 2 clears all; other values only
   * log.
   */
  @Override
  public void input(int action)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    if (action == 0)
    {
      // With inline errors (type 1), the next key press hides the error, and on the first entry of
      // mode 1 it also restores the prompt that the error replaced.
      if (OMSPinManager.GetShowErrorMsgType() == 1)
      {
        if (this.errorView != null) {
          this.errorView.setVisibility(View.INVISIBLE);
        }
        OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + this.stage + KeyAliasDecoder.decode("") + this.errorShowing);
        if ((this.inputMode == modeRegister) && (this.stage == 0) && (this.errorShowing))
        {
          if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty()))
          {
            if (this.inputMode == 2)
            {
              this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
              speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
            }
            else
            {
              this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
              speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
            }
          }
          else
          {
            this.messageView.setText(OMSPinManager.GetPinInputStr());
            speakMessage(OMSPinManager.GetPinInputStr());
          }
          this.errorShowing = false;
        }
      }
      // The count never exceeds pinLength. For example, with pinLength 6 the sixth press makes
      // filledCount 6, and when mIsPINConfFinish is set message 1 is sent to completionHandler.
      if (this.filledCount < this.pinLength)
      {
        this.filledCount += 1;
        markFieldFilled();
        if ((OMSPinManager.mIsPINConfFinish) && (this.pinLength == this.filledCount)) {
          this.completionHandler.sendEmptyMessage(1);
        }
      }
    }
    else if (action == 1)
    {
      // clearPinFields(false) uses filledCount - 1, so it must run before the decrement. For
      // example, a count of 3 clears box index 2 and then becomes 2.
      if (this.filledCount > 0)
      {
        clearPinFields(false);
        this.filledCount -= 1;
      }
    }
    else if (action == 2) {
      // Blanks the text and background of every box and sets the count to 0.
      for (int i = 0; i < this.pinLength; i++)
      {
        this.pinFields[i].setText("");
        this.pinFields[i].setBackgroundResource(getUncheckedBackground());
        this.filledCount = 0;
      }
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  // Hands the result to the caller's receiver and closes the screen.
  private void sendResult(Bundle result)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    
    // Without a receiver nothing is sent and the activity stays open; resultSent remains false, so
    // onPause will try again.
    if (this.resultReceiver == null)
    {
      OnePassLogger.w("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    }
    else
    {
      Bundle wrapper = new Bundle();
      // The result is nested inside another bundle and sent with the DIALOG_RESULT code;
      // setResult(-1) is RESULT_OK.
      wrapper.putBundle("", result);
      this.resultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, wrapper);
      this.resultSent = true;
      setResult(-1);
      finish();
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    }
  }
  
  /**
   * Creates one EditText per digit. If the layout has a container, a box view is inflated and
   * added for each index; otherwise the boxes come from the layout by ids numbered from 1, so
   * index 0 uses the id ending in 1.
   */
  private void initPinFields()
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    LinearLayout container = (LinearLayout)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
    
    this.pinFields = new EditText[this.pinLength];
    if (container == null)
    {
      OnePassLogger.w("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      for (int j = 0; j < this.pinLength; j++) {
        this.pinFields[j] = ((EditText)findViewById(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("") + (j + 1))));
      }
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      return;
    }
    LayoutInflater inflater = (LayoutInflater)getSystemService(DeregisterIn.decode(""));
    for (int i = 0; i < this.pinLength; i++)
    {
      View fieldView = inflater.inflate(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode("")), null);
      
      EditText field = (EditText)fieldView.findViewById(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode("")));
      
      this.pinFields[i] = field;
      container.addView(fieldView);
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Marks box filledCount - 1, so it must be called after the increment; for example, going from 0
   * to 1 digits marks box 0 with the mask text, a true tag and the checked background.
   */
  private void markFieldFilled()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    int i = this.filledCount - 1;
    if (this.pinFields[i] != null)
    {
      this.pinFields[i].setText(KeyAliasDecoder.decode(""));
      
      this.pinFields[i].setTag(Boolean.valueOf(true));
      this.pinFields[i].setBackgroundResource(getCheckedBackground());
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Resets the tag and background of every box, or of only the last filled one; box text is not
   * changed here and is blanked later by resetInput.
   */
  private void clearPinFields(boolean clearAll)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));

    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + clearAll);
    if (clearAll)
    {
      for (int i = 0; i < this.pinFields.length; i++) {
        if (this.pinFields[i] != null)
        {
          this.pinFields[i].setTag(Boolean.valueOf(false));
          this.pinFields[i].setBackgroundResource(getUncheckedBackground());
        }
      }
      OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      
      return;
    }
    int j = this.filledCount - 1;
    if (this.pinFields[j] != null)
    {
      this.pinFields[j].setTag(Boolean.valueOf(false));
      this.pinFields[j].setBackgroundResource(getUncheckedBackground());
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Uses the integrator's unchecked-box drawable when its id is positive, and otherwise looks up
   * the default drawable by name.
   */
  private int getUncheckedBackground()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    if (OMSPinManager.GetPinUncheckResId() > 0)
    {
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      

      return OMSPinManager.GetPinUncheckResId();
    }
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    

    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    return getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Same fallback rule as getUncheckedBackground, for the filled-box drawable.
   */
  private int getCheckedBackground()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    if (OMSPinManager.GetPinCheckResId() > 0)
    {
      OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      

      return OMSPinManager.GetPinCheckResId();
    }
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    

    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    return getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * displayType 1 shows the message inline and hides it after a delay; any other type shows a
   * short toast. When restoreTitle is set, the toast path puts the entry prompt back at once,
   * while the inline path leaves that to the delayed task through errorPending.
   */
  private void showError(String message, int displayType, boolean restoreTitle)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + message);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + displayType);
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + restoreTitle);
    if (displayType == 1)
    {
      this.errorShowing = true;
      if (this.errorView != null)
      {
        this.errorView.setVisibility(View.VISIBLE);
        this.errorView.setText(message);
      }
      scheduleErrorHide(restoreTitle);
    }
    else
    {
      Toast.makeText(this, message, 0).show();
      if (restoreTitle) {
        if ((OMSPinManager.GetPinInputStr() == null) || (OMSPinManager.GetPinInputStr().isEmpty()))
        {
          if (this.inputMode == 2)
          {
            this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
            speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
          }
          else
          {
            this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
            speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
          }
        }
        else
        {
          this.messageView.setText(OMSPinManager.GetPinInputStr());
          speakMessage(OMSPinManager.GetPinInputStr());
        }
      }
    }
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Removing the earlier post first means only the newest error's 1600 ms timer runs, so a quick
   * second error is not hidden early.
   */
  private void scheduleErrorHide(boolean pending)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    this.errorPending = pending;
    this.mainHandler.removeCallbacks(this.clearErrorRunnable);
    this.mainHandler.postDelayed(this.clearErrorRunnable, 1600L);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  // True only when both arrays are non-empty and equal.
  private boolean bytesMatch(byte[] first, byte[] second)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    
    // Both checks run. An empty or null array also shows a long toast, and Arrays.equals decides
    // the rest. For example, two null arrays are equal to Arrays.equals but still return false
    // because of the first check.
    boolean matched = true;
    if ((first == null) || (first.length <= 0) || (second == null) || (second.length <= 0))
    {
      OnePassLogger.w("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      

      Toast.makeText(this, getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))), 1).show();
      
      matched = false;
    }
    if (!Arrays.equals(first, second))
    {
      OnePassLogger.w("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
      matched = false;
    }
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    return matched;
  }
  
  @Override
  public void onInit(int status) {}
  
  /**
   * Receives the verifyPin or validator result and acts on the mode and stage. It always ends by
   * clearing initialized, except when the local failure limit is reached, where it returns early.
   */
  @Override
  public void onSuccess(Bundle bundle)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + this.inputMode);
    
    Bundle result = new Bundle();
    switch (this.inputMode)
    {
    case modeRegister: 
      // The first entry passed its checks: the stage moves to 1 and the keypad restarts with the
      // re-entry prompt.
      if (this.stage == 0)
      {
        this.stage = 1;
        resetState();
        if ((OMSPinManager.GetPinReInputStr() == null) || (OMSPinManager.GetPinReInputStr().isEmpty()))
        {
          this.messageView.setText(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode("")));
          speakMessage(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))));
        }
        else
        {
          this.messageView.setText(OMSPinManager.GetPinReInputStr());
          speakMessage(OMSPinManager.GetPinReInputStr());
        }
        resetInput();
      }
      else if (this.stage == 1)
      {
        byte[] firstData = decryptPinData(this.firstPin, this.firstSecureKey, this.firstLength);
        byte[] confirmData = decryptPinData(this.confirmPin, this.confirmSecureKey, this.confirmLength);
        
        boolean matched = bytesMatch(firstData, confirmData);
        OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + matched);
        // The confirmation does not match: the flow goes back to stage 0, and the error is shown
        // with restoreTitle set so the first-entry prompt comes back.
        if (!matched)
        {
          OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
          this.stage = 0;
          if ((OMSPinManager.GetPinNotSameStr() == null) || (OMSPinManager.GetPinNotSameStr().isEmpty())) {
            showError(getString(getResourceId(DeregisterIn.decode(""), KeyAliasDecoder.decode(""))), OMSPinManager.GetShowErrorMsgType(), true);
          } else {
            showError(OMSPinManager.GetPinNotSameStr(), OMSPinManager.GetShowErrorMsgType(), true);
          }
          resetState();
          resetInput();
        }
        else
        {
          // The derived key and its wrapped form are both returned. resultSent is set before
          // sendResult, so onPause will not send a second result even when there is no receiver.
          byte[] derivedKey = deriveKey(this.sessionKey, firstData);
          
          byte[] wrappedKey = wrapPin(derivedKey);
          
          result.putByteArray(DeregisterIn.decode(""), wrappedKey);
          
          result.putByteArray(KeyAliasDecoder.decode(""), derivedKey);
          
          result.putInt(DeregisterIn.decode(""), 1);
          
          result.putInt("", 0);
          
          this.resultSent = true;
          sendResult(result);
          
          Arrays.fill(firstData, (byte)0);
          Arrays.fill(confirmData, (byte)0);
        }
      }
      break;
    // Derives a key from the single entry and decrypts it with the stored wrap key; the entry is
    // accepted only when the output equals the bytes of a fixed expected string.
    case 2: 
    {
      byte[] pinData = decryptPinData(this.firstPin, this.firstSecureKey, this.firstLength);
      
      byte[] derivedKey = deriveKey(this.sessionKey, pinData);
      
      WrapKeyProvider keyProvider = new WrapKeyProvider(getApplicationContext());
      
      byte[] wrapKey = keyProvider.getKey(this.requestBundle.getString(""));
      
      boolean verified = false;
      try
      {
        String expected = KeyAliasDecoder.decode("");
        byte[] unwrapped = CryptoHelper.decryptwithWrapKey(derivedKey, wrapKey);
        
        verified = Arrays.equals(expected.getBytes(), unwrapped);
        if (!verified) {
          OnePassLogger.w("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
        }
      }
      catch (AuthException e)
      {
        OnePassLogger.e("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + e.getMessage());
        
        OnePassLogger.e("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
      }
      if (!verified) {
        // When the server keeps the count, the failure is reported with requestBundle, and
        // failCountHandler receives the reply; the local counter is not touched.
        if (OMSManager.IsUseVerifyCountFromServer())
        {
          OnePassLog.d(DeregisterIn.decode(""));
          LocalFailCount localFailCount = new LocalFailCount();
          localFailCount.sendToServerFailAuth(this, this.requestBundle, this.failCountHandler);
        }
        else
        {
          this.failCount += 1;
          // With a verify count below 2, no count message is shown. Otherwise the message is
          // formatted with the failures so far and the maximum, for example 2 and 5.
          if (OMSPinManager.GetVerifyCount() < 2)
          {
            if (this.errorView != null) {
              this.errorView.setVisibility(View.INVISIBLE);
            }
          }
          else {
            showError(String.format(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))), new Object[] { Integer.valueOf(this.failCount), Integer.valueOf(OMSPinManager.GetVerifyCount()) }), OMSPinManager.GetShowErrorMsgType(), false);
          }
          // When the count reaches the limit, for example the third failure with a limit of 3,
          // PinResetTask runs after 500 ms and the keypad is not reopened. The equality test means
          // a failure past the limit does not post it.
          if (this.failCount == OMSPinManager.GetVerifyCount())
          {
            new Handler().postDelayed(new PinResetTask(this), 500L);
            return;
          }
          else
          {
            OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
            this.stage = 0;
            resetState();
            resetInput();
          }
        }
      }
      else
      {
        result.putByteArray(KeyAliasDecoder.decode(""), derivedKey);
        // The slot for the wrapped key is set to null in mode 2, because only the derived key is
        // returned.
        result.putByteArray(DeregisterIn.decode(""), null);
        result.putInt(KeyAliasDecoder.decode(""), 2);
        result.putInt("", 0);
        this.resultSent = true;
        sendResult(result);
      }
      break;
    }
    }
    this.initialized = false;
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Failure callback from verifyPin or the validator. It shows the message inline (hidden after
   * the delay, prompt not restored) or as a long toast, then restarts the current entry at the
   * same stage.
   */
  @Override
  public void onError(String message, Bundle bundle)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + message);
    if (OMSPinManager.GetShowErrorMsgType() == 1)
    {
      if (this.errorView != null)
      {
        this.errorView.setVisibility(View.VISIBLE);
        this.errorView.setText(message);
      }
      scheduleErrorHide(false);
    }
    else
    {
      Toast.makeText(this, message, 1).show();
    }
    resetState();
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Closes with a result carrying 2, the optional message and status 5; resultSent is set first.
   */
  private void finishWithMessage(String message)
  {
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
    OnePassLogger.i("", DeregisterIn.decode(""), KeyAliasDecoder.decode("") + message);
    
    Bundle result = new Bundle();
    result.putInt(DeregisterIn.decode(""), 2);
    if (message != null) {
      result.putString("", message);
    }
    result.putInt("", 5);
    
    this.resultSent = true;
    sendResult(result);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  // PinResetTask: 실패 횟수가 다 차면 잠김으로 끝낸다
  static void resetPinState(OnePassPinActivity activity, String message)
  {
    activity.finishWithMessage(message);
  }
  
  /**
   * Closes with a result carrying 2, status 6 and the given code.
   */
  private void finishWithCode(int code)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode("") + code);
    
    Bundle result = new Bundle();
    result.putInt(KeyAliasDecoder.decode(""), 2);
    result.putInt("", 6);
    result.putInt(DeregisterIn.decode(""), code);
    
    this.resultSent = true;
    sendResult(result);
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  /**
   * Package-private, so other classes in this package can end the flow; it sends 2 with status -1.
   */
  final void cancelPin()
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    Bundle result = new Bundle();
    result.putInt(KeyAliasDecoder.decode(""), 2);
    
    result.putInt("", -1);
    
    this.resultSent = true;
    sendResult(result);
    
    OnePassLogger.d("", DeregisterIn.decode(""), KeyAliasDecoder.decode(""));
  }
  
  /**
   * Handles a failure count reported from outside this class. It returns to stage 0, shows one
   * message when remaining is 0 and otherwise the current and maximum counts (skipped when the
   * verify count is below 2), then restarts the entry; lockTime is not read.
   */
  final void onVerifyFailure(int maxCount, int currentCount, int lockTime, int remaining)
  {
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    this.stage = 0;
    if (OMSPinManager.GetVerifyCount() < 2)
    {
      if (this.errorView != null) {
        this.errorView.setVisibility(View.INVISIBLE);
      }
    }
    else
    {
      if (remaining == 0) {
        showError(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))), OMSPinManager.GetShowErrorMsgType(), false);
      } else {
        showError(String.format(getString(getResourceId(KeyAliasDecoder.decode(""), DeregisterIn.decode(""))), new Object[] { Integer.valueOf(currentCount), Integer.valueOf(maxCount) }), OMSPinManager.GetShowErrorMsgType(), false);
      }
    }
    OnePassLogger.i("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
    resetState();
    resetInput();
    OnePassLogger.d("", KeyAliasDecoder.decode(""), DeregisterIn.decode(""));
  }
  
  private void processBundle(Bundle bundle) {}
}
