package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.oneaccessex.R;
import com.priretec.lockmodule.patternlock.DisplayMode;

/**
 * The pattern screen: a title, a message line (the hint, or why a pattern was refused), the
 * pattern view and a cancel button, over a background view. Subclasses fill them in onCreate.
 */
public class BasePatternActivity extends Activity
{

    protected Context context;
    protected View backgroundView;
    protected TextView titleView;
    protected TextView messageView;
    protected TransKeyPatternView patternView;
    protected Button cancelButton;

    // animated background, shown when the caller asks for it
    protected int backgroundRes = R.drawable.transkey_pattern_background;

    protected String titleText = "";
    protected int titleColor = Color.BLACK;
    protected String hintText = "";
    protected String extraValue = null;
    protected int minCellCount = 4;
    protected int clearDelayMilli = 700;

    /**
     * One instance, so removeCallbacks can call off a clear already posted.
     */
    private final Runnable clearTask = new ClearWrongPatternTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(this);
        messageView = new TextView(this);
        patternView = new TransKeyPatternView(this);
        cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);

        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1: the pattern view takes all the height the other views leave.
        root.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The root layout itself is the background view.
        backgroundView = root;
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Set here, after the subclass's onCreate has filled hintText.
        messageView.setText(hintText);
    }

    /**
     * Back to the hint, a refused pattern's clearing called off.
     */
    protected void resetPatternState()
    {
        // Calling off the pending clear keeps it from wiping a pattern drawn after this.
        patternView.removeCallbacks(clearTask);
        messageView.setText(hintText);
    }

    /**
     * Shows the pattern as wrong with the reason, and clears it after clearDelayMilli.
     */
    protected void showError(PatternErrorType errorType)
    {
        patternView.setDisplayMode(DisplayMode.WRONG);
        // An error type without a case leaves the message as it was.
        switch (errorType) {
            case TOO_SHORT:
                messageView.setText(getString(R.string.transkey_pattern_too_short, minCellCount));
                break;
        }
        // Removing first means repeated errors restart the delay instead of queuing several
        // clears.
        patternView.removeCallbacks(clearTask);
        patternView.postDelayed(clearTask, clearDelayMilli);
    }
}
