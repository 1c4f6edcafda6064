/*
 * Plays one video from the "filePath" extra in a VideoView with standard controls, closing when
 * playback completes or at once when no path is given.
 */
package com.qd.teamwork.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.qd.teamwork.R;

/**
 * Plays a video message from its local path or its download URL ("filePath").
 */
public class QDPlayVideoActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        VideoView videoView = findViewById(R.id.video_view);
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath == null) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // A path starting with "http" (so "https" as well) is streamed as a URI; any other value
        // is treated as a local file path and wrapped with Uri.fromFile.
        videoView.setVideoURI(filePath.startsWith("http") ? Uri.parse(filePath) : Uri.fromFile(new java.io.File(filePath)));
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
