/*
 * Runs the sign-in screen: it checks the typed email and password locally, then posts them with
 * the two stored tokens to the artist-login endpoint. A click on the login button goes through
 * validation, then a connectivity check, then either the request or a no-internet dialog whose
 * retry link clicks the login button again. A true status stores the returned artist id, sends a
 * token update and moves to the home screen. The myDialog and noInternetDialog fields are shared
 * between onClick and postLogInAPI.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.others.LaunchActivity;
import com.bribevan.artist.others.UpdateToken;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.MyValidations;
import com.bribevan.artist.utils.UserPrefData;
import com.bribevan.artist.utils.ValidationsListeners;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    final String TAG = "LoginActivity";
    TextView txtForgotPassword;
    Button btnLogin;
    TextInputLayout inpEmailAddress, inpPassword;
    EditText etEmailAddress, etPassword;
    MyDialog myDialog;
    /**
     * Kept as a field so the txtRetry branch of onClick can dismiss the same dialog that the
     * failed connectivity check opened.
     */
    Dialog noInternetDialog;


    /**
     * findViewById searches the layout set by setContentView, so this must run after it in
     * onCreate, or every view field stays null.
     */
    private void init() {
        myDialog = new MyDialog(this);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        inpEmailAddress = (TextInputLayout) findViewById(R.id.inpEmailAddress);
        inpPassword = (TextInputLayout) findViewById(R.id.inpPassword);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
    }

    private void onClickListeners() {
        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves the login button, the forgot-password link and the retry link inside
        // the no-internet dialog, told apart by view id.
        switch (view.getId()) {
            case R.id.txtForgotPassword:
                LaunchActivity.startActivity(ForgotPasswordActivity.class, this);
                break;
            case R.id.btnLogin:
                MyValidations myValidations = new MyValidations(this);
                //Retrieving user entered text
                String email_address = etEmailAddress.getText().toString();
                // Only the first failing check below is reported, in a fixed order: empty email,
                // empty password, short password, bad email format. For example, an empty email
                // with password "abc" shows only the email error; once the email is filled in, the
                // next press reports the short password.
                String password = etPassword.getText().toString();

                //if email address is empty
                //if password is empty
                //if passwords length is less than 6 letters
                //check if email is valid and matches the pattern
                //Highlighting the particular inputView and error message
                if (email_address.isEmpty())
                    ValidationsListeners.inputOperationError(inpEmailAddress, etEmailAddress, "Please enter email address");
                else if (password.isEmpty())
                    ValidationsListeners.inputOperationError(inpPassword, etPassword, "Please enter password");
                else if (password.length() < 6)
                    ValidationsListeners.inputOperationError(inpPassword, etPassword, "Password must have at least 6 characters");
                else if (!myValidations.checkEmail(email_address))
                    ValidationsListeners.inputOperationError(inpEmailAddress, etEmailAddress, "Please enter valid email address");
                else { //if everything is valid
                    // The request is sent only when CheckNetwork reports a connection; otherwise
                    // the retry link is wired to this same listener.
                    if (CheckNetwork.isConnected(getApplicationContext())) { //if internet connected
                        postLogInAPI(email_address, password);
                    } else { //if not internet not connected
                        noInternetDialog = myDialog.getNoInternetDialog();
                        TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
                        txtRetry.setOnClickListener(this);
                    }
                }
                break;
            case R.id.txtRetry:
                noInternetDialog.dismiss();
                // performClick runs the whole login branch again, so the current field text is
                // re-validated and connectivity is checked anew rather than reusing the earlier
                // values.
                btnLogin.performClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login);

        // init fills the view fields that the two listener setup calls then use, so these three
        // calls must stay in this order.
        init();
        onClickListeners();
        setTextChangeListener();
    }

    //Posting login data to back end
    public void postLogInAPI(String email_address, String password) {
        final Dialog loadingDialog;
        // This dialog stays up until onResponse or onError dismisses it.
        loadingDialog = myDialog.showLoadingDialog();
        final UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        //Accessing shared preferences registration token, api token
        String registration_token, api_token;
        registration_token = userPrefData.getRegToken();
        api_token = userPrefData.getApiToken();

        AndroidNetworking.initialize(getApplicationContext());
        // The registration and api tokens read from preferences are sent in the same form body as
        // the credentials.
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-login")
                .addBodyParameter("token", registration_token)
                .addBodyParameter("token_token", api_token)
                .addBodyParameter("artist_email", email_address)
                .addBodyParameter("artist_password", password)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissing first means the dialog closes even if reading "status" or
                            // "artist_id" then throws.
                            loadingDialog.dismiss();
                            Log.d(TAG, response.toString());

                            //if logIn successful
                            //storing current user id in sharedPreferences
                            String msg;
                            if (response.getBoolean("status")) {
                                String user_id = response.getString("artist_id");
                                // The id is saved before the token update is sent, and getString
                                // throws before this line if "artist_id" is absent, so nothing is
                                // stored in that case.
                                userPrefData.setUserId(user_id);
                                //Updating Token into server for notifications
                                UpdateToken.updateToken(LoginActivity.this);
                                //Navigating to HomeActivity
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen from the back stack, so Back
                                // from the home screen does not return here.
                                finish();
                                msg = "Log in successful";
                            } else {
                                // A false status leaves the user on this screen with both fields
                                // unchanged for another try.
                                myDialog.showMyDialog(R.drawable.ic_restricted, "Login Failed", "Oops!! email or password is incorrect");
                                msg = "Log in failed";
                             }
                            Log.d(TAG, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A transport failure shows only a toast; the fields keep their text so
                        // the user can press login again.
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
    }

    public void setTextChangeListener() {
        ValidationsListeners validationsListeners = new ValidationsListeners(this);
        // Each field gets its own watcher bound to its own TextInputLayout, so typing in one field
        // affects only that field's layout.
        etEmailAddress.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpEmailAddress));
        etPassword.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpPassword));
    }
}
