package com.syvovio.childactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvovio.image.ImageViewTouchBase;

/**
 * ImageViewTouch is the implement of ImageViewTouchBase
 */
class ImageViewTouch extends ImageViewTouchBase {
	/**
	 * Distance panned per directional key press
	 */
	private static final float PAN_RATE = 20;

	/**
	 * Switch to next image only after this time has passed.
	 */
	private long mNextChangePositionTime;

	/**
	 * If true, trackball can scroll the view
	 */
	private boolean mEnableTrackballScroll;

	/**
	 * View image activity
	 */
	private final ImageViewActivity mViewImage;

	/**
	 * Constructor of ImageViewTouch
	 * 
	 * @param context
	 */
	public ImageViewTouch(Context context) {
		super(context);
		// The context must be an ImageViewActivity, or construction throws ClassCastException.
		mViewImage = (ImageViewActivity) context;
	}

	/**
	 * Constructor of ImageViewTouch
	 * 
	 * @param context
	 * @param attrs
	 */
	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewImage = (ImageViewActivity) context;
		
		// Returning false leaves the touch unconsumed, so normal touch handling still runs.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Set the enable value of trackball scroll
	 * 
	 * @param enable
	 *            - if true , trackball can scroll the view.
	 */
	public void setEnableTrackballScroll(boolean enable) {
		mEnableTrackballScroll = enable;
	}

	/**
	 * Translate image to the center of the view
	 * 
	 * @param deltaX
	 *            - the horizontal translation
	 * @param deltaY
	 *            - the vertical translation
	 */
	protected void postTranslateCenter(float deltaX, float deltaY) {
		super.postTranslate(deltaX, deltaY);
		center(true, true);
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the activity is paused, key presses are not consumed here.
		if (mViewImage.mPaused) {
			return false;
		}
		// Without trackball scroll, the D-pad codes from UP through RIGHT get the default key
		// handling.
		if (!mEnableTrackballScroll && (keyCode >= KeyEvent.KEYCODE_DPAD_UP)
				&& (keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)) {
			return super.onKeyDown(keyCode, event);
		}
		// -2 means no image switch was asked for; any other out-of-range value, such as -1 from
		// LEFT at position 0, re-centers instead.
		int moveTo = -2;
		int current = mViewImage.mCurrentPosition;
		try {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// When zoomed in, or within 500 ms of the last switch, LEFT pans instead. A
					// switch at t=1000 blocks switching until t=1500.
					if ((getScale() > 1F) || event.getEventTime() < mNextChangePositionTime) {
						panBy(PAN_RATE, 0);
						center(true, false);
					} else {
						moveTo = current - 1;
						mNextChangePositionTime = event.getEventTime() + 500;
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if ((getScale() > 1F) || event.getEventTime() < mNextChangePositionTime) {
						panBy(-PAN_RATE, 0);
						center(true, false);
					} else {
						moveTo = current + 1;
						mNextChangePositionTime = event.getEventTime() + 500;
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					panBy(0, PAN_RATE);
					center(false, true);
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					panBy(0, -PAN_RATE);
					center(false, true);
					return true;
			}
		} finally {
			// Switch image (or re-center) once the key has been handled
			if (moveTo >= 0 && moveTo < mViewImage.childList.size()) {
				// Locks on the activity so setImage does not interleave with other code that holds
				// the same lock.
				synchronized (mViewImage) {
					mViewImage.setImage(moveTo, true);
				}
			} else if (moveTo != -2) {
				center(true, true);
			}
		}

		// Keys other than the four D-pad directions fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
