/*
 * Loads one job from the server by its id and shows its appointment number, customer name,
 * address, date and a list of service categories. onCreate reads the extras, binds the views in
 * init and calls callGetJobDetail. That method checks the network, shows a loading dialog and
 * starts the request. The response callback fills the views, builds one CategoryModel per
 * category, each with its services and add-ons, and hands them to CategoryAdapter. The chat button
 * opens ChatWithCustomerActivity, and the no-internet dialog's retry sends the load through
 * callGetJobDetail again.
 */
package com.bribevan.artist.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.CategoryAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.AddOnModel;
import com.bribevan.artist.model.CategoryModel;
import com.bribevan.artist.model.ServiceModel;
import com.bribevan.artist.others.CapitalizeFirstLetter;
import com.bribevan.artist.others.Constants;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job with its customer, address, date and service categories. For the artist's own job the
 * chat button opens the conversation with the customer.
 */
public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in init, which has to run after setContentView or findViewById returns null.
     */
    TextView txtAppointmentNo, txtName, txtAddress, txtDate, btnChat;
    RecyclerView rvCategory;
    MyDialog myDialog;
    Dialog loadingDialog, noInternetDialog;
    ArrayList<CategoryModel> arrCategoryModel = new ArrayList<>();

    /**
     * jobId and from come from the intent extras; appNo stays null until a load succeeds, and the
     * chat screen receives it.
     */
    String jobId, appNo, from;
    /**
     * The job list says whether the job is the artist's own; a notification ("from" is "home")
     * does not, so then the job's artist id decides it.
     */
    boolean isJobMine;

    /**
     * Binds the views, stacks the categories in a vertical list, and routes chat clicks to
     * onClick.
     */
    private void init() {
        myDialog = new MyDialog(this);
        txtAppointmentNo = (TextView) findViewById(R.id.txtAppointmentNo);
        txtName = (TextView) findViewById(R.id.txtName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtDate = (TextView) findViewById(R.id.txtDate);
        btnChat = (TextView) findViewById(R.id.btnChat);
        rvCategory = (RecyclerView) findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(this));

        btnChat.setOnClickListener(this);
    }

    /**
     * Online, the loading dialog is stored in loadingDialog, and both request callbacks dismiss
     * it. Offline, the no-internet dialog's retry comes back here through onClick, so each retry
     * checks the connection again.
     */
    private void callGetJobDetail() {
        if (CheckNetwork.isConnected(getApplicationContext())) {
            loadingDialog = myDialog.showLoadingDialog();
            getJobDetail();
        } else {
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Posts the stored tokens, the artist id and jobId. It relies on loadingDialog having been set
     * by callGetJobDetail, since both callbacks dismiss it.
     */
    public void getJobDetail() {
        final UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();

        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-job-detail")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", artistId)
                .addBodyParameter("job_id", jobId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before parsing, so the dialog also closes when the JSON
                            // turns out to be malformed.
                            loadingDialog.dismiss();
                            Log.d("job detail res:", response.toString());
                            if (response.getBoolean("status")) {
                                JSONObject data = response.getJSONObject("data");
                                appNo = data.getString("appointment_no");
                                txtAppointmentNo.setText(appNo);
                                txtName.setText(data.getString("user_name"));
                                txtAddress.setText(CapitalizeFirstLetter.capitaliseOnlyFirstLetter(data.getString("appointment_address")));
                                txtDate.setText(data.getString("appointment_service_date"));

                                // Cleared first so that loading again replaces the categories
                                // instead of appending them to the earlier ones.
                                arrCategoryModel.clear();
                                JSONArray arrJsonCategory = data.getJSONArray("categories");
                                for (int i = 0; i < arrJsonCategory.length(); i++) {
                                    JSONObject jsonCategory = arrJsonCategory.getJSONObject(i);
                                    CategoryModel categoryModel = new CategoryModel();
                                    categoryModel.catId = jsonCategory.getString("category_id");
                                    categoryModel.catName = jsonCategory.getString("category_name");
                                    categoryModel.serviceTotal = jsonCategory.getString("service_total");
                                    categoryModel.addOnTotal = jsonCategory.getString("addon_total");

                                    // CategoryAdapter binds both lists, so each gets a list even
                                    // when it is empty.
                                    categoryModel.arrServiceModel = new ArrayList<>();
                                    JSONArray arrJsonService = jsonCategory.getJSONArray("services");
                                    for (int j = 0; j < arrJsonService.length(); j++) {
                                        JSONObject jsonService = arrJsonService.getJSONObject(j);
                                        ServiceModel serviceModel = new ServiceModel();
                                        serviceModel.serviceId = jsonService.getString("service_id");
                                        serviceModel.serviceName = jsonService.getString("service_name");
                                        serviceModel.servicePrice = jsonService.getString("service_price");
                                        serviceModel.serviceQty = jsonService.getString("service_qty");
                                        serviceModel.serviceTotalPrice = jsonService.getString("service_total");
                                        categoryModel.arrServiceModel.add(serviceModel);
                                    }

                                    categoryModel.arrAddOnModel = new ArrayList<>();
                                    JSONArray arrJsonAddon = jsonCategory.getJSONArray("addons");
                                    for (int j = 0; j < arrJsonAddon.length(); j++) {
                                        JSONObject jsonAddon = arrJsonAddon.getJSONObject(j);
                                        AddOnModel addOnModel = new AddOnModel();
                                        addOnModel.addonId = jsonAddon.getString("addon_id");
                                        addOnModel.addonName = jsonAddon.getString("addon_name");
                                        addOnModel.addonPrice = jsonAddon.getString("addon_price");
                                        addOnModel.quantity = jsonAddon.getString("addon_qty");
                                        categoryModel.arrAddOnModel.add(addOnModel);
                                    }

                                    arrCategoryModel.add(categoryModel);
                                }
                                // A new adapter is set on every successful load, over the rebuilt
                                // list.
                                rvCategory.setAdapter(new CategoryAdapter(JobDetailActivity.this, arrCategoryModel));

                                // Only when opened from a notification is ownership worked out
                                // here, by comparing the job's artist id with the signed-in user
                                // id. Otherwise the value read from the intent stands.
                                if ("home".equals(from))
                                    isJobMine = data.getString("appointment_artist_id").equals(userPrefData.getUserId());

                                // The chat button shows only for the artist's own job.
                                btnChat.setVisibility(isJobMine ? View.VISIBLE : View.GONE);
                            } else {
                                // With status false there is nothing to show. This listener
                                // replaces MyDialog's default dismiss, so Ok closes both the
                                // dialog and the screen.
                                final Dialog dialog = myDialog.showMyDialog(R.drawable.ic_restricted, "Job Detail", response.getString("message"));
                                dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing key stops the parse at that point and leaves the views
                            // filled only up to where it stopped.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The screen stays open but does not retry on its own.
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        Log.d("job detail error:", "" + anError.getErrorDetail());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles the chat button and the retry button of the no-internet dialog; both are wired
        // to this listener.
        switch (v.getId()) {
            case R.id.btnChat:
                Intent intent = new Intent(this, ChatWithCustomerActivity.class);
                intent.putExtra("jobId", jobId);
                intent.putExtra("appNo", appNo);
                startActivity(intent);
                break;

            case R.id.txtRetry:
                // Dismissed before the new attempt, which may open a fresh no-internet dialog.
                noInternetDialog.dismiss();
                callGetJobDetail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        SetUpToolbar.setToolbar(this, "Job Detail", true);

        Intent intent = getIntent();
        jobId = intent.getStringExtra("jobId");
        // Defaults to false when the extra is absent; for a "home" launch it is replaced once the
        // job loads.
        isJobMine = intent.getBooleanExtra("IsJobMine", false);
        from = intent.getStringExtra("from");

        init();
        callGetJobDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
