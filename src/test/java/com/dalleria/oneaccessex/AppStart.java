package com.dalleria.oneaccessex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would: the manifest's Application, then its launcher activity, the main
 * looper run (delayed posts too), and each activity the app starts followed in turn. Prints every
 * screen that opens with the texts it shows, or the exception that stops it. Run by name only:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most 10 screens, so an app that keeps starting activities cannot keep the run going.
        for (int screens = 0; next != null && screens < 10; screens++) {
            String name = next.getComponent().getClassName();
            System.out.println("screen: " + name);
            try {
                // Built with the intent that started it, so that intent's extras reach the
                // activity.
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
                runMainLooper();
                System.out.println("  shows: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
                // Dialogs that were shown and dismissed are still listed. Only those still showing
                // are printed.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
                }
            } catch (Throwable e) {
                System.out.println("  stopped: " + e);
                // Walks the cause chain and prints, for each throwable, only its first frame in
                // the app's own packages.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    for (StackTraceElement frame : t.getStackTrace()) {
                        if (frame.getClassName().startsWith("com.dalleria.")) {
                            System.out.println("    at " + frame);
                            break;
                        }
                    }
                }
                // A screen that throws ends the walk, and no next activity is looked for.
                return;
            }
            // Null when the screen started nothing, which ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("no further screen: the app waits for the user");
    }

    /** Runs the main looper with its delayed posts, and again after the app's background threads post back. */
    private static void runMainLooper() throws InterruptedException {
        // Three rounds of 200 ms. Work a background thread posts during one round's sleep runs in
        // the next round.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(200);
        }
        // A last idle runs what the final sleep let through.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Hidden views add nothing, and neither do their children. Empty texts are skipped, and "
        // | " goes only between two texts.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
