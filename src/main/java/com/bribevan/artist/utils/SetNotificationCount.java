package com.bribevan.artist.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bribevan.artist.R;

public class SetNotificationCount {
    /**
     * Shows the stored notification count on the toolbar badge; an empty or "0" count hides it.
     */
    public static void setNotificationCount(Activity activity) {
        TextView txtNotificationCount = activity.findViewById(R.id.txtNotificationCount);
        String count = new UserPrefData(activity).getNotificationCount();
        // The getter gives "" when nothing was stored, so equals can be called directly. Any other
        // text is shown as it is, even if it is not a number.
        if (count.equals("") || count.equals("0")) {
            txtNotificationCount.setVisibility(View.GONE);
        } else {
            txtNotificationCount.setText(count);
            txtNotificationCount.setVisibility(View.VISIBLE);
        }
    }
}
