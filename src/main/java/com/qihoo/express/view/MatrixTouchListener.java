/*
 * Turns one- and two-finger touches on an ImageView into panning and pinch-zooming by editing a
 * Matrix. On the first touch it copies the view's current image matrix into both matrix and
 * savedMatrix and records the start point. Each move rebuilds matrix from that saved baseline and
 * applies the offset or scale measured since then, so changes never pile up from event to event. A
 * second finger switches mode to ZOOM, and the resulting matrix is pushed back into the view after
 * every event.
 */
package com.qihoo.express.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class MatrixTouchListener implements View.OnTouchListener {
	/**
	 * Gesture states kept in mode: no gesture, one-finger drag, or two-finger zoom.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	final ScaleImageView_back scaleView;
	public ImageView imageView;

	Matrix matrix;
	/**
	 * Baseline captured when a gesture starts.
	 */
	Matrix savedMatrix;
	int mode;

	// 用于记录开始时候的坐标位置
	PointF startPoint;
	PointF midPoint;
	/**
	 * Finger spacing when the second finger went down, used as the denominator of the zoom ratio.
	 */
	float oldDist;

	public MatrixTouchListener(ScaleImageView_back scaleView,
			ImageView imageView) {

		this.scaleView = scaleView;
		matrix = new Matrix();
		savedMatrix = new Matrix();
		mode = NONE;
		startPoint = new PointF();
		midPoint = new PointF();
		oldDist = 1F;

		this.imageView = imageView;
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry at least two
	 * pointers.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private static void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// The matrix set at the end only takes effect when the scale type is MATRIX.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ImageView view = (ImageView) v;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.w("FLAG", "ACTION_DOWN");
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			Log.w("FLAG", "ACTION_UP");

		// ACTION_UP falls through to here, so lifting any finger ends the drag or zoom.
		case MotionEvent.ACTION_POINTER_UP:
			Log.w("FLAG", "ACTION_POINTER_UP");
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.w("FLAG", "ACTION_POINTER_DOWN");
			oldDist = spacing(event);
			// Pinches that start with the fingers closer than 10 pixels are ignored, because a
			// tiny oldDist would turn small moves into huge scale ratios.
			if (oldDist > 10) {
				savedMatrix.set(matrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.w("FLAG", "ACTION_MOVE");
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
				float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
				matrix.postTranslate(dx, dy);
			}
			if (mode == ZOOM) {
				float dist = spacing(event);
				if (dist > 10f) {
					matrix.set(savedMatrix);
					// For example, fingers 100 apart at the start and 200 now give a scale of 2. A
					// ratio at or below 0.8, or at or above 8, leaves matrix at the baseline.
					float scale = (dist / oldDist);
					if (scale > 0.8 && scale < 8)
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		default:
			break;
		}

		view.setImageMatrix(matrix);
		return true;
	}
}
