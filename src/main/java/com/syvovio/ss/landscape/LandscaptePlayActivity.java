/*
 * Landscape full-screen viewer, shown inside a Dialog, that pages through FileInfo images in a
 * ViewPager and runs a slideshow. Calls must go in this order: a constructor that inflates the
 * layout, then initLandPlay to bind the buttons, then a setLandPlay overload to load files and
 * start the timer. A Runnable reposted on mHandler every 3000 ms shares mCurrentNum and bIsPlay
 * with the buttons, the page-change listener and the page taps. bIsPlay decides whether each tick
 * advances.
 */
package com.syvovio.ss.landscape;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileOperationManager;
import com.syvovio.ss.landscape.widget.LandsFlipImageView;
import com.syvovio.synergystorage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

// 横屏页面管理
public class LandscaptePlayActivity extends LinearLayout {
	private Context mContext;
	private View convertView;
	private ViewPager mViewPager;
	private TextView mPlay;
	private TextView mPrev;
	private TextView mNext;
	private TextView mShare;
	private TextView mBack;
	private ImageLoader mImageLoader;
	private ViewPagerAdapter mPageAdapter;
	private int mCurrentNum;
	private int mPageNum;
	private int mOldNum;
	private List<FileInfo> filelist;
	private LinearLayout mPlayActionLinear;
	private Dialog dialog;
	/**
	 * True while the slideshow advances; Play sets it and a tap on the page image clears it.
	 */
	private boolean bIsPlay;
	private int mIsPlay;

	public LandscaptePlayActivity(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LandscaptePlayActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor and the (Context, ImageLoader) one set mContext and inflate the
	 * layout; initLandPlay reads convertView, so the view must come from one of them.
	 */
	public LandscaptePlayActivity(Context context) {
		super(context);
		this.mContext = context;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.landscape_play, this, true);
	}

	public LandscaptePlayActivity(Context context, ImageLoader mLoader) {
		super(context);
		this.mContext = context;
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.landscape_play, this, true);
		mImageLoader = mLoader;
	}

	/**
	 * Finds the action bar, the pager and five buttons in the inflated layout, labels them and
	 * gives each its own listener instance; must run before setLandPlay, which uses
	 * mPlayActionLinear and mViewPager.
	 */
	public void initLandPlay() {
		mPlayActionLinear = (LinearLayout) convertView
				.findViewById(R.id.land_linear_play_action);
		mViewPager = (ViewPager) convertView
				.findViewById(R.id.land_play_viewpager);
		mPlay = (TextView) convertView.findViewById(R.id.land_play_play);
		mPrev = (TextView) convertView.findViewById(R.id.land_play_prev);
		mNext = (TextView) convertView.findViewById(R.id.land_play_next);
		mShare = (TextView) convertView.findViewById(R.id.land_play_share);
		mBack = (TextView) convertView.findViewById(R.id.land_play_back);
		mPlay.setText(getResources().getString(R.string.land_play));
		mPrev.setText(getResources().getString(R.string.land_prev));
		mNext.setText(getResources().getString(R.string.land_next));
		mShare.setText(getResources().getString(R.string.control_gx));
		mBack.setText(getResources().getString(R.string.land_back));
		mPlay.setOnClickListener(new playOnClicklistener());
		mPrev.setOnClickListener(new playOnClicklistener());
		mNext.setOnClickListener(new playOnClicklistener());
		mShare.setOnClickListener(new playOnClicklistener());
		mBack.setOnClickListener(new playOnClicklistener());
	}

	/**
	 * listfile must be an ArrayList because of the cast below, and non-empty because the timer
	 * divides by its size; isplay true hides the action bar and lets ticks advance.
	 */
	public void setLandPlay(Dialog dlg, List<FileInfo> listfile,
			boolean isplay, int num) {
		filelist = listfile;
		dialog = dlg;
		mCurrentNum = num;
		bIsPlay = isplay;
		mIsPlay = isplay ? GONE : VISIBLE;
		mPlayActionLinear.setVisibility(mIsPlay);
		mPageNum = filelist.size();
		mPageAdapter = new ViewPagerAdapter((ArrayList<FileInfo>) filelist,
				mContext);
		mPageAdapter.notifyDataSetChanged();
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setCurrentItem(mCurrentNum, true);
		// Runs the first tick now. The task then reposts itself every 3000 ms on mHandler until
		// the view leaves its dialog.
		mHandler.removeCallbacks(switchTask);
		switchTask.run();
	}

	/**
	 * Shows one file with play off; mCurrentNum keeps its old value, but with one page the first
	 * tick computes mCurrentNum % 1 = 0 and selects that page.
	 */
	public void setLandPlay(Dialog dlg, FileInfo file) {
		filelist = new ArrayList<FileInfo>();
		filelist.clear();
		filelist.add(file);
		dialog = dlg;
		bIsPlay = false;
		mPlayActionLinear.setVisibility(View.VISIBLE);
		mPageNum = filelist.size();
		mPageAdapter = new ViewPagerAdapter((ArrayList<FileInfo>) filelist,
				mContext);
		mPageAdapter.notifyDataSetChanged();
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setCurrentItem(mCurrentNum, true);
		// Clearing pending ticks first keeps a single loop running when setLandPlay is called
		// again.
		mHandler.removeCallbacks(switchTask);
		switchTask.run();
	}

	// 点击事件
	private class playOnClicklistener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 播放
			case R.id.land_play_play: {
				bIsPlay = true;
				mPlayActionLinear.setVisibility(View.GONE);
				break;
			}
			// 上一张
			case R.id.land_play_prev: {
				// The guard uses the stored index, but the step starts from the pager's actual
				// page.
				if (mCurrentNum == 0)
					break;
				mCurrentNum = mViewPager.getCurrentItem();
				mCurrentNum = mCurrentNum - 1;
				mViewPager.setCurrentItem(mCurrentNum, true);
				break;
			}
			// 下一张
			case R.id.land_play_next: {
				if (mCurrentNum == mPageNum - 1)
					break;
				mCurrentNum = mViewPager.getCurrentItem();
				mCurrentNum = mCurrentNum + 1;
				mViewPager.setCurrentItem(mCurrentNum, true);
				break;
			}
			// 共享
			case R.id.land_play_share: {
				int position = mViewPager.getCurrentItem();
				String filepath = filelist.get(position).filePath;
				FileOperationManager
						.operationOnGx(mContext, filepath);
				break;
			}
			// 返回
			case R.id.land_play_back: {
				// Dismissing detaches this view, and onDetachedFromWindow then stops the timer.
				dialog.dismiss();
				break;
			}
			}
		}
	}

	// 每3秒切换一次页面，播放状态下自动前进
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// Wraps the index, e.g. with 5 pages the 5 left by the last increment becomes 0, so
			// play loops to the first page; after a manual swipe to page 2, onPageSelected stores
			// 2, so the next tick shows page 2 once more before advancing.
			mCurrentNum = mCurrentNum % mPageNum;
			mViewPager.setCurrentItem(mCurrentNum, true);
			// When not playing, each tick re-selects the same page.
			if (bIsPlay) {
				mCurrentNum++;
			}
			mHandler.postDelayed(switchTask, 3000);
		}
	};

	/**
	 * Bound to the Looper of the thread that constructs the view, so the task runs on that thread.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending tick so the self-reposting task stops once the view is detached.
		mHandler.removeCallbacks(switchTask);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currentID) {
			// Keeps the shared index in step with swipes and with the moves made by the buttons
			// and the timer.
			mOldNum = mCurrentNum;
			mCurrentNum = currentID;
		}
	};

	private class ViewPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<FileInfo> list;
		private DisplayImageOptions options;

		public ViewPagerAdapter(ArrayList<FileInfo> mList, Context mContext) {
			inflater = LayoutInflater.from(mContext);
			list = mList;
			// Clears the view before loading, caches on disk, scales exactly, decodes as RGB_565,
			// follows EXIF orientation and fades in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					container, false);
			assert imageLayout != null;
			final LandsFlipImageView imageView = (LandsFlipImageView) imageLayout
					.findViewById(R.id.image);
			// Tapping a page stops play and shows the action bar again.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bIsPlay = false;
					mPlayActionLinear.setVisibility(View.VISIBLE);
				}
			});
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage("file://" + list.get(position).getFilePath(),
							imageView, options);
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}
	}
}
