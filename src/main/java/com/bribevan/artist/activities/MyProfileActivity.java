/*
 * Shows the signed-in artist's profile header and a fixed list of account options. On create it
 * builds the option list, then loads profile data from the artist-profile endpoint if connected,
 * or shows a no-internet dialog whose retry link runs the check again. A successful load saves the
 * artist fields to preferences and fills the name and circular photo. Taps on list entries arrive
 * in onClickItem as title strings, which are mapped to an index and then to a screen to open, or
 * to logout.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.ProfileOptionsAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.ArtistModel;
import com.bribevan.artist.others.CircularImageConversion;
import com.bribevan.artist.others.LaunchActivity;
import com.bribevan.artist.others.UpdateToken;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These strings are both the text given to the options adapter and the keys matched in
     * onClickItem, so editing one changes what that option matches.
     */
    public static final String TITLE_CHANGE_PASS = "Change Password";
    public static final String TITLE_SERVICES = "Services Configuration";
    public static final String TITLE_GALLERY = "Gallery";
    public static final String TITLE_APPROVAL_PENDING = "Approval Pending";
    public static final String TITLE_LOG_OUT = "Logout";
    TextView txtName;
    RelativeLayout relProfileEdit;
    ImageView imgProfile;
    RecyclerView recyclerView;
    MyDialog myDialog;
    Dialog noInternetDialog;

    private void fillProfileOptions() {
        // The array order is the order the options appear in the list; it does not decide the
        // index used in onClickItem.
        String[] arrOptions = {TITLE_CHANGE_PASS, TITLE_SERVICES, TITLE_GALLERY, TITLE_APPROVAL_PENDING, TITLE_LOG_OUT};
        ProfileOptionsAdapter profileOptionsAdapter = new ProfileOptionsAdapter(this, arrOptions);
        recyclerView.setAdapter(profileOptionsAdapter);
    }

    private void init() {
        myDialog = new MyDialog(this);
        txtName = (TextView) findViewById(R.id.txtName);
        relProfileEdit = (RelativeLayout) findViewById(R.id.relProfileEdit);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The RecyclerView needs a layout manager before its adapter can show items, which is why
        // fillProfileOptions runs after init.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void onClickListeners() {
        relProfileEdit.setOnClickListener(this);
    }

    /**
     * Called from onCreate and from the retry link; each offline call replaces noInternetDialog
     * with a newly obtained dialog.
     */
    public void callProfileData(){
        if (CheckNetwork.isConnected(getApplicationContext())) { //if internet connected
            getProfileData();
        } else { //if not internet not connected
            // The dialog is kept so that retry can dismiss it before checking again.
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Sends the stored tokens and stored artist id; after logout the stored id is set to an empty
     * string.
     */
    public void getProfileData() {
        final Dialog loadingDialog;
        loadingDialog = myDialog.showLoadingDialog();
        final UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        //accessing registration token, api token, current user id from shared preferences
        String registration_token, api_token,artist_id;
        registration_token = userPrefData.getRegToken();
        api_token = userPrefData.getApiToken();
        artist_id = userPrefData.getUserId();

        AndroidNetworking.initialize(getApplicationContext());
        //Invoking rest api for user details
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-profile")
                .addBodyParameter("token", registration_token)
                .addBodyParameter("token_token", api_token)
                .addBodyParameter("artist_id", artist_id)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("profile res:", response.toString());
                            loadingDialog.dismiss();
                            // When status is false the loading dialog is closed, nothing is saved
                            // and the header keeps its layout defaults.
                            if (response.getBoolean("status")) {
                                ArtistModel artistModel = new ArtistModel();
                                // Any of the five keys missing from "data" throws JSONException
                                // before setUserData, so partial profiles are never saved.
                                JSONObject jsonObjectData = response.getJSONObject("data");
                                artistModel.name = jsonObjectData.getString("artist_name");
                                artistModel.id = jsonObjectData.getString("artist_id");
                                artistModel.mobile = jsonObjectData.getString("artist_number");
                                artistModel.email = jsonObjectData.getString("artist_email");
                                artistModel.profileImageUrl = jsonObjectData.getString("artist_image");

                                //Storing user data in shared preferences
                                userPrefData.setUserData(artistModel);
                                //Making profile image circular
                                String url_user_image = Constants.BASE_URL + "/" + artistModel.profileImageUrl;
                                CircularImageConversion.setCircularImageView(url_user_image, MyProfileActivity.this, imgProfile);
                                // The name is shown with an exclamation mark appended, so an
                                // artist_name of "X" appears as "X!".
                                txtName.setText(artistModel.name + "!");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the same toast as a transport failure, so the
                            // user cannot tell the two apart.
                            Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relProfileEdit:
                LaunchActivity.startActivity(EditProfileActivity.class, this);
                break;
            case R.id.txtRetry:
                // Dismissing before calling again matters because an offline callProfileData opens
                // another dialog and overwrites the field.
                noInternetDialog.dismiss();
                callProfileData();
                break;
        }
    }

    public void onClickItem(String title) {
        // Starts at -1 so a title matching no constant falls through the second switch and does
        // nothing.
        int i = -1;
        switch (title) {
            case TITLE_CHANGE_PASS:
                i = 0;
                break;
            case TITLE_SERVICES:
                i = 1;
                break;
            case TITLE_GALLERY:
                i = 2;
                break;
            case TITLE_APPROVAL_PENDING:
                i = 3;
                break;
            case TITLE_LOG_OUT:
                i = 4;
                break;
        }
        // The cases are listed out of order; both gallery entries open GalleryActivity and differ
        // only in the "ComingFrom" extra, 1 for Gallery and 0 for Approval Pending.
        switch (i) {
            case 0:
                LaunchActivity.startActivity(ChangePasswordActivity.class, this);
                break;
            case 3: {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("ComingFrom", 0);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("ComingFrom", 1);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(this, ServicesConfigurationActivity.class);
                startActivity(intent);
                break;
            }
            case 4: {
                //Updating blank Token into server for notifications, while the artist id is still stored
                UpdateToken.updateToken(getApplicationContext(), "");
                //Clearing the stored user id on logout
                UserPrefData userPrefData = new UserPrefData(this);
                // The blank token update above is issued before this line clears the id, so it can
                // still go out under the current artist's id.
                userPrefData.setUserId("");

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // To clean up all activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finishAffinity closes this activity and those below it with the same affinity,
                // leaving the newly started login screen.
                finishAffinity();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        init();
        SetUpToolbar.setToolbar(this, getString(R.string.title_home_option_4), true);
        fillProfileOptions();
        onClickListeners();
        // Profile data loads only in onCreate, so returning from EditProfileActivity does not
        // refresh the header.
        callProfileData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the Back key; the call then still falls through
            // to the superclass.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
