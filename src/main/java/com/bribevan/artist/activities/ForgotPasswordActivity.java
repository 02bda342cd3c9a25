/*
 * Lets a user request a password-recovery mail for an email address. Submit validates the address,
 * checks connectivity, and then either posts the request or shows a no-internet dialog. Retry on
 * that dialog re-clicks the submit button, so validation and the connectivity check run again. A
 * true status shows a confirmation whose OK returns to the previous screen; a false status shows
 * an error dialog.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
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
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.MyValidations;
import com.bribevan.artist.utils.UserPrefData;
import com.bribevan.artist.utils.ValidationsListeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    TextInputLayout inpEmailAddress;
    EditText etEmailAddress;
    Button btnSubmit;
    Dialog noInternetDialog;
    MyDialog myDialog;

    /**
     * Must run after setContentView, because the lookups need the inflated layout and the click
     * and text listeners use these fields.
     */
    public void init()
    {
        myDialog = new MyDialog(this);
        inpEmailAddress = findViewById(R.id.inpEmailAddress);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnSubmit :
                // Error and message are set only by the first failing check; the layout is always
                // inpEmailAddress.
                EditText error = null;
                MyValidations myValidations = new MyValidations(this);
                String emailAddress = etEmailAddress.getText().toString();
                String message = null;
                boolean isValidate = false;
                // An empty address is reported before the format check, so the user sees "enter"
                // rather than "valid" for blank input.
                if(emailAddress.isEmpty())
                {
                    error = etEmailAddress;
                    message = "Please enter email address";
                }
                else if(!myValidations.checkEmail(emailAddress))
                {
                    error = etEmailAddress;
                    message = "Please enter valid email address";
                }
                else {
                    isValidate = true;
                }



                if(!isValidate){
                    // On Error occur in input field
                    ValidationsListeners.inputOperationError(inpEmailAddress, error, message);
                }
                else
                {
                    if(CheckNetwork.isConnected(getApplicationContext()))
                    {
                        postForgotPassword(emailAddress);
                    }
                    else
                    {
                        // Stored in a field so the txtRetry case can dismiss it later.
                        noInternetDialog = myDialog.getNoInternetDialog();
                        TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
                        txtRetry.setOnClickListener(this);
                    }
                }

                break;
            // txtRetry gets this listener only after noInternetDialog is assigned, so the dismiss
            // does not hit an unset field.
            case R.id.txtRetry :
                // on click retry btn once again call api
                noInternetDialog.dismiss();
                // Re-clicking runs the whole btnSubmit branch again, reading the current text, so
                // an address edited while offline is revalidated.
                btnSubmit.performClick();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the window rejects the
        // feature request.
        super.onCreate(savedInstanceState);
        // set the activity full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_forgot_password);
        init();
        setOnClickListener();
        setTextChangeListener();
    }

    /**
     * Sends the stored tokens with the address; no artist id is sent, only the email identifies
     * the account.
     */
    public void postForgotPassword(String emailAddress)
    {
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/artist-forgot-password")
                .addBodyParameter("token",regToken)
                .addBodyParameter("token_token",apiToken)
                .addBodyParameter("artist_email",emailAddress)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // A network error only shows a toast; the user stays on the form and can
                        // submit again.
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            Log.d("Response:",response.toString());
                            // A missing status throws JSONException, which is only printed, so the
                            // user sees no message after the loading dialog closes.
                            boolean isMailSent = response.getBoolean("status");
                            if(isMailSent)
                            {
                                final Dialog dialog = myDialog.showMyDialog(R.drawable.ic_email,"Recovery Mail Sent","A recovery link sent to your mail-id");
                                TextView txtOk = dialog.findViewById(R.id.txtOk);
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Dismisses the dialog before onBackPressed so it does not
                                        // outlive the screen that is being left.
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                            }
                            else {
                                // The failure dialog gets no click handler here, so OK behaviour
                                // comes from MyDialog and the user stays on the form.
                                myDialog.showMyDialog(R.drawable.ic_cross,"An Error Occurred","We are unable to send you recovery mail, please check your mail-id");
                            }




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    public void setOnClickListener()
    {
        btnSubmit.setOnClickListener(this);
    }
    /**
     * One watcher bound to inpEmailAddress.
     */
    public void setTextChangeListener()
    {
        // set text change listener
        ValidationsListeners validationsListeners = new ValidationsListeners(this);
        etEmailAddress.addTextChangedListener(validationsListeners.new MyTextWatcherInputLayout(inpEmailAddress));
    }
}
