/*
 * An ImageView that draws a yellow border over its image while it is focused or pressed. The focus
 * and touch handlers set two flags and request a redraw. onDraw strokes the border only when both
 * flags are true.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvovio.synergystorage.R;

public class LandImageItem extends ImageView {

	private boolean touchFlag = false;//触屏标志
	private boolean ischanged = false;//背景颜色改变标志
	
	public LandImageItem(Context context) {
		super(context);
	}
	
	public LandImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LandImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if (ischanged) {
			if (touchFlag) {
				paint.setColor(getResources().getColor(R.color.land_yellow));
				paint.setStyle(Paint.Style.STROKE);
				// The stroke is one tenth of the view height; a 120-pixel-high item gets 12
				// pixels. The rectangle runs along the view edges, so half of the stroke falls
				// outside the bounds.
				paint.setStrokeWidth(getHeight()/10);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			touchFlag = true;
			ischanged = true;
			invalidate();
		} else {
			// touchFlag is false, so the redraw this requests paints no border. ischanged is reset
			// before that redraw actually runs, which also keeps the border off.
			ischanged = true;
			touchFlag = false;
			invalidate();
			ischanged = false;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Press shows the border, and release or cancel removes it. The superclass still receives
		// every event and its result is returned unchanged, so click and touch listeners keep
		// working.
		case MotionEvent.ACTION_DOWN:
			Log.i("test", "MyTextView onTouchEvent  ACTION_DOWN");
			touchFlag = true;
			ischanged = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i("test", "MyTextView onTouchEvent  ACTION_UP");
			ischanged = true;
			touchFlag = false;
			invalidate();
			ischanged = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
