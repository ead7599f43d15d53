/*
 * Full-screen camera recorder that writes one video to the path passed under VIDEO_FILE, as
 * FormTemplateItemVideo does. The camera is opened in onResume and released in onPause. On each
 * surface change the callback recomputes the display rotation into degrees, which
 * prepareVideoRecorder later uses as the recording orientation hint. The take button toggles the
 * static flagTake: the first press prepares and starts a MediaRecorder on the unlocked camera, and
 * the second stops it, relocks the camera and finishes the activity.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;

public class VideoRecorderActivity extends Activity {
    public static String VIDEO_FILE = "video_file";
    String videoFile = "";
    final boolean FULL_SCREEN = true;

    ImageButton btnTake;
    SurfaceView sv;
    SurfaceHolder holder;
    HolderCallback holderCallback;
    Camera camera;
    MediaRecorder mediaRecorder;
    /**
     * Static, so its value is shared by all instances of this activity and outlives any one of
     * them; each stop path resets it to false before stopping.
     */
    static boolean flagTake = false;
    /**
     * Stays 0 when the device reports no cameras, since the loop in onCreate never runs.
     */
    int CAMERA_ID = 0;
    /**
     * Holds the rotation computed by setCameraDisplayOrientation and is reused as the
     * MediaRecorder orientation hint; it is 0 until the surface first changes.
     */
    int degrees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);

        // Get video file from extras data
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            videoFile = extras.getString(VIDEO_FILE);
        
        // Pick the first back-facing camera, otherwise the last one
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            this.CAMERA_ID = i;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // Make full screen
        if(FULL_SCREEN) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.video_recorder);
        sv = (SurfaceView) findViewById(R.id.surface_camera);
        holder = sv.getHolder();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        holderCallback = new HolderCallback();
        holder.addCallback(holderCallback);

        //Button Take
        btnTake = (ImageButton)findViewById(R.id.btn_take);
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flagTake) {
                    flagTake = false;
                    onClickStopRecord();
                } else {
                    ImageButton button = (ImageButton)v;
                    button.setImageDrawable(getResources().getDrawable(R.drawable.stop_capture));
                    flagTake = true;
                    onClickStartRecord();
                }
            }
        });
    }

    //----------------------
    //Start & Stop Recording
    //----------------------
    public void onClickStartRecord() {
        // If preparation fails, the recorder was already released inside prepareVideoRecorder, so
        // this release finds it null and does nothing.
        if(prepareVideoRecorder()) {
            mediaRecorder.start();
        } else {
            releaseMediaRecorder();
        }
    }

    public void onClickStopRecord() {
        if (mediaRecorder != null) {
            try {
                // stop throws RuntimeException when no valid data was recorded, as when stopping
                // right after starting; the recorder is then released and the later release call
                // finds it null.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                releaseMediaRecorder();
            }
            releaseMediaRecorder();
        }
        finish();
    }

    //---------------------------------
    //Set the video file
    //---------------------------------
    private boolean prepareVideoRecorder() {
        try {
            // Step 1: Unlock and set camera to MediaRecorder
            camera.unlock();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(videoFile);
            mediaRecorder.setPreviewDisplay(sv.getHolder().getSurface());
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mediaRecorder.setOrientationHint(degrees);
            }

            // Step 2: prepare recorder
            mediaRecorder.prepare();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null camera when it could not be opened, releases the
            // recorder and reports false.
            releaseMediaRecorder();
            return false;
        }
        return true;
    }
  

    private void releaseMediaRecorder(){
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    //---------------------
    //Some Activity Methods
    //---------------------
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                // The camera is opened only on API level GINGERBREAD or higher; below that camera
                // stays null and the preview is not sized.
                camera = Camera.open(CAMERA_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } 
        if(camera != null) {
            setPreviewSize(FULL_SCREEN);
        }

    }

    @Override
    protected void onPause() {
       super.onPause();
       // A recording in progress is stopped first, which also finishes the activity, and the
       // camera is then released so it can be opened again.
       if (flagTake) {
           flagTake = false;
           onClickStopRecord();
       }
       if (camera != null)
           camera.release();
       camera = null;
    }

    //-----------------------------------------
    //Get Width and Height Screen and set Camera
    //-----------------------------------------
    void setPreviewSize(boolean fullScreen) {
        // screen size
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Landscape when width is larger; in portrait the preview's width and height are swapped
        // to match the screen's orientation.
        boolean widthIsMax = screenWidth > screenHeight;
        // camera preview size, turned to the screen orientation
        Camera.Size size = camera.getParameters().getPreviewSize();
        int previewHeight;
        int previewWidth;
        if (widthIsMax) {
            previewHeight = size.height;
            previewWidth = size.width;
        } else {
            previewHeight = size.width;
            previewWidth = size.height;
        }
        float previewW = previewWidth;
        float previewH = previewHeight;
        float surfaceWidth;
        float surfaceHeight;
        // Each surface side starts at no less than the screen side. For example, a 1080x2340
        // portrait screen with a 1920x1080 preview gives previewWidth 1080 and previewHeight 1920,
        // so the surface starts at 1080 by 2340.
        if (previewHeight >= screenHeight && previewWidth >= screenWidth) {
            surfaceWidth = screenWidth;
            surfaceHeight = screenHeight;
        } else {
            surfaceHeight = previewHeight < screenHeight ? screenHeight : previewH;
            surfaceWidth = previewWidth < screenWidth ? screenWidth : previewW;
        }
        // keep the preview aspect ratio, growing the side that falls short
        if (surfaceWidth / previewW > surfaceHeight / previewH) {
            surfaceHeight = previewH * surfaceWidth / previewW;
        } else {
            surfaceWidth = previewW * surfaceHeight / previewH;
        }
        sv.getLayoutParams().height = (int) surfaceHeight;
        sv.getLayoutParams().width = (int) surfaceWidth;
    }

    //---------------
    //For Orientation
    //---------------
    void setCameraDisplayOrientation(int CAMERA_ID) {
        // Maps the display rotation to degrees, then combines it with the camera's mounting
        // orientation. For example, a back camera at 90 on an unrotated display gives (360 - 0 +
        // 90) % 360 = 90. A front camera at 270 with the display at 90 gives (360 - 90 - 270 +
        // 360) % 360 = 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int result = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(CAMERA_ID, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				result = (360 - degrees + info.orientation);
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (360 - degrees - info.orientation);
				result += 360;
			}
			result = result % 360;
			degrees = result;
			camera.setDisplayOrientation(result);
		}
        else {
			degrees = 0;
        }
    }

    //-----------------------------------
    //Class for hold Callback for surface
    //-----------------------------------
    class HolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try{
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception ex) {ex.printStackTrace();}
        }

		@SuppressWarnings("deprecation")
		@Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try{
                // The preview is stopped before the orientation and display are changed and
                // restarted afterwards; any exception, such as one from a null camera, is only
                // printed.
                camera.stopPreview();
                setCameraDisplayOrientation(CAMERA_ID);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) { }
    }
}
