/*
 * A bar of up to six numbered page buttons and a total-pages label that follows a LandViewPager.
 * initPageNumbar sets the page count and draws the bar. refreshPageNumBar then slides a six-number
 * window so the current page stays visible, and clicking a number moves the pager there and
 * redraws. mStartPage, the zero-based page in the first slot, persists between calls.
 * setViewPager2PageBar must come before initPageNumbar or any click, since both use the pager.
 */
package com.syvovio.ss.landscape.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.synergystorage.R;

import java.util.List;

public class LandsPageNumbar extends LinearLayout {
	private Context context;
	private TextView mPageTotal;
	private int mTotalNum;

	private LandViewPager mViewPager;
	private LandTextView mPageNum[];
	private List<FileInfo> mListCurrentList;
	private int mOldViewId = 0;
	private int mCurrentViewID = 0;

	private int mStartPage = 0;
	private int mOldStartPage = 0;
	private int direction;// 方向正负
	private ImageLoader mImageLoader;
	private int numItemPerPage;

	public int getmStartPage() {
		return mStartPage;
	}

	public void setmStartPage(int mStartPage) {
		this.mStartPage = mStartPage;
	}

	public LandsPageNumbar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LandsPageNumbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LandsPageNumbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.landscape_page_num, this,
				true);
		// Six slots map to land_page_num_1 onward. Ids are taken as consecutive (land_page_num_1 +
		// j).
		mPageNum = new LandTextView[6];
		mPageTotal = (TextView) findViewById(R.id.land_page_total);
	}

	public void setViewPager2PageBar(LandViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}

	/**
	 * Resets the window and the current index to 0, so the first refresh measures its direction
	 * from page 0.
	 */
	public void initPageNumbar(int totalPage) {
		mStartPage = 0;
		mCurrentViewID = 0;
		mTotalNum = totalPage;// 页数
		mPageTotal.setText("共" + mTotalNum + "页");
		// 底部页数显示
		refreshPageNumBar(mViewPager.getCurrentID());
	}

	/**
	 * 更新页数显示
	 * 
	 * @param currentID
	 * 
	 */
	public void refreshPageNumBar(int currentID) {
		// direction is the signed step from the previous index, and relativepagenum is the current
		// page's slot inside the window.
		mOldViewId = mCurrentViewID;
		mCurrentViewID = currentID;
		// 相差正负
		direction = (mCurrentViewID - mOldViewId);

		int relativepagenum = mCurrentViewID - mStartPage;// 相对下标

		// These ranges decide how far the window slides. Forward onto slot 4 or 5, it slides right
		// by relativepagenum − 1, capped by pageright. Backward onto slot 0 or 1, it slides left
		// by 4 − relativepagenum, capped by pageleft. Example: with 10 pages and start 0, moving
		// from index 3 to 4 gives relative 4, rightmoverange 3 and pageright 4. The start becomes
		// 3, the slots show 4 to 9, and the current page sits in slot 1.
		int leftmoverange = 4 - relativepagenum;
		int rightmoverange = relativepagenum - 1;

		int[] mPageNumArray = new int[mTotalNum];// 所有页数

		int currentnum = 0;// 要显示的页数钮个数
		int hidenum = 0;// 要隐藏的页数钮个数

		int pageleft;
		int pageright;
		mOldStartPage = mStartPage;

		for (int i = 0; i < mTotalNum; i++) {
			mPageNumArray[i] = i + 1;
		}
		// 计算要显示几个页数按钮，要隐藏几个
		if (mTotalNum <= 6) {

			// With six or fewer pages, every page gets a slot and the unused slots are hidden.
			// pageleft and pageright are 0, so the window never slides.
			currentnum = mTotalNum;
			hidenum = 6 - currentnum;

			pageleft = 0;
			pageright = 0;

		} else {

			currentnum = 6;
			pageleft = mStartPage;
			pageright = mTotalNum - mStartPage - currentnum;
			hidenum = 0;
		}
		// 是否应该移动
		if (direction > 0) {

			if (relativepagenum >= 4) {
				if (pageright > rightmoverange) {
					// 正向移动，移动范围还有
					mStartPage = mStartPage + rightmoverange;
				} else {
					// 正向移动，移动范围不足，移动至尽头
					mStartPage = mStartPage + pageright;
				}
			}
		} else if (direction < 0) {

			if (relativepagenum <= 1) {
				if (pageleft > leftmoverange) {
					// 负向移动，移动范围还有
					mStartPage = mStartPage - leftmoverange;
				} else {
					// 负向移动，移动范围不足，移动至尽头
					mStartPage = mStartPage - pageleft;
				}
			}
		}

		for (int j = 0; j < currentnum; j++) {// 需要自动显示的内容
			Log.i("test", "mStartPage" + mStartPage);// 传进来是0第一页
			// Slot views are found by adding j to the first slot id, relying on consecutive ids.
			// Each slot shows mPageNumArray[mStartPage] + j, which equals mStartPage + j + 1.
			mPageNum[j] = (LandTextView) findViewById(R.id.land_page_num_1 + j);
			mPageNum[j].setText(String.valueOf(mPageNumArray[mStartPage] + j));
			mPageNum[j].setBackgroundColor(getResources().getColor(
					R.color.land_action_bar_bgc));
			mPageNum[j].setOnClickListener(pageClick);
			mPageNum[j].setFocusable(true);
			mPageNum[j].setSelected(true);
			mPageNum[j].setFocusable(true);
			mPageNum[j].setVisibility(View.VISIBLE);
		}

		for (int k = 0; k < hidenum; k++) {// 需要自动隐藏的内容
			mPageNum[currentnum + k] = (LandTextView) findViewById(R.id.land_page_num_1
					+ currentnum + k);
			mPageNum[currentnum + k].setVisibility(View.GONE);
		}
		// 默认焦点
		mPageNum[mCurrentViewID - mStartPage].setBackgroundColor(getResources()
				.getColor(R.color.land_empty));
		mPageNum[mCurrentViewID - mStartPage].setSelected(true);
	}

	private OnClickListener pageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The slot index is the clicked view's id minus the first slot id. Its 1-based label
			// minus one gives the zero-based pager index.
			int currentID = Integer
					.parseInt(mPageNum[v.getId() - R.id.land_page_num_1]
							.getText().toString()) - 1;
			// The pager's own page listener may refresh the bar as well. A second refresh with the
			// same index has direction 0, so the window does not move again.
			mViewPager.setCurrentItem(currentID);// 跳转到当前点击ID所在的View
			refreshPageNumBar(currentID);
		}
	};

}
