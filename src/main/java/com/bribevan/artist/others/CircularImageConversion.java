/*
 * Shows an image url in an ImageView as a circle: Glide decodes the url to a bitmap, center-crops
 * it to the view, and the custom target wraps the result in a RoundedBitmapDrawable set circular
 * before showing it. The circle_user drawable is used while the image loads and when loading
 * fails.
 */
package com.bribevan.artist.others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bribevan.artist.R;

public class CircularImageConversion {
    public static void setCircularImageView(String imageUrl, final Activity activity, final ImageView imgProfile) {
        Glide.with(activity).load(imageUrl).asBitmap().
                placeholder(R.drawable.circle_user).error(R.drawable.circle_user)
                .centerCrop().into(new BitmapImageViewTarget(imgProfile) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                // setCircular makes the corner radius half the bitmap's shorter side, so the
                // center-cropped bitmap is clipped to a circle.
                circularBitmapDrawable.setCircular(true);
                imgProfile.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

}
