/*
 * Shows the comment thread for one news item, whose id comes from the launching intent, and lets
 * the user post a new comment. onCreate wires the views and the adapter, then callGetComments
 * resets to page 1 and getComments posts to the view-comments endpoint, appending parsed rows to
 * the list the adapter was given. The load-more image asks for the next page while curPage is
 * below totalPages, and the response or error handler decides whether that button shows again.
 * Posting goes through addComments, which sends the text with Java escapes and, on success, puts a
 * locally built copy at the front of the list instead of reloading.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.CommentsAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.ArtistModel;
import com.bribevan.artist.model.CommentModel;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewsCommentActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llNoRecordFound;
    RecyclerView rvComments;
    EmojiconEditText etComment;
    ImageView imgSent;
    ProgressBar progressBottom;
    ImageView imgExtraComment;
    ScrollView scrollMain;
    CommentsAdapter newsCommentAdapter;
    /**
     * Passed to the adapter once in setupCommentRV; later loads clear and refill this same list
     * and then notify the adapter.
     */
    ArrayList<CommentModel> arrCommentModel = new ArrayList<>();
    MyDialog myDialog;
    Dialog loadingDialog, noInternetDialog;
    String newsId;
    /**
     * Sent with every new comment and also stored on the local copy, so the posted row carries the
     * same status as the request.
     */
    final String news_user_status = "1";
    LinearLayoutManager linearLayoutManager;
    /**
     * True from the start of a page request until its response or error arrives.
     */
    boolean isLoading = false;
    /**
     * When true, a page-1 load skips the loading dialog, and the page-1 response sets it back to
     * false.
     */
    boolean fromSwipeRefresh = false;
    /**
     * Page numbers start at 1; totalPages comes from last_Page_comment in each successful response
     * and stays 0 before that, so load-more fetches nothing until a first page has arrived.
     */
    int curPage = 1;
    int totalPages = 0;
    boolean isLastPage = false;
    /**
     * Set once the first-load scroll to the bottom has run.
     */
    boolean scrolledBefore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news_comment);
        init();
        // The id must be read before callGetComments, because every page request sends it as
        // news_id.
        newsId = getIntent().getStringExtra("newsId");
        // The adapter has to exist before callGetComments, which calls notifyDataSetChanged on it
        // straight away.
        setupCommentRV();
        setListener();
        callGetComments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void init() {

        SetUpToolbar.setToolbar(AddNewsCommentActivity.this, "Comments", true);
        scrollMain = (ScrollView) findViewById(R.id.scrollMain);
        llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);
        myDialog = new MyDialog(AddNewsCommentActivity.this);

        rvComments = (RecyclerView) findViewById(R.id.rvComments);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        // With reverse layout, position 0 sits at the bottom next to the input box, which is why
        // addComments inserts new comments at index 0.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        rvComments.setLayoutManager(linearLayoutManager);

        etComment = (EmojiconEditText) findViewById(R.id.etComment);
        imgSent = (ImageView) findViewById(R.id.imgSent);
        progressBottom = (ProgressBar) findViewById(R.id.progressBottom);
        imgExtraComment = (ImageView) findViewById(R.id.imgExtraComment);

    }

    public void setupCommentRV() {

        newsCommentAdapter = new CommentsAdapter(AddNewsCommentActivity.this, arrCommentModel);
        rvComments.setAdapter(newsCommentAdapter);

    }

    public void setListener() {
        imgSent.setOnClickListener(this);
        imgExtraComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgSent:
                final String comment = etComment.getText().toString();

                // Only an empty string is rejected; text made of spaces passes the check and is
                // sent.
                if (comment.isEmpty()) {
                    Toast.makeText(AddNewsCommentActivity.this, "please type your comment first", Toast.LENGTH_SHORT).show();
                } else {

                    if (CheckNetwork.isConnected(AddNewsCommentActivity.this.getApplicationContext())) {

                        addComments(comment, newsId);
                        Log.d("news_comment", StringEscapeUtils.escapeJava(comment));

                    } else {

                        // This local dialog shadows the field, and its retry gets its own
                        // listener, so the txtRetry case below serves only the dialog that
                        // callGetComments opens.
                        MyDialog myDialog = new MyDialog(AddNewsCommentActivity.this);
                        final Dialog noInternetDialog = myDialog.getNoInternetDialog();
                        TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
                        // Retry closes the dialog and simply clicks send again, so the
                        // connectivity check and empty-text check both run once more.
                        txtRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                noInternetDialog.dismiss();
                                imgSent.performClick();
                            }
                        });

                    }
                }

                break;

            // Reached from the offline dialog that callGetComments opens with this activity as the
            // retry listener; it dismisses that dialog and reloads from page 1.
            case R.id.txtRetry:

                noInternetDialog.dismiss();
                callGetComments();
                break;

            case R.id.imgExtraComment:

                // Only one page is requested per tap, and only while pages remain. The button
                // hides either way: the response shows it again if more pages exist, and onError
                // shows it after stepping curPage back.
                if (curPage < totalPages) {
                    curPage++;
                    getComments(newsId, curPage);
                }
                imgExtraComment.setVisibility(View.GONE);
                break;

        }

    }


    /**
     * The list is emptied and the adapter notified before any network check, so old rows disappear
     * even when the device is offline.
     */
    private void callGetComments() {
        arrCommentModel.clear();
        newsCommentAdapter.notifyDataSetChanged();
        curPage = 1;
        if (CheckNetwork.isConnected(AddNewsCommentActivity.this.getApplicationContext())) {

            // A swipe-driven reload shows no dialog, so loadingDialog is only assigned on the
            // non-swipe path.
            if (!fromSwipeRefresh) {
                loadingDialog = myDialog.showLoadingDialog();
            }
            getComments(newsId, curPage);

        } else {

            // Kept in the field so the txtRetry case in onClick can dismiss this same dialog.
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = (TextView) noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);

        }


    }

    /**
     * The curPage parameter shadows the field and is captured by the callbacks, so each response
     * knows which page it answers even after the field changes.
     */
    private void getComments(String newsId, final int curPage) {

        isLoading = true;
        // Later pages show the small bottom spinner; page 1 relies on the loading dialog instead.
        if (curPage != 1) {
            progressBottom.setVisibility(View.VISIBLE);
        }

        UserPrefData prefData = new UserPrefData(AddNewsCommentActivity.this.getApplicationContext());
        String fcmToken = prefData.getRegToken();
        String apiToken = prefData.getApiToken();
        String userId = prefData.getUserId();

        Log.d("newsId:", newsId);

        AndroidNetworking.initialize(getApplicationContext());
        // The body carries the stored registration token, the API token, the news id and the page
        // number as text.
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-comments")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("news_id", newsId)
                .addBodyParameter("page", String.valueOf(curPage))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            isLoading = false;
                            // Each branch undoes the indicator that was shown for this page: the
                            // dialog or swipe flag for page 1, and the bottom spinner for later
                            // pages.
                            if (curPage == 1) {
                                if (!fromSwipeRefresh) {
                                    loadingDialog.dismiss();
                                } else {
                                    fromSwipeRefresh = false;
                                }
                            } else {
                                progressBottom.setVisibility(View.GONE);
                            }

                            Log.d("Comment res:", response.toString());
                            // A false status shows the empty-state view and returns before
                            // totalPages or the list is touched.
                            if (response.getBoolean("status") == false) {
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                rvComments.setVisibility(View.GONE);
                                return;
                            }

                            // Captured before appending, so only a load into an empty list,
                            // normally page 1 after a reset, triggers the scroll to the bottom.
                            final boolean isFirstLoad = arrCommentModel.isEmpty();

                            totalPages = response.getInt("last_Page_comment");

                            // With 3 pages the button shows on pages 1 and 2 and is hidden on page
                            // 3; with a single page the second check hides it at once.
                            if (totalPages > 1) {
                                imgExtraComment.setVisibility(View.VISIBLE);
                            }

                            if (curPage == totalPages) {
                                imgExtraComment.setVisibility(View.GONE);
                            }
                            rvComments.setVisibility(View.VISIBLE);
                            JSONArray jArray = response.getJSONArray("data");

                            // This check comes after the list was made visible, so an empty data
                            // array overrides that and shows the no-record view instead.
                            if (jArray.length() == 0) {
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                rvComments.setVisibility(View.GONE);
                            }

                            for (int i = 0; i < jArray.length(); i++) {
                                CommentModel commentModel = new CommentModel();

                                JSONObject jObj = jArray.getJSONObject(i);
                                commentModel.userImage = jObj.getString("user_image_comment");
                                commentModel.userName = jObj.getString("user_name_comment");
                                commentModel.commentId = jObj.getString("news_comment_id");

                                // Reverses the Java escaping that addComments applies when
                                // posting, so escaped emoji, quotes and newlines display as typed.
                                String unescapedComment = StringEscapeUtils.unescapeJava(jObj.getString("news_comment"));
                                commentModel.comment = unescapedComment;

                                commentModel.userId = jObj.getString("news_user_id");
                                commentModel.userStatus = jObj.getString("news_user_status");
                                commentModel.dateTime = jObj.getString("news_comment_created");
                                try {
                                    // Rows whose user name is null or the literal text "null" are
                                    // dropped; every other row is appended after the rows already
                                    // loaded.
                                    if (commentModel.userName != null && !commentModel.userName.equals("null")) {
                                        arrCommentModel.add(commentModel);
                                    }
                                } catch (Exception e) {

                                }
                            }

                            newsCommentAdapter.notifyDataSetChanged();
                            if (isFirstLoad) {

                                try {
                                    // The scroll is posted 100 ms later instead of run at once, so
                                    // it happens after the adapter change has been laid out.
                                    scrollMain.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrolledBefore = true;
                                            scrollMain.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    }, 100);

                                } catch (Exception e) {
                                }

                            }


                        } catch (JSONException jsonException) {
                            // A malformed field stops parsing mid-page; rows added before it stay
                            // in the list, and the indicators were already reset above.
                            jsonException.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AddNewsCommentActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        isLoading = false;
                        if (curPage == 1) {
                            if (!fromSwipeRefresh) {
                                loadingDialog.dismiss();
                            }
                        } else {
                            progressBottom.setVisibility(View.GONE);
                            // The counter steps back and the load-more button returns, so a tap
                            // asks for the failed page again.
                            AddNewsCommentActivity.this.curPage--;
                            imgExtraComment.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Formats the device's current local time with a 24-hour clock, so 2:05 PM becomes 14:05:00 in
     * the time part.
     */
    public String getCurrentDateTime() {
        // Get Current Date
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time =&gt; " + cal.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(cal.getTime());
        return formattedDate;
    }

    /**
     * Posts one comment and, on success, shows it without reloading the thread, by inserting a
     * locally built copy.
     */
    public void addComments(final String comment, final String newsId) {
        // This local dialog shadows the field, so a page load's dialog is not replaced by the
        // post.
        final Dialog loadingDialog = myDialog.showLoadingDialog();

        final UserPrefData prefData = new UserPrefData(AddNewsCommentActivity.this.getApplicationContext());
        String fcmToken = prefData.getRegToken();
        String apiToken = prefData.getApiToken();
        String userId = prefData.getUserId();

        // The creation time is taken from the device clock, in the same format that
        // getCurrentDateTime produces.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        Log.d("news_id", newsId);
        Log.d("news_user_id", userId);
        Log.d("news_user_status", news_user_status);
        Log.d("news_comment", StringEscapeUtils.escapeJava(comment));
        Log.d("news_comment_created", dateTime);


        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/add-news-comment")
                .addBodyParameter("token", fcmToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("news_id", newsId)
                .addBodyParameter("news_user_id", userId)
                .addBodyParameter("news_user_status", news_user_status)
                .addBodyParameter("news_comment", StringEscapeUtils.escapeJava(comment))
                .addBodyParameter("news_comment_created", dateTime)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();

                            Log.d("add Comment Response:", response.toString());
                            // On a false status the dialog is already gone, the typed text stays
                            // in the box and nothing is added.
                            if (response.getBoolean("status") == false) {
                                return;
                            }
                            // The stored profile supplies the name and image for the local copy,
                            // since the response is not read for them.
                            ArtistModel userDataModel = prefData.getUserData();
                            llNoRecordFound.setVisibility(View.GONE);
                            rvComments.setVisibility(View.VISIBLE);

                            CommentModel commentModel = new CommentModel();
                            String userId = new UserPrefData(AddNewsCommentActivity.this.getApplicationContext()).getUserId();
                            commentModel.userId = userId;
                            commentModel.userName = userDataModel.name;
                            // The copy keeps the unescaped text, matching how fetched comments
                            // look after unescapeJava.
                            commentModel.comment = comment;
                            commentModel.userStatus = news_user_status;
                            commentModel.userImage = userDataModel.profileImageUrl;
                            commentModel.dateTime = getCurrentDateTime();

                            // The new comment goes first and the older ones follow, then the
                            // shared list is refilled in place. This leaves the new comment at
                            // index 0, which is the bottom row in the reversed layout.
                            ArrayList<CommentModel> arrCommentModelDummy = new ArrayList<>();
                            arrCommentModelDummy.add(commentModel);
                            arrCommentModelDummy.addAll(arrCommentModel);
                            arrCommentModel.clear();


                            arrCommentModel.addAll(arrCommentModelDummy);

                            // Exactly one row was added at the front, so a single insert
                            // notification at position 0 matches the list change.
                            newsCommentAdapter.notifyItemInserted(0);

                            // The input is cleared only after the server accepted the comment.
                            etComment.setText("");

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            // Returning here also skips the scroll below.
                            return;
                        }

                        try {
                            scrollMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollMain.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 100);

                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AddNewsCommentActivity.this, "Some network error occurred", Toast.LENGTH_SHORT).show();
                        // On failure the typed text is left in the box, so tapping send again
                        // resends it.
                        loadingDialog.dismiss();
                    }
                });

    }
}
