package com.galleto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature canvas: draws the finger's strokes in black on a white bitmap the size of the view.
 * getmBitmap returns that bitmap.
 */
public class MyView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint();
	/**
	 * This paint is used only to draw the stored bitmap; the stroke uses mPaint.
	 */
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private float mX, mY;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Width is in pixels, 4 at any screen density.
		mPaint.setStrokeWidth(4);
	}

	/**
	 * A new size starts a new, blank bitmap.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width or height is skipped because createBitmap throws for it.
		if (w > 0 && h > 0) {
			// ARGB_8888 takes 4 bytes per pixel: a 1000 x 400 view uses 1.6 MB.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(Color.WHITE);
			mCanvas = new Canvas(mBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		// The stroke being drawn; it goes into the bitmap when the finger lifts.
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The previous point is the control point and the midpoint the end, which smooths the
			// stroke: from (10,10) to (20,30) the segment ends at (15,20).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			if (mCanvas != null) {
				// Before the first layout there is no canvas and the stroke is dropped.
				mCanvas.drawPath(mPath, mPaint);
			}
			mPath.reset();
			break;
		default:
			// Other actions, including pointer events from a second finger, leave the path
			// unchanged and return false.
			return false;
		}
		invalidate();
		return true;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}
}
