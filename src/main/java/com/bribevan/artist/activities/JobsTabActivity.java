/*
 * Shows jobs as two tabs, each a JobListingFragment made with its own flag: my jobs first, then
 * open jobs. onCreate looks up the views, sets the toolbar with a back button, clears saved
 * responses through SaveResponse, and only then builds the pager, so that clearing is done before
 * the fragments are created.
 */
package com.bribevan.artist.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribevan.artist.R;
import com.bribevan.artist.adapter.ViewPagerAdapter;
import com.bribevan.artist.fragments.JobListingFragment;
import com.bribevan.artist.manage_response.SaveResponse;
import com.bribevan.artist.utils.SetUpToolbar;

public class JobsTabActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    private void setUpViewPagerAndTabs() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(JobListingFragment.newInstance(JobListingFragment.FLAG_MY_JOB), getString(R.string.title_jobs_my));
        adapter.addFragment(JobListingFragment.newInstance(JobListingFragment.FLAG_OPEN_JOB), getString(R.string.title_jobs_open));

        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are built from the two pages just added.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void init() {
        RelativeLayout relNotification = findViewById(R.id.relNotification);
        // Hides the notification area of the toolbar layout on this screen.
        relNotification.setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_tab);

        init();
        SetUpToolbar.setToolbar(this, getString(R.string.title_home_option_2), true);

        new SaveResponse(getApplicationContext()).clearAllResponse();

        setUpViewPagerAndTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
