/*
 * Drives the availability screen against the HTTP server that AppRun.backend starts, then checks
 * both the rows shown and the days the server keeps. Each test seeds days with serverDay, opens
 * the screen, and taps toggles, add and delete buttons or the time dialog. AppRun.idleUntil then
 * runs the main looper until the server's reply has reached the screen's model. Availability days
 * are added and removed while holding the server's monitor. The @After step removes days 3 to 6,
 * so neither seeded days nor days the screen created carry over into later tests.
 */
package com.bribevan.artist;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribevan.artist.activities.AvailabilityActivity;
import com.bribevan.artist.model.AvailabilityModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Availability against the stub server. Seed days are today to today + 2; these tests own days 3 to 6. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    /**
     * Set before each test to the one server AppRun hands back on every call, so anything a test
     * changes on it stays unless the test undoes it.
     */
    private StubServer server;

    @Before
    public void backend() throws Exception {
        // Starts the server on first use and points the app's backend setting at it; this runs
        // before any screen is built here.
        server = AppRun.backend();
        // Makes the seeded artist the logged-in user, so the screen's requests are made for the
        // artist that serverDay gives its days to.
        AppRun.loggedIn();
    }

    @After
    public void dropOwnDays() {
        // Formatted as yyyy-MM-dd, the form serverDay stores and the form the screen's created
        // days are asserted to have; with today the 10th this is the 13th to the 16th.
        List<String> own = Arrays.asList(date(3, "yyyy-MM-dd"), date(4, "yyyy-MM-dd"),
                date(5, "yyyy-MM-dd"), date(6, "yyyy-MM-dd"));
        // Holds the server's monitor while removing, as serverDay does while adding.
        synchronized (server) {
            // Removes both days seeded by serverDay and days the screen created through the
            // server; the seed's days 0 to 2 stay.
            server.availability.removeIf(d -> own.contains(d.date));
        }
    }

    @Test
    public void listsTodayAndSixDaysWithServerDaysAndSortedSlots() {
        // Day 5's slots are given afternoon first, so the order shown tests the screen's sorting
        // and not the server's order.
        serverDay(5, "03:00 PM", "05:00 PM", "08:00 AM", "10:00 AM");
        AvailabilityActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Seven rows, today plus six days ahead, whether or not the server holds a day.
        assertEquals(7, list.getAdapter().getItemCount());
        // Only row 0's header carries the "Today: " prefix; the later rows show the bare date.
        assertEquals("Today: " + date(0, "MMMM d, yyyy"), text(AppRun.row(list, 0), R.id.txtHeaderDate));
        assertEquals(date(6, "MMMM d, yyyy"), text(AppRun.row(list, 6), R.id.txtHeaderDate));
        // Row 0 is a seed day that is switched on, so its card of slots shows.
        assertEquals(View.VISIBLE, AppRun.row(list, 0).findViewById(R.id.cardContent).getVisibility());
        assertEquals(Arrays.asList("10:00 AM-12:00 PM", "02:00 PM-05:00 PM"), slots(AppRun.row(list, 0)));
        // The seed's day 2 is expected with its card hidden.
        assertEquals(View.GONE, AppRun.row(list, 2).findViewById(R.id.cardContent).getVisibility());
        // Shown as 08:00 AM before 03:00 PM, the reverse of the order serverDay stored, so the
        // rows are sorted by start time.
        assertEquals(Arrays.asList("08:00 AM-10:00 AM", "03:00 PM-05:00 PM"), slots(AppRun.row(list, 5)));
    }

    @Test
    public void switchingADayOnCreatesItAndSwitchingAgainEditsIt() {
        AvailabilityActivity screen = open();
        // Day 3 is not on the server, so switching it on has to create it.
        View row = AppRun.row(screen.findViewById(R.id.recyclerView), 3);
        row.findViewById(R.id.btnToggle).performClick();
        // The card shows at once, before the server has answered.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cardContent).getVisibility());
        // availDateId stays empty until the create reply is applied; waiting on it makes the
        // server lookup below find the day.
        assertTrue(AppRun.idleUntil(() -> !model(screen, 3).availDateId.isEmpty()));
        StubServer.AvailabilityDate day = server.availabilityDate(model(screen, 3).availDateId);
        // Status "1" is the same value serverDay uses for a day that is switched on.
        assertEquals(date(3, "yyyy-MM-dd") + " 1", day.date + " " + day.status);

        row.findViewById(R.id.btnToggle).performClick();
        // Switching off edits the same server day to "2" rather than deleting it.
        assertEquals(View.GONE, row.findViewById(R.id.cardContent).getVisibility());
        assertTrue(AppRun.idleUntil(() -> day.status.equals("2")));
        row.findViewById(R.id.btnToggle).performClick();
        assertTrue(AppRun.idleUntil(() -> day.status.equals("1")));
        // Exactly one server day for the date, so switching on again edits the existing day
        // instead of creating a second one.
        assertEquals(1, server.availability.stream().filter(d -> d.date.equals(day.date)).count());

        // Switched on, given a slot and switched off while the server is still creating the date.
        View row5 = AppRun.row(screen.findViewById(R.id.recyclerView), 5);
        // All three taps happen inside the block, before idleUntil runs the main looper again.
        synchronized (server) {
            row5.findViewById(R.id.btnToggle).performClick();
            row5.findViewById(R.id.btnAdd).performClick();
            // Positions count in quarter hours from 12:00, so 8 is 02:00 and 16 is 04:00, giving
            // 02:00 PM-04:00 PM, two hours.
            pick(ShadowDialog.getLatestDialog(), 8, "PM", 16, "PM");
            row5.findViewById(R.id.btnToggle).performClick();
        }
        // The end state has to be off ("2") and still hold the one slot, so neither the slot added
        // during the create nor the switch-off is lost.
        assertTrue(AppRun.idleUntil(() -> server.availability.stream().anyMatch(d -> d.date.equals(date(5, "yyyy-MM-dd"))
                && d.status.equals("2") && d.times.size() == 1)));
    }

    @Test
    public void failedRequestsShowWhatTheServerKeepsAndSaySo() {
        // Day 4 is on the server with one slot, 09:00 AM-11:00 AM.
        StubServer.AvailabilityDate day = serverDay(4, "09:00 AM", "11:00 AM");
        AvailabilityActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Request names that this test makes the server fail; the finally block takes them out
        // again so later tests get answers.
        List<String> failing = Arrays.asList("add-availabilty-dates", "edit-availabilty-dates",
                "add-availablty-times", "delete-availability-times");
        server.failing.addAll(failing);
        try {
            // Day 3 is not on the server and the create fails, so the model goes back to off ("2")
            // and the card hides again.
            AppRun.row(list, 3).findViewById(R.id.btnToggle).performClick();
            assertTrue(AppRun.idleUntil(() -> model(screen, 3).availDateStatus.equals("2")));
            assertEquals(View.GONE, AppRun.row(list, 3).findViewById(R.id.cardContent).getVisibility());
            assertEquals("Some network error occurred", ShadowToast.getTextOfLatestToast());

            AppRun.row(list, 4).findViewById(R.id.btnAdd).performClick();
            pick(ShadowDialog.getLatestDialog(), 8, "PM", 16, "PM");
            // Waits for the rejected slot to be dropped, which leaves only the seeded one.
            assertTrue(AppRun.idleUntil(() -> model(screen, 4).arrAvailabilityTimeModel.size() == 1));
            RecyclerView shown = AppRun.row(list, 4).findViewById(R.id.recyclerView);
            // Waits for the inner list's layout, so child 0 is the seeded slot's row.
            AppRun.idleUntil(() -> !shown.isLayoutRequested());
            // Deleting the seeded slot fails, so it is put back and the count returns to 1.
            shown.getChildAt(0).findViewById(R.id.imgDelete).performClick();
            assertTrue(AppRun.idleUntil(() -> model(screen, 4).arrAvailabilityTimeModel.size() == 1));
            assertEquals(Arrays.asList("09:00 AM-11:00 AM"), slots(AppRun.row(list, 4)));

            // Switching day 4 off fails, so the day returns to on ("1") and its card shows.
            AppRun.row(list, 4).findViewById(R.id.btnToggle).performClick();
            assertTrue(AppRun.idleUntil(() -> model(screen, 4).availDateStatus.equals("1")));
            assertEquals(View.VISIBLE, AppRun.row(list, 4).findViewById(R.id.cardContent).getVisibility());
            // The server's copy is unchanged: still on, with its one slot.
            assertEquals("1 1", day.status + " " + day.times.size());
        } finally {
            server.failing.removeAll(failing);
        }
    }

    @Test
    public void retryWhileOfflineClosesTheOldDialog() {
        // Clears the active network and keeps the old info, which online() puts back.
        NetworkInfo network = AppRun.offline();
        try {
            // Built without open(), which waits for the list's adapter; while offline the screen
            // shows a dialog with a retry option.
            AvailabilityActivity screen = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
            Dialog first = ShadowDialog.getLatestDialog();
            // Retrying while still offline closes the first dialog and shows a new one rather than
            // stacking them.
            first.findViewById(R.id.txtRetry).performClick();
            Dialog second = ShadowDialog.getLatestDialog();
            assertFalse(first.isShowing());
            assertTrue(second.isShowing());
            // Once the network is back, the second retry closes its dialog and the days load.
            AppRun.online(network);
            second.findViewById(R.id.txtRetry).performClick();
            assertFalse(second.isShowing());
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null));
        } finally {
            // Brings the network back even when an assertion failed, so later tests are online.
            AppRun.online(network);
        }
    }

    @Test
    public void addingASlotChecksLengthOrderAndOverlap() {
        // Day 4 holds 09:00 AM-01:00 PM, the slot the overlap case is checked against.
        StubServer.AvailabilityDate day = serverDay(4, "09:00 AM", "01:00 PM");
        AvailabilityActivity screen = open();
        View row = AppRun.row(screen.findViewById(R.id.recyclerView), 4);
        row.findViewById(R.id.btnAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // 20 is 05:00 and 24 is 06:00: one hour, under the two-hour minimum.
        pick(dialog, 20, "PM", 24, "PM");  // 05:00 PM - 06:00 PM
        assertEquals("Time interval should be at least 2 hours.", ShadowToast.getTextOfLatestToast());
        // The same hours reversed, so the end comes before the start.
        pick(dialog, 24, "PM", 20, "PM");  // 06:00 PM - 05:00 PM
        assertEquals("Invalid time slots.", ShadowToast.getTextOfLatestToast());
        // 30 is 07:30 and 38 is 09:30, which overlaps the 09:00 AM start of the existing slot.
        pick(dialog, 30, "AM", 38, "AM");  // 07:30 AM - 09:30 AM
        assertEquals("Selected time slot conflict with existing. Please try other time slots",
                ShadowToast.getTextOfLatestToast());
        // None of the rejected picks reached the server.
        assertEquals(1, day.times.size());

        pick(dialog, 8, "PM", 16, "PM");   // 02:00 PM - 04:00 PM
        // The dialog stayed open through the three rejected picks and closes on the first valid
        // one.
        assertFalse(dialog.isShowing());
        // The new slot shows at once, before the server answers.
        assertEquals(Arrays.asList("09:00 AM-01:00 PM", "02:00 PM-04:00 PM"), slots(row));
        assertTrue(AppRun.idleUntil(() -> day.times.size() == 2));
        // The server appends the new slot after the seeded one, with the times as picked.
        assertEquals("02:00 PM-04:00 PM", day.times.get(1).from + "-" + day.times.get(1).to);
    }

    @Test
    public void pmStartsAreMeasuredToNoonAndMidnightEnds() {
        View today = AppRun.row(open().findViewById(R.id.recyclerView), 0);
        today.findViewById(R.id.btnAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 44 is 11:00, so 11:00 PM to 12:00 AM is one hour up to midnight and is rejected as too
        // short.
        pick(dialog, 44, "PM", 0, "AM");   // 11:00 PM - 12:00 AM
        assertEquals("Time interval should be at least 2 hours.", ShadowToast.getTextOfLatestToast());
        // 4 is 01:00 and 0 is 12:00, so a 01:00 PM start with a 12:00 PM (noon) end is rejected as
        // invalid.
        pick(dialog, 4, "PM", 0, "PM");    // 01:00 PM - 12:00 PM
        assertEquals("Invalid time slots.", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after rejected picks, so the user can choose again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deletingSlotsRemovesThemIncludingOneJustAdded() {
        // Day 6 holds one slot, 09:00 AM-11:00 AM.
        StubServer.AvailabilityDate day = serverDay(6, "09:00 AM", "11:00 AM");
        AvailabilityActivity screen = open();
        View row = AppRun.row(screen.findViewById(R.id.recyclerView), 6);
        row.findViewById(R.id.btnAdd).performClick();
        // 4 is 01:00 and 12 is 03:00, so the slot is 01:00 PM-03:00 PM.
        pick(ShadowDialog.getLatestDialog(), 4, "PM", 12, "PM");  // 01:00 PM - 03:00 PM
        // The user deletes it once the server has answered the add.
        assertTrue(AppRun.idleUntil(() -> model(screen, 6).arrAvailabilityTimeModel.get(1).timeId != null));

        RecyclerView shown = row.findViewById(R.id.recyclerView);
        // Child 1 is the slot just added, placed after the 09:00 AM one.
        shown.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        assertEquals(Arrays.asList("09:00 AM-11:00 AM"), slots(row));
        shown.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // With no slot left, the row shows its no-schedule message.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtNoScheduleMsg).getVisibility());
        // Both deletes reach the server, leaving the day with no times.
        assertTrue(AppRun.idleUntil(() -> day.times.isEmpty()));
    }

    private AvailabilityActivity open() {
        AvailabilityActivity screen = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits, up to idleUntil's default of 20 seconds, until the list has an adapter before the
        // test touches any rows.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null));
        return screen;
    }

    /** A day the server holds, switched on, with slots given as from, to, from, to ... */
    private StubServer.AvailabilityDate serverDay(int daysAhead, String... times) {
        StubServer.AvailabilityDate d = new StubServer.AvailabilityDate();
        // The id depends only on the day, so days 3 to 6 get distinct ids.
        d.id = "avail-test-" + daysAhead;
        d.artistId = Seed.ARTIST_ID;
        d.date = date(daysAhead, "yyyy-MM-dd");
        d.status = "1";
        // Times are taken in pairs, from then to; an odd count has no end for its last start.
        for (int i = 0; i < times.length; i += 2) {
            StubServer.AvailabilityTime t = new StubServer.AvailabilityTime();
            // i steps by 2, so day 4's slots get ids such as avail-test-4-0 and avail-test-4-2.
            t.id = d.id + "-" + i;
            t.from = times[i];
            t.to = times[i + 1];
            d.times.add(t);
        }
        // Holds the server's monitor while adding, as dropOwnDays does while removing.
        synchronized (server) {
            server.availability.add(d);
        }
        return d;
    }

    /** The row's time slots as shown, "from-to". */
    private static List<String> slots(View row) {
        RecyclerView slots = row.findViewById(R.id.recyclerView);
        // Waits for any pending layout, so the children match the adapter's current slots.
        AppRun.idleUntil(() -> !slots.isLayoutRequested());
        List<String> shown = new ArrayList<>();
        // Reads only the laid-out children, in their order on screen.
        for (int i = 0; i < slots.getChildCount(); i++) {
            shown.add(text(slots.getChildAt(i), R.id.txtFromTime) + "-" + text(slots.getChildAt(i), R.id.txtToTime));
        }
        return shown;
    }

    /** Picks times (positions in the 12:00 ... 11:45 list) and meridiems in the dialog and taps Add. */
    private static void pick(Dialog dialog, int from, String fromMeridiem, int to, String toMeridiem) {
        ((Spinner) dialog.findViewById(R.id.spnFrom)).setSelection(from);
        ((Spinner) dialog.findViewById(R.id.spnTo)).setSelection(to);
        TextView fromM = dialog.findViewById(R.id.txtFromMeridiem);
        TextView toM = dialog.findViewById(R.id.txtToMeridiem);
        // A meridiem label changes on a tap, so it is tapped only when it does not already show
        // the wanted one.
        if (!fromM.getText().toString().equals(fromMeridiem)) fromM.performClick();
        if (!toM.getText().toString().equals(toMeridiem)) toM.performClick();
        // Waits for the spinners' layout, so both selections have taken effect before Add is
        // tapped.
        AppRun.idleUntil(() -> !dialog.findViewById(R.id.spnFrom).isLayoutRequested()
                && !dialog.findViewById(R.id.spnTo).isLayoutRequested());
        dialog.findViewById(R.id.btnAdd).performClick();
    }

    /** The screen's model of a day: read only to wait for the server's answer as the user would. */
    @SuppressWarnings("unchecked")
    private static AvailabilityModel model(AvailabilityActivity screen, int position) {
        try {
            // Reads the screen's private list of days by reflection; its index matches the row
            // position.
            java.lang.reflect.Field days = AvailabilityActivity.class.getDeclaredField("arrActualAvailabilityModel");
            days.setAccessible(true);
            // The cast is unchecked; a field of another type would fail when an element is used as
            // AvailabilityModel.
            return ((List<AvailabilityModel>) days.get(screen)).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View parent, int id) {
        // The view with that id is taken to be a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String date(int daysAhead, String pattern) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so January 30 plus 3 days gives February
        // 2.
        c.add(Calendar.DATE, daysAhead);
        // Locale.US keeps month names in English, as the headers they are compared with.
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}
