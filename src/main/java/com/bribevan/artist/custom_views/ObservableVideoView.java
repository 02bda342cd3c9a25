/*
 * Each override calls the VideoView method first and then notifies the listener, if one is set.
 * With no listener the view behaves as a plain VideoView. Note that start is reported as onResume,
 * and seekTo passes its target time in milliseconds.
 */
package com.bribevan.artist.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback pauses, starts and seeks (also when the
 * MediaController's buttons and time bar do it).
 */
public class ObservableVideoView extends VideoView {

    /**
     * Null until setVideoViewListener is called. Every callback checks for null first.
     */
    private IVideoViewActionListener mVideoViewListener;

    public ObservableVideoView(Context context) {
        super(context);
    }

    public ObservableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoViewListener(IVideoViewActionListener listener) {
        mVideoViewListener = listener;
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoViewListener != null) {
            mVideoViewListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (mVideoViewListener != null) {
            mVideoViewListener.onResume();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mVideoViewListener != null) {
            mVideoViewListener.onTimeBarSeekChanged(msec);
        }
    }

    public interface IVideoViewActionListener {
        void onPause();

        void onResume();

        void onTimeBarSeekChanged(int currTime);
    }
}
