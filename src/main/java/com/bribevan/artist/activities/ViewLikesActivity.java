/*
 * Shows, page by page, the users who liked the item whose ID arrives in the "newsId" intent extra.
 * callGetLikes resets to page 1 and serves the first load, pull-to-refresh and the no-internet
 * retry. The scroll listener asks getLikes for later pages, and getLikes posts the request and
 * appends parsed rows to arrLikesModel, the list the adapter was built with. isLoading keeps a
 * second request from starting while one is pending, curPage and totalPages drive paging, and
 * fromSwipeRefresh tells hideLoadingIndicator which indicator to hide. setupLikes must run before
 * callGetLikes, which notifies the adapter.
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
import com.bribevan.artist.adapter.LikesAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.LikesModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLikesActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rvLikes;
    LinearLayoutManager linearLayoutManager;
    LikesAdapter likesAdapter;
    /**
     * Passed to LikesAdapter and changed in place by clear or add, each time followed by
     * notifyDataSetChanged.
     */
    ArrayList<LikesModel> arrLikesModel=new ArrayList<>();

    ProgressBar progressBottom;
    String newsId;
    boolean isLoading=false;
    /**
     * Set by a pull-to-refresh so the next first-page load uses the swipe spinner instead of the
     * dialog, and cleared by hideLoadingIndicator.
     */
    boolean fromSwipeRefresh=false;
    /**
     * curPage is the last page asked for, starting at 1. totalPages comes from the server's
     * last_Page_like and stays 0 until the first successful response, which keeps scrolling from
     * loading more before then.
     */
    int curPage=1,totalPages=0;
    boolean isLastPage=false;

    LinearLayout llNoRecordFound;
    MyDialog myDialog;
    Dialog loadingDialog, noInternetDialog;
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_likes);
        init();
        setupLikes();
        callGetLikes();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is pending is ignored, so it does not start a second
                // request.
                if(!isLoading) {
                    fromSwipeRefresh = true;
                    callGetLikes();
                }
            }
        });


        rvLikes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                isLastPage = curPage >= totalPages;

                // Loads the next page only when no request is in flight and the server-reported last
                // page (totalPages) has not been reached.
                if(!isLastPage && !isLoading && curPage < totalPages) {
                    // Example: with 5 rows visible from position 15 out of 20 loaded, 5 + 15 >=
                    // 20, so page curPage + 1 is requested, with curPage raised before the call.
                    // firstVisibleItemPosition > 0 means the list must have scrolled past its
                    // first row, so a page that fits on screen does not trigger a load.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition > 0) {
                        getLikes(newsId, ++curPage);
                    }
                }
            }
        });
    }

    private void callGetLikes(){
        // Reset before the request so the first page replaces, rather than extends, what was
        // shown, and the adapter is told at once so it stops showing rows no longer in the list.
        curPage=1;
        arrLikesModel.clear();
        likesAdapter.notifyDataSetChanged();
        if(CheckNetwork.isConnected(getApplicationContext())){
            // A pull-to-refresh already shows its own spinner, so the dialog is only for other
            // loads.
            if(!fromSwipeRefresh) {
                loadingDialog=myDialog.showLoadingDialog();
            }
            getLikes(newsId,curPage);
        }else{
            // Without a connection no request is sent, and the dialog's retry view calls onClick,
            // which runs this method again.
            noInternetDialog=myDialog.getNoInternetDialog();
            TextView txtRetry=(TextView)noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    private void getLikes(String newsId, int pageNo){
        // Set before sending so the scroll and refresh listeners do not start another request
        // meanwhile.
        isLoading=true;
        if(pageNo != 1){
            progressBottom.setVisibility(View.VISIBLE);
        }

        UserPrefData prefData=new UserPrefData(getApplicationContext());
        String regToken=prefData.getRegToken();
        String apiToken=prefData.getApiToken();
        String userId=prefData.getUserId();

        String token="token";
        String tokenToken="token_token";
        String user_id="user_id";
        String page="page";
        String desiredURL=Constants.BASE_URL + "/api/view-likes";
        String user_status="user_status";
        String news_id="news_id";

        /* Logs Data */
        Log.d(news_id,newsId);
        Log.d(user_status,"1");
        Log.d(user_id,userId);

        AndroidNetworking.initialize(getApplicationContext());
        // Sent as form fields: the two stored tokens, the news ID and the page number as text.
        AndroidNetworking.post(desiredURL)
                .addBodyParameter(token,regToken)
                .addBodyParameter(tokenToken,apiToken)
                .addBodyParameter(news_id,newsId)
                .addBodyParameter(page,String.valueOf(pageNo))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared first so the next page can still load even if parsing below
                        // fails.
                        isLoading=false;
                        swipeRefresh.setRefreshing(false);
                        try {
                            Log.d("Like res:",response.toString());
                            // Hiding the indicator before parsing means a JSONException below
                            // cannot leave it on screen.
                            hideLoadingIndicator(pageNo);
                            boolean status=response.getBoolean("status");
                            if(!status){
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                rvLikes.setVisibility(View.GONE);
                            }else{
                                // Refreshed on every successful page, so paging follows the latest
                                // count the server reports.
                                totalPages=response.getInt("last_Page_like");
                                llNoRecordFound.setVisibility(View.GONE);
                                rvLikes.setVisibility(View.VISIBLE);
                                JSONArray dataArray=response.getJSONArray("data");

                                // An empty data array is shown as no records, the same as status
                                // false.
                                if(dataArray.length() == 0){
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                    rvLikes.setVisibility(View.GONE);
                                }

                                for(int i=0;i<dataArray.length();i++){
                                    LikesModel likesModel=new LikesModel();
                                    JSONObject object=dataArray.getJSONObject(i);

                                    likesModel.userName= object.getString("user_name_like");
                                    likesModel.userImage=object.getString("user_image_like");

                                    // org.json's getString returns a JSON null as the text "null",
                                    // so rows without a user name are dropped here.
                                    if(likesModel.userName != null && !likesModel.userName.equals("null")){
                                        arrLikesModel.add(likesModel);
                                    }

                                }
                                likesAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(),"Some network error occurred",Toast.LENGTH_SHORT).show();
                        isLoading=false;
                        hideLoadingIndicator(pageNo);
                        // The failed page is asked for again on the next scroll.
                        if(pageNo != 1){
                            curPage--;
                        }
                    }
                });
    }

    /**
     * Hides the indicator that the load of pageNo showed: the dialog for a normal first load (only
     * then is loadingDialog assigned), the swipe spinner for a refresh, the bottom bar for later
     * pages.
     */
    private void hideLoadingIndicator(int pageNo){
        if(pageNo == 1){
            if(!fromSwipeRefresh) {
                loadingDialog.dismiss();
            }else{
                swipeRefresh.setRefreshing(false);
                // Cleared so a later first-page load, such as a retry, shows the dialog again.
                fromSwipeRefresh=false;
            }
        }else{
            progressBottom.setVisibility(View.GONE);
        }
    }

    private void init(){
        myDialog=new MyDialog(this);
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        llNoRecordFound=(LinearLayout)findViewById(R.id.llNoRecordFound);
        rvLikes=(RecyclerView)findViewById(R.id.rvLikes);
        linearLayoutManager =new LinearLayoutManager(getApplicationContext());
        rvLikes.setLayoutManager(linearLayoutManager);
        progressBottom=(ProgressBar)findViewById(R.id.progressBottom);
        newsId=getIntent().getStringExtra("newsId");

        SetUpToolbar.setToolbar(this,"Likes",true);
    }

    public void setupLikes() {
        likesAdapter=new LikesAdapter(this,arrLikesModel);
        rvLikes.setAdapter(likesAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button acts like Back.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.txtRetry){
            noInternetDialog.dismiss();
            // Dismissed first, then callGetLikes checks the connection again and may open a fresh
            // no-internet dialog.
            callGetLikes();
        }
    }
}
