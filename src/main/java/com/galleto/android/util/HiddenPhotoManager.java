/*
 * Takes one JPEG from the front-facing camera without a visible preview and crops it around the
 * first detected face. It writes the result to temp_emp.jpg in the photo media directory, then
 * hands control back to the clock in/out activity. takePictureNoPreview stores the context and
 * flags in static fields, deletes any earlier temp file and opens the camera. The JPEG callback
 * either saves the photo or, when no face is found, releases the camera and shows a dialog whose
 * button reopens it. The fourth faceless shot in a row is saved uncropped, and the save, failure
 * and no-camera paths all end in nextStep.
 */
package com.galleto.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Build;
import android.view.SurfaceView;
import android.widget.Toast;

import com.galleto.android.activity.ClockInOutManagerActivity;
import com.galleto.android.activity.ClockInOutNonManagerActivity;
import com.galleto.android.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HiddenPhotoManager
{	
	/**
	 * Must be an Activity, because it is cast to one. nextStep also casts it to
	 * ClockInOutManagerActivity or ClockInOutNonManagerActivity, and that type must match
	 * _isManager.
	 */
	private static Context _context;
	private static Camera mCamera;
	/**
	 * Counts faceless shots across retries and is reset only in nextStep.
	 */
	private static int tryCount;
	private static boolean _isIn;
	private static boolean _isManager;

	/**
	 * Surface the preview is attached to, since takePicture needs a started preview even though
	 * nothing is meant to be seen.
	 */
	private static SurfaceView dummy;
	
	public static void takePictureNoPreview(Context context, boolean isManager, boolean isIn)
	{	
		// All state is static, so a second call before nextStep replaces the flags and context of
		// the first.
		_isManager = isManager;
		_isIn = isIn;
		_context = context;
		dummy = (SurfaceView)((Activity)context).findViewById(R.id.preview);

		try
		{
			File photoDir = UtilsMediaFile.getMediaFileDir(_context, UtilsMediaFile.MediaType.MediaTypePhoto);
			
			String filePath = photoDir.getAbsolutePath() + File.separator + "temp_emp.jpg";

			File existingFile = new File(filePath);
			// Deleting first means a capture that never saves leaves no stale photo from an
			// earlier employee.
			existingFile.delete();
			
			openFrontFacingCameraGingerbread();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "AN EXCEPTION HAS OCCURED: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			// On failure the clock step still proceeds, just without a photo.
			nextStep();
		}

	}
	
	/**
	 * Does nothing when no camera is open. Setting mCamera to null lets
	 * openFrontFacingCameraGingerbread tell whether it opened a new camera.
	 */
	private static void releaseCam()
	{
		try
		{	
			if(mCamera != null)
			{
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.setPreviewDisplay(null);
				mCamera.release();
				mCamera = null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static Camera.PictureCallback getJpegCallback()
	{
		Camera.PictureCallback jpeg = new Camera.PictureCallback()
		{
			public void onPictureTaken(byte[] data, Camera camera)
			{
				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inDither = false;
				    options.inPurgeable = true;
				    options.inInputShareable = true;
				    options.inTempStorage = new byte[32 * 1024];
				  
				    Bitmap bmpOriginal = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				    
				    int bmpOriginalWidth = bmpOriginal.getWidth();
				    int bmpOriginalHeight = bmpOriginal.getHeight();

				    Matrix matrix = new Matrix();
					matrix.preRotate(90);
					
					// On API levels above 13, the 90 degree rotation is thrown away and the matrix
					// is rebuilt as a 270 degree rotation applied first, then a mirror that
					// negates x.
					if(android.os.Build.VERSION.SDK_INT > 13)
					{
						float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
					    matrix = new Matrix();
					    Matrix matrixMirrorY = new Matrix();
					    matrixMirrorY.setValues(mirrorY);
					    
					    matrix.postConcat(matrixMirrorY);
					    matrix.preRotate(270);
					}

					Bitmap bmp = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginalWidth, bmpOriginalHeight, matrix, true);
					
				    // FaceDetector works on RGB_565 bitmaps, hence the copy. The rotated ARGB
				    // source is recycled to free its memory.
				    Bitmap bmp565 = bmp.copy(Bitmap.Config.RGB_565,true);
				    bmp.recycle();
				    
				    //Face Detection START
					int width = bmp565.getWidth();
					int height = bmp565.getHeight();
					
					FaceDetector.Face[] faces= new FaceDetector.Face[1];
					// Searches for at most one face.
					FaceDetector detector = new FaceDetector(width, height, 1);
					int count = detector.findFaces(bmp565, faces);
					//Face Detection END
					
					if (count>0)
					{
						FaceDetector.Face face = faces[0];
						PointF eyesMP = new PointF();
						face.getMidPoint(eyesMP);
						float eyesDis = face.eyesDistance();
						// The eye distance is padded by 30 px to widen the crop. Example: eyes 70
						// px apart with midpoint (200, 300) give eyesDis 100 and heightSize 132,
						// so the crop starts at (100, 168) and is 200 x 264.
						eyesDis += 30f;
						
						float heightRatio = 1.32f;
						float heightSize = heightRatio * eyesDis;
						
						int scaledBitmapX = (int)(eyesMP.x - eyesDis);
						int scaledBitmapY = (int)(eyesMP.y- heightSize);
						
						int scaledBitmapW = (int)eyesDis * 2;
						int scaledBitmapH = (int)heightSize * 2 ;
						
						// Clamp the crop into the bitmap. A negative origin becomes 1, and a side
						// that runs past the edge is shortened to end one pixel inside it.
						if(scaledBitmapX < 0)
							scaledBitmapX = 1;
						if(scaledBitmapY < 0)
							scaledBitmapY = 1;
						
						if(scaledBitmapX + scaledBitmapW > width)
							scaledBitmapW = width - scaledBitmapX - 1;
						if(scaledBitmapY + scaledBitmapH > height)
							scaledBitmapH = height - scaledBitmapY - 1;
						
						// If cropping still throws, bmp565 keeps the whole photo and that is what
						// gets saved.
						try
						{
							//Crop to the face area.
							bmp565 = Bitmap.createBitmap(bmp565, scaledBitmapX, scaledBitmapY, scaledBitmapW, scaledBitmapH);
						}
						catch(Exception fail)
						{
							Toast.makeText(_context, "Failed to get face properly: " + fail.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
						}
						
						//Push the temp image out.							
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						bmp565.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
						
						File photoDir = UtilsMediaFile.getMediaFileDir(_context, UtilsMediaFile.MediaType.MediaTypePhoto);
						
						FileOutputStream fo;
						String filePath = photoDir.getAbsolutePath() + File.separator + "temp_emp.jpg";
						fo = new FileOutputStream(filePath);
						fo.write(bytes.toByteArray());
						
						bytes.close();
						fo.close();	
						
						nextStep();
					}
					else
					{
						try
						{
							tryCount++;
							
							// On the fourth faceless shot in a row that shot is saved uncropped
							// and the flow continues. Before that, the user is asked to retry.
							if(tryCount == 4)
							{
								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								bmp565.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
								
								File photoDir = UtilsMediaFile.getMediaFileDir(_context, UtilsMediaFile.MediaType.MediaTypePhoto);
								
								FileOutputStream fo;
								String filePath = photoDir.getAbsolutePath() + File.separator + "temp_emp.jpg";
								fo = new FileOutputStream(filePath);
								fo.write(bytes.toByteArray());
								
								bytes.close();
								fo.close();	
								
								nextStep();
							}
							else
							{
								// The camera is released before the dialog so the retry can open
								// it again.
								releaseCam();
								AlertDialog.Builder builder = new AlertDialog.Builder(_context);
								builder.setMessage("Please make sure your face is in front of the forward facing camera and try again.");
						    	builder.setCancelable(true);
						    	builder.setNegativeButton("Ok",new DialogInterface.OnClickListener()
						    	{
						    		public void onClick(DialogInterface dialog, int id)
						    		{	 		
						    			try
						    			{	  
						    				openFrontFacingCameraGingerbread();
						    			}
						    			catch(Exception ex)
						    			{
						    				ex.printStackTrace();
						    				nextStep();	
						    			}
						    		}
						    	});
						    	AlertDialog alert = builder.create();
						    	alert.show();
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							nextStep();
						}
					}
				}
				catch(IOException e)
				{
					// A failed file write continues the clock step without a photo.
					e.printStackTrace();
					nextStep();	
				}
			}
		};		
		return jpeg;
	}
	
	private static void nextStep()
	{
		// Manager activities get their final in or out handler. Other activities get
		// clockInOut_1stStep with 10 for in and 20 for out.
		tryCount = 0;
		releaseCam();
		if(_isManager)
		{
			if(_isIn)
				((ClockInOutManagerActivity)_context).clockInHandlerFinal();
			else
				((ClockInOutManagerActivity)_context).clockOutHandlerFinal();
		}
		else
		{
			if(_isIn)
				((ClockInOutNonManagerActivity)_context).clockInOut_1stStep(10);
			else
				((ClockInOutNonManagerActivity)_context).clockInOut_1stStep(20);			
		}
	}
	
	/**
	 * Opens the last front-facing camera in index order, because a later match overwrites mCamera.
	 * It then starts the preview on the dummy surface and shoots with the JPEG callback. With no
	 * front camera it goes straight to nextStep.
	 */
	private static void openFrontFacingCameraGingerbread()
	{   
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();   
	    
	    int cameraCount = Camera.getNumberOfCameras();
	    
	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
	    {
	        Camera.getCameraInfo( camIdx, cameraInfo );
	        if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
	        {
	            mCamera = Camera.open( camIdx );
	        }
	    }
	    
	    if(mCamera != null)
	    {	    	
	    	//Empty preview callback; preview frames are ignored.
	    	mCamera.setPreviewCallback(new Camera.PreviewCallback()
	    	{
	    	
	    		@Override
	    		public void onPreviewFrame(byte[] frameData, Camera previewCamera){}
	    	});
	    	try
	    	{
	    		mCamera.setPreviewDisplay(dummy.getHolder());
	    	}
	    	catch(IOException e)
	    	{
	    		e.printStackTrace();
	    		Toast.makeText(_context, "IOException:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	    	}
		    // The preview is started even if attaching the surface failed above, because only a
		    // toast is shown for that error.
		    mCamera.startPreview();
		    mCamera.takePicture(null, null, getJpegCallback());
	    }
	    else
	    {
	    	nextStep();	    	 
		}
	}
	   
	public static void deleteTempPhoto(Context context)
	{
		// This call may create the directory, and it shows a toast if it cannot.
		File photoDir = UtilsMediaFile.getMediaFileDir(context, UtilsMediaFile.MediaType.MediaTypePhoto);

		if(photoDir == null || !photoDir.exists())
			return;
		
		File existing = new File(photoDir.getAbsolutePath() + File.separator + "temp_emp.jpg");
		
		if(existing.exists())
			existing.delete();
	}
}
