/*
 * Shows a paged, two-column staggered grid of gallery images fetched from the server's
 * view-gallery endpoint, in one of two modes chosen by the "ComingFrom" int extra. onCreate wires
 * the views, listeners and adapter, then getGalleryData resets paging to page 1 and calls
 * postGalleryData, whose reply handler appends parsed items to arrGalleryModel and notifies the
 * adapter. Scrolling near the end requests further pages while isPageLoading, isLastPage and
 * totalPages allow it. Swipe refresh, the no-internet retry and a "deleted" result in
 * onActivityResult all restart from page 1 through getGalleryData.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.GalleryAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.GalleryModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.GridSpacingItemDecoration;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener
{

    RecyclerView recyclerView;
    GalleryAdapter adapter;
    Dialog loadingDialog, noInternetDialog;
    FloatingActionButton fabAdd;
    MyDialog myDialog;
    /**
     * A value of 1 selects the "Gallery" title and shows the add button; any other value selects
     * "Approval Pending" and hides it. The value is also sent as the "status" body parameter of
     * every request.
     */
    int comingFrom = 1;
    /**
     * Request code that onActivityResult must match before it reads the "deleted" extra.
     */
    public static final int REQ_CODE_DELETE_GAL = 10;
    public static final String TAG_COMING_FROM = "ComingFrom";

    /**
     * Passed to the adapter in fillImages; this class only clears it and appends to it, never
     * reassigns it, then calls notifyDataSetChanged.
     */
    ArrayList<GalleryModel> arrGalleryModel = new ArrayList<>();

    /**
     * curPage is the most recently requested page. totalPages is set from "lastPage" on each
     * successful reply and stays 0 before the first one, so scroll paging cannot start until a
     * reply has arrived.
     */
    int curPage = 1, totalPages = 0;
    /**
     * fromSwipeRefresh marks a page-1 reload started by the swipe gesture, so the blocking dialog
     * is skipped and the refresh spinner is stopped when that reply or an error arrives.
     */
    boolean isLastPage = false, isPageLoading = false, fromSwipeRefresh = false;
    StaggeredGridLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;

    LinearLayout llNoRecordFound;
    TextView txtMessage, txtNoRecord;
    ProgressBar progressBottom;

    private void fillImages()
    {
        // Must run before getGalleryData, which calls adapter.notifyDataSetChanged; onCreate keeps
        // that order.
        adapter = new GalleryAdapter(this, arrGalleryModel, loadingDialog);
        recyclerView.setAdapter(adapter);
    }

    private Dialog getLoadingDialog()
    {
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView adds content, so this line has
        // to stay above it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_loading);
        // Because the dialog can't be cancelled, the user can't close it with back; code must call
        // dismiss on it.
        dialog.setCancelable(false);

        return dialog;
    }

    private void init()
    {
        loadingDialog = getLoadingDialog();

        txtMessage = findViewById(R.id.txtMessage);

        txtNoRecord = findViewById(R.id.txtNoRecord);
        progressBottom = findViewById(R.id.progressBottom);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        myDialog = new MyDialog(this);

        recyclerView = findViewById(R.id.recyclerView);
        fabAdd = findViewById(R.id.fabAdd);

        // Two vertical columns; this gap strategy lets the layout move items between columns to
        // even out items of different heights. The span count matches the first argument of the
        // spacing decoration.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.dim_3), true));
    }

    private void onClickListeners()
    {
        fabAdd.setOnClickListener(this);
    }

    /**
     * Resets curPage, isLastPage and the list before any request, so the reply for page 1 appends
     * onto an empty list. Offline, it stops the refresh spinner and gets the no-internet dialog
     * instead.
     */
    public void getGalleryData()
    {
        curPage = 1;
        isLastPage = false;
        arrGalleryModel.clear();
        adapter.notifyDataSetChanged();

        if (CheckNetwork.isConnected(getApplicationContext()))
        {
            // The swipe gesture shows its own spinner, so the blocking dialog appears only for the
            // first load, a retry or a reload after a delete.
            if (!fromSwipeRefresh)
                loadingDialog.show();

            postGalleryData(String.valueOf(comingFrom), curPage);
        }
        else
        {
            fromSwipeRefresh = false;
            swipeRefresh.setRefreshing(false);
            noInternetDialog = myDialog.getNoInternetDialog();
            // The retry text in the returned dialog is routed to onClick, which dismisses the
            // dialog and calls getGalleryData again.
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the result is OK and the "deleted" extra equals "1".
        if (requestCode == REQ_CODE_DELETE_GAL && resultCode == RESULT_OK)
        {
            String strDeleted = data.getStringExtra("deleted");
            if (strDeleted.equals("1"))
                getGalleryData();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The Intent is used only by the add-button branch.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.fabAdd:
                intent.setClass(GalleryActivity.this, PostGalleryPhotosActivity.class);
                startActivity(intent);
                break;

            case R.id.txtRetry:
                noInternetDialog.dismiss();
                getGalleryData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        init();

        txtNoRecord.setText("Sorry, no gallery images available");

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, and 0 selects the pending-approval mode
        // below.
        comingFrom = bundle.getInt(TAG_COMING_FROM);

        String title = (comingFrom == 1) ? "Gallery" : "Approval Pending";
        SetUpToolbar.setToolbar(this, title, true);

        fabAdd.setVisibility((comingFrom == 1) ? View.VISIBLE : View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                int childcount = layoutManager.getChildCount();
                int itemcount = layoutManager.getItemCount();
                // Returns one position per column; only the first column's position is used in the
                // test below.
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);

                // Sets isLastPage when curPage equals the adapter item count minus one; once set,
                // it stays true until the next reload.
                if (curPage == (itemcount - 1))
                    isLastPage = true;

                // Load the next page once the end of the list is reached
                if (!isLastPage && !isPageLoading && curPage < totalPages)
                    if (childcount + firstVisibleItems[0] >= itemcount && firstVisibleItems[0] > 0)
                    {
                        // The incremented value is the page that postGalleryData sends and that
                        // its reply handler compares with 1.
                        curPage++;

                        postGalleryData(String.valueOf(comingFrom), curPage);
                    }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // While a request is in flight the gesture is ignored and its spinner is reset, so
                // two page-1 loads can't overlap.
                if (!isPageLoading)
                {
                    fromSwipeRefresh = true;
                    getGalleryData();
                }
                else
                    swipeRefresh.setRefreshing(false);
            }
        });

        // The adapter is attached before the first getGalleryData call, which touches it.
        fillImages();

        onClickListeners();

        getGalleryData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    /**
     * The parameter shadows the field and is final so the listener sees the page this request
     * asked for, even if the field changes before the reply.
     */
    public void postGalleryData(String status, final int curPage)
    {
        // This flag blocks both scroll paging and swipe refresh until a response or an error
        // arrives.
        isPageLoading = true;
        // The bottom spinner is shown only for later pages. It is hidden by onResponse's
        // page-2-and-later branch and by onError.
        if (curPage != 1)
            progressBottom.setVisibility(View.VISIBLE);

        UserPrefData data = new UserPrefData(getApplicationContext());
        String registrationToken = data.getRegToken();
        String apiToken = data.getApiToken();
        String loginId = data.getUserId();

        // AndroidNetworking is initialized on each call, just before the request is built.
        AndroidNetworking.initialize(getApplicationContext());
        // Form body: registration token, API token and user id from UserPrefData, plus the mode
        // status and the page number.
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-gallery")
                .addBodyParameter("token", registrationToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", loginId)
                .addBodyParameter("status", status)
                .addBodyParameter("page", String.valueOf(curPage))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d("gallery res:", response.toString());
                            isPageLoading = false;
                            // A page-1 reply ends the swipe spinner when the reload came from the
                            // gesture.
                            if (curPage == 1)
                            {
                                if (fromSwipeRefresh)
                                {
                                    fromSwipeRefresh = false;
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                            else
                            {
                                progressBottom.setVisibility(View.GONE);
                            }

                            Log.d("Gallery Response:", response.toString());

                            // A false status shows the no-record layout and message in place of
                            // the grid.
                            boolean status = response.getBoolean("status");
                            if (status)
                            {
                                txtMessage.setVisibility(View.GONE);
                                llNoRecordFound.setVisibility(View.GONE);
                                // Refreshed on every successful page, so the scroll test always
                                // compares against the latest "lastPage".
                                totalPages = response.getInt("lastPage");
                                recyclerView.setVisibility(View.VISIBLE);
                                JSONArray jsonArr = response.getJSONArray("data");

                                // Each element must have "gallery_id" and "gallery_image". A
                                // missing key throws JSONException, which the catch below handles
                                // with a toast.
                                for (int i = 0; i < jsonArr.length(); i++)
                                {
                                    JSONObject objData = jsonArr.getJSONObject(i);
                                    GalleryModel objGalleryModel = new GalleryModel();
                                    objGalleryModel.galleryId = objData.getString("gallery_id");
                                    objGalleryModel.galleryImage = objData.getString("gallery_image");

                                    arrGalleryModel.add(objGalleryModel);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // The loading dialog is dismissed here when the server reports no
                                // records.
                                loadingDialog.dismiss();
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                txtMessage.setVisibility(View.VISIBLE);
                                Log.d("View Gallery :", "no data found");
                            }
                        }
                        catch (JSONException e)
                        {
                            // A malformed reply dismisses the loading dialog and shows a toast.
                            // isPageLoading was already cleared at the top of the try block.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Network failures end the loading as a reply does and show a toast. Items
                        // already loaded stay in the list.
                        isPageLoading = false;
                        fromSwipeRefresh = false;
                        swipeRefresh.setRefreshing(false);
                        progressBottom.setVisibility(View.GONE);
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        Log.d("Gallery Error:", "" + anError.getErrorBody());
                    }
                });
    }
}
