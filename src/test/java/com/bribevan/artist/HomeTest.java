/*
 * Robolectric tests drive the home screen, its notification list, the push messaging service and
 * the update prompt against a stub backend. Each test gets that backend from AppRun.backend() and
 * a logged-in state in the @Before method. Tests read the shared StubServer's lists and sometimes
 * change them while holding its lock, and every change is undone in a finally block so the seeded
 * data is intact for the next test. The seenFlags and restoreSeen helpers snapshot and restore the
 * notifications' seen flags by position, and banners() gives the number of pages the home pager
 * should hold. Waiting is done through AppRun.idleUntil, and its boolean result is asserted.
 */
package com.bribevan.artist;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bribevan.artist.activities.AvailabilityActivity;
import com.bribevan.artist.activities.ChatWithCustomerActivity;
import com.bribevan.artist.activities.GalleryActivity;
import com.bribevan.artist.activities.HomeActivity;
import com.bribevan.artist.activities.JobDetailActivity;
import com.bribevan.artist.activities.JobsTabActivity;
import com.bribevan.artist.activities.LoadUrlActivity;
import com.bribevan.artist.activities.MyProfileActivity;
import com.bribevan.artist.activities.NewsFeedActivity;
import com.bribevan.artist.activities.NewsFeedFromNotification;
import com.bribevan.artist.activities.NotificationsActivity;
import com.bribevan.artist.fcm.MyFirebaseMessagingService;
import com.bribevan.artist.utils.UserPrefData;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced before every test by backend(). Tests lock on it whenever they read or change its
     * lists.
     */
    StubServer server;

    @Before
    public void backend() throws Exception {
        server = AppRun.backend();
        AppRun.loggedIn();
    }

    @Test
    public void bannerArrowsStepThroughEveryBannerAndWrap() {
        // The count is a long from a stream and is cast for the modular arithmetic below. At least
        // three banners are needed so that a wrap can be told apart from a plain step back.
        int count = (int) banners();
        assertTrue(count >= 3);
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertTrue(AppRun.idleUntil(() -> pager.getAdapter().getCount() == count));
        int first = pager.getCurrentItem();
        // Each right tap moves one page forward, wrapping at the end. With count 3 and first 0 the
        // expected pages are 1, 2, 0. That leaves the pager on first again, so the left loop
        // expects 2, 1, 0.
        for (int i = 1; i <= count; i++) {
            home.findViewById(R.id.relRight).performClick();
            assertEquals((first + i) % count, pager.getCurrentItem());
        }
        for (int i = 1; i <= count; i++) {
            home.findViewById(R.id.relLeft).performClick();
            // Adding count keeps the left operand non-negative, because Java's % keeps the sign of
            // a negative dividend and i never exceeds count.
            assertEquals((first - i + count) % count, pager.getCurrentItem());
        }
    }

    /** The banners slide while home shows, stop when it is left or closed, and slide again on return. */
    @Test
    public void bannersSlideOnlyWhileHomeShows() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertTrue(AppRun.idleUntil(() -> pager.getAdapter().getCount() >= 3));
        int first = pager.getCurrentItem();
        // The test waits for the pager to move without any tap, which proves the auto-slide has
        // started.
        assertTrue(AppRun.idleUntil(() -> pager.getCurrentItem() != first));
        controller.pause().stop();
        int left = pager.getCurrentItem();
        // Ten seconds of main-looper time pass. If a slide task were still posted it would run
        // here and change the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(left, pager.getCurrentItem());
        controller.restart().resume();
        assertTrue(AppRun.idleUntil(() -> pager.getCurrentItem() != left));
        // This time the activity is destroyed as well, and the same ten-second check is repeated.
        controller.pause().stop().destroy();
        int closed = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(closed, pager.getCurrentItem());
    }

    /** The gallery-approval notification loads the banners a second time while onCreate does too. */
    @Test
    public void aSecondBannerLoadReplacesTheBanners() {
        // The notType "6" extra is what triggers the second banner load from onCreate.
        HomeActivity home = (HomeActivity) AppRun.launch(new Intent(context(), HomeActivity.class)
                .putExtra("notType", "6").putExtra("notLinkId", "6"));
        // Each banner response writes one log entry under this tag, so two entries mean both loads
        // have finished.
        assertTrue(AppRun.idleUntil(() -> ShadowLog.getLogsForTag("Pager response:").size() == 2));
        ViewPager pager = home.findViewById(R.id.viewPager);
        // After both loads the count must equal the approved-image count, not twice it. A second
        // load that appended would double it.
        assertEquals(banners(), pager.getAdapter().getCount());
    }

    @Test
    public void eachHomeOptionOpensItsScreen() {
        // Each pair holds a row title and the activity it must start. Privacy Policy and Terms
        // share one page activity.
        Object[][] options = {{"Availability", AvailabilityActivity.class}, {"Jobs", JobsTabActivity.class},
                {"News Feed", NewsFeedActivity.class}, {"Profile Settings", MyProfileActivity.class},
                {"Privacy Policy", LoadUrlActivity.class}, {"Terms and Conditions", LoadUrlActivity.class}};
        // One home instance serves every option. Each tap is checked against the activity that
        // AppRun.next returns for home.
        HomeActivity home = home();
        for (Object[] option : options) {
            tapOption(home, (String) option[0]);
            assertEquals(option[1], AppRun.next(home).getClass());
        }
    }

    @Test
    public void privacyAndTermsLoadTheServersPageUnderTheirTitle() throws Exception {
        for (String title : new String[]{"Privacy Policy", "Terms and Conditions"}) {
            // A fresh home is built for each title, so the two checks do not share started
            // activities.
            HomeActivity home = home();
            tapOption(home, title);
            LoadUrlActivity page = (LoadUrlActivity) AppRun.next(home);
            assertEquals(title, page.getSupportActionBar().getTitle());
            // The shadow WebView records the last URL it was asked to load.
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // The page is fetched over a real connection. The "\A" delimiter matches only at the
            // start of input, so next() returns the whole body, which must carry the option's
            // title in its title tag.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
            }
        }
    }

    @Test
    public void bellShowsTheUnseenCountAndHidesAtZero() {
        // The flags are snapshotted before any are changed and written back in finally.
        boolean[] seen = seenFlags();
        try {
            synchronized (server) {
                // All but the last three notifications become seen. With five, indices 0 and 1 are
                // seen and 2 to 4 stay unseen, so the badge should read 3.
                for (int i = 0; i < seen.length; i++) server.notifications.get(i).seen = i < seen.length - 3;
            }
            // A new home is built after the change so that it fetches the count afresh.
            TextView badge = home().findViewById(R.id.txtNotificationCount);
            assertTrue(AppRun.idleUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3")));
            synchronized (server) {
                for (StubServer.Notification n : server.notifications) n.seen = true;
            }
            // A second home is built after every notification is marked seen. Its badge must be
            // hidden.
            TextView again = home().findViewById(R.id.txtNotificationCount);
            assertTrue(AppRun.idleUntil(() -> again.getVisibility() == View.GONE));
        } finally {
            restoreSeen(seen);
        }
    }

    @Test
    public void bellListsNotificationsAndEachOpensItsScreen() {
        // Maps a notification type to the screen it must finally open. Types without an entry are
        // skipped below.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("3", JobDetailActivity.class);
        screens.put("4", JobDetailActivity.class);
        screens.put("5", JobDetailActivity.class);
        screens.put("6", GalleryActivity.class);
        screens.put("7", MyProfileActivity.class);
        screens.put("8", ChatWithCustomerActivity.class);
        boolean[] seen = seenFlags();
        try {
            HomeActivity home = home();
            home.findViewById(R.id.relNotification).performClick();
            Activity list = AppRun.next(home);
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // The list must hold one row per server notification.
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == seen.length));
            for (int i = 0; i < seen.length; i++) {
                // Rows appear in reverse server order. With five notifications, row 0 matches
                // server index 4.
                StubServer.Notification n = server.notifications.get(seen.length - 1 - i);
                if (!screens.containsKey(n.type)) continue;
                View row = AppRun.row(rows, i);
                assertEquals(n.title, ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
                row.performClick();
                // A row click starts an activity, and that activity in turn starts the target
                // screen. The check is made on the intent it started.
                Activity via = AppRun.next(list);
                Intent opened = shadowOf(via).getNextStartedActivity();
                assertEquals(screens.get(n.type).getName(), opened.getComponent().getClassName());
                // Only intents that carry a jobId are checked against the notification's link id.
                if (opened.hasExtra("jobId")) assertEquals(n.linkId, opened.getStringExtra("jobId"));
            }
        } finally {
            restoreSeen(seen);
        }
    }

    /** Retry from offline closes its dialog; load-more must ask for the next page, not page 1 again. */
    @Test
    public void offlineRetryThenScrollingToTheEndLoadsTheNextPage() {
        boolean[] seen = seenFlags();
        List<StubServer.Notification> added = new ArrayList<>();
        // One full page of seen profile-approved notifications is added, so the list needs more
        // than one page.
        for (int i = 0; i < StubServer.PAGE_SIZE; i++) {
            StubServer.Notification n = new StubServer.Notification();
            n.id = "home-test-" + i; n.userId = Seed.ARTIST_ID; n.userType = StubServer.USER_ARTIST; n.type = "7"; n.linkId = Seed.ARTIST_ID;
            n.title = "Profile approved"; n.message = "Approved"; n.created = "2020-01-01 10:00:00"; n.seen = true;
            added.add(n);
        }
        synchronized (server) {
            // Inserting at the front shifts the seeded notifications, so the by-index seen
            // snapshot no longer lines up until these are removed again.
            server.notifications.addAll(0, added);
        }
        try {
            // The returned network info is passed back to AppRun.online to restore connectivity.
            NetworkInfo network = AppRun.offline();
            Activity list = AppRun.launch(new Intent(context(), NotificationsActivity.class));
            // Launching while offline shows the no-internet dialog, and this is its handle.
            Dialog offline = ShadowDialog.getLatestDialog();
            AppRun.online(network);
            offline.findViewById(R.id.txtRetry).performClick();
            assertFalse(offline.isShowing());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // The first load must fill exactly one page.
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == StubServer.PAGE_SIZE));
            // Scrolling far past the end triggers the load-more request.
            rows.scrollBy(0, 100000);
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() > StubServer.PAGE_SIZE));
            // The final count must equal the seeded notifications plus the added ones, each shown
            // once.
            assertEquals(seen.length + added.size(), rows.getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                // This removal must come before restoreSeen, so that the positions match those
                // recorded by seenFlags.
                server.notifications.removeAll(added);
            }
            restoreSeen(seen);
        }
    }

    @Test
    public void pushTokenIsExchangedAndPushesPostNotificationsOnceTheChatHasClosed() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        StubServer.Artist artist = server.artist(Seed.ARTIST_ID);
        // The artist's device id is kept so it can be put back in finally.
        String device = artist.deviceId;
        try {
            service.onNewToken("home-test-push-token");
            // The new FCM token is sent to the server, which stores it as the artist's device id.
            assertTrue(AppRun.idleUntil(() -> artist.deviceId.equals("home-test-push-token")));
            // The app must store the API token that the server issued for this push token.
            assertEquals(server.apiTokens.get("home-test-push-token"), new UserPrefData(service).getApiToken());
        } finally {
            artist.deviceId = device;
        }

        // A chat for job 1 is opened and fully closed, so the pushes below arrive with no chat
        // screen alive.
        Robolectric.buildActivity(ChatWithCustomerActivity.class, new Intent(context(), ChatWithCustomerActivity.class)
                .putExtra("jobId", "1").putExtra("appNo", "BB1001")).setup().pause().stop().destroy();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Types 1 and 2 should open the news post, while types 3 and 8 go through home with the
        // type passed along.
        String[][] cases = {{"1", NewsFeedFromNotification.class.getName()}, {"2", NewsFeedFromNotification.class.getName()},
                {"3", HomeActivity.class.getName()}, {"8", HomeActivity.class.getName()}};
        Intent[] opens = new Intent[cases.length];
        for (int i = 0; i < cases.length; i++) {
            String type = cases[i][0];
            // Each push gets a distinct title so that its posted notification can be found among
            // the earlier ones.
            service.onMessageReceived(new RemoteMessage(push(type, "1", "title", "Title " + type, "message", "Text")));
            Notification posted = shadowOf(manager).getAllNotifications().stream().filter(n -> n.extras
                    .getCharSequence(Notification.EXTRA_TITLE).toString().equals("Title " + type)).findFirst().get();
            // The saved intent is the one the notification's PendingIntent will start.
            opens[i] = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(cases[i][1], opens[i].getComponent().getClassName());
            // The link id travels as newsId for the news screen and as notLinkId for home.
            assertEquals("1", opens[i].getStringExtra(cases[i][1].endsWith("HomeActivity") ? "notLinkId" : "newsId"));
            if (cases[i][1].endsWith("HomeActivity")) assertEquals(type, opens[i].getStringExtra("notType"));
        }
        // The type 1 intent is launched, and it must show the caption of news item 1.
        Activity post = AppRun.launch(opens[0]);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(post).contains(server.newsItem("1").caption)));
    }

    @Test
    public void homeOffersTheUpdateOnlyWhenTheServerNamesAnotherVersion() {
        home();
        // Waiting for the logged update-check response ensures the dialog check below runs after
        // the server has answered.
        assertTrue(AppRun.idleUntil(() -> ShadowLog.getLogsForTag("UpdateApp:").stream().anyMatch(l -> l.msg.contains("app_version"))));
        assertEquals("", LoginTest.dialogTitle());
        String version = server.appVersion;
        // Naming a different version on the server should make a new home offer the update. The
        // original is restored in finally.
        server.appVersion = "2.0";
        try {
            home();
            assertTrue(AppRun.idleUntil(() -> LoginTest.dialogTitle().equals("Update Available")));
        } finally {
            server.appVersion = version;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its requests start
     * at once.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Binds each option row through AppRun.row and clicks the relOption view of the first row
     * whose title matches. It fails the test when no row matches.
     */
    private static void tapOption(HomeActivity home, String title) {
        RecyclerView options = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View row = AppRun.row(options, i);
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(title)) {
                row.findViewById(R.id.relOption).performClick();
                return;
            }
        }
        throw new AssertionError("No home option " + title);
    }

    /**
     * Builds FCM data with type and link_id, then adds the remaining arguments as key and value
     * pairs. A trailing key without a value is dropped. For example, ("title", "T", "message")
     * adds only title.
     */
    private static Map<String, String> push(String type, String linkId, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("link_id", linkId);
        for (int i = 0; i + 1 < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        return data;
    }

    /** The seeded artist's approved gallery images: the home banners. */
    private long banners() {
        synchronized (server) {
            // Status "1" selects the approved images. The count is taken under the server lock.
            return server.gallery.stream().filter(g -> g.artistId.equals(Seed.ARTIST_ID) && g.status.equals("1")).count();
        }
    }

    /**
     * Flags are copied in server-list order. restoreSeen writes them back by position, so the list
     * must be in the same order and at least as long when it is restored.
     */
    private boolean[] seenFlags() {
        synchronized (server) {
            boolean[] seen = new boolean[server.notifications.size()];
            for (int i = 0; i < seen.length; i++) seen[i] = server.notifications.get(i).seen;
            return seen;
        }
    }

    private void restoreSeen(boolean[] seen) {
        synchronized (server) {
            for (int i = 0; i < seen.length; i++) server.notifications.get(i).seen = seen[i];
        }
    }
}
