/*
 * Tests the news feed screens under Robolectric. Each test seeds posts, likes and comments into
 * the StubServer's shared lists, drives a screen, and polls with AppRun.idleUntil until the
 * server's answers show up in views, toasts or dialogs. backend copies the three lists under the
 * server's lock before each test, and restore refills them afterwards, so seeded records never
 * reach the next test. Changes that restore does not cover, such as a customer's picture or the
 * endpoints in server.failing, are undone in finally blocks. openFeed and postScreen set the feed,
 * list and feedRun fields, which assertPostedInFeed and the row lookups then read.
 */
package com.bribevan.artist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bribevan.artist.activities.AddNewsCommentActivity;
import com.bribevan.artist.activities.NewsFeedActivity;
import com.bribevan.artist.activities.NewsFeedFromNotification;
import com.bribevan.artist.activities.PostNewsFeedActivity;
import com.bribevan.artist.activities.ViewLikesActivity;
import com.bribevan.artist.activities.WatchVideoActivity;
import com.bribevan.artist.activities.WatchVideoNew;
import com.bribevan.artist.others.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.StringJoiner;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed, likes, comments, sharing, videos and posting, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /**
     * These are the feed row's views in order: uploader, time, caption, like count, comment count.
     * texts(row, ROW) therefore yields a string such as "Ava Brooks|" + YEARS_AGO + "|Look
     * 10|1|2".
     */
    private static final int[] ROW = {R.id.txtUploaderName, R.id.txtFeedTime, R.id.txtCaption, R.id.txtNoOfLikes, R.id.txtNoOfComments};
    /**
     * Every post() record is created in 2020, so the feed's relative time is the year difference
     * taken when the class loads. For example, six calendar years after 2020 this reads "6 years
     * ago".
     */
    private static final String YEARS_AGO = (Calendar.getInstance().get(Calendar.YEAR) - 2020) + " years ago";

    private StubServer server;
    private List<StubServer.News> news;
    private List<StubServer.Like> likes;
    private List<StubServer.Comment> comments;
    private ActivityController<NewsFeedActivity> feedRun;
    private NewsFeedActivity feed;
    private RecyclerView list;
    /**
     * JUnit makes a new instance for each test, so post ids restart in every test: "80" + 1 gives
     * "801", the ninth is "809" and the tenth is "8010".
     */
    private int ids = 0;

    @Before
    public void backend() throws Exception {
        server = AppRun.backend();
        AppRun.loggedIn();
        // The snapshot is taken on the same monitor that post, react, likeCount and restore lock,
        // so it never sees a half-applied change.
        synchronized (server) {
            news = new ArrayList<>(server.news);
            likes = new ArrayList<>(server.likes);
            comments = new ArrayList<>(server.comments);
        }
    }

    @After
    public void restore() {
        // The lists are refilled in place rather than replaced, so anything holding server.news,
        // server.likes or server.comments sees the restored contents.
        synchronized (server) {
            reset(server.news, news);
            reset(server.likes, likes);
            reset(server.comments, comments);
        }
    }

    private static <T> void reset(List<T> list, List<T> to) {
        list.clear();
        list.addAll(to);
    }

    @Test
    public void feedListsPostsPagesOnScrollAndRefreshesOnPull() throws Exception {
        // Ten posts fill the first page. Post 10 is the newest, so it comes first, with its 1 like
        // and 2 comments.
        for (int i = 1; i <= 9; i++) post("Look " + i);
        react(post("Look 10"), 1, 2);
        openFeed();
        assertEquals("Ava Brooks|" + YEARS_AGO + "|Look 10|1|2", texts(AppRun.row(list, 0), ROW));
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling far past the end asks for the next page. A count of 13 means that page added
        // three more rows, and the last of them is an older seeded post.
        list.scrollBy(0, 100000);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 13));
        assertEquals("Bridal look for this weekend's wedding", texts(AppRun.row(list, 12), R.id.txtCaption));

        // A post is added after the list loaded. The list is scrolled back to the top before the
        // pull, and afterwards it must hold a single page of 10 again with the new post first, so
        // a refresh replaces the rows rather than appending them.
        post("Fresh look");
        list.scrollBy(0, -100000);
        AppRun.pull(feed.findViewById(R.id.swipeRefresh));
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 10
                && texts(AppRun.row(list, 0), R.id.txtCaption).equals("Fresh look")));
    }

    @Test
    public void onlyTheLastRowHasRoomBelowIt() {
        for (int i = 1; i <= 3; i++) post("Look " + i);
        openFeed();
        int last = list.getAdapter().getItemCount() - 1;
        View lastRow = AppRun.row(list, last).findViewById(R.id.relMain);
        View before = AppRun.row(list, last - 1).findViewById(R.id.relMain);
        // The last row's bottom margin must equal dim_60 in pixels, truncated to int. Any earlier
        // row must keep a margin of 0.
        assertEquals((int) feed.getResources().getDimension(R.dimen.dim_60), ((RelativeLayout.LayoutParams) lastRow.getLayoutParams()).bottomMargin);
        assertEquals(0, ((RelativeLayout.LayoutParams) before.getLayoutParams()).bottomMargin);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedPullStopsItsSpinner() throws Exception {
        for (int i = 1; i <= 10; i++) post("Look " + i);
        openFeed();
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipeRefresh);
        // Adding an endpoint name to server.failing makes its requests fail. The finally block
        // removes it even when an assertion throws.
        server.failing.add("view-news");
        try {
            list.scrollBy(0, 100000);
            assertTrue(AppRun.idleUntil(() -> "Some network error occurred".equals(ShadowToast.getTextOfLatestToast())));
            // After the failed page the bottom spinner must be hidden, not left running.
            assertEquals(View.GONE, feed.findViewById(R.id.progressBottom).getVisibility());
            server.failing.remove("view-news");
            // A small scroll up and then down again must ask for the same page again. After that
            // the list has to reach 13 rows, so the failure did not skip or block the page.
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000);
            assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 13));

            server.failing.add("view-news");
            list.scrollBy(0, -100000);
            AppRun.pull(swipe);
            // A pull whose request fails must still end the refresh spinner.
            assertTrue(AppRun.idleUntil(() -> !swipe.isRefreshing()));
        } finally {
            server.failing.remove("view-news");
        }
    }

    @Test
    public void likeChangesTheCountAtOnceAndTogglesTheServersLike() {
        StubServer.News mine = post("Like me");
        openFeed();
        View row = AppRun.row(list, 0);
        row.findViewById(R.id.likeButton).performClick();
        // The count is checked straight after the click, before any server round trip, while the
        // server-side like is polled separately.
        assertEquals("1", texts(row, R.id.txtNoOfLikes));
        assertTrue(AppRun.idleUntil(() -> likeCount(mine) == 1));

        // openFeed builds a new activity, so this "1" comes from the server, not from the earlier
        // screen. A post with zero likes shows "no likes", not "0".
        openFeed();
        View again = AppRun.row(list, 0);
        assertEquals("1", texts(again, R.id.txtNoOfLikes));
        again.findViewById(R.id.likeButton).performClick();
        assertEquals("no likes", texts(again, R.id.txtNoOfLikes));
        assertTrue(AppRun.idleUntil(() -> likeCount(mine) == 0));
    }

    @Test
    public void commentsListLoadOlderAndAddAtTheBottom() {
        // With 11 comments the first page holds 10, newest first, so row 0 is "Comment 11". Load
        // more then appends the oldest, "Comment 1", at index 10.
        StubServer.News mine = react(post("Talk to me"), 0, 11);
        openFeed();
        AppRun.row(list, 0).findViewById(R.id.imgComment).performClick();
        AddNewsCommentActivity screen = (AddNewsCommentActivity) AppRun.next(feed);
        RecyclerView rows = screen.findViewById(R.id.rvComments);
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 10));
        assertEquals("Noah Patel|Comment 11", texts(AppRun.row(rows, 0), R.id.txtUserName, R.id.txtComment));

        View loadMore = screen.findViewById(R.id.imgExtraComment);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 11));
        assertEquals("Noah Patel|Comment 1", texts(AppRun.row(rows, 10), R.id.txtUserName, R.id.txtComment));

        screen.findViewById(R.id.imgSent).performClick();
        // Sending with an empty field is refused with a toast, and no comment is added.
        assertEquals("please type your comment first", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etComment)).setText("See you Saturday");
        screen.findViewById(R.id.imgSent).performClick();
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 12));
        assertEquals("See you Saturday", texts(AppRun.row(rows, 0), R.id.txtCommentMine));
        // The new comment sits at adapter position 0 yet is laid out below row 1, so the list
        // draws in reverse and puts it at the bottom. The server's newest comment must carry this
        // post's id, the artist's id and the text.
        assertTrue(AppRun.row(rows, 0).getTop() > AppRun.row(rows, 1).getTop());
        StubServer.Comment c = server.comments.get(server.comments.size() - 1);
        assertEquals(mine.id + " " + Seed.ARTIST_ID + " See you Saturday", c.newsId + " " + c.userId + " " + c.comment);
    }

    @Test
    public void commentsShowTheDefaultPictureForAUserWithoutOne() {
        StubServer.News mine = react(post("Talk to me"), 0, 11);
        StubServer.Customer mia = server.customers.get(0);
        String picture = mia.image;
        // The first customer loses their picture and becomes the author of the newest comment,
        // "Comment 11". That comment is row 0 and must fall back to the default picture.
        synchronized (server) {
            mia.image = "";
            server.comments.get(server.comments.size() - 1).userId = mia.id;
        }
        try {
            Activity screen = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AddNewsCommentActivity.class).putExtra("newsId", mine.id));
            RecyclerView rows = screen.findViewById(R.id.rvComments);
            // Pictures load after the rows appear, so the poll also waits for rows by the other
            // user (rows 1 and 10) to show a round, loaded picture.
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 10 && hasPicture(AppRun.row(rows, 1), R.id.imgUser)));
            screen.findViewById(R.id.imgExtraComment).performClick();
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 11 && hasPicture(AppRun.row(rows, 10), R.id.imgUser)));
            assertEquals("Mia Lopez|Comment 11", texts(AppRun.row(rows, 0), R.id.txtUserName, R.id.txtComment));
            assertFalse(hasPicture(AppRun.row(rows, 0), R.id.imgUser));
        } finally {
            // restore does not touch customers, so the picture is put back here.
            mia.image = picture;
        }
    }

    @Test
    public void commentsLoadFailureIsToldAndLoadOlderAsksForThePageAgain() {
        StubServer.News mine = react(post("Talk to me"), 0, 11);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddNewsCommentActivity.class).putExtra("newsId", mine.id);
        server.failing.add("view-comments");
        try {
            AppRun.launch(open);
            assertTrue(AppRun.idleUntil(() -> "Some network error occurred".equals(ShadowToast.getTextOfLatestToast())));
            // A failed first load shows the toast and must also close the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            server.failing.remove("view-comments");
            Activity screen = AppRun.launch(open);
            RecyclerView rows = screen.findViewById(R.id.rvComments);
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 10));
            View loadMore = screen.findViewById(R.id.imgExtraComment);
            server.failing.add("view-comments");
            loadMore.performClick();
            // A failed load-more must bring the button back and hide the bottom spinner, so a
            // second click can ask for the same older page.
            assertTrue(AppRun.idleUntil(() -> loadMore.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, screen.findViewById(R.id.progressBottom).getVisibility());
            server.failing.remove("view-comments");
            loadMore.performClick();
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 11));
            assertEquals("Noah Patel|Comment 1", texts(AppRun.row(rows, 10), R.id.txtUserName, R.id.txtComment));
        } finally {
            server.failing.remove("view-comments");
        }
    }

    @Test
    public void likesListOpensFromTheCount() {
        // "Liked by none" is posted last, so it is row 0. Tapping its zero count only shows a
        // toast and starts no activity.
        react(post("Liked by two"), 2, 0);
        post("Liked by none");
        openFeed();
        AppRun.row(list, 0).findViewById(R.id.txtNoOfLikes).performClick();
        assertEquals("No user liked this post", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feed).getNextStartedActivity());

        AppRun.row(list, 1).findViewById(R.id.txtNoOfLikes).performClick();
        ViewLikesActivity screen = (ViewLikesActivity) AppRun.next(feed);
        RecyclerView rows = screen.findViewById(R.id.rvLikes);
        assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 2));
        // Row 1 opens the likes list for its two likers, in the order the server returns them.
        assertEquals("Noah Patel|Mia Lopez", texts(AppRun.row(rows, 0), R.id.txtUserName) + "|" + texts(AppRun.row(rows, 1), R.id.txtUserName));
    }

    @Test
    public void likesListShowsTheDefaultPictureOnceAUserRemovesTheirs() throws Exception {
        StubServer.News mine = react(post("Liked by one"), 1, 0);
        StubServer.Customer mia = server.customers.get(0);
        String picture = mia.image;
        try {
            Activity screen = AppRun.launch(likes(mine));
            RecyclerView rows = screen.findViewById(R.id.rvLikes);
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && hasPicture(AppRun.row(rows, 0), R.id.imgUser)));
            // The picture is cleared between two loads. After the pull, the same row must show the
            // default image, not keep the earlier round one.
            mia.image = "";
            SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
            AppRun.pull(swipe);
            assertTrue(AppRun.idleUntil(() -> !swipe.isRefreshing() && rows.getAdapter().getItemCount() == 1));
            assertEquals("Mia Lopez", texts(AppRun.row(rows, 0), R.id.txtUserName));
            assertFalse(hasPicture(AppRun.row(rows, 0), R.id.imgUser));
        } finally {
            mia.image = picture;
        }
    }

    @Test
    public void likesListLoadsOnePageAtATimeAndRecoversFromFailedLoads() throws Exception {
        StubServer.News mine = post("Liked by many");
        // Twelve rounds of 2 likes give 24 like records on one post. seen marks the request log,
        // so only requests made from here on are counted.
        for (int i = 0; i < 12; i++) react(mine, 2, 0);
        int seen = server.requests.size();
        NetworkInfo network = AppRun.offline();
        // Launching offline shows a dialog, which is dismissed, and then the network comes back.
        // The first real list load therefore comes from the pulls below.
        Activity screen = AppRun.launch(likes(mine));
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.online(network);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        RecyclerView rows = screen.findViewById(R.id.rvLikes);
        View progress = screen.findViewById(R.id.progressBottom);
        server.failing.add("view-likes");
        try {
            AppRun.pull(swipe);
            assertTrue(AppRun.idleUntil(() -> !swipe.isRefreshing()));
            server.failing.remove("view-likes");
            AppRun.pull(swipe);
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 10));

            server.failing.add("view-likes");
            rows.scrollBy(0, 100000);
            assertTrue(AppRun.idleUntil(() -> progress.getVisibility() == View.GONE));
            server.failing.remove("view-likes");
            // Each small scroll up and back down gives the end-of-list check another chance to
            // fire while the retry is pending.
            for (int i = 0; i < 3; i++) {
                rows.scrollBy(0, -50);
                rows.scrollBy(0, 100000);
            }
            assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 20));
            List<String> pages = new ArrayList<>();
            synchronized (server) {
                for (StubServer.Request r : server.requests.subList(seen, server.requests.size()))
                    if (r.endpoint.equals("view-likes")) pages.add(r.params.get("page"));
            }
            // Page 1 must appear twice (the failed pull, then the good one) and page 2 twice (the
            // failed scroll, then the good one). So a failed page is asked for again, and the
            // three scroll rounds add only one more page-2 request by the time 20 rows show.
            assertEquals("[1, 1, 2, 2]", pages.toString());
        } finally {
            server.failing.remove("view-likes");
            AppRun.online(network);
        }
    }

    @Test
    public void shareSendsThePictureCaptionAndLink() throws Exception {
        StubServer.News mine = post("Share me");
        openFeed();
        View share = AppRun.row(list, 0).findViewById(R.id.imgShare);
        // The first tap only asks for storage permission and shares nothing. Once that is granted,
        // the second tap sends.
        share.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(feed).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.performClick();

        Intent sent = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is the caption, a newline, then BASE_URL + "/single-news-feed/" + slug. Here
        // the slug is "post-801", since this is the test's first post.
        assertEquals("Share me\n" + Constants.BASE_URL + "/single-news-feed/" + mine.slug, sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bribevan.artist.provider", picture.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(feed.getContentResolver().openInputStream(picture));
        // The shared picture is a content uri on the app's provider. Its width must equal the row
        // image view's width.
        assertEquals(AppRun.row(list, 0).findViewById(R.id.imgNewsFeed).getWidth(), shared.getWidth());
    }

    @Test
    public void videoPostOpensThePlayerOnItsAddress() {
        StubServer.News mine = post("My video");
        // fileType "2" marks the post as a video. Tapping its image then opens WatchVideoNew on
        // BASE_URL + "/" + file.
        mine.fileType = "2";
        mine.file = "uploads/news/news2.mp4";
        String address = Constants.BASE_URL + "/uploads/news/news2.mp4";
        openFeed();
        AppRun.row(list, 0).findViewById(R.id.imgNewsFeed).performClick();
        WatchVideoNew player = (WatchVideoNew) AppRun.next(feed);
        assertEquals(address, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

        DataSource video = DataSource.toDataSource(address);
        // The shadow player accepts only a data source that has registered media info. The create
        // listener collects every player, so the last one can be checked for the given address.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> opened = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> opened.add(shadow));
        AppRun.launch(new Intent(feed, WatchVideoActivity.class).putExtra("videoUrl", address));
        assertEquals(video, opened.get(opened.size() - 1).getDataSource());
    }

    @Test
    public void aVideoThatCannotPlayEndsTheBufferingDialog() {
        Activity player = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), WatchVideoNew.class)
                .putExtra("videoUrl", Constants.BASE_URL + "/uploads/news/gone.mp4"));
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        // Firing the VideoView's error listener by hand stands for a file that cannot play. The
        // buffering dialog shown at launch must close.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(buffering.isShowing());
    }

    @Test
    public void postingNeedsACaptionAndMediaThenUploadsACroppedImageOrAVideo() throws Exception {
        PostNewsFeedActivity screen = postScreen();
        // The caption is checked first, as a field error, and media second, as a toast.
        screen.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please enter a title (max 80 characters)",
                ((TextInputLayout) screen.findViewById(R.id.inpCaption)).getError().toString());
        ((EditText) screen.findViewById(R.id.etCaption)).setText("Fresh bridal trial");
        screen.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please select image or video", ShadowToast.getTextOfLatestToast());

        Uri picked = pick(screen, "photo.png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // A picked photo is first sent to the crop action on the picked uri. The crop result, a
        // 300x150 bitmap, is what gets uploaded as type "1".
        assertEquals("com.android.camera.action.CROP " + picked, crop.getAction() + " " + crop.getData());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.txtSubmit).performClick();
        assertPostedInFeed(screen, "Fresh bridal trial", "1");

        PostNewsFeedActivity again = postScreen();
        again.findViewById(R.id.linVideo).performClick();
        pick(again, "clip.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((EditText) again.findViewById(R.id.etCaption)).setText("Backstage clip");
        again.findViewById(R.id.txtSubmit).performClick();
        // A video post must also leave its thumbnail file on the server, beside the video file
        // that assertPostedInFeed checks.
        assertTrue(server.files.containsKey(assertPostedInFeed(again, "Backstage clip", "2").thumbnail));
    }

    @Test
    public void aPostTheServerFailsKeepsTheScreenToSendAgain() throws Exception {
        PostNewsFeedActivity screen = postScreen();
        pick(screen, "photo.png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)));
        ((EditText) screen.findViewById(R.id.etCaption)).setText("Glow for the gala");
        server.failing.add("add-news");
        try {
            screen.findViewById(R.id.txtSubmit).performClick();
            Dialog upload = ShadowDialog.getLatestDialog();
            assertTrue(AppRun.idleUntil(() -> !upload.isShowing()));
            assertEquals("Some network error occurred", ShadowToast.getTextOfLatestToast());
            // After the failed upload the dialog closes, a toast shows, and the screen stays open.
            // The second submit then posts with the caption and cropped image kept from before.
            assertFalse(screen.isFinishing());
        } finally {
            server.failing.remove("add-news");
        }
        screen.findViewById(R.id.txtSubmit).performClick();
        assertPostedInFeed(screen, "Glow for the gala", "1");
    }

    @Test
    public void mediaThatCannotBeReadIsRefused() throws Exception {
        PostNewsFeedActivity screen = postScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imgPhoto).performClick();
        // A uri the media store cannot resolve, returned by the picker, must be refused with a
        // toast before any crop is started.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/photos/7")));
        assertEquals("This image cannot be read, please select another", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.linVideo).performClick();
        pick(screen, "broken.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Clearing the shadow retriever drops the metadata and frame that pick registered, so
        // reading the video fails at submit.
        ShadowMediaMetadataRetriever.reset();
        ((EditText) screen.findViewById(R.id.etCaption)).setText("Backstage clip");
        screen.findViewById(R.id.txtSubmit).performClick();
        assertEquals("This video cannot be read, please select another", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void notificationShowsThePostOrClosesWhenItIsRemoved() {
        StubServer.News mine = react(post("From a push"), 1, 2);
        // The notification screen shows the same row texts as the feed, and it fills them only
        // once the server answers.
        Activity screen = AppRun.launch(notification(mine.id));
        View shown = screen.getWindow().getDecorView();
        assertTrue(AppRun.idleUntil(() -> texts(shown, R.id.txtCaption).equals("From a push")));
        assertEquals("Ava Brooks|" + YEARS_AGO + "|From a push|1|2", texts(shown, ROW));

        // An id the server has no post for makes the screen show a toast and finish itself.
        Activity removed = AppRun.launch(notification("404"));
        assertTrue(AppRun.idleUntil(removed::isFinishing));
        assertEquals("This post has been removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineNotificationRetryClosesItsDialogAndShowsThePost() {
        StubServer.News mine = post("Seen after retry");
        NetworkInfo network = AppRun.offline();
        Activity screen = AppRun.launch(notification(mine.id));
        Dialog offline = ShadowDialog.getLatestDialog();
        AppRun.online(network);
        // The retry is tapped only after the network is back. It must close the offline dialog and
        // then load the post.
        offline.findViewById(R.id.txtRetry).performClick();
        assertFalse(offline.isShowing());
        assertTrue(AppRun.idleUntil(() -> texts(screen.getWindow().getDecorView(), R.id.txtCaption).equals("Seen after retry")));
    }

    @Test
    public void postTimeCountsTheHoursAcrossMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 01:00, so a post of two hours ago was made yesterday.
        long day = 86400000L, offset = Math.floorMod(3600000L - System.currentTimeMillis(), day);
        // For example, if the time of day in UTC is 23:00, then offset = floorMod(3600000 -
        // 82800000, 86400000) = 7200000, a +2 h zone. Offsets of 12 h or more are moved back a day
        // to stay within ±12 h, so 18 h becomes -6 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "One in the morning"));
        try {
            StubServer.News mine = post("Late night look");
            // SimpleDateFormat uses the new default zone, so the stored time is 23:00 of the
            // previous local day. The feed must still say "2 hours ago".
            mine.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000L));
            Activity screen = AppRun.launch(notification(mine.id));
            assertTrue(AppRun.idleUntil(() -> texts(screen.getWindow().getDecorView(), R.id.txtCaption).equals("Late night look")));
            assertEquals("2 hours ago", texts(screen.getWindow().getDecorView(), R.id.txtFeedTime));
        } finally {
            // The default zone is JVM-wide, so it is restored even when the test fails.
            TimeZone.setDefault(zone);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A post of the artist's on the server, dated 2020: the newest in the feed. */
    private StubServer.News post(String caption) {
        StubServer.News n = new StubServer.News();
        n.id = "80" + (++ids); n.userId = Seed.ARTIST_ID; n.userStatus = StubServer.USER_ARTIST; n.caption = caption;
        // Every post shares the same file and creation time. Tests switch fileType from "1" to "2"
        // to make a video post.
        n.file = "uploads/news/news1.png"; n.fileType = "1"; n.created = "2020-01-15 10:00:00"; n.slug = "post-" + n.id;
        synchronized (server) {
            server.news.add(n);
        }
        return n;
    }

    /** Likes by customers 1, 2, ... and comments "Comment 1", "Comment 2", ... by customer 2. */
    private StubServer.News react(StubServer.News n, int likeCount, int commentCount) {
        synchronized (server) {
            for (int i = 1; i <= likeCount; i++) {
                StubServer.Like l = new StubServer.Like();
                // Like user ids run "1" to likeCount on every call, so repeated calls add more
                // likes by the same customers.
                l.newsId = n.id; l.userId = "" + i; l.userStatus = StubServer.USER_CUSTOMER;
                server.likes.add(l);
            }
            for (int i = 1; i <= commentCount; i++) {
                StubServer.Comment c = new StubServer.Comment();
                // Comment ids are the post id plus "-c" and the index, and each comment takes the
                // post's creation time.
                c.id = n.id + "-c" + i; c.newsId = n.id; c.userId = "2"; c.userStatus = StubServer.USER_CUSTOMER;
                c.comment = "Comment " + i; c.created = n.created;
                server.comments.add(c);
            }
        }
        return n;
    }

    private long likeCount(StubServer.News n) {
        synchronized (server) {
            // The count is taken under the server's lock because it is polled while requests
            // change server.likes.
            return server.likes.stream().filter(l -> l.newsId.equals(n.id)).count();
        }
    }

    private static Intent likes(StubServer.News n) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewLikesActivity.class).putExtra("newsId", n.id);
    }

    /** Whether the row's picture is a user's own (loaded and made round), not the default one. */
    private static boolean hasPicture(View row, int id) {
        return ((ImageView) row.findViewById(id)).getDrawable() instanceof RoundedBitmapDrawable;
    }

    private static Intent notification(String newsId) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsFeedFromNotification.class).putExtra("newsId", newsId);
    }

    private void openFeed() {
        // setup takes the activity through create, start and resume. The poll then waits until the
        // first page has arrived, so callers can read rows at once.
        feedRun = Robolectric.buildActivity(NewsFeedActivity.class).setup();
        feed = feedRun.get();
        list = feed.findViewById(R.id.recyclerView);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0));
    }

    private PostNewsFeedActivity postScreen() {
        openFeed();
        feed.findViewById(R.id.fabAdd).performClick();
        PostNewsFeedActivity screen = (PostNewsFeedActivity) AppRun.next(feed);
        // The feed is paused and stopped as if hidden behind the post screen, so
        // assertPostedInFeed can bring it back with restart, start and resume.
        feedRun.pause().stop();
        return screen;
    }

    /** The user taps the picture area (storage allowed) and picks a small real file from the media store. */
    private Uri pick(Activity screen, String name, Uri media) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".png") ? "image/png" : "video/mp4");
        Uri uri = screen.getContentResolver().insert(media, values);
        // The media store insert gives a uri, and its DATA column gives the file path that the app
        // reads.
        Cursor row = screen.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        // The parent folder may not exist yet, so it is created before the write.
        file.getParentFile().mkdirs();
        if (name.endsWith(".png")) {
            // A real 60x30 PNG is written, so decoding the picked image succeeds.
            ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), "a short test clip".getBytes("UTF-8"));
            // What the platform's decoder reads from a 96x96 clip of 2 s: its middle frame is the thumbnail.
            String path = file.getPath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The frame time is in microseconds: 1000000 is 1 s, the middle of the 2000 ms
            // duration.
            ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        }
        // Permission is granted before the tap, so the tap opens the picker rather than a
        // permission request. The picker's result is then fed back with the inserted uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imgPhoto).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /** The post screen closes, the server holds the post with its file, and the feed shows it on return. */
    private StubServer.News assertPostedInFeed(Activity screen, String caption, String type) {
        // Both conditions must hold: the screen is finishing, and the server holds more posts than
        // the snapshot taken in backend. The last post is then the new one.
        assertTrue(AppRun.idleUntil(() -> screen.isFinishing() && server.news.size() > news.size()));
        StubServer.News posted = server.news.get(server.news.size() - 1);
        assertEquals(caption + " " + type, posted.caption + " " + posted.fileType);
        assertTrue(server.files.containsKey(posted.file));
        // feedRun must have been paused and stopped by postScreen earlier in the same test. On
        // return the feed has to reload and show the new caption first.
        feedRun.restart().start().resume();
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0
                && texts(AppRun.row(list, 0), R.id.txtCaption).equals(caption)));
        return posted;
    }

    private static String texts(View view, int... ids) {
        StringJoiner texts = new StringJoiner("|");
        // Each id must name a TextView inside view, and the texts are joined in the order given,
        // with "|" between them.
        for (int id : ids) texts.add(((TextView) view.findViewById(id)).getText());
        return texts.toString();
    }
}
