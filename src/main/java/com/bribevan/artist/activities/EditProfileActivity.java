/*
 * Loads the signed-in artist's profile from the server into editable fields and sends changes
 * back. onCreate binds views, wires listeners and then calls callProfileData, so init must run
 * before anything that touches the view fields. Fetching goes through a connectivity check; when
 * offline, the retry view on the no-internet dialog routes back through onClick to try again. The
 * update button validates name, mobile and address in order and reports only the first failure.
 * When all three pass, editProfile sends a multipart request that includes a compressed image if
 * GetImage holds a path, and success leads to HomeActivity.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.ArtistModel;
import com.bribevan.artist.others.CircularImageConversion;
import com.bribevan.artist.others.GetImage;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.MyValidations;
import com.bribevan.artist.utils.UserPrefData;
import com.bribevan.artist.utils.ValidationsListeners;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etName,etAddress,etMobile,etEmailAddress;
    Button btnUpdate;
    MyDialog myDialog;
    Dialog noInternetDialog;
    ImageView imgProfile;
    TextInputLayout inpName,inpEmailAddress,inpAddress,inpMobile;
    TextView txtName;
    ValidationsListeners validationsListeners;
    /**
     * Created in init and given every activity result; editProfile reads its imagePath to decide
     * whether to attach a photo.
     */
    GetImage getImage;
    /**
     * Entry point for loading the profile, used both at startup and by the retry branch in
     * onClick, so an offline user can retry any number of times.
     */
    public void callProfileData()
    {
        if(CheckNetwork.isConnected(getApplicationContext()))
        {
            // util method to get current profile data
            getProfileData();
        }
        else
        {
            // Kept in a field rather than a local so the txtRetry branch of onClick can dismiss
            // this same dialog before retrying.
            noInternetDialog = myDialog.getNoInternetDialog();
            // add click listener to retry option
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Sends the three validated values plus the stored tokens and artist id; the email field is
     * filled by getProfileData but is not read here.
     */
    public void editProfile(String name,String mobile,String address)
    {
        final Dialog loadDialog = myDialog.showLoadingDialog();
        // all necessary data to complete api call
        UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        final String regToken = userPrefData.getRegToken();
        final String apiToken = userPrefData.getApiToken();
        final String artistId = userPrefData.getUserId();
        // Initialised before every request so the networking library is ready even if no earlier
        // screen set it up.
        AndroidNetworking.initialize(getApplicationContext());
        ANRequest.MultiPartBuilder multiPartBuilder = AndroidNetworking.upload(Constants.BASE_URL + "/api/artist-update-profile")
                .addMultipartParameter("token", regToken)
                .addMultipartParameter("token_token", apiToken)
                .addMultipartParameter("artist_id",artistId)
                .addMultipartParameter("artist_name",name)
                .addMultipartParameter("artist_number",mobile)
                .addMultipartParameter("artist_address",address);
         // checking that image upload or not if upload then add it to api request
        if(getImage != null && getImage.imagePath != null)
        {
            // The image part is optional: if compression throws IOException the trace is printed
            // and the request still goes out with only the text fields.
            File file = new File(getImage.imagePath);
            try{
                // The compressed copy, not the picked file, is what gets uploaded as artist_image.
                File compressedFile = new Compressor(getApplicationContext()).compressToFile(file);
                multiPartBuilder.addMultipartFile("artist_image",compressedFile);
            }catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        multiPartBuilder
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The division is done on longs before the float conversion, so the
                        // fraction is dropped: 512 of 2048 bytes gives 51200 / 2048 = 25, logged
                        // as 25.0.
                        float progress = (bytesUploaded * 100) / totalBytes;
                        Log.d("percent:", String.valueOf(progress));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // The loading dialog is dismissed in both callbacks so it never stays on
                        // screen after the request ends.
                        loadDialog.dismiss();
                        Log.d("editProfile error:",anError.getErrorDetail());
                        Log.d("editProfile error:",""+anError.getErrorBody());

                        Toast.makeText(EditProfileActivity.this, "some network error occurred", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadDialog.dismiss();
                            Log.d("edit Pro res:",response.toString());
                            // checking api is successful or not
                            boolean isUpdate = response.getBoolean("status");
                            if(isUpdate)
                            {
                                // if success then show a dialog
                                Dialog dialog = myDialog.showMyDialog(R.drawable.ic_change_pass,"Profile Updated","Congratulations your profile has been updated if you change profile image then your profile image will be updated once it is approved");
                                // Navigation happens only when the user taps OK; until then the
                                // success dialog stays on this screen.
                                dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // intent to home activity from here
                                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                        // CLEAR_TOP finishes the activities above an existing
                                        // HomeActivity in the task, so returning from home does
                                        // not land back on this form.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
                                });

                            }
                            else {
                                // else show some error message
                                loadDialog.dismiss();
                                Toast.makeText(EditProfileActivity.this, "some network error occurred", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(EditProfileActivity.this, "some network error occurred", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
    /**
     * Shares the stored tokens and artist id with editProfile, and on success both saves the
     * parsed profile to preferences and copies it into the views.
     */
    public void getProfileData()
    {
        // show the loading dialog for user readability
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        // all necessary data to complete api call
        final UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-profile")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", artistId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // On a network error only a toast is shown; the fields stay empty and no
                        // retry is offered.
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("profile data:",response.toString());
                            loadingDialog.dismiss();
                            boolean status = response.getBoolean("status");
                            // When status is false nothing is shown and the fields stay empty.
                            if(status)
                            {
                                // getting data from response json
                                ArtistModel artistModel = new ArtistModel();
                                JSONObject data = response.getJSONObject("data");
                                // Every getString here runs before setUserData, so one missing key
                                // throws before anything is saved or displayed, and no partial
                                // profile is stored.
                                artistModel.name = data.getString("artist_name");
                                artistModel.id = data.getString("artist_id");
                                artistModel.mobile = data.getString("artist_number");
                                artistModel.email = data.getString("artist_email");
                                // The image value is a server-relative path; it is joined to
                                // BASE_URL with a slash before loading.
                                String photo = data.getString("artist_image");
                                artistModel.address = data.getString("artist_address");

                                // store that data into shared prefernce for later use
                                userPrefData.setUserData(artistModel);

                                // Loads the photo into imgProfile as a circle using this activity
                                // as context.
                                CircularImageConversion.setCircularImageView(Constants.BASE_URL + "/"+photo,EditProfileActivity.this,imgProfile);
                                txtName.setText(artistModel.name);
                                etName.setText(artistModel.name);
                                etEmailAddress.setText(artistModel.email);
                                etMobile.setText(artistModel.mobile);
                                etAddress.setText(artistModel.address);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Must run after setContentView, since every lookup depends on the inflated layout; GetImage
     * receives imgProfile here.
     */
    public void init()
    {
        myDialog = new MyDialog(this);
        txtName = findViewById(R.id.txtName);
        inpAddress = findViewById(R.id.inpAddress);
        etAddress = findViewById(R.id.etAddress);
        inpEmailAddress = findViewById(R.id.inpEmailAddress);
        etName = findViewById(R.id.etName);
        imgProfile = findViewById(R.id.imgProfile);
        inpName = findViewById(R.id.inpName);
        inpMobile = findViewById(R.id.inpMobile);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        etMobile = findViewById(R.id.etMobile);
        btnUpdate = findViewById(R.id.btnUpdate);
        getImage = new GetImage(EditProfileActivity.this,imgProfile);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its code, together with imgProfile to GetImage.
        getImage.sendActivityResult(requestCode,resultCode,data,imgProfile);
    }

    @Override
    public void onClick(View view) {
        // Three ids reach this listener: the update button, the profile image and the retry view
        // of the no-internet dialog.
        switch (view.getId())
        {
            case R.id.btnUpdate :
                // These three are filled by the first failing check and handed together to
                // inputOperationError.
                TextInputLayout errorLayout = null;
                EditText error = null;
                String message = null;
                // taking data from user
                String name = etName.getText().toString();
                String mobile = etMobile.getText().toString();
                String address = etAddress.getText().toString();
                // validating name, mobile and address
                MyValidations validations = new MyValidations(this);
                boolean isValidate = false;
                // The checks run top to bottom and stop at the first failure; for example, a valid
                // name with mobile "12345" that passes checkMobile still fails the length check
                // with the 8-character message.
                if(name.isEmpty()) {
                    errorLayout = inpName;
                    error = etName;
                    message = "Please enter name";
                }
                else if(!validations.checkName(name))
                {
                    errorLayout = inpName;
                    error = etName;
                    message = "Please enter valid name";
                }
                else if(mobile.isEmpty())
                {
                    errorLayout = inpMobile;
                    error = etMobile;
                    message = "Please enter mobile number";
                }
                else if(!validations.checkMobile(mobile))
                {
                    errorLayout = inpMobile;
                    error = etMobile;
                    message = "Please enter valid mobile no";
                }
                else if(mobile.length()<8)
                {
                    errorLayout = inpMobile;
                    error = etMobile;
                    message = "Mobile number must have at least 8 characters";
                }
                else if(address.isEmpty())
                {
                    errorLayout = inpAddress;
                    error = etAddress;
                    message = "Please enter address";
                }
                else {
                    isValidate = true;
                }



                // The three values are always set together whenever isValidate stays false.
                if(!isValidate){
                    // On Error occur in input field
                    ValidationsListeners.inputOperationError(errorLayout, error, message);
                }
                else
                    editProfile(name,mobile,address);
                break;
            // This listener is attached only after noInternetDialog is assigned, so the field is
            // set whenever this case runs.
            case R.id.txtRetry :
                // on click retry on no internet dialog we will have to call again getProfileData
                noInternetDialog.dismiss();
                callProfileData();
                break;
            // The last case, so the missing break lets nothing fall through.
            case R.id.imgProfile :
                Toast.makeText(this, "Please contact to admin to update your profile picture.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: views are bound, listeners are attached, and only then does the fetch start
     * writing into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
        setListener();
        // fetching profile data from server to show
        callProfileData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; requestCode then picks camera or gallery, and a
        // grant under any other code does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == GetImage.CAMERA_REQUEST_CODE)   // camera request
                getImage.getImageFromCamera();
            else if(requestCode == GetImage.GALLERY_REQUEST_CODE)    // gallery request
                getImage.getImageFromGallery();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches this activity as click listener for the button and image; txtRetry is wired
     * separately, each time the no-internet dialog appears.
     */
    public void setListener()
    {
        btnUpdate.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        // set text change listener
        ValidationsListeners validationsListeners = new ValidationsListeners(this);

        // Each watcher is bound to the TextInputLayout that wraps its field.
        etName.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpName));
        etMobile.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpMobile));
        etEmailAddress.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpEmailAddress));
        etAddress.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpAddress));
    }




}
