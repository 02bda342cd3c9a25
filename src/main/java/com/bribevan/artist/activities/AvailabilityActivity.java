/*
 * Shows the artist's availability for today and the six following days. getTodayAnd6AheadDates
 * first builds seven day rows keyed by yyyy-MM-dd. callGetAvailabilityData then fetches the
 * artist's server records into a second list, and setIdForActualModel copies the id, status and
 * time slots of each matching record onto its day before building the adapter. A false server
 * status still leads to the merge, so the seven default days show; a JSON parse error skips it,
 * and no list appears.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.AvailabilityListAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.AvailabilityModel;
import com.bribevan.artist.model.AvailabilityTimeModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetNotificationCount;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    AvailabilityListAdapter adapter;
    MyDialog myDialog;
    Dialog noInternetDialog;
    /**
     * Raw records from the server, in the order they arrive.
     */
    ArrayList<AvailabilityModel> arrAvailabilityModel = new ArrayList<>();
    /**
     * The seven day rows the screen shows; filled before the request starts, so the merge always
     * has days to match.
     */
    ArrayList<AvailabilityModel> arrActualAvailabilityModel = new ArrayList<>();
    RelativeLayout relNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability);
        init();

        SetUpToolbar.setToolbar(AvailabilityActivity.this, getString(R.string.title_home_option_1), true);

        getTodayAnd6AheadDates();
        callGetAvailabilityData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        myDialog = new MyDialog(AvailabilityActivity.this);
        relNotification = (RelativeLayout) findViewById(R.id.relNotification);
        // The notification bar is hidden on this screen, although onStart still refreshes its
        // count.
        relNotification.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(AvailabilityActivity.this));

    }

    /**
     * The calendar advances one day before every pass except the first, so one instance yields
     * today plus six days. Month rollover is handled by Calendar.add.
     */
    private void getTodayAnd6AheadDates() {

        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < 7; i++) {

            if (i != 0) {
                cal.add(Calendar.DATE, 1);
            }

            // The label is built from the full month name in the default locale, the day number
            // and the year, with "Today: " in front of the first row only.
            String month = new SimpleDateFormat("MMMM")
                    .format(cal.getTime());

            String today = i == 0 ? "Today: " : "";

            String day = today + month + " " + cal.get(Calendar.DATE) + ", " + cal.get(Calendar.YEAR);

            AvailabilityModel availabilityModel = new AvailabilityModel();
            availabilityModel.availDate = day;
            // Every day starts with status "2", which it keeps when the server returns no record
            // for that date.
            availabilityModel.availDateStatus = "2";

            // The US locale keeps the digits ASCII; a match in setIdForActualModel needs the
            // server's availability_date to be this exact text.
            String checkDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
            availabilityModel.checkDate = checkDate;  // this is used to map value while loading api data

            Log.d("checkDate:", checkDate);

            arrActualAvailabilityModel.add(availabilityModel);

        }

    }


    public void callGetAvailabilityData() {

        if (CheckNetwork.isConnected(AvailabilityActivity.this.getApplicationContext())) {
            getAvailabilityData();
        } else {
            // The offline dialog is kept in the field so its retry handler can dismiss it.
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old dialog is dismissed before a new check starts, since a check that
                    // is still offline puts its new dialog in the field.
                    noInternetDialog.dismiss();
                    callGetAvailabilityData();
                }
            });
        }

    }

    public void getAvailabilityData() {

        // The loading dialog is local to this request and is dismissed in both the response and
        // the error handler.
        final Dialog loadingDialog = myDialog.showLoadingDialog();
        UserPrefData prefData = new UserPrefData(AvailabilityActivity.this.getApplicationContext());
        String fcmToken = prefData.getRegToken();
        String apiToken = prefData.getApiToken();
        // The logged-in user's id is sent as artist_id, so only that artist's dates come back.
        String userId = prefData.getUserId();

        Log.d("userId:", userId);

        Log.d("userId:", userId);


        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-availablty-dates")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("Availability res:", response.toString());
                            loadingDialog.dismiss();

                            // A false status skips parsing, but the merge below still runs and
                            // shows the seven default days.
                            if (response.getBoolean("status")) {
                                JSONArray jArray = response.getJSONArray("data");

                                for (int i = 0; i < jArray.length(); i++) {

                                    AvailabilityModel availabilityModel = new AvailabilityModel();
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    availabilityModel.availDateId = jObj.getString("availability_date_id");
                                    availabilityModel.availDate = jObj.getString("availability_date");
                                    availabilityModel.availDateStatus = jObj.getString("availability_date_status");

                                    JSONArray jAvailabilityTimeArray = jObj.getJSONArray("availability_times");

                                    ArrayList<AvailabilityTimeModel> arrAvailabilityTimeModel = new ArrayList<>();

                                    for (int j = 0; j < jAvailabilityTimeArray.length(); j++) {

                                        JSONObject jObjTime = jAvailabilityTimeArray.getJSONObject(j);
                                        AvailabilityTimeModel availabilityTimeModel = new AvailabilityTimeModel();
                                        availabilityTimeModel.timeId = jObjTime.getString("availability_time_id");
                                        // Slots keep the order the server sends; no sorting
                                        // happens here.
                                        availabilityTimeModel.timeFrom = jObjTime.getString("availability_time_form");
                                        availabilityTimeModel.timeTo = jObjTime.getString("availability_time_to");
                                        arrAvailabilityTimeModel.add(availabilityTimeModel);

                                    }

                                    availabilityModel.arrAvailabilityTimeModel = arrAvailabilityTimeModel;

                                    arrAvailabilityModel.add(availabilityModel);


                                }
                            }
                            // The merge runs only after the whole response was parsed.
                            setIdForActualModel();

                        } catch (JSONException jsonException) {
                            // A parse error skips the merge and fillList, so no list is shown; the
                            // loading dialog was already dismissed above.
                            jsonException.printStackTrace();
                            Toast.makeText(AvailabilityActivity.this.getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AvailabilityActivity.this.getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * Each day takes the first server record whose date text equals its checkDate, then stops
     * searching. Days without a match keep their label and the status "2", and get no record id.
     * The day object is changed in place, and its label is never replaced by the server date.
     */
    public void setIdForActualModel() {

        for (int i = 0; i < arrActualAvailabilityModel.size(); i++) {

            AvailabilityModel availabilityModel = arrActualAvailabilityModel.get(i);
            Log.d("act date:", availabilityModel.checkDate);

            AvailabilityModel apiModel = null;

            for (int j = 0; j < arrAvailabilityModel.size(); j++) {

                apiModel = arrAvailabilityModel.get(j);
                Log.d("api date:", availabilityModel.availDate);

                if (availabilityModel.checkDate.equals(apiModel.availDate)) {
                    Log.d("matched:", apiModel.availDateId);
                    availabilityModel.availDateId = apiModel.availDateId;
                    availabilityModel.availDateStatus = apiModel.availDateStatus;
                    availabilityModel.arrAvailabilityTimeModel = apiModel.arrAvailabilityTimeModel;
                    arrActualAvailabilityModel.set(i, availabilityModel);
                    break;
                }

            }

        }

        // The adapter is built once, after the merge, so it receives the final day rows.
        fillList();
    }

    private void fillList() {
        adapter = new AvailabilityListAdapter(AvailabilityActivity.this, arrActualAvailabilityModel);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so the count is refreshed, not only on the first
        // launch.
        SetNotificationCount.setNotificationCount(AvailabilityActivity.this);
    }
}
