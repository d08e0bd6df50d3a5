/*
 * An ImageView that plays a rotation animation about its center and changes its background color
 * once the animation passes its halfway point. startAnim computes the pivot, builds the animation
 * and registers this view as its time listener. interpolatedTime then switches the background at
 * most once per start.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.syvovio.synergystorage.R;

import java.lang.reflect.Field;

/**
 * 翻转的image view
 * 
 */
public class LandsFlipImageView extends ImageView implements RotateAnimation.InterpolatedTimeListener {

	private static final String TAG_LOG = "LandsFlipImageView";
	private RotateAnimation rotateAnim = null;
	private float cX;
	private float cY;
	private boolean enableRefresh;
	private boolean isChanged = false;
	
	public LandsFlipImageView(Context context) {
		super(context);
	}

	public LandsFlipImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public LandsFlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception from the superclass draw is caught and logged, so a failed bitmap draw
		// leaves the view undrawn for that frame instead of propagating.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Log.i(TAG_LOG, "Canvas: trying to use a recycled bitmap");
		}
	}

	// 旋转动画
	public void startAnim() {
		enableRefresh = true;
		Log.v(TAG_LOG, "startAnim()");
		// The pivot is the view center; a 200×100 view gives (100, 50).
		cX = super.getWidth() / 2f;
		cY = super.getHeight() / 2f;
		
		// 尚未布局时，改用ImageView的最大宽高求中心点
		if(cX == 0 || cY == 0) {
			// Before layout the size is 0, so the pivot comes from ImageView's max width and
			// height read by reflection. If those are unset or unreadable, the helper returns 0
			// and the pivot stays at 0.
			cX = getImageViewFieldValue(this, "mMaxWidth") / 2f;
			cY = getImageViewFieldValue(this, "mMaxHeight") / 2f;
		}
		
		
		rotateAnim = new RotateAnimation(cX, cY, false);
		Log.v(TAG_LOG, "myFlipImageView  cX:" + cX + "  cY:" + cY);
		if (null != rotateAnim) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);// 设置保持动画最后的状态
			this.startAnimation(rotateAnim);
		}
		
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// About 30% of the time the background becomes land_empty. Otherwise it alternates between
		// land_70_white and land_empty by isChanged, which flips on each such pass. enableRefresh
		// is cleared afterwards, so later frames of the same animation change nothing.
		if(enableRefresh&& interpolatedTime > 0.5f) {
			double now = Math.random();
			if ( now < 0.3 ) {
				setBackgroundColor( this.getResources().getColor(R.color.land_empty) );
			} else {
				if(isChanged) {
					setBackgroundColor( this.getResources().getColor(R.color.land_empty) );
				}else {
					setBackgroundColor( this.getResources().getColor(R.color.land_70_white) );
				}
				isChanged = !isChanged;
			}
			enableRefresh = false;
		}			
		
	}
	/**
	 * Returns the named int field only when it is above 0 and below Integer.MAX_VALUE. It returns
	 * 0 when the field is out of that range, missing or inaccessible.
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = field.getInt(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
		}
		return value;
	}
	
}
