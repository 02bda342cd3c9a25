/*
 * Lets a signed-in artist change their password by checking the two fields locally, then posting
 * both passwords to the server. onCreate binds the views, attaches the submit listener and the
 * live-validation text watchers. A submit click runs the checks and either calls
 * postChangePassword or shows a no-internet dialog whose retry link comes back through onClick.
 * The server's boolean "status" decides between a success dialog, whose OK button leaves the
 * screen, and an error dialog saying the current password is wrong.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.UserPrefData;
import com.bribevan.artist.utils.ValidationsListeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnSubmit;
    TextInputLayout inpCurrentPassword;
    TextInputLayout inpNewPassword;
    EditText etCurrentPassword;
    EditText etNewPassword;
    /**
     * Builds the loading, message and no-internet dialogs used across the screen.
     */
    MyDialog myDialog;
    /**
     * Kept as a field so the txtRetry branch of onClick can dismiss the dialog that the submit
     * branch opened.
     */
    Dialog noInternetDialog;

    /**
     * Only looks views up, so it must run after setContentView, and before the listener setup that
     * uses these fields.
     */
    public void init() {
        myDialog = new MyDialog(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        inpCurrentPassword = (TextInputLayout) findViewById(R.id.inpCurrentPassword);
        inpNewPassword = (TextInputLayout) findViewById(R.id.inpNewPassword);
        etCurrentPassword = (EditText) findViewById(R.id.etCurrentPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                String currentPassword = etCurrentPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();

                // Checks run in a fixed order, and only the first failing one marks its field. For
                // example, a current password of "abc" has 3 characters, fewer than 6, so it gets
                // the length error and the new password is not checked at all.
                if (currentPassword.isEmpty()) {
                    ValidationsListeners.inputOperationError(inpCurrentPassword, etCurrentPassword, "Please enter current password");

                } else if (currentPassword.length() < 6) {
                    ValidationsListeners.inputOperationError(inpCurrentPassword, etCurrentPassword, "Password must have at least 6 characters");

                } else if (newPassword.isEmpty()) {
                    ValidationsListeners.inputOperationError(inpNewPassword, etNewPassword, "Please enter new password");
                } else if (newPassword.length() < 6) {
                    ValidationsListeners.inputOperationError(inpNewPassword, etNewPassword, "Password must have at least 6 characters");

                } else {
                    // A request is sent only when every check passed and the device reports a
                    // connection.
                    if (CheckNetwork.isConnected(getApplicationContext())) {
                        postChangePassword(currentPassword, newPassword);
                    } else {
                        noInternetDialog = myDialog.getNoInternetDialog();
                        TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
                        // Routes the retry tap to this activity's onClick, where the txtRetry case
                        // handles it.
                        txtRetry.setOnClickListener(this);
                    }

                }


                break;

            case R.id.txtRetry:
                noInternetDialog.dismiss();
                // Re-clicking submit reruns every check on the fields' current text, rather than
                // resending the values from the earlier attempt.
                btnSubmit.performClick();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
        setOnClickListeners();
        setTextChangeListener();
    }

    /**
     * Shows a loading dialog and posts the stored registration token, API token and artist id
     * together with both passwords. The response callback is responsible for dismissing that
     * dialog on success and on network error.
     */
    public void postChangePassword(String currentPassword, String newPassword) {
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        final UserPrefData pref = new UserPrefData(getApplicationContext());
        final String fcmToken = pref.getRegToken();
        final String apiToken = pref.getApiToken();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-change-password")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", pref.getUserId())
                .addBodyParameter("current_password", currentPassword)
                .addBodyParameter("new_password", newPassword)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            // A false status is always shown as an incorrect current password; the
                            // response carries no other reason that is used here.
                            if (response.getBoolean("status")) {
                                Dialog dialog = myDialog.showMyDialog(R.drawable.ic_change_pass, "Password Changed", "Your password has been changed successfully");
                                View txtOk = dialog.findViewById(R.id.txtOk);
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Leaves the screen only after the user acknowledges the
                                        // success dialog.
                                        onBackPressed();
                                    }
                                });
                            } else {
                                myDialog.showMyDialog(R.drawable.ic_cross, "An Error Occurred", "Your current password is incorrect");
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

    public void setOnClickListeners() {
        btnSubmit.setOnClickListener(this);
    }

    public void setTextChangeListener() {
        // Each watcher is bound to its own TextInputLayout, so that field's error display is
        // handled separately from the other field's.
        ValidationsListeners validationsListeners = new ValidationsListeners(this);
        etCurrentPassword.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpCurrentPassword));

        etNewPassword.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpNewPassword));


    }
}
