/*
 * Shows every picture, sorted by date, as a grid of thumbnails loaded through ImageLoader. A tap
 * swaps the content view to a full-screen ImageViewTouch showing that picture. Back from full
 * screen rebuilds the grid, and back from the grid finishes. The sorted list arrives later in
 * onGetSortFileResult and is shared through childList by the grid adapter and setImage.
 */
package com.syvovio.childactivity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileSortHelper;
import com.syvovio.help.FileUtil;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.ss.sync.SSAsyncFileCallback;
import com.syvovio.ss.sync.SSFileSort;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures as a grid of thumbnails; a tap shows one full screen, where the left and right
 * keys move to the previous and next picture.
 */
public class ImageViewActivity extends SSActivity implements SSAsyncFileCallback {
	boolean mPaused;
	int mCurrentPosition;
	/**
	 * Replaced as a whole by the sorted result; the grid adapter reads it on every call, so it
	 * always shows the latest list.
	 */
	List<FileInfo> childList = new ArrayList<FileInfo>();
	private ImageLoader mImageLoader;
	private ImageViewTouch mViewImage;
	/**
	 * True while the full-screen layout is set; it decides what back does and whether a new result
	 * refreshes the grid.
	 */
	private boolean mFullScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO, FileUtil.getAppVersion(this),
				new File(getCacheDir(), "thumb"));
		showGrid();
		SSFileSort.getFileSort(this, this, FileSortHelper.SortMethod.date, FileUtil.Type.IMAGE);
	}

	/**
	 * Sets the layout and a new adapter each time, so returning from full screen shows childList
	 * as it is now.
	 */
	private void showGrid() {
		mFullScreen = false;
		setContentView(R.layout.image_layout);
		findViewById(R.id.image_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		GridView grid = (GridView) findViewById(R.id.child_grid);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return childList.size();
			}

			public Object getItem(int position) {
				return childList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.image_grid_view_item, parent, false);
				}
				ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
				// The photo icon goes in first, so a recycled cell never shows the previous
				// picture while the loader works.
				image.setImageResource(R.drawable.file_icon_photo);
				mImageLoader.loadImage(childList.get(position).getFilePath(), image, true, FileInfo.FileType.IMAGE);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFullScreen(position);
			}
		});
	}

	private void showFullScreen(int position) {
		mFullScreen = true;
		setContentView(R.layout.image_view);
		findViewById(R.id.image_view_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mViewImage = (ImageViewTouch) findViewById(R.id.image);
		mViewImage.setEnableTrackballScroll(true);
		mViewImage.setFocusableInTouchMode(true);
		// Focus moves to the image so that key events reach it.
		mViewImage.requestFocus();
		setImage(position, true);
	}

	/** Shows the picture at position full screen; centre re-fits it in the view. */
	void setImage(int position, boolean center) {
		mCurrentPosition = position;
		FileInfo picture = childList.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the picture's size, not its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getFilePath(), options);
		// The longer side is divided by 2048: 4000 px gives 1 (full size), 6000 px gives 2, and
		// anything under 2048 px, or an unreadable file with bounds of -1, gives 0, raised to 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2048);
		options.inJustDecodeBounds = false;
		mViewImage.setImageBitmap(BitmapFactory.decodeFile(picture.getFilePath(), options));
		if (center) {
			mViewImage.center(true, true);
		}
		((TextView) findViewById(R.id.image_view_name)).setText(picture.getFileName());
	}

	@Override
	public void onGetSortFileResult(List<FileInfo> result) {
		childList = result;
		// The grid is notified only while it is on screen; in full screen, the new list appears
		// when showGrid builds a fresh adapter.
		if (!mFullScreen) {
			((BaseAdapter) ((GridView) findViewById(R.id.child_grid)).getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		mPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mPaused = false;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Full screen returns to the grid; the grid itself finishes the activity.
		if (mFullScreen) {
			showGrid();
		} else {
			finish();
		}
	}
}
