package com.tordevio.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.eldanor.mobile.R;

/**
 * Plays the home screen's video notice full screen: the adaptive (streaming) URL when there is
 * one, else the plain video URL.
 */
public class VideoActivity extends Activity {
    public static final String ADAPTIVE_VIDEO_URL_EXTRA = "ADAPTIVE_VIDEO_URL_EXTRA";
    public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String url = getIntent().getStringExtra(ADAPTIVE_VIDEO_URL_EXTRA);
        if (url == null) {
            url = getIntent().getStringExtra(VIDEO_URL_EXTRA);
        }

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
