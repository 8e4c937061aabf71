/*
 * Shows a bitmap shrunk to fit and centred on the screen, and lets the user drag it with one
 * finger or pinch-zoom it with two. setShowImageBitmap must be called before touches have any
 * effect: it stores the bitmap and gesture detector, applies the first scale and centring, and
 * installs the view as its own touch listener. During a gesture, each move rebuilds matrix from
 * the snapshot taken when the gesture began. changeTocenter and CheckScale then correct matrix
 * before it is shown. Screen size comes from display metrics, so the context must be an Activity.
 */
package com.dc.june.ac.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView implements View.OnTouchListener {
	private DisplayMetrics displayMetrics;
	private float dist = 1f;// 两个手指的开始距离
	private GestureDetector gestureDetector;
	private Bitmap bitmap;
	/**
	 * Transform currently applied to the image.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at the start of a gesture; moves rebuild matrix from it, so offsets and
	 * scales do not pile up from one event to the next.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Finger position at ACTION_DOWN, used as the origin of a drag.
	 */
	private PointF prev = new PointF();
	/**
	 * Midpoint between the two fingers, used as the pivot for zooming.
	 */
	private PointF mid = new PointF();
	/**
	 * 0 means no gesture, 1 means dragging and 2 means zooming.
	 */
	private int mode = 0;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The cast means any context that is not an Activity throws ClassCastException.
	 */
	private void init(Context context) {
		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
	}

	public void setShowImageBitmap(Bitmap mBitmap, GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
		bitmap = mBitmap;
		setImageBitmap(bitmap);
		minZoom();
		changeTocenter();
		setImageMatrix(matrix);
		this.setOnTouchListener(this);
	}

	private void minZoom() {
		// integer ratio: 0 when the bitmap is larger than the screen
		float minScaleR = Math.min(
				displayMetrics.widthPixels / bitmap.getWidth(),
				displayMetrics.heightPixels / bitmap.getHeight());
		// Because the ratios are integers, minScaleR is below 1 only when it is 0. For example, on
		// a 1080x1920 screen a 2000x1000 bitmap gives min(0, 1) = 0 and is drawn at 0.6. A bitmap
		// that fits the screen is never enlarged.
		if (minScaleR < 1.0) {
			if (minScaleR == 0) {
				minScaleR = 0.6f;
			}
			matrix.postScale(minScaleR, minScaleR);
		}
	}

	protected void changeTocenter() {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Maps the bitmap's bounds through the current transform to get where the image now sits
		// on screen.
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		int screenHeight = displayMetrics.heightPixels;
		// An image taller than the screen is shifted to close a gap at the top or bottom. A
		// shorter one is centred in the screen minus its bottom eighth: with height 800 on a 1600
		// screen and top 0, deltaY = (1600 - 200 - 800) / 2 = 300.
		if (height >= screenHeight) {
			if (rect.top <= 0) {
				if (rect.bottom < screenHeight)
					deltaY = getHeight() - rect.bottom;
			} else
				deltaY = -rect.top;
		} else
			deltaY = (screenHeight - screenHeight / 8 - height) / 2 - rect.top;
		int screenWidth = displayMetrics.widthPixels;
		// Horizontal rule: a wide image is pushed to the edge that shows a gap. A narrow one is
		// centred, e.g. width 600 at left 100 on a 1080 screen gives (1080 - 600) / 2 - 100 = 140.
		if (width >= screenWidth) {
			if (rect.left <= 0)
				if (rect.right < screenWidth)
					deltaX = screenWidth - rect.right;
				else
					deltaX = 0;
			else
				deltaX = -rect.left;

		} else {
			deltaX = (screenWidth - width) / 2 - rect.left;
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Averages pointers 0 and 1, so it needs two fingers on the screen.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 触碰两点间距离
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Euclidean distance between the first two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (bitmap != null) {
			// Every event also goes to the supplied detector before the drag and zoom handling.
			gestureDetector.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				mode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dist = spacing(event);
				// Zoom starts only if the fingers are more than 10 px apart, which also keeps the
				// division at scale away from tiny distances; otherwise the mode stays as it was.
				if (dist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = 2;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture; the finger left down does not drag until a
				// new ACTION_DOWN.
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					matrix.set(savedMatrix);
					// Offset from the touch-down point, applied to the snapshot.
					matrix.postTranslate(event.getX() - prev.x, event.getY()
							- prev.y);
				} else if (mode == 2) {
					float newDist = spacing(event);
					if (newDist >= 10f) {
						matrix.set(savedMatrix);
						// Ratio to the starting spread: fingers that began 200 px apart and are
						// now 300 px apart zoom by 1.5 around mid.
						float scale = newDist / dist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			// Recentring runs after every event, pulling the image back whenever a drag leaves a
			// gap; the matrix is shown once both corrections are made.
			changeTocenter();
			CheckScale();
			setImageMatrix(matrix);
		}
		// Events are always consumed, even before a bitmap is set.
		return true;
	}

	protected void CheckScale() {
		float[] f = new float[9];
		matrix.getValues(f);
		// f[0] is the matrix's x scale. Limits apply only while zooming: below 0.1 the matrix
		// becomes a plain 0.1 scale with no offset, and above 9 it reverts to the gesture-start
		// snapshot.
		if (mode == 2) {
			if (f[0] < 0.1f)
				matrix.setScale(0.1f, 0.1f);
			if (f[0] > 9)
				matrix.set(savedMatrix);
		}
	}
}
