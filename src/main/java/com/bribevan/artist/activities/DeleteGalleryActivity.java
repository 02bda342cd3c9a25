/*
 * Shows one gallery image full screen and lets the artist delete it after a confirmation. onCreate
 * loads the image from the "imgUrl" extra and keeps the "galleryId" extra. The delete button opens
 * a yes/no dialog; "yes" calls callDeleteImage, which either posts the delete or opens a
 * no-internet dialog whose retry link comes back through onClick. On a successful delete, the
 * activity returns RESULT_OK with a "deleted" extra to its caller and closes.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.others.TouchImageView;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGalleryActivity extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton fabDelete;
    TouchImageView imgGallery;
    MyDialog myDialog;
    /**
     * Read once in onCreate and reused for every delete attempt, including retries.
     */
    String galleryId;
    /**
     * Stored so the txtRetry branch of onClick can dismiss the dialog opened by callDeleteImage.
     */
    Dialog noInternetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_gallery);
        init();
        setListener();
        //get image url and gallery id from intent
        Intent intent = getIntent();
        String imgUrl = intent.getStringExtra("imgUrl");
        galleryId = intent.getStringExtra("galleryId");
        // The extra holds a path relative to BASE_URL. The thumbnail call shows a copy at 0.2 of
        // full size while the full image loads, with the placeholder shown before either arrives.
        Glide.with(getApplicationContext()).load(Constants.BASE_URL + "/" + imgUrl).placeholder(R.drawable.img_placeholder).thumbnail(0.2f).into(imgGallery);
    }

    /**
     * Shared by the confirm button and the retry link, so both check the connection before
     * sending.
     */
    public void callDeleteImage() {
        if (CheckNetwork.isConnected(getApplicationContext())) {
            deletePost(galleryId);
        } else {
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    public void deletePost(String galleryId) {
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        final UserPrefData pref = new UserPrefData(getApplicationContext());
        final String fcmToken = pref.getRegToken();
        final String apiToken = pref.getApiToken();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/delete-gallery")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("gallery_id", galleryId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            // The result is set before onBackPressed so the caller receives
                            // RESULT_OK and "deleted" = "1" when this activity finishes. A false
                            // status shows a toast and leaves the screen open.
                            if (response.getBoolean("status")) {
                                Intent intent = new Intent();
                                intent.putExtra("deleted", "1");
                                setResult(RESULT_OK, intent);
                                onBackPressed();
                            } else {
                                Toast.makeText(DeleteGalleryActivity.this, "some error occurred", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
    }

    public void init() {
        myDialog = new MyDialog(this);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);
        imgGallery = (TouchImageView) findViewById(R.id.imgGallery);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDelete:
                // Each tap builds a fresh confirmation dialog with its own yes and no handlers.
                // Nothing is sent unless "yes" is tapped.
                final Dialog alertDeleteImage = myDialog.getMyDialog(R.layout.dialog_confirmation);
                final TextView txtYes = (TextView) alertDeleteImage.findViewById(R.id.txtYes);
                final TextView txtNo = (TextView) alertDeleteImage.findViewById(R.id.txtNo);
                txtYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDeleteImage.dismiss();
                        callDeleteImage();
                    }
                });
                txtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDeleteImage.dismiss();
                    }
                });
                alertDeleteImage.show();

                break;

            case R.id.txtRetry:
                noInternetDialog.dismiss();
                // Goes back through the connection check, so a device that is still offline gets a
                // new no-internet dialog.
                callDeleteImage();
                break;

        }
    }

    public void setListener() {
        fabDelete.setOnClickListener(this);
    }
}
