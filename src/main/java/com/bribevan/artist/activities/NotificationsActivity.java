/*
 * Shows the user's notifications as a paged list that loads more on scroll and reloads on swipe.
 * onCreate builds the views, attaches an animated adapter over arrNotificationModel and loads page
 * 1 through callGetAllNotification. That method resets the paging state and clears the list, and
 * getAllNotification appends each page it receives. The paging fields curPage, totalPages,
 * isLastPage and isPageLoading are shared by the scroll listener, the swipe listener and the
 * response callbacks. fromSwipeRefersh decides whether page 1 is tracked by a loading dialog or by
 * the swipe indicator.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.NotificationAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.NotificationModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * The backing list is shared with the adapter; reloads clear it in place, so the adapter keeps
     * the same reference.
     */
    ArrayList<NotificationModel> arrNotificationModel = new ArrayList<>();
    Dialog loadingDialog, noInternetDialog;
    MyDialog myDialog;
    /**
     * curPage is the last page requested. totalPages comes from the server's last_page and stays 0
     * until the first response, so the scroll listener requests nothing before then.
     */
    int curPage = 1, totalPages = 0;
    boolean isLastPage = false;
    /**
     * True from the moment a request starts until either callback runs; while it is set, scroll
     * paging and swipe refresh are blocked.
     */
    boolean isPageLoading = false;
    ProgressBar progressBottom;
    /**
     * Set to true by the first swipe and never reset here, so later page-1 loads, retries
     * included, stop the swipe indicator instead of opening a loading dialog.
     */
    boolean fromSwipeRefersh = false;
    LinearLayoutManager linearLayoutManager;
    LinearLayout llNoRecordFound;

    /**
     * Must run before callGetAllNotification, because that method calls notifyDataSetChanged on
     * this adapter.
     */
    private void fillNotifications()
    {
        adapter = new NotificationAdapter(this, arrNotificationModel);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(adapter);
        recyclerView.setAdapter(scaleAdapter);
    }

    private void init()
    {
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBottom = findViewById(R.id.progressBottom);
        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        myDialog = new MyDialog(this);
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Empties the list and notifies the adapter before the request, so old items disappear at
     * once. When offline, it stops the swipe indicator and shows the retry dialog, which is
     * handled in onClick.
     */
    public void callGetAllNotification()
    {
        curPage = 1;
        isLastPage = false;
        arrNotificationModel.clear();
        adapter.notifyDataSetChanged();
        if (CheckNetwork.isConnected(getApplicationContext()))
        {
            // The swipe refresh shows its own spinner
            if (!fromSwipeRefersh)
            {
                loadingDialog = myDialog.showLoadingDialog();
            }
            getAllNotification(curPage);
        }
        else
        {
            swipeRefresh.setRefreshing(false);
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Posts the page number with the user's tokens, with notification_user_type fixed at "1".
     * Pages after the first show the bottom progress bar instead of a dialog.
     */
    public void getAllNotification(final int pageNo)
    {
        isPageLoading = true;

        Log.d("page no:", pageNo+"");

        if (pageNo != 1)
        {
            progressBottom.setVisibility(View.VISIBLE);
        }

        UserPrefData userPrefData = new UserPrefData(getApplicationContext());

        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();

        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.post(Constants.BASE_URL + "/api/notification")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("notification_user_id", artistId)
                .addBodyParameter("notification_user_type", "1")
                .addBodyParameter("page", "" + pageNo)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.d("noti res:",response.toString());

                            // Cleared before parsing, so a JSON failure later on does not block
                            // further paging.
                            isPageLoading = false;

                            // Stops whichever indicator was started for this page; onError repeats
                            // the same branching, so every start has a matching stop.
                            if (pageNo == 1)
                            {
                                if (fromSwipeRefersh)
                                {
                                    swipeRefresh.setRefreshing(false);
                                }
                                else {
                                    loadingDialog.dismiss();
                                }
                            }
                            else {
                                progressBottom.setVisibility(View.GONE);
                            }

                            Log.d("notif:", response+"");

                            if (response.getBoolean("status"))
                            {
                                llNoRecordFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                JSONObject data = response.getJSONObject("data");

                                // Stored for the scroll listener's curPage < totalPages check.
                                totalPages = data.getInt("last_page");

                                JSONArray dataArray = data.getJSONArray("data");

                                for (int i=0; i<dataArray.length(); i++)
                                {
                                    JSONObject object = dataArray.getJSONObject(i);

                                    NotificationModel notificationModel = new NotificationModel();
                                    notificationModel.notId = object.getString("notification_id");
                                    notificationModel.notTitle = object.getString("notification_title");
                                    // Java-style escapes in the message are turned into real
                                    // characters, e.g. a backslash followed by n becomes a line
                                    // break.
                                    notificationModel.notMessage = StringEscapeUtils.unescapeJava(object.getString("notification_message"));
                                    notificationModel.notDate = object.getString("notification_created");
                                    notificationModel.notLinkId = object.getString("notification_link_id");
                                    notificationModel.notType = object.getString("notification_type");

                                    arrNotificationModel.add(notificationModel);
                                }

                                // The first item of page 1 is saved as the latest notification
                                // id; an empty array throws here and the adapter is not refreshed.
                                if (pageNo == 1)
                                {
                                    JSONObject obj = dataArray.getJSONObject(0);

                                    userPrefData.setNotificationId(obj.getString("notification_id"));
                                }

                                // Runs after every successful page, whether it is the first or a
                                // later one.
                                userPrefData.setNotificationCount("");

                                adapter.notifyDataSetChanged();

                            }
                            else {

                                // A false status on any page hides the whole list, including items
                                // that were already loaded.
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(NotificationsActivity.this.getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        // Cleared so that a later scroll can start another request.
                        isPageLoading = false;
                        if (pageNo == 1)
                        {
                            if (fromSwipeRefersh)
                            {
                                swipeRefresh.setRefreshing(false);
                            }
                            else {
                                loadingDialog.dismiss();
                            }
                        }
                        else {
                            progressBottom.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the retry text of the offline dialog is handled.
        if (id == R.id.txtRetry)
        {
            noInternetDialog.dismiss();
            callGetAllNotification();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        init();

        SetUpToolbar.setToolbar(this, "Notifications", true);

        fillNotifications();
        callGetAllNotification();

        // Load the next page once the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 items, 4 visible and the first visible at position 6, 4 + 6 >=
                // 10 holds, so the next page loads.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Compares the page number with the item count minus one, e.g. page 4 with 5 items
                // sets isLastPage, until the next reload resets it.
                if (curPage == totalItemCount - 1)
                    isLastPage = true;
                if (!isLastPage && !isPageLoading) {
                    // Paging stops at the server's last page, e.g. curPage 3 with totalPages 3
                    // requests nothing more.
                    if (curPage < totalPages) {
                        // The check firstVisibleItemPosition > 0 keeps a short list that fits on
                        // screen from paging while it sits at the top.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition > 0) {
                            // Incremented before the request, so curPage always names the page
                            // being fetched.
                            curPage += 1;
                            getAllNotification(curPage);
                        }
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a page load is ignored, and its swipe indicator is stopped.
                if (!isPageLoading) {
                    // Set before the reload, so callGetAllNotification skips the loading dialog
                    // and the swipe indicator is stopped instead.
                    fromSwipeRefersh = true;
                    callGetAllNotification();
                }
                else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
