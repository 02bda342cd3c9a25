/*
 * Drives the gallery screens reached from My profile against the shared HTTP server: listing with
 * paging and pull to refresh, the full-screen view with delete, uploading picked photos, and
 * failed loads. Before each test the server's gallery list is copied; tests then add images with
 * add() or remove seeded ones. The @After step puts the copied list back and removes the files of
 * images that were not in it. Images with status "1" are listed under the gallery option, and
 * those with "0" under Approval Pending. Screens are opened through the profile's option rows, and
 * AppRun.next brings up each screen that a tap starts.
 */
package com.bribevan.artist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevan.artist.activities.DeleteGalleryActivity;
import com.bribevan.artist.activities.EditProfileActivity;
import com.bribevan.artist.activities.GalleryActivity;
import com.bribevan.artist.activities.MyProfileActivity;
import com.bribevan.artist.activities.PostGalleryPhotosActivity;
import com.bribevan.artist.others.GetImage;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Seed;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The shared server, set before each test.
     */
    StubServer server;
    /** The server's gallery before the test, put back after it. */
    List<StubServer.GalleryImage> before;
    /**
     * Shared by the class's tests, so that no two tests name an image alike: an image load a test
     * leaves under way must not be joined by a later test's load of the same name.
     */
    static int added;

    @Before
    public void backend() throws Exception {
        // Starts the server on first use and points the app's backend setting at it.
        server = AppRun.backend();
        // Makes the seeded artist the logged-in user, so the gallery lists that artist's images.
        AppRun.loggedIn();
        synchronized (server) {
            // The copy is made under the server's monitor, so the list is not changed while it is
            // being read.
            before = new ArrayList<>(server.gallery);
        }
    }

    @After
    public void restore() {
        synchronized (server) {
            // A file is removed only for an image that was not in the copy, so the seed's files
            // stay.
            for (StubServer.GalleryImage g : server.gallery) if (!before.contains(g)) server.files.remove(g.image);
            server.gallery.clear();
            // Replacing the whole list undoes removals as well as additions.
            server.gallery.addAll(before);
        }
    }

    @Test
    public void galleryListsApprovedImagesPagesOnScrollAndRefreshesOnPull() throws Exception {
        // Eight approved images on top of the seed's four make the twelve the next comment counts.
        for (int i = 0; i < 8; i++) add("1");
        GalleryActivity gallery = open(MyProfileActivity.TITLE_GALLERY);
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // 12 approved images: the first page holds 10, and the loading dialog goes once they show.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 10 && !dialogShowing(), 60000));
        // The add button shows under the gallery option.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fabAdd).getVisibility());

        // The user scrolls down bit by bit, the rows' images coming in, until the next page arrives.
        assertTrue(AppRun.idleUntil(() -> {
            // Each step scrolls 50 pixels and then runs the looper, until nearing the end loads
            // the second page of 2.
            list.scrollBy(0, 50);
            return list.getAdapter().getItemCount() == 12;
        }));

        list.scrollToPosition(0);
        SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout starts a pull only when its child cannot scroll up, so the list has
        // to be at the top first.
        assertTrue(AppRun.idleUntil(() -> !list.canScrollVertically(-1)));
        AppRun.pull(swipe);
        // A refresh loads the first page again, so the count drops back to 10.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing()));
    }

    @Test
    public void galleryWithNoImagesSaysSo() {
        synchronized (server) {
            // Removes every approved image, the seed's as well; restore puts them back.
            server.gallery.removeIf(g -> g.status.equals("1"));
        }
        GalleryActivity gallery = open(MyProfileActivity.TITLE_GALLERY);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(gallery).contains("Sorry, no gallery images available")));
        // The loading dialog closes even when there is nothing to list.
        assertFalse(dialogShowing());
    }

    @Test
    public void approvalPendingListsPendingImagesWithoutAddButton() {
        GalleryActivity pending = open(MyProfileActivity.TITLE_APPROVAL_PENDING);
        RecyclerView list = pending.findViewById(R.id.recyclerView);
        // Counted on the server before the screen opens.
        int count = galleryOf("0").size();
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == count && !dialogShowing(), 60000));
        assertTrue(AppRun.texts(pending).contains("Approval Pending"));
        // Pending images cannot be added to, so the add button is hidden.
        assertEquals(View.GONE, pending.findViewById(R.id.fabAdd).getVisibility());
    }

    @Test
    public void tappedImageOpensFullScreenAndIsDeletedOnlyOnYes() {
        StubServer.GalleryImage image = add("1");
        GalleryActivity gallery = open(MyProfileActivity.TITLE_GALLERY);
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // Counts the seed's approved images plus the one just added.
        int count = galleryOf("1").size();
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == count && !dialogShowing(), 60000));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Peeking leaves the intent queued for AppRun.next and keeps its request for delivering
        // the result later.
        Intent opened = shadowOf(gallery).peekNextStartedActivityForResult().intent;
        DeleteGalleryActivity full = (DeleteGalleryActivity) AppRun.next(gallery);
        ImageView shown = full.findViewById(R.id.imgGallery);
        // Waits until Glide has put the loaded image in the view.
        assertTrue(AppRun.idleUntil(() -> showsLoadedImage(shown), 60000));

        full.findViewById(R.id.fabDelete).performClick();
        // Answering No keeps the screen open and the image on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        assertFalse(dialogShowing());
        assertFalse(full.isFinishing());
        assertTrue(galleryOf("1").contains(image));

        full.findViewById(R.id.fabDelete).performClick();
        // Answering Yes deletes the image on the server and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertTrue(AppRun.idleUntil(full::isFinishing));
        assertFalse(galleryOf("1").contains(image));

        // Robolectric does not pass a finished activity's result back by itself, so it is
        // delivered by hand to the gallery.
        shadowOf(gallery).receiveResult(opened, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        // The gallery reloads after the result and lists one image fewer.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == count - 1 && !dialogShowing(), 60000));
    }

    @Test
    public void pickedPhotosLessOneRemovedAreUploadedAndWaitForApproval() throws Exception {
        // Pending images from before the upload, so only the new ones are counted.
        List<StubServer.GalleryImage> pendingBefore = galleryOf("0");
        GalleryActivity gallery = open(MyProfileActivity.TITLE_GALLERY);
        gallery.findViewById(R.id.fabAdd).performClick();
        PostGalleryPhotosActivity post = (PostGalleryPhotosActivity) AppRun.next(gallery);

        // With read permission granted, the tap opens the picker instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        post.findViewById(R.id.txtAddPhotos).performClick();
        Intent picker = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        ClipData clip = ClipData.newRawUri("photos", photo(1));
        clip.addItem(new ClipData.Item(photo(2)));
        // Three photos in one ClipData, the form a multiple pick returns.
        clip.addItem(new ClipData.Item(photo(3)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, picked);

        RecyclerView list = post.findViewById(R.id.recyclerView);
        assertTrue(AppRun.idleUntil(() -> list.getChildCount() == 3));
        // A quick double tap removes the photo once.
        View delete = list.getChildAt(1).findViewById(R.id.imgDelete);
        // Both taps land on photo 2's delete button; one photo goes, so two remain.
        delete.performClick();
        delete.performClick();
        assertTrue(AppRun.idleUntil(() -> list.getChildCount() == 2));

        // Uploading leads to the Approval Pending list.
        post.findViewById(R.id.txtUpload).performClick();
        GalleryActivity pending = (GalleryActivity) AppRun.next(post);
        List<StubServer.GalleryImage> uploaded = galleryOf("0");
        // Leaves only the images this upload added.
        uploaded.removeAll(pendingBefore);
        assertEquals(2, uploaded.size());
        assertTrue(uploaded.get(0).image.endsWith("-picked1.png"));
        // Photos 1 and 3 remain, in order; photo 2 is the one removed.
        assertTrue(uploaded.get(1).image.endsWith("-picked3.png"));
        assertTrue(AppRun.texts(pending).contains("Approval Pending"));
        RecyclerView pendingList = pending.findViewById(R.id.recyclerView);
        // The pending list shows the earlier pending images plus the two uploaded.
        assertTrue(AppRun.idleUntil(() -> pendingList.getAdapter().getItemCount() == pendingBefore.size() + 2, 60000));
    }

    /**
     * A load the server fails closes the dialog and stops the pull's spinner, and a pull loads
     * again; images that fail to load, or a reply that lacks a field, close the dialog too.
     */
    @Test
    public void failedLoadsCloseTheDialogAndStopTheSpinner() throws Exception {
        // Every gallery load fails until the name is taken out again.
        server.failing.add("view-gallery");
        try {
            GalleryActivity gallery = open(MyProfileActivity.TITLE_GALLERY);
            // A failed load still closes the loading dialog.
            assertTrue(AppRun.idleUntil(() -> !dialogShowing()));
            SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipeRefresh);
            AppRun.pull(swipe);
            // A failed pull still stops the spinner.
            assertTrue(AppRun.idleUntil(() -> !swipe.isRefreshing()));
            server.failing.remove("view-gallery");
            AppRun.pull(swipe);
            RecyclerView list = gallery.findViewById(R.id.recyclerView);
            // With loads working again, a pull fills the list.
            assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0 && !swipe.isRefreshing()));
        } finally {
            // Taken out again even when an assertion failed, so later tests can load.
            server.failing.remove("view-gallery");
        }

        synchronized (server) {
            server.gallery.removeIf(g -> g.status.equals("1"));
            // Leaves one approved image whose file the server lacks, so loading its image fails.
            server.files.remove(add("1").image);
        }
        RecyclerView missing = open(MyProfileActivity.TITLE_GALLERY).findViewById(R.id.recyclerView);
        // The row is listed and the dialog closes although its image did not load.
        assertTrue(AppRun.idleUntil(() -> missing.getAdapter().getItemCount() == 1 && !dialogShowing(), 60000));

        // An image without an id gives a reply that lacks that field.
        add("1").id = null;
        open(MyProfileActivity.TITLE_GALLERY);
        // The dialog closes and the screen shows its error toast.
        assertTrue(AppRun.idleUntil(() -> !dialogShowing() && "Some error occurred".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A profile photo picked from an app that keeps no file of its own is read through its uri. */
    @Test
    public void profilePhotoPickedFromAnAppWithoutFilesIsTaken() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Calls the permission result directly as granted, so the screen starts the picker.
        edit.onRequestPermissionsResult(GetImage.GALLERY_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A content uri with no file behind it; the resolver returns the seed image's bytes for
        // it.
        Uri picked = Uri.parse("content://com.example.photos/picked/1");
        synchronized (server) {
            shadowOf(edit.getContentResolver()).registerInputStream(picked,
                    new ByteArrayInputStream(server.files.get("uploads/gallery/gallery1.png").bytes));
        }
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The screen reads the photo through its uri and confirms the pick.
        assertTrue(ShadowToast.showedToast("Image picked up successfully"));
    }

    /** Puts an image of the logged-in artist with that status on the server (taken off after the test). */
    private StubServer.GalleryImage add(String status) {
        StubServer.GalleryImage g = new StubServer.GalleryImage();
        // The shared counter gives ids 90, 91 and so on across the class, so no two tests name an
        // image alike.
        g.id = "9" + added++;
        g.artistId = Seed.ARTIST_ID;
        // The first image gets the path uploads/gallery/test90.png.
        g.image = "uploads/gallery/test" + g.id + ".png";
        g.status = status;
        synchronized (server) {
            // The new path maps to the same file entry as the seed's first image.
            server.files.put(g.image, server.files.get("uploads/gallery/gallery1.png"));
            server.gallery.add(g);
        }
        return g;
    }

    private List<StubServer.GalleryImage> galleryOf(String status) {
        List<StubServer.GalleryImage> list = new ArrayList<>();
        synchronized (server) {
            // Filters to the logged-in artist and the status, copying under the monitor so callers
            // can use the list afterwards.
            for (StubServer.GalleryImage g : server.gallery)
                if (g.artistId.equals(Seed.ARTIST_ID) && g.status.equals(status)) list.add(g);
        }
        return list;
    }

    /** A picked photo: a seed image copied to a file, as a file:// uri. */
    private Uri photo(int n) throws Exception {
        // Named picked1.png and so on in the cache dir; n has to be the number of a seed gallery
        // image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            synchronized (server) {
                out.write(server.files.get("uploads/gallery/gallery" + n + ".png").bytes);
            }
        }
        return Uri.fromFile(file);
    }

    /** Opens My profile and taps the option. */
    private static GalleryActivity open(String option) {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView options = profile.findViewById(R.id.recyclerView);
        // Waits until the option rows are laid out.
        assertTrue(AppRun.idleUntil(() -> options.getChildCount() > 0));
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            // Taps each row whose title matches; if none matches, AppRun.next fails with "started
            // no activity".
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(option))
                row.performClick();
        }
        return (GalleryActivity) AppRun.next(profile);
    }

    /** Whether the view shows an image Glide loaded (cross-faded in from the placeholder, or at once). */
    private static boolean showsLoadedImage(ImageView view) {
        Drawable shown = view.getDrawable();
        // With a cross-fade the loaded image is layer 1 of the TransitionDrawable, the placeholder
        // being layer 0.
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
        return shown instanceof GlideDrawable;
    }

    private static boolean dialogShowing() {
        // A dialog counts only while it is still showing, not merely because it was once shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

}
