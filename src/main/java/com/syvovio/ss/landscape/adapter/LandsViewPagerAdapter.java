/*
 * Serves a fixed list of ready-made page views; each page view is itself the key object the pager
 * keeps.
 */
package com.syvovio.ss.landscape.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a landscape content view, one View each.
 */
public class LandsViewPagerAdapter extends PagerAdapter {
	private final List<View> mViews;

	public LandsViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mViews.get(position);
		// A View can have only one parent and addView throws if it already has one, so a page
		// still attached elsewhere is detached first.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
