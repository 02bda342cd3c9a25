/*
 * Starts the given activity class from another activity with a plain explicit Intent that carries
 * no extras or flags.
 */
package com.bribevan.artist.others;

import android.app.Activity;
import android.content.Intent;

public class LaunchActivity {
    public static void startActivity(Class<?> activityClass,Activity activity){
        activity.startActivity(new Intent(activity, activityClass));
    }
}
