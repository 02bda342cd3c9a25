/*
 * Plays the video at the "videoUrl" intent extra in a FullscreenVideoLayout, which is handed this
 * activity through setActivity before the URI is set.
 */
package com.bribevan.artist.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.bribevan.artist.R;

import java.io.IOException;

public class WatchVideoActivity extends AppCompatActivity {

    FullscreenVideoLayout videoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        videoLayout = (FullscreenVideoLayout) findViewById(R.id.videoLayout);
        videoLayout.setActivity(this);

        String videoUrl=getIntent().getStringExtra("videoUrl");
        Uri videoUri=Uri.parse(videoUrl);

        // An IOException from setVideoURI is only printed, and the activity stays open.
        try {
            videoLayout.setVideoURI(videoUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
