/*
 * Drives the splash and login screens under Robolectric against the backend that AppRun.backend
 * prepares before each test. The tests check four things: where the splash goes when no user is
 * stored, the field error for an empty email, a login with the seeded artist's credentials, and
 * the dialog for a wrong password. logIn and dialogTitle are package-private statics, so other
 * test classes in this package can call them.
 */
package com.bribevan.artist;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.bribevan.artist.activities.HomeActivity;
import com.bribevan.artist.activities.LoginActivity;
import com.bribevan.artist.activities.SplashActivity;
import com.bribevan.artist.utils.UserPrefData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void backend() throws Exception {
        AppRun.backend();
    }

    @Test
    public void splashEndsOnLoginWhenNoUserIsStored() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // AppRun.next gives the activity the splash started, and the check passes only when that
        // is a LoginActivity.
        assertTrue(AppRun.next(splash) instanceof LoginActivity);
    }

    @Test
    public void emptyEmailIsRefusedOnItsField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // No text is typed, so the click validates an empty email. The message is read from the
        // TextInputLayout wrapper's error, not from the EditText.
        assertEquals("Please enter email address",
                ((TextInputLayout) login.findViewById(R.id.inpEmailAddress)).getError().toString());
    }

    @Test
    public void seededArtistLogsInToHome() {
        LoginActivity login = logIn(Seed.ARTIST_PASSWORD);
        // Besides reaching Home, the stored user id must match the seeded artist, read back
        // through UserPrefData on the login activity's context.
        assertTrue(AppRun.next(login) instanceof HomeActivity);
        assertEquals(Seed.ARTIST_ID, new UserPrefData(login).getUserId());
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        logIn("wrong-password");
        // The dialog appears only after the server answers, so the title is polled with idleUntil
        // rather than read once.
        assertTrue(AppRun.idleUntil(() -> dialogTitle().equals("Login Failed")));
    }

    static LoginActivity logIn(String password) {
        // Each call builds a fresh activity, and the click returns at once, so callers must wait
        // for any outcome themselves.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmailAddress)).setText(Seed.ARTIST_EMAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The title of the latest message dialog shown, "" when none is. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so a stale dialog from an earlier step
        // cannot match a title check.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txtDialogTitle);
        return title == null ? "" : title.getText().toString();
    }
}
