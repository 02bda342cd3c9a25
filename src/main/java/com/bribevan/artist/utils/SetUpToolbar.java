package com.bribevan.artist.utils;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribevan.artist.R;
import com.bribevan.artist.activities.NotificationsActivity;

public class SetUpToolbar {
    /**
     * Makes the layout's toolbar the action bar with the given title, with the up arrow when
     * showBack is true (the activity handles android.R.id.home). The bell opens the notifications.
     */
    public static void setToolbar(final AppCompatActivity activity, String title, boolean showBack) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // getSupportActionBar returns this toolbar only after this call, so the order matters.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);

        // Every layout passed here needs both toolbar and relNotification. findViewById gives null
        // otherwise, and these calls throw.
        RelativeLayout relNotification = activity.findViewById(R.id.relNotification);
        relNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, NotificationsActivity.class));
            }
        });
    }
}
