/*
 * Checks the installed app against the version the backend reports, and prompts the user to update
 * when they differ. getAppVersion reads both stored tokens, posts them to the app-version endpoint
 * and, on a true status, compares the returned data.app_version string with the package's
 * versionName. Any mismatch calls showUpdateDialog. That method reuses the updateDialog field so
 * dialogs do not stack, and the dialog's button dismisses it and opens the store listing for this
 * package.
 */
package com.bribevan.artist.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.others.Constants;
import com.bribevan.artist.utils.UserPrefData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the installed version with the one the backend names, and offers the store page when
 * they differ.
 */
public class UpdateApp {

    static final String TAG = "UpdateApp:";
    Activity activity;
    /**
     * The dialog last built by showUpdateDialog. It is null until the first mismatch and is
     * checked there, so a second mismatch while it is showing adds nothing.
     */
    Dialog updateDialog;

    public UpdateApp(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the backend for the current version. Errors and a false status are only logged.
     */
    public void getAppVersion() {
        UserPrefData userPrefData = new UserPrefData(activity);
        // Either token is "" when it was never stored, since UserPrefData gives "" for missing
        // keys; the request is still sent.
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();

        AndroidNetworking.initialize(activity);
        AndroidNetworking.post(Constants.BASE_URL + "/api/app-version")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, response.toString());
                            // A missing or non-boolean status, or a missing data or app_version,
                            // throws JSONException and lands in the first catch.
                            if (response.getBoolean("status")) {
                                String appVersion = response.getJSONObject("data").getString("app_version");
                                String installedVersion = activity.getPackageManager()
                                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                                // This is an exact string compare, not an ordering: a backend
                                // "1.2" against an installed "1.3" still shows the dialog.
                                if (!appVersion.equals(installedVersion)) {
                                    showUpdateDialog();
                                }
                            } else {
                                Log.d(TAG, "status false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "app version failure");
                    }
                });
    }

    /**
     * One dialog at a time: the check runs on every resume of the home screen.
     */
    private void showUpdateDialog() {
        // A response can arrive after the activity has begun finishing, and showing a dialog then
        // would target a closing window.
        if (activity.isFinishing() || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = new MyDialog(activity).showMyDialog(R.drawable.ic_notification, "Update Available",
                "A new version of the app is available. Please update to continue with the latest features.");
        TextView txtOk = updateDialog.findViewById(R.id.txtOk);
        // The shared dialog's OK view is relabelled and its click listener replaced, so this
        // button leads to the store instead of just closing.
        txtOk.setText("Update");
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
    }
}
