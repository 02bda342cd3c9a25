/*
 * Shows a paged list of jobs in a RecyclerView, filled from POST requests to a listing endpoint
 * or, in completed mode, a status endpoint, and keeps the first page's raw JSON through
 * SaveResponse under "JOB_" plus the mode. onCreateView renders that saved reply at once if there
 * is one; otherwise callGetJobs resets to page 1 and sends getJobs or getCompletedJob. Every reply
 * goes through handleResponse, which appends parsed JobModel rows to arrJobModel and either builds
 * a fresh adapter for page 1 or reports the inserted range. A scroll listener asks for the next
 * page while isLoading is false and curPage is below totalPages. Swipe refresh restarts through
 * callGetJobs, and fromSwipeRefresh tells the page-1 callbacks which progress indicator to clear.
 */
package com.bribevan.artist.fragments;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.JobListingAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.manage_response.SaveResponse;
import com.bribevan.artist.model.JobModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists jobs for one of three modes picked by the "Flag" argument, caching each mode's first-page
 * raw response so a recreated view can render before any request.
 */
public class JobListingFragment extends Fragment implements View.OnClickListener {

    /**
     * Values for the "Flag" argument: open mode sends artist_id "0" and drops rows with status
     * "3", and completed mode uses its own endpoint.
     */
    public static final int FLAG_MY_JOB = 1;
    public static final int FLAG_OPEN_JOB = 2;
    public static final int FLAG_COMPLETED_JOB = 3;

    LinearLayout llNoRecordFound;
    RecyclerView recyclerView;
    TextView txtNoRecord;
    ProgressBar progressBottom;
    SaveResponse saveResponse;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager linearLayoutManager;
    JobListingAdapter adapter;
    MyDialog myDialog;
    Dialog loadingDialog;
    Dialog noInternetDialog;
    /**
     * Rows from handleResponse build up here across pages and are handed to each new
     * JobListingAdapter. callGetJobs or getCompletedJob clears it before a first page is added.
     */
    ArrayList<JobModel> arrJobModel = new ArrayList<>();
    /**
     * Read from the "Flag" argument in onCreateView only while adapter is still null, and 0 until
     * then.
     */
    int flag = 0;
    /**
     * Decides whether first-page completion clears the swipe spinner or dismisses the loading
     * dialog; it is reset when a first-page request finishes, and when a refresh goes offline or
     * to the completed mode.
     */
    boolean fromSwipeRefresh = false;

    boolean isLastPage = false;
    /**
     * Taken from the reply's "lastPage". The scroll listener asks for another page only while
     * curPage is below it.
     */
    int totalPages = 0;
    /**
     * True from the start of getJobs until its response or error arrives. While it is set, swipe
     * refresh is ignored and the scroll listener asks for no more pages.
     */
    boolean isLoading = false;
    /**
     * The page most recently asked for. A failed later page in getJobs steps it back by one.
     */
    int curPage = 1;


    /**
     * Binds the views of the inflated layout and gives the list a linear layout manager, which the
     * scroll listener also reads for its positions.
     */
    private void init(View view) {
        myDialog = new MyDialog(getActivity());
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        llNoRecordFound = (LinearLayout) view.findViewById(R.id.llNoRecordFound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);
        progressBottom = (ProgressBar) view.findViewById(R.id.progressBottom);

        txtNoRecord.setText("Sorry, no jobs available");
    }

    /**
     * Builds the fragment with the mode stored under "Flag", which onCreateView reads when no
     * adapter exists yet.
     */
    public static Fragment newInstance(int flag) {
        Fragment f = new JobListingFragment();
        Bundle b = new Bundle();
        b.putInt("Flag", flag);
        f.setArguments(b);
        return f;
    }

    /**
     * Restarts from page 1; with no connection it stops a swipe spinner and shows the no-internet
     * dialog, whose retry view dismisses it and calls back into this method.
     */
    public void callGetJobs() {
        curPage = 1;
        if (CheckNetwork.isConnected(getActivity())) {
            // The completed mode has its own endpoint, and its loading dialog, shown and dismissed
            // by getCompletedJob itself, takes the place of a swipe spinner.
            if (flag == FLAG_COMPLETED_JOB) {
                swipeRefresh.setRefreshing(false);
                fromSwipeRefresh = false;
                getCompletedJob();
            } else {
                // Old rows are dropped and the adapter told at once, so the list is empty while
                // page 1 loads.
                arrJobModel.clear();
                adapter.notifyDataSetChanged();
                // A swipe refresh already shows its own spinner, so the dialog is made only
                // otherwise. The page-1 callbacks in getJobs then close whichever of the two was
                // used.
                if (!fromSwipeRefresh)
                    loadingDialog = myDialog.showLoadingDialog();

                getJobs(flag, curPage);
            }
        } else {
            swipeRefresh.setRefreshing(false);
            fromSwipeRefresh = false;
            // The retry view inside the returned dialog is wired to this fragment's onClick, which
            // closes the dialog and calls back in here.
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Posts the stored tokens and user id to the job-status endpoint with no page parameter. It
     * saves the reply under this mode's key and rebuilds the list from it. On error it only shows
     * a toast and closes its dialog.
     */
    public void getCompletedJob() {
        // The dialog is local, so this path never touches loadingDialog, isLoading or
        // fromSwipeRefresh.
        final Dialog dialog = myDialog.showLoadingDialog();

        UserPrefData userPrefData = new UserPrefData(getActivity());
        String regToken = userPrefData.getRegToken();
        String tokenToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();

        AndroidNetworking.initialize(getActivity());
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-job-status")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", tokenToken)
                .addBodyParameter("artist_id", artistId)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String res) {
                        saveResponse.saveResponse("JOB_" + flag, res);
                        dialog.dismiss();
                        // Rows are cleared only once a reply arrives, so a failed request leaves
                        // the shown list as it was.
                        arrJobModel.clear();
                        Log.d("Comp Job List", res.toString());
                        handleResponse(res);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getActivity(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Posts one page of jobs to the listing endpoint. curPag is captured by both callbacks, so
     * they act on the page they asked for even if curPage has changed since.
     */
    public void getJobs(int appointmentStatus, int curPag) {
        isLoading = true;
        // Page 1 progress is shown by the dialog or the swipe spinner set up in callGetJobs, so
        // the bottom bar is shown only for later pages.
        if (curPag != 1) {
            progressBottom.setVisibility(View.VISIBLE);
        }

        UserPrefData userPrefData = new UserPrefData(getActivity());
        String regToken = userPrefData.getRegToken();
        String tokenToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();

        // Open mode asks with artist_id "0", while login_artist_id still carries the real user id.
        if (appointmentStatus == FLAG_OPEN_JOB) {
            artistId = "0";
        }
        Log.d("Job artistId:", artistId);

        HashMap<String, String> params = new HashMap<>();

        params.put("token", regToken);
        params.put("token_token", tokenToken);
        params.put("artist_id", artistId);
        params.put("login_artist_id", userPrefData.getUserId());

        params.put("page", String.valueOf(curPag));

        AndroidNetworking.initialize(getActivity());
        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(Constants.BASE_URL + "/api/view-job")
                .addBodyParameter(params);
        if (appointmentStatus == FLAG_OPEN_JOB)
            postRequestBuilder.addBodyParameter("login_artist_id", userPrefData.getUserId());

        postRequestBuilder.build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String res) {
                        isLoading = false;
                        // A first page clears whichever indicator callGetJobs chose, decided by
                        // fromSwipeRefresh, and resets that flag after a swipe.
                        if (curPag == 1) {
                            if (!fromSwipeRefresh) {
                                loadingDialog.dismiss();
                            } else {
                                swipeRefresh.setRefreshing(false);
                                fromSwipeRefresh = false;
                            }
                        } else {
                            progressBottom.setVisibility(View.GONE);
                        }

                        // Only the first page is saved: a view made again shows it and pages on
                        // from there.
                        if (curPag == 1)
                            saveResponse.saveResponse("JOB_" + appointmentStatus, res);
                        Log.d("Job List", res.toString());
                        handleResponse(res);
                    }

                    @Override
                    public void onError(ANError anError) {
                        isLoading = false;
                        // A failed first page leaves the list that callGetJobs emptied, and no
                        // message is shown.
                        if (curPag == 1) {
                            if (!fromSwipeRefresh) {
                                loadingDialog.dismiss();
                            } else {
                                swipeRefresh.setRefreshing(false);
                                fromSwipeRefresh = false;
                            }
                        } else {
                            progressBottom.setVisibility(View.GONE);
                            // The failed page is asked for again on the next scroll.
                            curPage = curPag - 1;
                        }
                    }
                });
    }

    /**
     * Parses a reply. When "status" is true it appends each "data" entry as a JobModel and updates
     * the adapter, and when it is false it shows the no-record view. A JSONException, such as one
     * from a missing key, is printed and ends parsing.
     */
    public void handleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getBoolean("status")) {
                // Stored for the scroll listener's paging check, whatever mode produced the reply.
                totalPages = jsonObject.getInt("lastPage");

                recyclerView.setVisibility(View.VISIBLE);
                llNoRecordFound.setVisibility(View.GONE);

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The current size, i.e. the index of the first row this page adds.
                int oldSize = arrJobModel.size();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JobModel model = new JobModel();

                    JSONObject detailsObject = jsonArray.getJSONObject(i);
                    model.jobId = detailsObject.getString("appointment_id");
                    model.jobNo = detailsObject.getString("appointment_no");
                    model.userId = detailsObject.getString("appointment_user_id");
                    model.jobAddress = detailsObject.getString("appointment_address_id");
                    model.jobDate = detailsObject.getString("appointment_service_date");
                    model.jobStatus = detailsObject.getString("appointment_status");
                    model.userName = detailsObject.getString("appointment_user_id");
                    model.jonCancelledBy = detailsObject.getString("appointment_cancel_type");

                    // A cancel reason is read only for status "3" and stays null on every other
                    // row.
                    if (model.jobStatus.equals("3"))
                        model.jobCancelReason = detailsObject.getString("appointment_cancel_reason");

                    //open job list leaves out cancelled jobs
                    if (flag == FLAG_OPEN_JOB) {
                        if (!model.jobStatus.equals("3")) {
                            arrJobModel.add(model);
                        }
                    } else {
                        arrJobModel.add(model);
                    }


                }

                // curPage 1 means a fresh list, so a new adapter is built over it. For example,
                // with 10 rows shown and a later open-mode page of 10 that holds 2 with status
                // "3", oldSize is 10 and 8 rows are reported inserted at position 10.
                if (curPage == 1) {
                    adapter = new JobListingAdapter(getActivity(), flag, arrJobModel);
                    recyclerView.setAdapter(adapter);
                } else {
                    // The count is the number of rows actually added: in open mode cancelled jobs
                    // are skipped.
                    adapter.notifyItemRangeInserted(oldSize, arrJobModel.size() - oldSize);
                }

                // A true status with no rows kept, for example when every row has status "3" in
                // open mode, also shows the empty view.
                if (arrJobModel.size() == 0) {
                    llNoRecordFound.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                llNoRecordFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the no-internet retry view. Other clicks routed here, such as those on the root
     * view, fall through.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtRetry) {
            noInternetDialog.dismiss();
            callGetJobs();
        }
    }

    /**
     * Builds the views, renders the saved first page for this mode or fetches page 1, then
     * attaches the swipe-refresh and paging listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_list, container, false);
        view.setOnClickListener(this);

        init(view);

        // Made before any request or saved-reply read, since both network callbacks save through
        // it.
        saveResponse = new SaveResponse(getActivity());

        // adapter stays set when this same instance rebuilds its view, so flag is read and the
        // first adapter attached only on first creation. On a rebuild, the new RecyclerView gets
        // an adapter when handleResponse builds one for page 1.
        if (adapter == null) {
            flag = getArguments().getInt("Flag");
            adapter = new JobListingAdapter(getActivity(), flag, arrJobModel);
            recyclerView.setAdapter(adapter);
        }

        // A reply is saved after a successful first page or completed-mode response for this mode.
        // When one exists, it is shown with no request.
        String saveRes = saveResponse.getResponse("JOB_" + flag);
        if (saveRes != null) {
            Log.d("saved res:", saveRes);
            // The saved first page replaces the rows this instance still holds.
            arrJobModel.clear();
            curPage = 1;
            handleResponse(saveRes);
        } else {
            callGetJobs();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a getJobs request is running.
                if (!isLoading) {
                    // Set before callGetJobs so that it skips the loading dialog and the page-1
                    // callbacks clear the spinner instead.
                    fromSwipeRefresh = true;

                    callGetJobs();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (curPage == totalItemCount - 1) {
                    isLastPage = true;
                }

                // The next page is asked for when nothing is loading, pages remain and the last
                // row is in view. For example, 5 visible rows starting at position 15 of 20 give
                // 20 >= 20, which loads curPage + 1. The check pastVisiblesItems > 0 stops a list
                // that fits on screen from paging.
                if (!isLoading) {
                    if (curPage < totalPages) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount && pastVisiblesItems > 0) {
                            // curPage moves before the request, and getJobs sets isLoading, so
                            // further scroll events don't ask for the same page again.
                            curPage = curPage + 1;
                            getJobs(flag, curPage);
                        }
                    }
                }
            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

}
