/*
 * A TextView that draws a fixed 10-pixel yellow border around its text while it is focused,
 * pressed, or has both flags set through setFlag. Focus changes and touch events set the flags and
 * invalidate, and onDraw reads the flags after the text is drawn. The page-number bar uses these
 * as its numbered buttons.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syvovio.synergystorage.R;

public class LandTextView extends TextView {

	private boolean touchFlag = false;//触屏标志
	private boolean ischanged = false;//背景颜色改变标志
	
	public LandTextView(Context context) {
		super(context);
	}
	
	public LandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LandTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置边框
	 * @param changedFlag
	 * @param touchFlg
	 */
	public void setFlag(boolean changedFlag, boolean touchFlg) {
		ischanged = changedFlag;
		touchFlag = touchFlg;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if (ischanged) {
			if (touchFlag) {
				paint.setColor(getResources().getColor(R.color.land_yellow));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10);
				
				canvas.drawRect(0,0,getWidth(),getHeight(), paint);
			}
		}
	}
	
	/**
	 * Shrinks the canvas clip bounds by the padding on each side. For example, a clip 200 wide
	 * with padding 10 on the left and right gives left 10 and right 190.
	 */
	Rect getRect(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		rect.bottom -= this.getPaddingBottom();
		rect.right  -= this.getPaddingRight();
	    rect.left   += this.getPaddingLeft();
	    rect.top    += this.getPaddingTop();
	    return rect;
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
			// Clearing touchFlag before invalidating makes the next onDraw skip the border.
			// ischanged is then reset as well.
			ischanged = true;
			touchFlag = false;
			invalidate();
			ischanged = false;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Press turns the border on, and release or cancel turns it off; every event still goes on
		// to the superclass.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchFlag = true;
			ischanged = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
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
