/*
 * A LinearLayout list row that records its starting background color and strokes a yellow border,
 * one tenth of its height thick, when both flags are set through setFlag. The focus, selection and
 * click-listener overrides only log and delegate to the superclass, leaving the flags untouched.
 * The border therefore changes only through setFlag followed by a redraw.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.syvovio.synergystorage.R;

public class LandsListItemLayout extends LinearLayout {
	
	private boolean touchFlag = false;//触屏标志
	private boolean isChanged = false;//背景颜色改变标志
	private int oraginalBackgroudColor;
	
	public LandsListItemLayout(Context context) {
		super(context);
		init();
	}
	
	public LandsListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LandsListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
	    // The background is cast to ColorDrawable, so the row needs a plain color background when
	    // constructed. Any other drawable type fails the cast, and a missing background makes
	    // getColor throw.
	    ColorDrawable cdb = (ColorDrawable) this.getBackground();
	    oraginalBackgroudColor = cdb.getColor();
	}
	
	/**
	 * 设置边框
	 * @param changedFlag
	 * @param touchFlg
	 */
	public void setFlag(boolean changedFlag, boolean touchFlg) {
		// Only stores the flags; the caller must trigger a redraw for the border to appear or
		// vanish.
		isChanged = changedFlag;
		touchFlag = touchFlg;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if (isChanged) {
			if (touchFlag) {
				paint.setColor(getResources().getColor(R.color.land_yellow));
				paint.setStyle(Paint.Style.STROKE);
				// For example, an 80-pixel-high row gets an 8-pixel stroke.
				paint.setStrokeWidth(getHeight()/10);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			} 
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
		if (gainFocus) {
			Log.i("test", "land_my_list_item_linear onFocusChanged  focused");
		} else {
			Log.i("test", "land_my_list_item_linear onFocusChanged  unfocused");
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) { 			
			Log.i("test", "land_my_list_item_linear setSelected  selected");
		} else {
			Log.i("test", "land_my_list_item_linear setSelected  unselected");
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		Log.i("test", "land_my_list_item_linear setOnClickListener  ");
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
	}
	
}
