/*
 * Lets the artist pick gallery images, shows them in a grid, and uploads them to the server one
 * request per image. The picker fills arrImages through onActivityResult and addImage, and
 * PhotoPickAdapter shows that same list. Upload records the count, opens a progress dialog and
 * calls uploadImage. uploadImage always sends the first path and, on success, removes it and calls
 * itself again, so the uploads run one after another. When the list is empty it opens
 * GalleryActivity and finishes.
 */
package com.bribevan.artist.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.PhotoPickAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.others.Constants;
import com.bribevan.artist.others.GetImage;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.MarshmallowPermissions;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.io.File;
import java.util.ArrayList;

import id.zelory.compressor.Compressor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks gallery images and uploads them one by one. New images wait for approval, so the screen
 * ends on the gallery's pending list.
 */
public class PostGalleryPhotosActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that links pickImages to its result in onActivityResult.
     */
    static final int PICK_IMAGES = 11;

    RecyclerView recyclerView;
    TextView txtNoPhotos, txtAddPhotos, txtUpload;
    PhotoPickAdapter adapter;
    MyDialog myDialog;
    Dialog dialogUploadImage, noInternetDialog;
    ProgressBar progressBar;
    TextView txtUploadingPercent, txtImageNo;

    /**
     * Paths of the picked images; the adapter holds the same list and removes deleted rows from it.
     */
    ArrayList<String> arrImages = new ArrayList<>();
    /**
     * The list size at the moment Upload is tapped. It stays fixed while arrImages shrinks, so the
     * counter can show "n/total".
     */
    int totalImages = 0;

    /**
     * Three-column grid. The adapter gets arrImages itself, so notifyDataSetChanged is enough
     * after the list changes.
     */
    private void init() {
        myDialog = new MyDialog(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        txtNoPhotos = (TextView) findViewById(R.id.txtNoPhotos);
        txtAddPhotos = (TextView) findViewById(R.id.txtAddPhotos);
        txtUpload = (TextView) findViewById(R.id.txtUpload);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoPickAdapter(this, arrImages);
        recyclerView.setAdapter(adapter);

        txtAddPhotos.setOnClickListener(this);
        txtUpload.setOnClickListener(this);
    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the gallery return several images at once.
     */
    private void pickImages() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(galleryIntent, PICK_IMAGES);
    }

    /**
     * A gallery uri is resolved through the media store as GetImage does; a file uri is already a
     * path.
     */
    private String getFilePath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        return new GetImage(this, null).getPath(uri);
    }

    /**
     * An empty path is skipped. Any exception while resolving the path is logged and that image is
     * left out.
     */
    private void addImage(Uri uri) {
        try {
            String path = getFilePath(uri);
            if (!path.equals(""))
                arrImages.add(path);
        } catch (Exception e) {
            Log.d("pick image ex:", e.toString());
        }
    }

    /**
     * Called by PhotoPickAdapter when the last picked photo is deleted.
     */
    public void onRecyclerViewEmpty() {
        recyclerView.setVisibility(View.GONE);
        txtUpload.setVisibility(View.GONE);
        txtNoPhotos.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's pick request with an OK result counts; a cancelled pick changes
        // nothing.
        if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            // Several picked images arrive as ClipData; a single one can arrive only in getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    addImage(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                addImage(data.getData());
            }

            // New picks are appended to earlier ones. The grid and Upload button show only once at
            // least one path resolved.
            adapter.notifyDataSetChanged();
            if (arrImages.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtUpload.setVisibility(View.VISIBLE);
                txtNoPhotos.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAddPhotos:
                // Without the permission MarshmallowPermissions asks for it, and
                // onRequestPermissionsResult opens the picker after a grant.
                if (MarshmallowPermissions.permissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    pickImages();
                break;

            case R.id.txtUpload:
                if (CheckNetwork.isConnected(getApplicationContext())) {
                    // Captured before the first upload. After a failure, tapping Upload again
                    // counts only the images still left.
                    totalImages = arrImages.size();
                    showUploadDialog();
                    uploadImage();
                } else {
                    noInternetDialog = myDialog.getNoInternetDialog();
                    TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
                    txtRetry.setOnClickListener(this);
                }
                break;

            case R.id.txtRetry:
                noInternetDialog.dismiss();
                // Runs the Upload branch again, including its network check.
                txtUpload.performClick();
                break;
        }
    }

    /**
     * Must run before uploadImage, which writes to the progress bar and text views found here. The
     * dialog cannot be cancelled, so only the upload callbacks close it.
     */
    private void showUploadDialog() {
        dialogUploadImage = myDialog.getMyDialog(R.layout.dialog_upload_image);
        progressBar = (ProgressBar) dialogUploadImage.findViewById(R.id.progressBar);
        txtUploadingPercent = (TextView) dialogUploadImage.findViewById(R.id.txtUploadingPercent);
        txtImageNo = (TextView) dialogUploadImage.findViewById(R.id.txtImageNo);
        dialogUploadImage.setCancelable(false);
        dialogUploadImage.show();
    }

    /**
     * Uploads the first image of the list and removes it once the server has stored it, so after a
     * failure the list holds just the images still to upload.
     */
    public void uploadImage() {
        // With 5 images at the start and 3 still in the list, this shows (5 - 3 + 1) = "3/5".
        txtImageNo.setText((totalImages - arrImages.size() + 1) + "/" + totalImages);
        progressBar.setProgress(0);
        txtUploadingPercent.setText("0%");

        // An image the compressor cannot read is sent as it is.
        File file = new File(arrImages.get(0));
        try {
            // Compression writes a new file; the path in arrImages stays the original.
            file = new Compressor(getApplicationContext()).compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserPrefData userPrefData = new UserPrefData(getApplicationContext());

        AndroidNetworking.initialize(getApplicationContext());
        // Multipart request carrying the stored tokens, the artist id and the image file as
        // "gallery_image".
        AndroidNetworking.upload(Constants.BASE_URL + "/api/add-gallery")
                .addMultipartParameter("token", userPrefData.getRegToken())
                .addMultipartParameter("token_token", userPrefData.getApiToken())
                .addMultipartParameter("artist_id", userPrefData.getUserId())
                .addMultipartFile("gallery_image", file)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Done in long arithmetic before dividing: 512 of 2048 bytes gives 51200 /
                        // 2048 = 25%. A zero total shows 0% instead of dividing by zero.
                        int progressPercent = totalBytes > 0 ? (int) ((100 * bytesUploaded) / totalBytes) : 0;

                        // Animated progress exists only from Android N on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            progressBar.setProgress(progressPercent, true);
                        else
                            progressBar.setProgress(progressPercent);

                        txtUploadingPercent.setText(progressPercent + "%");
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("add gallery res:", response.toString());
                            if (response.getBoolean("status")) {
                                // Removed only after the server reports success, so a failed image
                                // stays at the head of the list.
                                arrImages.remove(0);
                                adapter.notifyDataSetChanged();

                                if (arrImages.size() > 0) {
                                    // The next upload starts only from this callback, so no two
                                    // requests overlap.
                                    uploadImage();
                                } else {
                                    dialogUploadImage.dismiss();
                                    Toast.makeText(PostGalleryPhotosActivity.this, "Images uploaded, they will show in the gallery once approved", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(PostGalleryPhotosActivity.this, GalleryActivity.class);
                                    intent.putExtra(GalleryActivity.TAG_COMING_FROM, 0);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // The dialog closes and the server's message is shown. The
                                // remaining images stay listed for another tap on Upload.
                                dialogUploadImage.dismiss();
                                Toast.makeText(PostGalleryPhotosActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // As with a refused upload, the images not yet sent stay in the list.
                        dialogUploadImage.dismiss();
                        Toast.makeText(PostGalleryPhotosActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        Log.d("add gallery error:", "" + anError.getErrorDetail());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_gallery_photos);

        SetUpToolbar.setToolbar(this, "Add Photos", true);

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker when the first requested permission was granted; otherwise tells the
        // user why the picker did not open.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickImages();
        else
            Toast.makeText(this, "Please allow storage permission to pick image", Toast.LENGTH_LONG).show();
    }
}
