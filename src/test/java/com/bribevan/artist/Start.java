package com.bribevan.artist;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, its animations and delay
 * run out, then prints the screen it ends on and the texts it shows. Not a test (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs this class through JUnit so it can be started as a plain program; exits with 1 if
     * anything failed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A one-element array, since the lambda below must read the current screen and may only
        // capture an effectively final local.
        Activity[] screen = {AppRun.launch(launcher)};
        while (AppRun.idleUntil(() -> shadowOf(screen[0]).peekNextStartedActivity() != null, 8000)) {
            screen[0] = AppRun.next(screen[0]);
        }
        System.out.println("Screen: " + screen[0].getClass().getSimpleName());
        for (String text : AppRun.texts(screen[0])) System.out.println("  " + text);
    }
}
