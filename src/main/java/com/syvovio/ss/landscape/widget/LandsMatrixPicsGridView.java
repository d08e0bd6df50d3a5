/*
 * A GridView that cannot take focus or clicks and, once runTask is called, refreshes its adapter
 * every 3 seconds. The refresh runs through a handler on the thread that built the view and
 * continues until the view is detached. runTask needs an adapter already set through setAdapter.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.GridView;

import com.syvovio.ss.landscape.adapter.LandsMPicsGridAdapter;

import java.util.List;

public class LandsMatrixPicsGridView extends GridView{
	private int mItemNum;
	private boolean[] mAnimFlag = new boolean[mItemNum];
	
	private LandsFlipImageView[] mFlipImageItem = new LandsFlipImageView[mItemNum];
	// 每3秒刷新一次图片矩阵
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// Each run refreshes and then reschedules itself, so the chain continues until
			// removeCallbacks cancels the pending post.
			adapter.refresh();
			mHandler.postDelayed(switchTask, 3000);
		}
	};
	private LandsMPicsGridAdapter adapter;
	private List<Integer> listPosition;
	Handler mHandler = new Handler();

	public LandsMatrixPicsGridView(Context context) {
		super(context);
		init();
	}
	public LandsMatrixPicsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LandsMatrixPicsGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		this.setFocusable(false);
		this.setClickable(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void runTask() {
		// The adapter is read from the grid only when none is cached or the cached one is empty. A
		// nonempty adapter kept from an earlier call is reused.
		if (adapter == null || adapter.isEmpty()) {
			adapter = (LandsMPicsGridAdapter)this.getAdapter();
		}
		mItemNum = adapter.getCount();
		// Removing any pending post before running keeps a single refresh chain alive when runTask
		// is called more than once.
		mHandler.removeCallbacks(switchTask);
		switchTask.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The home layout is rebuilt on each return, so a detached grid stops refreshing.
		mHandler.removeCallbacks(switchTask);
	}

}
