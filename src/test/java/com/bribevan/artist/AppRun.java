package com.bribevan.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.utils.UserPrefData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Seed;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as Android would: runs the main looper while real threads
 * (the splash delay, HTTP calls) finish, and starts the activities the app asks for.
 */
public class AppRun {

    private static StubServer server;

    /** The backend stand-in on 127.0.0.1, started once; the app's backend setting points at it. */
    public static StubServer backend() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("artist.backend", server.baseUrl());
        }
        return server;
    }

    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 20000);
    }

    /** Stores the seeded artist as the logged-in user, as a successful login does. */
    public static void loggedIn() {
        new UserPrefData(RuntimeEnvironment.getApplication()).setUserId(Seed.ARTIST_ID);
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return launch(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the screen's shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
