/*
 * A ViewPager that keeps the current and previous page index and asks the attached page-number bar
 * to redraw on every page selection. setPageBar2ViewPager must be called before the first page
 * change, because the listener calls the bar directly.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syvovio.ss.landscape.ImageLoader;

public class LandViewPager extends ViewPager {

	private static final String TAG_LOG = "LandViewPager";
	private int mOldViewID = 0;
	private int mCurrentViewID = 0;
	private LandsPageNumbar mPagebar;
	private ImageLoader mImageLoader;

	/**
	 * Only onPageSelected does work. It shifts the current index into mOldViewID before storing
	 * the new one.
	 */
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int currentID) {
			mOldViewID = mCurrentViewID;
			mCurrentViewID = currentID;
			
			//刷新pagenum
			mPagebar.refreshPageNumBar(mCurrentViewID);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public LandViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(mOnPageChangeListener);
	}

	public LandViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(mOnPageChangeListener);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The current index is reset to 0 to match the first page ViewPager shows after a new
		// adapter. mOldViewID is left as it was.
		super.setAdapter(adapter);
		// 首次加载的view序号为0，
		mCurrentViewID = 0;
	}

	public int getCurrentID() {
		return mCurrentViewID;
	}

	public void setPageBar2ViewPager(LandsPageNumbar mLandsPageNumbar) {
		mPagebar = mLandsPageNumbar;
	}
	
}
