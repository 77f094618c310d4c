/*
 * Builds a non-cancelable dialog with a status line, a retry button and a cancel button, and
 * starts a Timer each time it is shown. dismiss can be called from any thread, because it re-posts
 * itself to the main looper. It runs onDismissed only when the dialog was actually showing, so
 * repeated dismissals report once.
 */
package com.dalleria.onepass.oms.auth.biometric.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

/**
 * 지문 확인 중에 보이는 창: 안내 문구, 취소/다시 버튼, 시간 제한.
 * 창이 닫히면(버튼, 시간 초과) onDismissed 를 부른다.
 */
public class FingerAuthController
{
    /** 지문을 기다리는 시간 */
    static final long TIMEOUT_MS = 30 * 1000L;

    /**
     * Not cancelable, so Back and outside touches do not close it; only the button listeners or
     * the timeout can.
     */
    private final Dialog dialog;
    private final TextView statusView;
    private final Runnable onDismissed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;

    public FingerAuthController(Context context, Runnable onDismissed)
    {
        this.onDismissed = onDismissed;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setOnClickListener(new FingerNoOpClickListener(this));
        statusView = new TextView(context);
        statusView.setText("지문을 센서에 대 주세요.");
        content.addView(statusView);
        Button retry = new Button(context);
        retry.setText("다시");
        retry.setOnClickListener(new FingerRetryClickListener(this));
        content.addView(retry);
        Button cancel = new Button(context);
        cancel.setText("취소");
        cancel.setOnClickListener(new FingerButtonClickListener(this));
        content.addView(cancel);

        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(content);
    }

    public void show()
    {
        dialog.show();
        // Calling show again replaces the running timer, so the timeout restarts from the latest
        // show.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new FingerTimeoutTask(this), TIMEOUT_MS);
    }

    public void setStatus(CharSequence text)
    {
        statusView.setText(text);
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    /**
     * 창을 닫는다 (시간 초과 Timer 에서도 불린다).
     */
    public void dismiss()
    {
        // Timer tasks run on the Timer's own thread, but the Dialog must be touched on the main
        // thread, so such calls are re-posted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::dismiss);
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Because of this guard, a second dismiss (e.g. the timeout firing after a button press)
        // does not run onDismissed again.
        if (dialog.isShowing()) {
            dialog.dismiss();
            onDismissed.run();
        }
    }
}
