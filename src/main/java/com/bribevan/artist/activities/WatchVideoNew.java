/*
 * The buffering dialog opens in onCreate and is closed by several callbacks: the player becoming
 * prepared, a finished seek, a playback error, and the ObservableVideoView's own onResume event,
 * while its onTimeBarSeekChanged event opens it again. Playback starts only in the prepared
 * callback. Setup failures inside the try block are logged and the activity stays open.
 */
package com.bribevan.artist.activities;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;

import com.bribevan.artist.R;
import com.bribevan.artist.custom_views.ObservableVideoView;
import com.bribevan.artist.dialogs.MyDialog;

/**
 * Plays the "videoUrl" extra in a VideoView and shows a non-cancelable buffering dialog until
 * playback is ready or fails.
 */
public class WatchVideoNew extends AppCompatActivity {

    ObservableVideoView videoView;
    Dialog loadingDialog;
    String videoUrl="";

    private void init(){
        videoView=(ObservableVideoView)findViewById(R.id.videoView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video_new);
        init();

        videoUrl=getIntent().getStringExtra("videoUrl");
        loadingDialog = new MyDialog(this).getMyDialog(R.layout.dialog_buffering);
        // Not cancelable, so Back cannot close it, and only the callbacks below do.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        try{
            MediaController mediaController;
            mediaController = new MediaController(this);
            // Anchoring places the playback controls relative to the video view.
            mediaController.setAnchorView(videoView);

            Uri video=Uri.parse(videoUrl);

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

            videoView.setVideoViewListener(new ObservableVideoView.IVideoViewActionListener() {
                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onTimeBarSeekChanged(int currTime) {
                    // A seek from the time bar brings the dialog back, and the seek-complete
                    // listener set in onPrepared closes it.
                    loadingDialog.show();
                }
            });

        }catch (Exception e){
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }

        // Focus lets the video view receive key events.
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Dismissing a dialog that is not showing has no effect, so the callbacks that
                // close it can fire in any order.
                loadingDialog.dismiss();
                videoView.start();
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
        // A video that cannot be reached or played ends the buffering dialog too; returning false
        // lets the player tell the user it cannot play it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingDialog.dismiss();
                return false;
            }
        });

    }
}
