/*
 * Shows the artist's service settings as a list. On start an adapter is bound to arrayModel; then,
 * when the network is available, the stored tokens and artist id are posted to the
 * artist-service-configuration endpoint. Each category's services are flattened into one row per
 * service and appended to that same list, and the adapter is then notified. Without a network a
 * retry dialog reruns the check. The adapter must be bound before the fetch, because the response
 * only appends to the list and notifies.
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.ServicesConfigurationAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.ServiceConfigurationModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesConfigurationActivity extends AppCompatActivity {

    public static final String TITLE_1="Hair Style";
    public static final String TITLE_2="Make-up";
    public static final String TITLE_3="Blow out";
    public static final String TITLE_4="Dry Iron";
    public static final String TITLE_5="Eyelash";
    public static final String TITLE_6="Braids";
    public static final String TITLE_7="Make-up or Hair";

    /**
     * The adapter holds this same list, so rows added in viewServiceConfig appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<ServiceConfigurationModel> arrayModel=new ArrayList<>();
    ServicesConfigurationAdapter adapter;

    RecyclerView recyclerView;

    MyDialog myDialog;
    Dialog noInternetDialog;

    private void fillServices(){

        adapter = new ServicesConfigurationAdapter(ServicesConfigurationActivity.this, arrayModel);
        recyclerView.setAdapter(adapter);
    }

    private void init(){
        myDialog=new MyDialog(this);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Each retry dismisses the dialog and runs the connectivity check again, so a still-offline
     * device gets a fresh no-internet dialog.
     */
    public void callServices()
    {
        if(CheckNetwork.isConnected(getApplicationContext()))
        {
            viewServiceConfig();
        }
        else
        {
            noInternetDialog =myDialog.getNoInternetDialog();

            TextView txtRetry=(TextView)noInternetDialog.findViewById(R.id.txtRetry);

            txtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternetDialog.dismiss();
                    callServices();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_configuration);

        init();
        SetUpToolbar.setToolbar(this, "Services Configuration", true);
        fillServices();
        callServices();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

/**
 * The loading dialog is dismissed in both onResponse and onError, so it never outlives the
 * request.
 */
public void viewServiceConfig()
{
    final Dialog loadingDialog=myDialog.showLoadingDialog();

    UserPrefData userPrefData=new UserPrefData(getApplicationContext());
    String securityToken=userPrefData.getRegToken();
    String apiToken=userPrefData.getApiToken();
    String signupId=userPrefData.getUserId();


    AndroidNetworking.initialize(getApplicationContext());
    AndroidNetworking.post(Constants.BASE_URL + "/api/artist-service-configuration")
            .addBodyParameter("token", securityToken)
            .addBodyParameter("token_token", apiToken)
            .addBodyParameter("artist_id", signupId)
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("serviceCon response:",response.toString());
                        // Dismissing before parsing means a JSONException below still leaves the
                        // dialog closed, and it is then reported with a toast.
                        loadingDialog.dismiss();

                        if(response.getBoolean("status"))
                        {
                            JSONArray jsonArray=response.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++)
                            {
                               JSONObject jsonObject= jsonArray.getJSONObject(i);
                               String catId=jsonObject.getString("service_category_id");
                               String catName=jsonObject.getString("service_category_name");

                               JSONArray subCatArray=jsonObject.getJSONArray("service");
                                for(int j=0;j<subCatArray.length();j++)
                                {
                                    // For example, a category with three services gives three
                                    // rows; only the first carries catdId and catName, and the
                                    // other two leave those fields unset.
                                    ServiceConfigurationModel model=new ServiceConfigurationModel();

                                    // only the first service of a category carries its header
                                    if(j==0)
                                    {
                                       model.catdId=catId;
                                       model.catName=catName;
                                    }

                                    JSONObject jsonObjectSubCat=subCatArray.getJSONObject(j);

                                    model.serviceId=jsonObjectSubCat.getString("service_id");
                                    model.strTitle=jsonObjectSubCat.getString("service_name");
                                    // Only the exact string "1" counts as active; any other value
                                    // gives an inactive row.
                                    model.isActive=jsonObjectSubCat.getString("artist_services_status").equals("1")?true:false;

                                    arrayModel.add(model);

                                }

                            }

                            // One notify call after the loops refreshes the list once for all
                            // appended rows; a false status adds nothing and skips it.
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        Log.d("Service Config:",e.toString());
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
}
