/*
 * Robolectric tests cover the jobs tabs, the job detail screen and the customer chat against a
 * stub backend started in the @Before method. Helpers add jobs or chat messages straight into the
 * server's lists, and each test removes them in finally. rows() reads appointment numbers by
 * binding every adapter position into a fresh view holder, which includes rows off screen.
 * messages() reads only the laid-out chat rows, in screen order. push() delivers a type 8 chat
 * push through a newly created messaging service, and fragment() waits for the pager's two tabs
 * before picking one by its "Flag" argument.
 */
package com.bribevan.artist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribevan.artist.activities.ChatWithCustomerActivity;
import com.bribevan.artist.activities.JobsTabActivity;
import com.bribevan.artist.fcm.MyFirebaseMessagingService;
import com.bribevan.artist.fragments.JobListingFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Set anew before each test by backend().
     */
    StubServer server;

    @Before
    public void backend() throws Exception {
        server = AppRun.backend();
        AppRun.loggedIn();
    }

    @Test
    public void tabsListPageRefreshAndShowTheSavedAnswerAgain() throws Exception {
        List<StubServer.Job> added = new ArrayList<>();
        // Ten jobs are added for the seeded artist with no cancel reason. The first page then
        // shows 10 rows, and 13 after load-more.
        for (int i = 0; i < 10; i++) added.add(job(Seed.ARTIST_ID, null));
        try {
            JobsTabActivity jobs = Robolectric.buildActivity(JobsTabActivity.class).setup().get();
            RecyclerView mine = list(jobs, JobListingFragment.FLAG_MY_JOB), open = list(jobs, JobListingFragment.FLAG_OPEN_JOB);
            // My jobs shows one page of 10, and the open tab shows its two seeded jobs.
            assertTrue(AppRun.idleUntil(() -> rows(mine).size() == 10 && rows(open).size() == 2));
            assertEquals(Arrays.asList("BB1001", "BB1002", "BB1003"), rows(mine).subList(0, 3));
            assertEquals(Arrays.asList("BB1005", "BB1006"), rows(open));

            // Scrolling past the end loads the next page. The last row must be the tenth added
            // job.
            mine.scrollBy(0, 5000);
            assertTrue(AppRun.idleUntil(() -> rows(mine).size() == 13));
            assertEquals(added.get(9).no, rows(mine).get(12));

            // A job with artist id "0" must appear in the open tab after pull-to-refresh. It is
            // tracked in added so that it is cleaned up.
            added.add(job("0", null));
            AppRun.pull((SwipeRefreshLayout) open.getParent());
            assertTrue(AppRun.idleUntil(() -> rows(open).size() == 3));
            assertEquals(added.get(10).no, rows(open).get(2));

            // The view made again, as the pager does for a page it brings back: the saved first
            // page shows at once, and paging goes on from the kept scroll position.
            Fragment myTab = fragment(jobs, JobListingFragment.FLAG_MY_JOB);
            List<String> shown = rows(mine);
            // The view-job request count is recorded so the check after reattaching can show that
            // no new request was made.
            int asked = requests("view-job");
            jobs.getSupportFragmentManager().beginTransaction().detach(myTab).commitNow();
            jobs.getSupportFragmentManager().beginTransaction().attach(myTab).commitNow();
            RecyclerView again = myTab.getView().findViewById(R.id.recyclerView);
            assertEquals(shown.subList(0, 10), rows(again));
            assertEquals(asked, requests("view-job"));
            // Paging then resumes until all 13 rows are back.
            assertTrue(AppRun.idleUntil(() -> rows(again).equals(shown)));
        } finally {
            server.jobs.removeAll(added);
        }
    }

    @Test
    public void cancelledJobShowsItsReason() {
        // An empty reason still marks the job cancelled, because job() only skips the cancel
        // fields for null.
        StubServer.Job noReason = job(Seed.ARTIST_ID, "");
        try {
            RecyclerView mine = list(Robolectric.buildActivity(JobsTabActivity.class).setup().get(), JobListingFragment.FLAG_MY_JOB);
            // Three seeded jobs plus this one give 4 rows.
            assertTrue(AppRun.idleUntil(() -> rows(mine).size() == 4));
            // Row 2 is seeded job 3, which has a reason, so a dialog shows it. Row 3 is the added
            // job with no reason, so only a toast appears.
            AppRun.row(mine, 2).findViewById(R.id.relMain).performClick();
            assertEquals("Job Cancelled", LoginTest.dialogTitle());
            assertEquals("Reason for job cancellation: " + server.job("3").cancelReason,
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString());
            AppRun.row(mine, 3).findViewById(R.id.relMain).performClick();
            assertEquals("Job is cancelled", ShadowToast.getTextOfLatestToast());
        } finally {
            server.jobs.remove(noReason);
        }
    }

    @Test
    public void jobDetailShowsTheJobAndOpensItsChat() {
        JobsTabActivity jobs = Robolectric.buildActivity(JobsTabActivity.class).setup().get();
        RecyclerView mine = list(jobs, JobListingFragment.FLAG_MY_JOB);
        assertTrue(AppRun.idleUntil(() -> rows(mine).size() > 0));
        AppRun.row(mine, 0).findViewById(R.id.relMain).performClick();
        Activity detail = AppRun.next(jobs);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(detail).contains("BB1001")));
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("Mia Lopez", "45 Maple Avenue, Springfield",
                server.job("1").serviceDate, "Makeup", "Bridal Makeup", "Qty:1", "120$", "Lash Extensions", "Qty:2", "30$")));
        ((RecyclerView) detail.findViewById(R.id.rvCategory)).scrollToPosition(1);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(detail).containsAll(
                Arrays.asList("Hair", "Blow Dry", "Hair Serum", "Qty:1", "30$", "5$"))));

        detail.findViewById(R.id.btnChat).performClick();
        // The chat intent must carry the job's id and appointment number.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatWithCustomerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("jobId"));
        assertEquals("BB1001", chat.getStringExtra("appNo"));
    }

    @Test
    public void chatLoadsSendsAndShowsPushedMessages() {
        List<StubServer.ChatMessage> added = new ArrayList<>();
        // Eight older messages are put ahead of job 1's seeded chat.
        for (int i = 0; i < 8; i++) added.add(olderMessage("Earlier note " + i));
        ActivityController<ChatWithCustomerActivity> controller = chat("1");
        try {
            Activity chat = controller.setup().get();
            // The first load shows 10 messages, with the newest at the bottom.
            assertTrue(AppRun.idleUntil(() -> messages(chat).size() == 10));
            assertEquals("See you then.", last(messages(chat)));
            // Loading earlier messages brings the total to 12. Each older message was inserted at
            // index 0, so note 7 is the oldest and shows first. The button then hides.
            chat.findViewById(R.id.imgExtraChat).performClick();
            assertTrue(AppRun.idleUntil(() -> messages(chat).size() == 12));
            assertEquals("Earlier note 7", messages(chat).get(0));
            assertEquals(View.GONE, chat.findViewById(R.id.imgExtraChat).getVisibility());

            ((EditText) chat.findViewById(R.id.etMessage)).setText("On my way");
            chat.findViewById(R.id.imgSent).performClick();
            assertTrue(AppRun.idleUntil(() -> "On my way".equals(last(messages(chat)))));
            // The newest server entry is the one just sent, and it is tracked so it can be removed
            // in finally.
            StubServer.ChatMessage sent = last(server.chat);
            added.add(sent);
            assertEquals(Arrays.asList("1", Seed.ARTIST_ID, "1", "On my way"),
                    Arrays.asList(sent.jobId, sent.userId, sent.senderType, sent.message));

            // A chat push for the open job must appear at the bottom without a reload.
            push("1", "Thanks, see you");
            assertTrue(AppRun.idleUntil(() -> "Thanks, see you".equals(last(messages(chat)))));
        } finally {
            server.chat.removeAll(added);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void offlineRetryClosesItsDialogAndACompletedPullEnds() throws Exception {
        NetworkInfo network = AppRun.offline();
        JobsTabActivity jobs = Robolectric.buildActivity(JobsTabActivity.class).setup().get();
        // Waiting for the tabs ensures the open tab has shown its no-internet dialog before it is
        // read.
        fragment(jobs, JobListingFragment.FLAG_OPEN_JOB);
        Dialog noInternet = ShadowDialog.getLatestDialog();
        AppRun.online(network);
        noInternet.findViewById(R.id.txtRetry).performClick();
        assertFalse(noInternet.isShowing());
        assertTrue(AppRun.idleUntil(() -> rows(list(jobs, JobListingFragment.FLAG_OPEN_JOB)).size() == 2));

        // The completed-jobs list is not one of the two tabs, so it is added over the content
        // view.
        Fragment done = JobListingFragment.newInstance(JobListingFragment.FLAG_COMPLETED_JOB);
        jobs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, done).commitNow();
        RecyclerView completed = done.getView().findViewById(R.id.recyclerView);
        assertTrue(AppRun.idleUntil(() -> rows(completed).equals(Arrays.asList("BB1004"))));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) completed.getParent();
        AppRun.pull(swipe);
        // After the pull completes, the latest dialog must close and the refresh indicator must
        // stop.
        assertTrue(AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void chatRetryAndFailureCloseTheirDialogsAndAPushFillsAnEmptyThread() {
        NetworkInfo network = AppRun.offline();
        ActivityController<ChatWithCustomerActivity> failed = chat("1").setup();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        AppRun.online(network);
        // Listing "message" in failing makes the stub fail that endpoint. It is removed in
        // finally.
        server.failing.add("message");
        try {
            noInternet.findViewById(R.id.txtRetry).performClick();
            assertFalse(noInternet.isShowing());
            assertTrue(AppRun.idleUntil(() -> "Some network error occurred".equals(ShadowToast.getTextOfLatestToast())));
            // The failure must close the loading dialog as well as show the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.failing.remove("message");
            failed.pause().stop().destroy();
        }
        // Job 3 has no chat messages, so the empty view shows until a push arrives.
        ActivityController<ChatWithCustomerActivity> empty = chat("3").setup();
        try {
            Activity chat = empty.get();
            assertTrue(AppRun.idleUntil(() -> chat.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE));
            push("3", "Hello");
            assertTrue(AppRun.idleUntil(() -> messages(chat).equals(Arrays.asList("Hello"))));
            assertEquals(View.GONE, chat.findViewById(R.id.llNoRecordFound).getVisibility());
        } finally {
            empty.pause().stop().destroy();
        }
    }

    /**
     * Returns a controller that is not yet created, so callers choose setup() or other steps. Job
     * id "1" gives appNo "BB1001".
     */
    static ActivityController<ChatWithCustomerActivity> chat(String jobId) {
        return Robolectric.buildActivity(ChatWithCustomerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatWithCustomerActivity.class)
                        .putExtra("jobId", jobId).putExtra("appNo", "BB100" + jobId));
    }

    /**
     * Sends a customer chat push with fixed message id 7001 for the given job.
     */
    static void push(String jobId, String text) {
        Map<String, String> push = new HashMap<>();
        push.put("type", "8");
        push.put("link_id", jobId);
        push.put("message_id", "7001");
        push.put("message_message", text);
        push.put("user_id", "1");
        push.put("user_name", "Mia Lopez");
        push.put("message_created", "01-Jan-2030 10:00:00 AM");
        push.put("message_sender_type", StubServer.USER_CUSTOMER);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
    }

    /**
     * The id is 9000 plus the current job count. With 6 jobs the id is "9006" and the number is
     * "BB9006". Any non-null reason, even an empty one, makes the job cancelled.
     */
    StubServer.Job job(String artistId, String cancelReason) {
        StubServer.Job j = new StubServer.Job();
        j.id = String.valueOf(9000 + server.jobs.size());
        j.no = "BB" + j.id;
        j.customerId = "1";
        j.artistId = artistId;
        j.address = "1 Test Street";
        j.serviceDate = "2030-01-01";
        if (cancelReason != null) {
            j.status = StubServer.JOB_CANCELLED;
            j.cancelType = "0";
            j.cancelReason = cancelReason;
        }
        server.jobs.add(j);
        return j;
    }

    /** A message of job 1 older than the seeded ones. */
    StubServer.ChatMessage olderMessage(String text) {
        StubServer.ChatMessage m = new StubServer.ChatMessage();
        // The id is 8000 plus the current chat size. Each call inserts at index 0, so a later
        // call's message sits ahead of earlier ones.
        m.id = String.valueOf(8000 + server.chat.size());
        m.jobId = "1";
        m.userId = "1";
        m.senderType = StubServer.USER_CUSTOMER;
        m.message = text;
        m.created = "01-Jan-2020 10:00:00 AM";
        server.chat.add(0, m);
        return m;
    }

    static <T> T last(List<T> list) {
        // Returns null for an empty list, so "text".equals(last(...)) inside wait conditions stays
        // false instead of throwing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    int requests(String endpoint) {
        int n = 0;
        // Counts every request the server recorded for the named endpoint.
        for (StubServer.Request r : server.requests) if (r.endpoint.equals(endpoint)) n++;
        return n;
    }

    static Fragment fragment(JobsTabActivity activity, int flag) {
        // The wait's result is ignored here, because the loop below fails the test if no tab
        // matches.
        AppRun.idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("Flag") == flag) return f;
        }
        throw new AssertionError("no tab " + flag);
    }

    static RecyclerView list(JobsTabActivity activity, int flag) {
        return fragment(activity, flag).getView().findViewById(R.id.recyclerView);
    }

    /** The appointment numbers of the list's rows, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A hidden list or a missing adapter yields no rows. The empty state is therefore empty,
        // not an error.
        if (list.getVisibility() != View.VISIBLE || adapter == null) return numbers;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder of view type 0, independent of layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            numbers.add(((TextView) holder.itemView.findViewById(R.id.txtAppointmentNo)).getText().toString());
        }
        return numbers;
    }

    /** The chat's messages from top to bottom of the screen. */
    static List<String> messages(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rvChat);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Children are sorted by their top edge, because child order need not match screen order.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            // A row whose llMine view is visible is the artist's own message, and its text is read
            // from txtMyMessage.
            boolean mine = row.findViewById(R.id.llMine).getVisibility() == View.VISIBLE;
            texts.add(((TextView) row.findViewById(mine ? R.id.txtMyMessage : R.id.txtMessage)).getText().toString());
        }
        return texts;
    }
}
