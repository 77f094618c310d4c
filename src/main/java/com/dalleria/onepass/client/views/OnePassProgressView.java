/*
 * Shows an animated progress indicator: the constructor inflates a layout into this LinearLayout,
 * applies a font to its text and keeps the image view's background animation, which runs only
 * while the view is attached to a window.
 */
package com.dalleria.onepass.client.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.onepass.client.R;
import com.dalleria.onepass.client.http.OnePassHttpResponse;
import com.dalleria.onepass.common.OnePassUtils;

public class OnePassProgressView extends LinearLayout {
    private AnimationDrawable progressDrawable;
    public OnePassProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The system service name comes from decryptString; if the lookup yields null nothing is
        // inflated and progressDrawable stays null, which both window hooks tolerate.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(OnePassHttpResponse.decryptString(""));
        if (inflater != null) {
            View view = inflater.inflate(R.layout.onepass_view_progress, this, true);
            OnePassUtils.applyFont((TextView) view.findViewById(R.id.onepass_view_progress_textview), true);
            // The cast throws ClassCastException unless the image view's background in the layout
            // is an AnimationDrawable.
            progressDrawable = (AnimationDrawable) view.findViewById(R.id.onepass_view_progress_imageview).getBackground();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressDrawable != null) progressDrawable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The isRunning check skips stopping an animation that is not running.
        if(progressDrawable != null && progressDrawable.isRunning()) progressDrawable.stop();
        super.onDetachedFromWindow();
    }

}
