/*
 * Shows a paged news feed in a RecyclerView, fetched page by page from the view-news endpoint.
 * Every onStart, and every swipe refresh, calls callNews, which empties the list and loads page 1;
 * scrolling to the end loads the next page until the page count given with page 1 is reached. The
 * flags isLoading and fromSwipeToRefresh and the counters curPage and totalPages are shared by the
 * scroll listener, the refresh listener and the response callbacks, and decide which progress
 * indicator is shown and hidden.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.NewsFeedAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.NewsModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    /**
     * One list backs the adapter for the life of the activity; it is cleared and appended to,
     * never replaced, so the adapter keeps seeing the same list.
     */
    ArrayList<NewsModel> arrNewsModel = new ArrayList<>();
    NewsFeedAdapter newsFeedAdapter;
    FloatingActionButton fabAdd;
    SwipeRefreshLayout swipeRefresh;
    MyDialog myDialog;
    Dialog loadingDialog, noInternetDialog;

    //For pagination
    boolean isLoading = false, isLastPage = false;
    ProgressBar progressBottom;
    /**
     * totalPages stays 0 until a page 1 response arrives, which blocks scroll paging before the
     * first load.
     */
    int curPage = 1, totalPages = 0;

    /**
     * When true, page 1 progress is shown by the swipe spinner instead of the loading dialog.
     */
    boolean fromSwipeToRefresh = false;

    /**
     * The news adapter is wrapped in a scale-in animation adapter, and newsFeedAdapter is kept so
     * that later notifyDataSetChanged calls reach it.
     */
    private void fillNewsFeed() {
        newsFeedAdapter = new NewsFeedAdapter(this, arrNewsModel);
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(newsFeedAdapter);
        recyclerView.setAdapter(animationAdapter);
    }

    private void init() {
        myDialog = new MyDialog(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        progressBottom = (ProgressBar) findViewById(R.id.progressBottom);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
    }

    private void onClickListeners() {
        fabAdd.setOnClickListener(this);
    }

    /**
     * Needs newsFeedAdapter to exist; onCreate runs fillNewsFeed before onStart calls this.
     */
    public void callNews() {
        curPage = 1;
        arrNewsModel.clear();
        // The list empties on screen at once, and stays empty if the device turns out to be
        // offline.
        newsFeedAdapter.notifyDataSetChanged();
        if (CheckNetwork.isConnected(NewsFeedActivity.this)) { //if internet connected
            // A swipe already shows its own spinner, so the loading dialog is shown only for other
            // callers.
            if (!fromSwipeToRefresh)
                loadingDialog = myDialog.showLoadingDialog();//showing loading dialog
            getNews(curPage);//on 1st page
        } else {//if not internet not connected
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Page numbers start at 1; page 1 uses the dialog or swipe spinner, while later pages use the
     * bottom progress bar.
     */
    public void getNews(final int pageNo) {
        Log.d("pageNo:", pageNo + "");

        //Marking a page load as in progress
        isLoading = true;
        if (pageNo != 1) //if not 1st page call
            progressBottom.setVisibility(View.VISIBLE);

        UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        String reg_token = userPrefData.getRegToken();
        String api_token = userPrefData.getApiToken();
        String user_id = userPrefData.getUserId();
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-news")
                .addBodyParameter("token", reg_token)
                .addBodyParameter("token_token", api_token)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("user_status", "1")
                .addBodyParameter("page", "" + pageNo)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Cleared before parsing so a JSONException below cannot leave paging
                            // blocked.
                            isLoading = false;
                            Log.d("News:", response.toString());
                            if (pageNo == 1) {//Hiding loading dialog
                                if (!fromSwipeToRefresh) //if not from swipe refresh then hide loading dialog
                                    loadingDialog.dismiss();
                                else
                                    swipeRefresh.setRefreshing(false);
                            } else
                                progressBottom.setVisibility(View.GONE);//Hiding bottom progress bar

                            if (response.getBoolean("status")) {
                                // Only page 1 updates the page count; later responses keep the
                                // value from the latest page 1.
                                if (pageNo == 1)
                                    totalPages = response.getInt("lastPage");
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectCurrent = jsonArray.getJSONObject(i);
                                    NewsModel newsModel = new NewsModel();
                                    newsModel.newsId = jsonObjectCurrent.getString("news_id");
                                    // unescapeJava turns escape sequences in the caption into real
                                    // characters, for example a backslash followed by n becomes a
                                    // line break.
                                    newsModel.newsCaption = StringEscapeUtils.unescapeJava(jsonObjectCurrent.getString("news_caption"));
                                    newsModel.newsFileUrl = jsonObjectCurrent.getString("news_image_video");
                                    newsModel.fileType = jsonObjectCurrent.getString("image_video_status");
                                    newsModel.noOfComments = jsonObjectCurrent.getString("total_comment");
                                    newsModel.noOfLikes = jsonObjectCurrent.getString("total_like");
                                    newsModel.uploaderId = jsonObjectCurrent.getString("user_id");
                                    newsModel.uploaderImage = jsonObjectCurrent.getString("user_image");
                                    newsModel.uploaderName = jsonObjectCurrent.getString("user_name");
                                    newsModel.dateOfUpload = jsonObjectCurrent.getString("news_created");
                                    newsModel.videoThumbnail = jsonObjectCurrent.getString("news-thumbnial");
                                    newsModel.slug = jsonObjectCurrent.getString("news_slug");
                                    // likedByMe is true only when "user_like" is exactly "1"; any
                                    // other value counts as not liked.
                                    newsModel.likedByMe = jsonObjectCurrent.getString("user_like").equals("1");
                                    // Items are appended, so pages accumulate in request order
                                    // below the page 1 items.
                                    arrNewsModel.add(newsModel);
                                }
                                newsFeedAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        // The load ends as on an answer, and a failed later page is asked for
                        // again on the next scroll.
                        isLoading = false;
                        if (pageNo == 1) {
                            if (!fromSwipeToRefresh)
                                loadingDialog.dismiss();
                            else
                                swipeRefresh.setRefreshing(false);
                        } else {
                            progressBottom.setVisibility(View.GONE);
                            // Rolling back keeps curPage at the last page that loaded: if page 3
                            // fails, curPage goes from 3 to 2 and the next qualifying scroll
                            // increments it and requests 3 again.
                            curPage--;
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAdd:
                startActivity(new Intent(this, PostNewsFeedActivity.class));
                break;
            case R.id.txtRetry:
                noInternetDialog.dismiss();
                // Reset so that the page 1 load started by the retry shows the loading dialog
                // rather than waiting on a swipe spinner.
                fromSwipeToRefresh = false;
                callNews();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);

        init();
        SetUpToolbar.setToolbar(this, getString(R.string.title_home_option_3), true);
        fillNewsFeed();
        onClickListeners();

        //Scroll listener for pagging
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // The page count comes with page 1, so a refresh that brings more pages lets paging
                // go on.
                isLastPage = curPage >= totalPages;
                // Loads when no request is running, more pages remain, the last item is in view,
                // and the list has scrolled off its first item. For example, 10 items with the
                // first visible at 7 and 3 visible gives 10 >= 10, so page curPage+1 is requested.
                if (!isLastPage && !isLoading && curPage < totalPages && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition > 0) {
                    curPage++;
                    getNews(curPage);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fromSwipeToRefresh = true;
                // A swipe made while a page is still loading starts no new request.
                if (!isLoading)
                    callNews();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fromSwipeToRefresh = false;
        // Runs after onCreate and on each return to this screen, such as after
        // PostNewsFeedActivity, so the feed always reloads from page 1 with the loading dialog.
        callNews();
    }
}
