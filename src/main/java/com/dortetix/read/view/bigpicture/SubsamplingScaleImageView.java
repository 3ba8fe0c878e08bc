/*
 * Shows a bitmap through an image matrix. fit scales the image to fit inside the view, pinch and
 * double tap change the scale between fit and four times fit around a focus point, and drags
 * translate it. After every change, apply centres or clamps the edges. fit runs both on setImage
 * and on size change, so the image and the layout may arrive in either order.
 */
package com.dortetix.read.view.bigpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：适配屏幕显示，双指缩放、拖动、双击放大/还原
 */
public class SubsamplingScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private Bitmap mBitmap;
	/**
	 * Scale at which the whole image fits the view; it is the lower zoom bound, and four times it
	 * is the upper.
	 */
	private float mFitScale = 1f;

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above fit by more than 1% the factor returns to fit; otherwise it doubles. At
				// fit 0.5 a double tap goes to 1.0, and the next one goes back to 0.5.
				zoom(getScale() > mFitScale * 1.01f ? mFitScale / getScale() : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		fit();
	}

	/** 当前相对原图的缩放倍数 */
	public float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reads only the x scale; the matrix is scaled evenly and never rotated, so x and y agree.
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so the detectors keep getting the rest of the gesture.
		return true;
	}

	private void fit() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// A 1080×1920 view and a 2000×1000 bitmap give min(0.54, 1.92) = 0.54.
		mFitScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		apply();
	}

	private void zoom(float factor, float x, float y) {
		// With fit 0.54 the cap is 2.16. At scale 2.0 a factor of 1.5 wants 3.0, which clamps to
		// 2.16, so the applied factor is 1.08.
		float target = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, getScale() * factor));
		factor = target / getScale();
		mMatrix.postScale(factor, factor, x, y);
		apply();
	}

	/** 图比视图小时居中，比视图大时不留空边 */
	private void apply() {
		if (mBitmap != null) {
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(rect);
			// Maps the bitmap bounds through the matrix and shifts by an offset on each axis.
			mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * A smaller image is centred: with size 1080, width 540 and start 100, the shift is 270 - 100
	 * = 170. A larger image has the edge that leaves a gap pulled back, so start 50 gives -50.
	 */
	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
