/*
 * Hosts the pattern lock screen as a dialog and reacts to its PatternAuthView through onResult and
 * onStatus, after setupViews registers this dialog with the view. onCreate must run first: it
 * loads the PatternDesign and LockManager singletons and builds the views. It also creates the
 * AccessibilityManager, the reusable AccessibilityEvent and the TextToSpeech engine that the
 * callbacks and AccessibilityAnnouncer use. A success, or a final failure while the dialog is
 * hidden, goes through lockAndDismiss, which makes the screen inert, waits briefly for speech to
 * end and then dismisses. Spoken feedback is produced only while touch exploration is on.
 */
package com.priretec.lockmodule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternEventListener;
import com.priretec.lockmodule.view.PatternAuthView;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.pattern.R;

public class PatternDialog extends Dialog implements PatternEventListener {

    private static final String TAG = "PatternDialog";

    /**
     * Chosen by the caller and handed to the pattern view in setupViews; onStatus branches on this
     * field, while onResult branches on the mode passed to it.
     */
    int mode = 4; // 4/5/7
    PatternAuthView patternView;
    TextView descriptionView;
    TextView errorView;
    LockManager lockManager;
    PatternDesign design;
    ImageView closeButton;
    TextToSpeech tts;
    AccessibilityManager manager;
    private LinearLayout content;
    Context context;
    /**
     * Obtained once in onCreate and reused for every announcement AccessibilityAnnouncer sends.
     */
    AccessibilityEvent event;
    private Bundle bundle;
    /**
     * Source of the user-facing message texts, built from design in onCreate.
     */
    private CharsetNames patternMarker;
    /**
     * Counts the 100 ms waits lockAndDismiss has made for speech to end; waiting stops once it
     * reaches 100.
     */
    private int speechWaitTicks;

    /**
     * Only stores its arguments. Views, design and services are set up later in onCreate, so the
     * callbacks and lockAndDismiss depend on onCreate having run.
     */
    public PatternDialog(Context context, int themeResId, int mode, Bundle bundle) {
        super(context, themeResId);
        OnePassLogger.d(TAG, "PatternDialog", ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG, "PatternDialog", CharsetNames.decodeString("") + mode);
        OnePassLogger.i(TAG, "PatternDialog", ErrorMessages.decodeString("") + bundle);
        this.context = context;
        this.mode = mode;
        this.bundle = bundle;
        OnePassLogger.d(TAG, "PatternDialog", CharsetNames.decodeString(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        // design has to be loaded before setupViews, which reads it for colours, the extra close
        // view and the status bar.
        design = PatternDesign.getInstance(context);
        patternMarker = new CharsetNames(design, context);
        lockManager = LockManager.getInstance(context);
        // Each style other than 4 looks up a window animation resource by name through
        // getResourceId; a name that does not resolve yields 0.
        switch (design.getDialogAnimationStyle()) {
            case 0:
                getWindow().getAttributes().windowAnimations =
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                break;
            case 1:
                getWindow().getAttributes().windowAnimations =
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                break;
            case 2:
                getWindow().getAttributes().windowAnimations =
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                break;
            case 3:
                getWindow().getAttributes().windowAnimations =
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                break;
            case 4:
                // style 4 keeps the window's default animation
                break;
            default:
                getWindow().getAttributes().windowAnimations =
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                break;
        }

        setupViews();

        // The mode read back here is the one setupViews just gave the view. Mode 4 shows the
        // default description, mode 5 needs a registered pattern, and mode 7 shows the registered
        // description.
        if (patternView.getMode() == 4) {
            descriptionView.setText(patternMarker.getDefaultDescription());
        } else if (patternView.getMode() == 5) {
            // With nothing registered there is nothing to check against, so mode 5 shows an error
            // and blocks drawing.
            if (!lockManager.isRegistered()) {
                errorView.setText(patternMarker.getNotRegisteredMessage());
                patternView.setInputEnable(false);
            } else {
                descriptionView.setText(patternMarker.getRegisteredDescription());
                patternView.setMode(5);
            }
        } else if (patternView.getMode() == 7) {
            descriptionView.setText(patternMarker.getRegisteredDescription());
            patternView.setMode(7);
        }
        patternView.setAddInfo(bundle);

        content.setOnClickListener(new ContentClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));

        // The manager must exist before the timer starts and before any callback, because
        // speakText, onStatus and AccessibilityAnnouncer all query it.
        manager = (AccessibilityManager) getContext().getSystemService(ErrorMessages.decodeString(""));
        if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
            OnePassLogger.i(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
        } else
            OnePassLogger.i(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));

        // AccessibilityEvent.obtain returns a pooled event; this one is kept for the dialog's
        // lifetime.
        event = AccessibilityEvent.obtain();
        // TextToSpeech starts its engine asynchronously and TtsInitListener receives the init
        // status, so speech requested before init completes may fail.
        tts = new TextToSpeech(context, new TtsInitListener(this));

        // Only the container itself is dropped from accessibility; its children stay reachable.
        content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        closeButton.setContentDescription(CharsetNames.decodeString(""));
        closeButton.setOnHoverListener(new HoverListener(this));
        // Started last because AccessibilityAnnouncer reads manager, event, design and
        // descriptionView through such a timer, so all of them must already be set.
        new AnnouncementTimer(this, 100L, 100L).start();
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));

    }

    /**
     * For window state changes, the default text is replaced by one empty entry and returning true
     * ends population, so the dialog's appearance is not read out with its default text. All other
     * event types keep the platform behaviour.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().add("");
            OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
            return true;
        } else {
            OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    /**
     * Receives the final outcome from the pattern view. A negative mode or trial count is rejected
     * with false and no UI change; otherwise the method returns true. Success closes through
     * lockAndDismiss. In modes 5 and 7, a failure below the limit with no biometric data leaves
     * the error text unchanged.
     */
    @Override
    public boolean onResult(boolean result, int mode, int trialCount, Bundle bundle) {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        if (mode < 0) {
            OnePassLogger.w(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString("") + mode);
            OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
            return false;
        }

        if (trialCount < 0) {
            OnePassLogger.w(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString("") + trialCount);
            OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
            return false;
        }

        OnePassLogger.i(TAG, ErrorMessages.decodeString(""),
                CharsetNames.decodeString("") + result +
                        ErrorMessages.decodeString("") + mode +
                        CharsetNames.decodeString("") + trialCount);

        if (result) {
            lockAndDismiss(bundle);
        } else {
            // Mode 4 has no attempt limit here; it only shows the failure text.
            if (mode == 4) {
                errorView.setText(patternMarker.getFailureMessage());
            } else if (mode == 5) {

                // The alert is built up front but shown only when the limit is reached and design
                // does not ask to hide the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle(context.getResources().getString(
                        getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""))));

                // Biometric data takes priority. The message shows trialCount against
                // getMaxWrongCnt, for example 2 and 5 between fixed separators. The data is then
                // cleared, so the next failure falls through to the count check.
                if (lockManager.getBiodata() != null) {
                    errorView.setText(patternMarker.getBiometricMessage() + ErrorMessages.decodeString("") + trialCount + CharsetNames.decodeString("") + design.getMaxWrongCnt() + ErrorMessages.decodeString(""));
                    lockManager.setBiodata(null);

                } else if (trialCount >= design.getMaxWrongCnt()) {
                    errorView.setText(patternMarker.getWrongCountMessage() + CharsetNames.decodeString("") + trialCount + ErrorMessages.decodeString("") + design.getMaxWrongCnt() + CharsetNames.decodeString(""));

                    // When design hides the dialog there is no alert, and the dialog locks and
                    // closes at once. Otherwise the alert's button dismisses this dialog, and
                    // DismissListener, given the same bundle, handles the close.
                    if (design.isHideDialog()) {
                        lockAndDismiss(bundle);
                    } else {
                        alert.setMessage(patternMarker.getWrongCountMessage() + ErrorMessages.decodeString("") + trialCount + CharsetNames.decodeString("") + design.getMaxWrongCnt() + ErrorMessages.decodeString(""))
                                .setPositiveButton(context.getResources().getString(getResourceId(CharsetNames.decodeString(""), ErrorMessages.decodeString(""))),
                                        new DismissClickListener(this))
                                .setOnDismissListener(new DismissListener(this, bundle))
                                .show();
                    }
                }
            } else if (mode == 7) {

                // Same failure handling as mode 5, with its own title and button texts looked up
                // by name.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle(context.getResources().getString(getResourceId(CharsetNames.decodeString(""), ErrorMessages.decodeString(""))));
                if (lockManager.getBiodata() != null) {
                    errorView.setText(patternMarker.getBiometricMessage() + CharsetNames.decodeString("") + trialCount + ErrorMessages.decodeString("") + design.getMaxWrongCnt() + CharsetNames.decodeString(""));
                    lockManager.setBiodata(null);
                } else if (trialCount >= design.getMaxWrongCnt()) {
                    errorView.setText(patternMarker.getWrongCountMessage() + ErrorMessages.decodeString("") + trialCount + CharsetNames.decodeString("") + design.getMaxWrongCnt() + ErrorMessages.decodeString(""));

                    if (design.isHideDialog()) {
                        lockAndDismiss(bundle);
                    } else {
                        alert.setMessage(patternMarker.getWrongCountMessage() + CharsetNames.decodeString("") + trialCount + ErrorMessages.decodeString("") + design.getMaxWrongCnt() + CharsetNames.decodeString(""))
                                .setPositiveButton(context.getResources().getString(getResourceId(ErrorMessages.decodeString(""), CharsetNames.decodeString(""))),
                                        new DismissClickListener(this))
                                .setOnDismissListener(new DismissListener(this, bundle))
                                .show();
                    }
                }

                if (trialCount < 0) {
                    lockAndDismiss(bundle);
                }
            }
        }
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        return true;
    }

    /**
     * Takes progress updates from the pattern view: status picks the action and description
     * carries the text. A negative status or wrongCount returns false and does nothing. A null
     * description is treated as empty, so the string calls below cannot fail on it.
     */
    @Override
    public boolean onStatus(int status, String description, int wrongCount) {
        String dur = "";
        OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(TAG,
                CharsetNames.decodeString(""),
                ErrorMessages.decodeString("") + status + CharsetNames.decodeString("") + description + ErrorMessages.decodeString("") + wrongCount);


        if (status < 0) {
            OnePassLogger.w(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString("") + status);
            OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
            return false;
        }

        if (wrongCount < 0) {
            OnePassLogger.w(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString("") + wrongCount);
            OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
            return false;
        }

        if (description == null) {
            description = dur;
        }

        switch (status) {
            case PatternAuthView.MODE_CONTENT:
                descriptionView.setText(description);
                break;
            case PatternAuthView.MODE_DESC:
                // A description equal to one fixed marker closes the dialog instead of being
                // shown.
                if (description.equals(CharsetNames.decodeString(""))) {
                    this.dismiss();
                } else {
                    if (this.mode == 5) {

                        // A message that already contains the locked text is shown as is, without
                        // counts.
                        if (description.contains(patternMarker.getLockedMessage())) {
                            errorView.setText(description);
                        } else {
                            // Example: wrongCount 3 with getMaxWrongCnt 5 shows the description
                            // followed by 3 and 5 between fixed separators, while wrongCount 0
                            // shows the description alone.
                            if (wrongCount > 0) {
                                String result = description + ErrorMessages.decodeString("") + wrongCount + CharsetNames.decodeString("") + design.getMaxWrongCnt() + ErrorMessages.decodeString("");
                                errorView.setText(result);
                                // At or past the limit, with touch exploration on, the pattern
                                // view is removed from accessibility so it can no longer be
                                // explored.
                                if (wrongCount >= design.getMaxWrongCnt()) {
                                    if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
                                        OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
                                        patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                    }
                                }
                            } else {
                                errorView.setText(description);
                            }
                        }
                    } else if (this.mode == 7) {

                        if (description.contains(patternMarker.getLockedMessage())) {
                            errorView.setText(description);
                        } else {
                            if (wrongCount > 0) {
                                int totalCount = 0;
                                String result = dur;
                                // Mode 7 appends the counts only to a non-empty description; an
                                // empty one is shown as the empty string.
                                if (!description.isEmpty() && !description.equals(dur)) {
                                    totalCount = wrongCount;
                                    result = description + CharsetNames.decodeString("") + totalCount + (ErrorMessages.decodeString("")) + design.getMaxWrongCnt() + (CharsetNames.decodeString(""));
                                } else {
                                    result = description;
                                }
                                errorView.setText(result);

                                if (wrongCount >= design.getMaxWrongCnt()) {
                                    if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
                                        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
                                        patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                    }
                                }
                            } else {
                                errorView.setText(description);
                            }
                        }
                    } else {
                        errorView.setText(description);
                    }
                }
                break;
            // speakText speaks only while touch exploration is on, so the speech cases are silent
            // otherwise.
            case PatternAuthView.MODE_TTS:
                speakText(description);
                break;
            // Stopping first drops queued and current speech, so speakText then starts fresh
            // rather than queuing behind it.
            case PatternAuthView.MODE_CANCEL_TTS:
                tts.stop();
                speakText(description);
                break;
            case PatternAuthView.MODE_AUTH_TEXT:
            case PatternAuthView.MODE_REG_TEXT:
                speakText(description);
                if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
                    // lockAndDismiss, which the result calls next, lets the speech finish
                    OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
                }
                break;
            // Clears the error line by setting it to the empty string.
            case PatternAuthView.MODE_REMOVE_DESC:
                errorView.setText(dur);
                break;
            default:
        }
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        return true;
    }


    /**
     * Inflates the layout, binds the views by id and styles the pattern view from design. It ends
     * by registering this dialog with the view as its PatternEventListener.
     */
    private void setupViews() {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        // Modes 4, 5 and 7 all use the same layout, and the lookups below rely on one having been
        // set.
        switch (this.mode) {
            case 4:
                this.setContentView(R.layout.onepass_activity_pattern_authenticator);
                break;
            case 5:
            case 7:
                this.setContentView(R.layout.onepass_activity_pattern_authenticator);
                break;
        }

        // setting views
        patternView = (PatternAuthView) findViewById(R.id.onepass_pattern_draw_view);
        descriptionView = (TextView) findViewById(R.id.onepass_pattern_description_view);
        errorView = (TextView) findViewById(R.id.onepass_pattern_error_message_view);
        content = (LinearLayout) findViewById(R.id.onpass_pattern_content_layout);
        closeButton = (ImageView) findViewById(R.id.onepass_pattern_close_view);
        patternView.setMode(this.mode);

        // An optional extra close control named in design is looked up by name and gets the same
        // close listener; an empty name or an unresolved view is skipped.
        if (design.getCloseResId() != null && !design.getCloseResId().isEmpty()) {
            View closeResource = findViewById(getResourceId(ErrorMessages.decodeString(""), design.getCloseResId()));
            if (closeResource != null) {
                closeResource.setOnClickListener(new CloseClickListener(this));
            }
        }
        patternView.setDefaultColor(context.getResources().getColor(R.color.onepass_color_pattern_dot));
        patternView.setSelectedColor(context.getResources().getColor(R.color.onepass_color_pattern_connected_dot));
        patternView.setLineColor(context.getResources().getColor(R.color.onepass_color_pattern_line));
        patternView.setErrorColor(context.getResources().getColor(R.color.onepass_color_pattern_failure_line));

        patternView.setHidePattern(design.isHidePattern());

        // An empty colour string keeps the layout's background. Otherwise Color.parseColor expects
        // a form such as #RRGGBB and throws IllegalArgumentException on anything it cannot parse.
        if (!design.getBgPatternColor().equals("")) {
            patternView.setBackgroundColor(Color.parseColor(design.getBgPatternColor()));
        }

        patternView.setAuthenViewResult(this);

        // setSystemUiVisibility replaces the decor view's current flags with this single one.
        if(design.getLightStatusBar()){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        OnePassLogger.d(TAG, CharsetNames.decodeString(""), ErrorMessages.decodeString(""));
    }


    /**
     * Shows a message and schedules ClearErrorTask 3000 ms later. The Handler is tied to the
     * calling thread's Looper, so this must be called from a thread that has one, such as the main
     * thread.
     */
    private void showErrorMessage(String errorMsg) {
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        errorView.setText(errorMsg);
        errorView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new ClearErrorTask(this), 3000);

        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
    }

    /**
     * After shutdown this engine cannot speak again, and the pattern drawn so far is cleared from
     * the view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        patternView.clear();
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
    }

    /**
     * After the default back handling, LockManager is told the attempt was cancelled and the
     * dialog is dismissed; dismissing an already dismissed dialog does nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));

        lockManager.sendCancel();
        this.dismiss();

        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
    }

    /**
     * Speaks only while touch exploration is on; a null text becomes empty. Every utterance uses
     * the dialog's hash code as its id, so all of them share one id.
     */
    private void speakText(String text) {
        if (text == null) {
            text = "";
        }

        String utteranceId = "" + hashCode();
        if (manager.isEnabled() && manager.isTouchExplorationEnabled()) {
            OnePassLogger.i(TAG, ErrorMessages.decodeString(""),
                    CharsetNames.decodeString(""));
            OnePassLogger.i(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString("") + text);


            // When idle, the queue is flushed. While speech is already playing, the text is queued
            // behind it so the current speech is not cut off.
            if (!tts.isSpeaking()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    /**
     * Resolves a resource by name within this app's package, with item as the resource type. For
     * example, getResourceId("layout", "main") would return the id of R.layout.main, and 0 when
     * nothing matches.
     */
    final int getResourceId(String item, String resName) {
        return context.getResources().getIdentifier(resName, item, context.getPackageName());
    }

    /**
     * disable window
     */
    void lockAndDismiss(Bundle bundle) {
        // Input, focus and accessibility are turned off on every part so nothing reacts while the
        // dialog waits to close. With speech still running, checks 1 to 99 each repost this method
        // after 100 ms and the 100th check closes anyway, so the wait lasts about 9.9 s at most.
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        closeButton.setFocusable(false);
        content.setFocusable(false);
        patternView.setInputEnable(false);
        patternView.setFocusable(false);

        // The delegate replaces the content view's default accessibility handling while the dialog
        // is locked.
        content.setAccessibilityDelegate(new ContentAccessibilityDelegate(this));
        patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        descriptionView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        errorView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        closeButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // wait up to 100 ticks for speech to finish, checking again after each tick without holding the main thread
        if (tts.isSpeaking() && ++speechWaitTicks < 100) {
            OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString("") + speechWaitTicks);
            content.postDelayed(() -> {
                // The repost does nothing if the dialog was closed in the meantime, for example by
                // a back press.
                if (isShowing()) lockAndDismiss(bundle);
            }, 100);
            return;
        }

        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
        // Only an exact match with the limit resets the count and sends the try count with the
        // bundle. With a limit of 5, a count of 5 is reset to 0, while a count of 4 is left as is.
        if (lockManager.getWrongCount() == design.getMaxWrongCnt()) {
            lockManager.setWrongCount(0);
            lockManager.sendTryCnt(bundle);
        }
        this.dismiss();
        OnePassLogger.d(TAG, ErrorMessages.decodeString(""), CharsetNames.decodeString(""));
    }
}
