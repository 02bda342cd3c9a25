package com.bribevan.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevan.artist.utils.UserPrefData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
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

    /**
     * One server for the whole test run, kept in a static field so every test class shares it and
     * its data.
     */
    private static StubServer server;

    /** The backend stand-in on 127.0.0.1, started once; the app's backend setting points at it. */
    public static StubServer backend() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the URL is read back from the server, not
            // assumed.
            server = StubServer.start(0);
            System.setProperty("artist.backend", server.baseUrl());
        }
        return server;
    }

    /**
     * Twenty seconds of wall-clock time, not of the looper's clock.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 20000);
    }

    /** Stores the seeded artist as the logged-in user, as a successful login does. */
    public static void loggedIn() {
        new UserPrefData(RuntimeEnvironment.getApplication()).setUserId(Seed.ARTIST_ID);
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time. Each round idles the looper 100 ms and sleeps 20 ms, so
        // 20000 ms allows at most 1000 rounds, about 100 s of looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked only after idling, so a condition already true still runs the looper once.
            if (condition.getAsBoolean()) return true;
            try {
                // Real time for background threads, such as HTTP calls, to move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** Takes the device offline; online(network) brings it back. */
    public static NetworkInfo offline() {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before it is cleared so that online() can restore it; it may itself be null.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is what the app sees as having no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    public static void online(NetworkInfo network) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static Activity next(Activity from) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the intent back.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one must be
        // kept here.
        if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return launch(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name its component; the class is loaded from that name.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume and makes the activity visible, as a real
            // launch does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list's row at that position, scrolled into view as the user does when it is not laid out. */
    public static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; off-screen rows give null.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger dragging the list down from its top and letting go. The refresh listener is called
     * when the spinner's animation ends, which Robolectric (drawing nothing) never reports: the
     * spinner view is told, as drawing would.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Every event shares one down time, so the layout reads them as a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves 10 ms apart, 60 px each: y goes from 70 to 610, a 600 px drag from y = 10.
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        // Released 120 ms in, at y = 610, where the last move ended.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Only a drag past the layout's trigger distance leaves it refreshing here.
        if (!swipe.isRefreshing()) throw new AssertionError("the pull did not start a refresh");
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            // Matched by simple name; setAccessible lets the reflective call through even though
            // the class may not be public.
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    /** The texts of the screen's shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so the list holds only text a user could read.
            if (text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
