/*
 * Opens one news post named by the "newsId" extra of the launching intent, fetches its details
 * from the server and hands the parsed model to NewsHandler. onCreate runs init and then
 * callViewNews, which either posts the request or, when offline, shows a dialog whose retry click
 * comes back through onClick into callViewNews. A successful response fills the shared newsModel
 * field. A false status goes back and shows a toast instead. init must run first, because
 * callViewNews and viewNews use the myDialog it creates.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.NewsModel;
import com.bribevan.artist.others.NewsHandler;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedFromNotification extends AppCompatActivity implements View.OnClickListener {

    /**
     * A single model is reused, and each successful response overwrites its fields before it is
     * passed to NewsHandler.
     */
    NewsModel newsModel = new NewsModel();
    MyDialog myDialog;
    LinearLayout llNoRecordFound;
    /**
     * Assigned only on the offline path, which is also the only place this activity is registered
     * as a click listener, so onClick always finds it set.
     */
    Dialog noInternetDialog;

    /**
     * Reads the id from the intent on every call, so a retry asks for the same post as the first
     * attempt.
     */
    private void callViewNews()
    {
        Intent intent = getIntent();

        String newsId = intent.getStringExtra("newsId");

        if (CheckNetwork.isConnected(getApplicationContext()))
        {
            viewNews(newsId);
        }
        else
        {
            noInternetDialog = myDialog.getNoInternetDialog();
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Posts the news id with the stored tokens and user id, with user_status fixed at "1". The
     * loading dialog shown here is dismissed in both callbacks.
     */
    private void viewNews(String newsId)
    {
        final Dialog loadingDialog = myDialog.showLoadingDialog();

        UserPrefData userPrefData = new UserPrefData(getApplicationContext());
        String regToken = userPrefData.getRegToken();
        String apiToken = userPrefData.getApiToken();
        String artistId = userPrefData.getUserId();

        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.post(Constants.BASE_URL + "/api/view-news-detail")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("news_id", newsId)
                .addBodyParameter("user_status", "1")
                .addBodyParameter("user_id", artistId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.d("Like res:", response.toString());
                            // Dismissed before any JSON is read, so a parse failure below still
                            // closes the dialog.
                            loadingDialog.dismiss();
                            if (response.getBoolean("status"))
                            {
                                JSONArray data = response.getJSONArray("data");

                                // Only the first element of "data" is used; an empty array throws
                                // a JSONException, which is caught below, and nothing is handed to
                                // NewsHandler.
                                JSONObject object = data.getJSONObject(0);

                                newsModel.newsId = object.getString("news_id");
                                newsModel.newsCaption = StringEscapeUtils.unescapeJava(object.getString("news_caption"));
                                newsModel.newsFileUrl = object.getString("news_image_video");
                                newsModel.fileType = object.getString("image_video_status");
                                newsModel.dateOfUpload = object.getString("news_created");
                                newsModel.videoThumbnail = object.getString("news-thumbnial");
                                newsModel.uploaderId = object.getString("user_id");
                                newsModel.uploaderName = object.getString("user_name");
                                newsModel.uploaderImage = object.getString("user_image");
                                newsModel.slug = object.getString("news_slug");

                                // The counts are the lengths of the returned arrays turned into
                                // text, e.g. three like entries give "3".
                                JSONArray arrLikes = object.getJSONArray("total_likes");
                                newsModel.noOfLikes = arrLikes.length()+"";

                                JSONArray arrComments = object.getJSONArray("total_comment");
                                newsModel.noOfComments = arrComments.length()+"";

                                String strLikedByMe = object.getString("user_like");

                                // Only the exact string "1" marks the post as liked; any other
                                // value leaves likedByMe false.
                                if (strLikedByMe.equals("1"))
                                {
                                    newsModel.likedByMe = true;
                                }
                                else {
                                    newsModel.likedByMe = false;
                                }

                                NewsHandler handler = new NewsHandler(NewsFeedFromNotification.this, newsModel);
                            }
                            else {
                                onBackPressed();
                                Toast.makeText(NewsFeedFromNotification.this, "This post has been removed", Toast.LENGTH_SHORT).show();
                                llNoRecordFound.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error only shows a toast and closes the loading dialog; no
                        // retry dialog is offered on this path.
                        Toast.makeText(NewsFeedFromNotification.this.getApplicationContext(), "Some network error occurred", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
    }

    public void init()
    {
        SetUpToolbar.setToolbar(this, "News Feed", true);

        myDialog = new MyDialog(this);

        llNoRecordFound = findViewById(R.id.llNoRecordFound);
    }

    @Override
    public void onClick(View v) {

        // Only the offline dialog's retry is registered here: it closes that dialog and re-runs
        // the whole fetch.
        noInternetDialog.dismiss();
        callViewNews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed_from_notification);

        init();
        callViewNews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
