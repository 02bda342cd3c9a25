/*
 * Runs the app's home screen: a banner slider fed by the view-slider request, a list of menu
 * options that open other screens, and a notification badge. onCreate looks up views, builds the
 * option list and the pager adapter, may open a screen named by notification extras, starts the
 * auto-slide loop and requests banners. onStart refreshes the badge count and profile data, and
 * onResume checks the app version. The slide loop uses the static currentPage and NUM_PAGES, while
 * the arrow buttons use currentPosition and finalPosition, which page selections and banner loads
 * keep up to date. Network replies arrive through AndroidNetworking listeners that update the
 * shared banner list and views.
 */
package com.bribevan.artist.activities;

import com.bribevan.artist.others.Constants;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bribevan.artist.R;
import com.bribevan.artist.adapter.HomeOptionsAdapter;
import com.bribevan.artist.adapter.ViewPagerImageAdapter;
import com.bribevan.artist.dialogs.MyDialog;
import com.bribevan.artist.model.HomePagerModel;
import com.bribevan.artist.model.NotificationModel;
import com.bribevan.artist.others.SaveProfileData;
import com.bribevan.artist.update_app.UpdateApp;
import com.bribevan.artist.utils.CheckNetwork;
import com.bribevan.artist.utils.SetNotificationCount;
import com.bribevan.artist.utils.SetUpToolbar;
import com.bribevan.artist.utils.UserPrefData;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only when a connection check fails; its Retry view is wired to onClick, which
     * dismisses it and tries the load again.
     */
    Dialog noInternetDialog;
    /**
     * views implements
     */
    RelativeLayout relLeft, relRight;
    TextView txtNotificationCount;

    /**
     * view pagerImages implements
     */
    ViewPager viewPager;
    /**
     * Banner list handed to the pager adapter; getHomeScreenPager empties and refills this same
     * list on each successful load.
     */
    ArrayList<HomePagerModel> arrPagerModel = new ArrayList<>();
    /**
     * Index of the shown banner, set by onPageSelected whether the page changed by swipe, arrow or
     * slide loop; the arrow buttons step from this value.
     */
    int currentPosition = 0;
    /**
     * The index of the last banner, where the arrows wrap; set on each banner load.
     */
    int finalPosition = 0;
    ViewPagerImageAdapter viewPagerImageAdapter;
    RecyclerView recyclerView;
    public static final String TITLE_AVAILABILITY = "Availability";
    public static final String TITLE_JOBS = "Jobs";
    public static final String TITLE_NEWS_FEED = "News Feed";
    public static final String TITLE_PROFILE = "Profile Settings";
    public static final String TITLE_PRIVACY_POLICY = "Privacy Policy";
    public static final String TITLE_TERMS_AND_CONDITION = "Terms and Conditions";
    /**
     * No banner image message implements
     */
    ShimmerTextView shmNoBannerMsg;
    /**
     * Notification implements
     */
    int notificationCount = 0;
    ArrayList<NotificationModel> arrNotificationModel = new ArrayList<>();

    /**
     * Codes compared with the notType extra in handleNotification; each matching code picks the
     * screen to open, and codes 1 and 2 open none.
     */
    static final String LIKE_TYPE = "1";
    static final String COMMENT_TYPE = "2";
    static final String MY_JOB = "3";
    static final String APPOINTMENT_CANCELLED = "4";
    static final String OPEN_JOB = "5";
    static final String GALLERY_APPROVAL = "6";
    static final String PROFILE_APPROVAL = "7";
    public static final String CHAT_MESSAGE = "8";


    /**
     * sliding image implements
     */
    private static int currentPage = 0;
    /**
     * Banner count from the last successful load; the slide loop wraps currentPage back to 0 once
     * it reaches this. Like currentPage it is static, so both keep their values across instances
     * of this activity.
     */
    private static int NUM_PAGES = 0;
    /**
     * Animates the no-banner message; started in onCreate and cancelled once banners load.
     */
    Shimmer shimmer;

    /**
     * Its getAppVersion runs from onResume, so on every return to the foreground and not only at
     * launch.
     */
    UpdateApp updateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
        SetUpToolbar.setToolbar(this, getString(R.string.app_name), false);

        fillHomeOptions();

        fillHomeViewPagerImages();

        handleNotification();

        onClickListeners();
        // startHandler posts the first slide at once and then one every 3 seconds. The touch
        // listener stops it on press and starts it again on release; onStop stops it and
        // onRestart starts it again.
        startHandler();

        shimmer = new Shimmer();
        shimmer.setDuration(1800);
        shimmer.start(shmNoBannerMsg);

        callGetPager();
    }

    @Override
    protected void onStart() {
        super.onStart();

        SetNotificationCount.setNotificationCount(this);

        // Offline, the badge and profile data are left as they were; online, the count is reset
        // and fetched again, and showNotificationCount sets the badge and the saved value from the
        // reply.
        if (CheckNetwork.isConnected(getApplicationContext())) {
            notificationCount = 0;
            showNotificationCount();

            new SaveProfileData(this).getProfileData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateApp.getAppVersion();
    }

    /**
     * Must run first in onCreate, because every later step uses the views and updateApp assigned
     * here.
     */
    private void init() {
        updateApp = new UpdateApp(this);
        shmNoBannerMsg = findViewById(R.id.shmNoBannerMsg);

        txtNotificationCount = findViewById(R.id.txtNotificationCount);
        relLeft = findViewById(R.id.relLeft);
        relRight = findViewById(R.id.relRight);
        viewPager = findViewById(R.id.viewPager);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void onClickListeners() {
        relLeft.setOnClickListener(this);
        relRight.setOnClickListener(this);
    }

    private void fillHomeOptions() {
        // Titles come from the string array, and onClickItem matches them exactly against the
        // TITLE_ constants, so a title changed in one place but not the other opens nothing.
        String arrTitle[] = this.getResources().getStringArray(R.array.array_home_titles);
        HomeOptionsAdapter adapter = new HomeOptionsAdapter(this, arrTitle);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called with a tapped option's title. Titles with no case return before startActivity, so an
     * Intent without a target class is never started.
     */
    public void onClickItem(String title) {
        Intent intent = new Intent();

        switch (title) {

            case TITLE_AVAILABILITY :
                intent.setClass(this, AvailabilityActivity.class);
                break;

            case TITLE_NEWS_FEED :
                intent.setClass(this, NewsFeedActivity.class);
                break;

            case TITLE_JOBS :
                intent.setClass(this, JobsTabActivity.class);
                break;

            case TITLE_PROFILE :
                intent.setClass(this, MyProfileActivity.class);
                break;

            case TITLE_PRIVACY_POLICY :
            case TITLE_TERMS_AND_CONDITION :
                intent.setClass(this, LoadUrlActivity.class);
                // LoadUrlActivity picks its toolbar title by comparing this URL with the terms
                // URL, so both URL strings must stay in step with that check.
                intent.putExtra("pagesId", title.equals(TITLE_PRIVACY_POLICY) ? Constants.BASE_URL + "/privacy-policy" : Constants.BASE_URL + "/terms-condition");
                break;

            default:
                return;
        }

        startActivity(intent);

    }
    /**
     * Entry point for a banner load: online it requests at once; offline it shows the no-internet
     * dialog, whose Retry comes back here through onClick.
     */
    public void callGetPager() {
        if (CheckNetwork.isConnected(getApplicationContext())) {
            getHomeScreenPager();
        } else {
            noInternetDialog = new MyDialog(this).getNoInternetDialog();
            TextView txtRetry = noInternetDialog.findViewById(R.id.txtRetry);
            txtRetry.setOnClickListener(this);
        }
    }

    /**
     * Posts the saved tokens and user id with status 1 to view-slider. On a true status it stops
     * the shimmer, hides the message and rebuilds the banner list from data.data; on false it
     * shows the message and keeps the old list. A JSON error is logged and leaves the list as far
     * as parsing got.
     */
    public void getHomeScreenPager() {
        // pager api hit start..
        final UserPrefData pref = new UserPrefData(HomeActivity.this);
        String regToken = pref.getRegToken();
        String apiToken = pref.getApiToken();
        String userId = pref.getUserId();

        // get slider images for home view pager
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/view-slider")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("artist_id", userId)
                .addBodyParameter("status", "1")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("Pager response:", response.toString());

                            boolean status = response.getBoolean("status");

                            if (status) {
                                shimmer.cancel();
                                shmNoBannerMsg.setVisibility(View.GONE);

                                JSONObject jsonObjectData = response.getJSONObject("data");
                                JSONArray jsonArrayData = jsonObjectData.getJSONArray("data");
                                // Cleared first so that repeat loads, from Retry or a gallery
                                // notification, replace the banners instead of appending to them.
                                arrPagerModel.clear();
                                for (int j = 0; j < jsonArrayData.length(); j++) {

                                    HomePagerModel model = new HomePagerModel();
                                    JSONObject jsonObject = jsonArrayData.getJSONObject(j);
                                    model.pagerId = jsonObject.getString("gallery_id");
                                    // Name and URL both take the gallery_image value.
                                    model.pagerName = jsonObject.getString("gallery_image");
                                    model.pagerUrl = jsonObject.getString("gallery_image");
                                    arrPagerModel.add(model);
                                }
                                // Example: 4 banners give NUM_PAGES 4 and finalPosition 3, so the
                                // right arrow wraps from 3 to 0. An empty array makes
                                // finalPosition -1.
                                NUM_PAGES = jsonArrayData.length();
                                finalPosition = NUM_PAGES - 1;
                                viewPagerImageAdapter.notifyDataSetChanged();

                            } else {
                                shmNoBannerMsg.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("Pager Error:", anError + "");
                        // A failed request leaves the current banners and message as they were.
                        Toast.makeText(HomeActivity.this.getApplicationContext(),"Some network error occurred", Toast.LENGTH_SHORT).show();

                    }
                });
        // pager api hit end..

    }
    /**
     * Must run before any banner reply arrives, since that reply calls notifyDataSetChanged on the
     * adapter made here.
     */
    private void fillHomeViewPagerImages() {
        viewPagerImageAdapter = new ViewPagerImageAdapter(HomeActivity.this, arrPagerModel);
        viewPager.setAdapter(viewPagerImageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the arrow buttons in step with swipes and slide-loop moves.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the pager still handle the swipe itself. A cancelled
                // gesture starts the slider again as a release does.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopHandler();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        startHandler();
                        break;
                }
                return false;
            }
        });


    }

    /**
     * Reads notType and notLinkId from the launching Intent. When they are absent, the null passed
     * to Log.d or to switch throws, and the catch only logs it, so a normal launch opens nothing
     * extra.
     */
    public  void handleNotification() {
        try {
            String postType = getIntent().getStringExtra("notType");
            String linkId = getIntent().getStringExtra("notLinkId");
            Intent intent = new Intent();

            Log.d("not type:", postType);
            Log.d("id", linkId);

            // Codes 3, 4 and 5 all open JobDetailActivity with the link id as jobId; 8 opens the
            // chat with it, 7 opens the profile, and unknown codes return without starting
            // anything.
            switch (postType) {

                case LIKE_TYPE:
                    return;

                case COMMENT_TYPE:
                    return;

                case MY_JOB:
                    intent.setClass(this, JobDetailActivity.class);
                    intent.putExtra("jobId", linkId);
                    intent.putExtra("from", "home");
                    break;

                case APPOINTMENT_CANCELLED:
                    intent.setClass(this, JobDetailActivity.class);
                    intent.putExtra("jobId", linkId);
                    intent.putExtra("from", "home");
                    break;

                case OPEN_JOB:
                    intent.setClass(this, JobDetailActivity.class);
                    intent.putExtra("jobId", linkId);
                    intent.putExtra("from", "home");
                    break;

                case GALLERY_APPROVAL:
                    // Refreshes the banners as well.
                    callGetPager();
                    intent.setClass(this, GalleryActivity.class);
                    intent.putExtra("ComingFrom", 1);
                    break;

                case PROFILE_APPROVAL:
                    intent.setClass(this, MyProfileActivity.class);
                    break;

                case CHAT_MESSAGE:
                    intent.setClass(this, ChatWithCustomerActivity.class);
                    intent.putExtra("jobId", linkId);
                    intent.putExtra("appNo", "Conversation");
                    break;

                default:
                    return;
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.d("Notification:", e.toString());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.relLeft :
                // Steps back, and wraps from 0 to finalPosition: with 4 banners, 0 becomes 3.
                if (currentPosition > 0) {
                    currentPosition--;
                } else if (currentPosition == 0) {
                    currentPosition = finalPosition;
                } else {
                    return;
                }
                 viewPager.setCurrentItem(currentPosition);
                break;

            case R.id.relRight :

                // Steps forward, and wraps from finalPosition back to 0. The else branch returns
                // when currentPosition is past finalPosition.
                if (currentPosition < finalPosition) {
                    currentPosition++;
                } else if (currentPosition == finalPosition) {
                    currentPosition = 0;
                } else {
                    return;
                }
                viewPager.setCurrentItem(currentPosition);
                break;

            // Present only on the no-internet dialog, whose click listener callGetPager sets.
            case R.id.txtRetry :
                noInternetDialog.dismiss();
                callGetPager();
                break;
        }
    }

    /**
     * Each call makes a new Handler and Runnable and stores them in the fields, so stopHandler
     * removes only the latest pair. The runnable shows currentPage, advances it and posts itself
     * again.
     */
    public void startHandler() {
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // Example with NUM_PAGES 3: pages 0, 1 and 2 are shown, then currentPage reaches 3
                // and resets, so page 0 follows. With no banners it resets every time and keeps
                // asking for page 0.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
                // move to the next slide every 3 seconds
                handler.postDelayed(runnable, 3000);
            }
        };
        runnable.run();
    }

    /**
     * Posts the tokens, user id and user type 1 to notification-count. A positive data value such
     * as 3 is saved as the string "3" and shown on the badge; zero or less saves "0" and hides the
     * badge. Errors leave the badge and saved count unchanged.
     */
    public void showNotificationCount() {
        final UserPrefData pref = new UserPrefData(getApplicationContext());
        final String regToken = pref.getRegToken();
        final String apiToken = pref.getApiToken();
        String userId = pref.getUserId();
        String userType = "1";

        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.post(Constants.BASE_URL + "/api/notification-count")
                .addBodyParameter("token", regToken)
                .addBodyParameter("token_token", apiToken)
                .addBodyParameter("notification_user_id", userId)
                .addBodyParameter("notification_user_type", userType)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.d("notification count res", response.toString());

                            notificationCount = response.getInt("data");

                            if (notificationCount > 0) {
                                pref.setNotificationCount(""+notificationCount);
                                txtNotificationCount.setVisibility(View.VISIBLE);
                                txtNotificationCount.setText(""+notificationCount);
                                Log.d("noti count:", notificationCount+"");
                            } else {
                                notificationCount = 0;
                                pref.setNotificationCount(""+notificationCount);
                                txtNotificationCount.setVisibility(View.GONE);
                                Log.d("noti count:", notificationCount+"");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Set by startHandler; the runnable posts itself again through these fields, and stopHandler
     * removes whatever they hold.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Does nothing before the first startHandler, while both fields are still null.
     */
    public void stopHandler() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

    }
}
