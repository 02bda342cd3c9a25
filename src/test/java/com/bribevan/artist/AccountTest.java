/*
 * Robolectric tests that drive the account screens against the StubServer from AppRun.backend:
 * splash, login, forgot password, profile view and edit, change password, services and logout.
 * They check both what the screens show and the server's copy of the seeded artist. Tests that
 * change that artist put the old values back in finally blocks, so later tests start from the
 * seed. Private helpers open a profile option, submit the change-password form, read a field's
 * error, and find text views or a service's switch by walking the view tree.
 */
package com.bribevan.artist;

import android.app.Activity;
import android.app.Dialog;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bribevan.artist.activities.ChangePasswordActivity;
import com.bribevan.artist.activities.EditProfileActivity;
import com.bribevan.artist.activities.HomeActivity;
import com.bribevan.artist.activities.LoginActivity;
import com.bribevan.artist.activities.MyProfileActivity;
import com.bribevan.artist.activities.SplashActivity;
import com.bribevan.artist.utils.UserPrefData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    StubServer server;
    /**
     * The seeded artist record on the server; tests read and modify its fields directly.
     */
    StubServer.Artist artist;

    /**
     * Runs before every test, so each test gets the server and artist fresh from AppRun.backend.
     */
    @Before
    public void backend() throws Exception {
        server = AppRun.backend();
        artist = server.artist(Seed.ARTIST_ID);
    }

    @Test
    public void splashWithStoredArtistSwapsTokensAndOpensHome() {
        AppRun.loggedIn();
        UserPrefData prefs = new UserPrefData(RuntimeEnvironment.getApplication());
        prefs.setRegToken("reg-splash");
        // Saved so the finally block can restore the server's device id after the splash replaces
        // it.
        String deviceId = artist.deviceId;
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(AppRun.next(splash) instanceof HomeActivity);
            // The server's device id for the artist must become the token just stored, and the
            // locally saved API token must be the one the server issued for that token.
            assertTrue(AppRun.idleUntil(() -> "reg-splash".equals(artist.deviceId)));
            assertEquals(server.apiTokens.get("reg-splash"), prefs.getApiToken());
        } finally {
            artist.deviceId = deviceId;
        }
    }

    @Test
    public void shortPasswordAndBadEmailAreRefusedOnTheirFields() {
        // A 5-character password fails the 6-character minimum on the password field.
        LoginActivity login = LoginTest.logIn("abc12");
        assertEquals("Password must have at least 6 characters", error(login, R.id.inpPassword));
        ((EditText) login.findViewById(R.id.etEmailAddress)).setText("artist@example");
        ((EditText) login.findViewById(R.id.etPassword)).setText(Seed.ARTIST_PASSWORD);
        // "artist@example" has no dot and top-level part after the @, so the EMAIL pattern rejects
        // it even with a valid password.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter valid email address", error(login, R.id.inpEmailAddress));
    }

    @Test
    public void offlineLoginShowsNoInternetAndRetryLogsIn() {
        // The returned NetworkInfo is handed back to AppRun.online to restore connectivity.
        NetworkInfo network = AppRun.offline();
        LoginActivity login = LoginTest.logIn(Seed.ARTIST_PASSWORD);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        AppRun.online(network);
        // Once back online, Retry must close the no-internet dialog and let the login go through
        // to Home.
        offline.findViewById(R.id.txtRetry).performClick();
        assertFalse(offline.isShowing());
        assertTrue(AppRun.next(login) instanceof HomeActivity);
    }

    @Test
    public void profileRetryWhileOfflineClosesTheOldDialog() {
        AppRun.loggedIn();
        NetworkInfo network = AppRun.offline();
        try {
            for (Class<? extends Activity> type : Arrays.asList(MyProfileActivity.class, EditProfileActivity.class)) {
                Activity screen = Robolectric.buildActivity(type).setup().get();
                Dialog first = ShadowDialog.getLatestDialog();
                // Retry while still offline must open a new dialog and close the first, so the two
                // never stack.
                first.findViewById(R.id.txtRetry).performClick();
                Dialog second = ShadowDialog.getLatestDialog();
                assertFalse(first.isShowing());
                AppRun.online(network);
                second.findViewById(R.id.txtRetry).performClick();
                assertFalse(second.isShowing());
                assertTrue(AppRun.idleUntil(() -> String.join(" ", AppRun.texts(screen)).contains(artist.name)));
                // Goes offline again for the next screen in the loop; the finally block restores
                // connectivity even if an assertion fails.
                AppRun.offline();
            }
        } finally {
            AppRun.online(network);
        }
    }

    @Test
    public void forgotPasswordMailsOnlyAKnownEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Activity forgot = AppRun.next(login);
        EditText email = forgot.findViewById(R.id.etEmailAddress);
        email.setText("nobody@");
        forgot.findViewById(R.id.btnSubmit).performClick();
        // "nobody@" fails the format check on the field itself. The well-formed but unknown
        // address then gets the server's error dialog, and only the seeded email gets the recovery
        // dialog and is recorded by the server.
        assertEquals("Please enter valid email address", error(forgot, R.id.inpEmailAddress));
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("An Error Occurred")));
        // Closes the error dialog before the next submit, so the next dialogTitle check reads the
        // new dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        email.setText(Seed.ARTIST_EMAIL);
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("Recovery Mail Sent")));
        assertTrue(server.passwordResetRequests.contains(Seed.ARTIST_EMAIL));
    }

    @Test
    public void profileShowsArtistAndEditSavesNewValues() {
        AppRun.loggedIn();
        String name = artist.name, mobile = artist.mobile, address = artist.address;
        try {
            MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
            // The profile shows the name followed by "!", and the picture ends up as a
            // RoundedBitmapDrawable.
            assertTrue(AppRun.idleUntil(() -> AppRun.texts(profile).contains(name + "!")));
            ImageView picture = profile.findViewById(R.id.imgProfile);
            assertTrue(AppRun.idleUntil(() -> picture.getDrawable() instanceof RoundedBitmapDrawable));

            profile.findViewById(R.id.relProfileEdit).performClick();
            Activity edit = AppRun.next(profile);
            EditText etName = edit.findViewById(R.id.etName);
            EditText etMobile = edit.findViewById(R.id.etMobile);
            EditText etAddress = edit.findViewById(R.id.etAddress);
            // Address is awaited first; once it matches, name and mobile are checked without
            // waiting.
            assertTrue(AppRun.idleUntil(() -> etAddress.getText().toString().equals(address)));
            assertEquals(name, etName.getText().toString());
            assertEquals(mobile, etMobile.getText().toString());

            // The "2" is not a letter, space, period, apostrophe or hyphen, so the NAME pattern
            // fails. "Ava Brooks-Reed" then passes.
            etName.setText("Ava 2");
            edit.findViewById(R.id.btnUpdate).performClick();
            assertEquals("Please enter valid name", error(edit, R.id.inpName));
            etName.setText("Ava Brooks-Reed");
            // "55512" passes the MOBILE pattern but has only 5 characters, below the 8-character
            // minimum.
            etMobile.setText("55512");
            edit.findViewById(R.id.btnUpdate).performClick();
            assertEquals("Mobile number must have at least 8 characters", error(edit, R.id.inpMobile));
            etMobile.setText("5559876543");
            etAddress.setText("");
            edit.findViewById(R.id.btnUpdate).performClick();
            assertEquals("Please enter address", error(edit, R.id.inpAddress));
            etAddress.setText("7 Lily Lane, Springfield");
            edit.findViewById(R.id.btnUpdate).performClick();

            // After the success dialog, the server's artist must hold all three new values.
            assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("Profile Updated")));
            assertEquals("Ava Brooks-Reed", artist.name);
            assertEquals("5559876543", artist.mobile);
            assertEquals("7 Lily Lane, Springfield", artist.address);
            ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
            assertTrue(AppRun.next(edit) instanceof HomeActivity);
        } finally {
            // Restores the seeded profile so other tests still find the original name.
            artist.name = name;
            artist.mobile = mobile;
            artist.address = address;
        }
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndTakesEffect() {
        AppRun.loggedIn();
        try {
            Activity change = profileOption("Change Password");
            assertTrue(change instanceof ChangePasswordActivity);
            // A 5-character current password is refused on its own field, and a short new password
            // on the new field.
            changePassword(change, "abc12", "newsecret1");
            assertEquals("Password must have at least 6 characters", error(change, R.id.inpCurrentPassword));
            changePassword(change, Seed.ARTIST_PASSWORD, "abc12");
            assertEquals("Password must have at least 6 characters", error(change, R.id.inpNewPassword));

            // A well-formed but wrong current password reaches the server, which answers with the
            // specific message asserted next.
            changePassword(change, "wrong-password", "newsecret1");
            assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("An Error Occurred")));
            assertEquals("Your current password is incorrect", ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.txtDialogMessage)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();

            changePassword(change, Seed.ARTIST_PASSWORD, "newsecret1");
            assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("Password Changed")));
            // Logging in with the new password and reaching Home shows the change took effect on
            // the server.
            assertTrue(AppRun.next(LoginTest.logIn("newsecret1")) instanceof HomeActivity);
        } finally {
            artist.password = Seed.ARTIST_PASSWORD;
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void servicesSwitchSendsTheWholeSetAndStays() {
        AppRun.loggedIn();
        // A copy of the artist's chosen ids, used as the expected state and restored in finally.
        List<String> chosen = new ArrayList<>(artist.serviceIds);
        try {
            Activity services = profileOption("Services Configuration");
            assertTrue(AppRun.idleUntil(() -> find(services, "Pedicure") != null));
            for (StubServer.ServiceCategory category : server.serviceCategories) {
                assertTrue(AppRun.texts(services).contains(category.name));
                for (StubServer.Service service : category.services) {
                    // Each switch must be checked exactly when its service id is in the artist's
                    // set; the service name is the failure message.
                    assertEquals(service.name, chosen.contains(service.id), toggle(services, service.name).isChecked());
                }
            }

            toggle(services, "Blow Dry").performClick();
            assertTrue(AppRun.idleUntil(() -> artist.serviceIds.contains("2")));
            // "Blow Dry" is id "2" and was not chosen, so the server's set must grow by exactly
            // one.
            assertEquals(chosen.size() + 1, artist.serviceIds.size());

            // Reopening the screen must show the saved choice still checked.
            Activity again = profileOption("Services Configuration");
            assertTrue(AppRun.idleUntil(() -> find(again, "Blow Dry") != null));
            assertTrue(toggle(again, "Blow Dry").isChecked());

            // With the update endpoint failing, the switch must flip back to checked with a toast,
            // and the server must keep id "2".
            server.failing.add("artist-update-services");
            toggle(again, "Blow Dry").performClick();
            assertTrue(AppRun.idleUntil(() -> toggle(again, "Blow Dry").isChecked()));
            assertEquals("Some network error occurred", ShadowToast.getTextOfLatestToast());
            assertTrue(artist.serviceIds.contains("2"));
        } finally {
            // Clears the forced failure even when an assertion fails, so later tests reach a
            // working endpoint.
            server.failing.remove("artist-update-services");
            artist.serviceIds = chosen;
        }
    }

    @Test
    public void logoutClearsArtistAndDeviceToken() {
        AppRun.loggedIn();
        UserPrefData prefs = new UserPrefData(RuntimeEnvironment.getApplication());
        String deviceId = artist.deviceId;
        // Gives the server a non-empty device id, so clearing it on logout is observable.
        artist.deviceId = "reg-logout";
        try {
            assertTrue(profileOption("Logout") instanceof LoginActivity);
            // Logout leaves the stored user id as "", which UserPrefData also gives for a value
            // never stored.
            assertEquals("", prefs.getUserId());
            assertTrue(AppRun.idleUntil(() -> artist.deviceId.isEmpty()));
        } finally {
            artist.deviceId = deviceId;
        }
    }

    /** Opens My profile, taps the option of that title and brings up the screen it starts. */
    private static Activity profileOption(String title) {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> find(profile, title) != null));
        ((View) find(profile, title).getParent()).performClick();
        return AppRun.next(profile);
    }

    private static void changePassword(Activity change, String current, String newPassword) {
        ((EditText) change.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) change.findViewById(R.id.etNewPassword)).setText(newPassword);
        change.findViewById(R.id.btnSubmit).performClick();
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // No error gives "", so assertions can compare plain strings.
        return error == null ? "" : error.toString();
    }

    /** The switch on the row of the named service. */
    private static Switch toggle(Activity services, String name) {
        // Searching from the row that holds the name returns the switch of that service, not the
        // first switch on the screen.
        return ((View) find(services, name).getParent()).findViewById(R.id.btnToggle);
    }

    /** The shown text view with that text, null when there is none. */
    private static TextView find(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk over a growing list: i moves forward while children are appended at
        // the end. The first match in that order wins.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // A view that is not VISIBLE is skipped together with its whole subtree, since its
            // children are never added.
            if (view.getVisibility() != View.VISIBLE) continue;
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        // No visible text view matched.
        return null;
    }
}
