/*
 * Shows one local video whose path arrives in the "videoPath" intent extra. If the path is present
 * and the file exists, the file is handed to the VideoView as a content URI from the app's
 * FileProvider, with playback controls, and playback starts at once. Otherwise the activity
 * finishes without showing anything.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;

import java.io.File;

public class VideoViewer extends Activity {
    /**
     * Key of the intent extra that carries the video's file path; the sender must put the path
     * under this name.
     */
    public static String VIDEO_PATH = "videoPath";

    private VideoView mVideoView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);

        String VideoPath = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            VideoPath = extras.getString(VIDEO_PATH);
        }

        LinearLayout layer = (LinearLayout)findViewById(R.id.layer1);

        layer.setBackgroundColor(Color.BLACK);

        // A missing extra and a path to a file that does not exist both end the same way, with
        // finish() and no video.
        if(VideoPath != null)
        {
            File file = new File(VideoPath);
            if(file.exists())
            {
                mVideoView = (VideoView) findViewById(R.id.video);
                // The authority is the package name followed by ".provider", so it must match the
                // FileProvider declared for this app. getUriForFile throws
                // IllegalArgumentException if the file lies outside that provider's configured
                // paths.
                mVideoView.setVideoURI(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file ));
                mVideoView.setMediaController(new MediaController(this));
                mVideoView.requestFocus();
                mVideoView.start();
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
