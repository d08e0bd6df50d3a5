/*
 * Adapts a list of folders followed by a list of files into grid cells, each with an icon and a
 * name. Positions below the folder count map to folders, and the rest map to files offset by that
 * count. Image files get a thumbnail fetched on a background AsyncTask through CoreApp.mBinder for
 * the device stored by setCacheHelp. The cell's ImageView tag holds the file location, so a late
 * result only lands on a view still showing that file. Other files get an icon picked from their
 * lower-cased extension through a map filled in the constructor.
 */
package com.syvovio.ss.landscape.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.synergystorage.javadata.JavaImageFile;
import com.zaltenix.corestorage.CoreApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LandShareGridAdapter extends BaseAdapter {

	public static final String TAG = "NetSShareAdapter";
	/**
	 * Shared holder that is reassigned on every getView call; it only points at the cell being
	 * bound at that moment.
	 */
	protected ViewHolder holder = null;
	protected Context mContext;
	/**
	 * Starts as an empty list so size checks in getItem work when the constructor receives null.
	 */
	protected List<JavaFolder> mFolderdata = new ArrayList<JavaFolder>();
	protected List<JavaFile> mFiledata = new ArrayList<JavaFile>();
	protected JavaFolder mfolders;
	protected JavaFile mfiles;
	protected String tmppathString;
	/**
	 * Device handed to getThumbnails by each ImageTask. It is read when the task runs, so
	 * setCacheHelp should be called before image cells bind.
	 */
	protected DeviceInfo tmpDeviceInfo;
	protected LayoutInflater mInflater;

	/**
	 * Maps a lower-case extension to a category code from 0 to 6, which getFileTypeId turns into a
	 * drawable.
	 */
	private HashMap<String, Integer> defaultTypeMap = new HashMap<String, Integer>();

	public void updateImageFileThumbnails(String pth) {
		tmppathString = pth;
	}

	public void setCacheHelp(DeviceInfo device) {
		tmpDeviceInfo = device;
	}

	public LandShareGridAdapter(Context context, List<JavaFolder> Folderdata,
			List<JavaFile> Filedata) {
		// Fills the extension map first so getMineType has entries before any cell binds.
		loadDefaultMineType();
		mContext = context;

		if (null != Folderdata) {
			mFolderdata = Folderdata;
		}

		if (null != Filedata) {
			mFiledata = Filedata;
		}

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		int count = 0;
		if (null != mFolderdata) {
			count = count + mFolderdata.size();
		}

		if (null != mFiledata) {
			count = count + mFiledata.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Folders come first, then files. With 3 folders and 2 files, position 4 gives
		// mFiledata.get(4 - 3), the second file. The one-list branches reduce to the same
		// indexing, and with both lists empty the result is null.
		if (0 == mFolderdata.size() && 0 != mFiledata.size()) {
			obj = mFiledata.get(position);

		} else if (0 != mFolderdata.size() && 0 == mFiledata.size()) {
			obj = mFolderdata.get(position);

		} else if (0 == mFolderdata.size() && 0 == mFiledata.size()) {
			obj = null;

		} else {
			int size = mFolderdata.size();
			if (position < size) {
				obj = mFolderdata.get(position);

			} else {
				obj = mFiledata.get(position - size);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.landscape_gridview_cell,
					null);

			holder.img_head = (ImageView) convertView
					.findViewById(R.id.land_grid_cell_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.land_grid_cell_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The folder count decides whether this position is a folder or a file, matching the order
		// used by getItem.
		int size = 0;
		if (null != mFolderdata) {
			size = mFolderdata.size();
		}

		if (position < size) {
			mfolders = mFolderdata.get(position);
			// Clearing the tag means a thumbnail task still running for this recycled view no
			// longer finds it, so it cannot overwrite the folder icon.
			holder.img_head.setTag(null);
			holder.img_head.setImageResource(R.drawable.file_icon_folder);
			String name = mfolders.getName();
			holder.name.setText(name);
			int num = mfolders.mAllDirectChildNum;
		} else {
			mfiles = (JavaFile) getItem(position);
			String path = mfiles.getLocation();
			String name = mfiles.getName();
			holder.name.setText(name);

			mfiles.getSize();

			if (mfiles instanceof JavaImageFile) {
				// load the thumbnail asynchronously, keyed by the file location
				if (holder.img_head.findViewWithTag(path) == null) {
					holder.img_head.setTag(path);
					new ImageTask(holder.img_head, this).execute(path);
				}

			} else {
				// Cleared for the same reason as folders: a pending thumbnail for an earlier file
				// must not replace this type icon.
				holder.img_head.setTag(null);
				setImageView(holder.img_head, name);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView img_head;
		public TextView name;
	}

	/**
	 * Result of an ImageTask: the bitmap (null when none came back) plus the location it was
	 * requested for.
	 */
	public class BitmapParam {
		Bitmap bt;
		String tag;
	}

	protected class ImageTask extends AsyncTask<Object, LandShareGridAdapter, BitmapParam> {

		LandShareGridAdapter share;
		ImageView view;

		public ImageTask(ImageView view, LandShareGridAdapter share) {
			this.share = share;
			this.view = view;
		}

		@Override
		protected BitmapParam doInBackground(Object... params) {
			BitmapParam bt = new BitmapParam();
			// Runs off the UI thread. params[0] is the location passed to execute, and
			// tmpDeviceInfo is read from the adapter at this moment.
			bt.bt = CoreApp.mBinder.getThumbnails(tmpDeviceInfo,
					(String) params[0]);
			bt.tag = (String) params[0];
			return bt;
		}

		@Override
		protected void onPostExecute(BitmapParam result) {
			// Returns the view only if its tag still equals the requested location, so a result
			// for a cell since recycled to another file is dropped. Afterwards the tag is emptied,
			// so a later bind of the same file starts a new task.
			ImageView imageView = (ImageView) view.findViewWithTag(result.tag);
			if (imageView != null) {
				if (result.bt != null) {
					imageView.setTag("");
					imageView.setImageBitmap(result.bt);
				} else {
					imageView.setImageResource(R.drawable.file_icon_photo);
				}
				imageView.setTag("");
			}

		}

		@Override
		protected void onProgressUpdate(LandShareGridAdapter... values) {
			super.onProgressUpdate(values);
		}

	}

	private void setImageView(ImageView iv, String filename) {
		int iconId = getFileTypeId(filename);
		// Only a positive id is applied; otherwise the view keeps whatever image it showed before.
		if (iconId > 0) {
			iv.setImageResource(iconId);
		}
	}

	/**
	 * Uses 1024-based units. For example, 1536 gives "1.5 KB", and 157286400 gives "150 MB"
	 * because values above 100 drop the decimal. Zero or a negative size gives "0B". Decimal
	 * separators follow the default locale.
	 */
	public String convertStorage(long size) {
		String strSize = null;
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb) {
			strSize = String.format("%.1f GB", (float) size / gb); // change to GB
		} else if (size >= mb) {
			float f = (float) size / mb;
			strSize = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f); // change to MB
		} else if (size >= kb) {
			float f = (float) size / kb;
			strSize = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f); // change to kb
		} else {
			if (size <= 0) {
				strSize = String.format("0B");
			} else {
				strSize = String.format("%d B", size); // change to byte
			}
		}
		return strSize;
	}

	private int getFileTypeId(String filename) {
		int type_id;

		// Takes the text after the last dot. A name without a dot yields index -1 + 1 = 0, so the
		// whole name is looked up: "README" becomes "readme", which is not in the map and falls
		// back to code 4.
		String mextraName = filename.substring(filename.lastIndexOf(".") + 1);
		mextraName = mextraName.toLowerCase();
		// These cases match the codes stored by loadDefaultMineType; the default branch covers any
		// other value.
		switch (getMineType(mextraName)) {
		case 0:// folder
			type_id = R.drawable.file_icon_folder;
			break;
		case 1:// photo
			type_id = R.drawable.file_icon_photo;
			break;
		case 2:// music
			type_id = R.drawable.file_icon_music;
			break;
		case 3:// movie
			type_id = R.drawable.file_icon_movie;
			break;
		case 4:// other
			type_id = R.drawable.file_icon_txt;
			break;
		case 5:// apk
			type_id = R.drawable.file_icon_apk;
			break;
		case 6:// zip
			type_id = R.drawable.file_icon_zip;
			break;
		default:
			type_id = R.drawable.file_icon_txt;
			break;
		}
		return type_id;
	}

	/**
	 * Keys must be lower case, because getFileTypeId lower-cases the extension before looking it
	 * up.
	 */
	private void loadDefaultMineType() {
		defaultTypeMap.put("folder", 0);
		// photo
		defaultTypeMap.put("png", 1);
		defaultTypeMap.put("jpg", 1);
		defaultTypeMap.put("jpeg", 1);
		defaultTypeMap.put("gif", 1);
		defaultTypeMap.put("bmp", 1);
		// music
		defaultTypeMap.put("mp3", 2);
		defaultTypeMap.put("wav", 2);
		defaultTypeMap.put("ogg", 2);
		defaultTypeMap.put("wma", 2);
		defaultTypeMap.put("wave", 2);
		defaultTypeMap.put("midi", 2);
		defaultTypeMap.put("mp2", 2);
		defaultTypeMap.put("aac", 2);
		defaultTypeMap.put("amr", 2);
		defaultTypeMap.put("ape", 2);
		defaultTypeMap.put("flac", 2);
		defaultTypeMap.put("m4a", 2);
		// movie
		defaultTypeMap.put("avi", 3);
		defaultTypeMap.put("flv", 3);
		defaultTypeMap.put("f4v", 3);
		defaultTypeMap.put("mpg", 3);
		defaultTypeMap.put("mp4", 3);
		defaultTypeMap.put("rmvb", 3);
		defaultTypeMap.put("rm", 3);
		defaultTypeMap.put("mkv", 3);
		defaultTypeMap.put("vob", 3);
		defaultTypeMap.put("ts", 3);
		defaultTypeMap.put("m2ts", 3);
		defaultTypeMap.put("m2p", 3);
		defaultTypeMap.put("wmv", 3);
		defaultTypeMap.put("asf", 3);
		defaultTypeMap.put("d2v", 3);
		defaultTypeMap.put("ogm", 3);
		defaultTypeMap.put("3gp", 3);
		defaultTypeMap.put("divx", 3);
		defaultTypeMap.put("mpeg", 3);
		defaultTypeMap.put("m4v", 3);
		defaultTypeMap.put("mov", 3);
		defaultTypeMap.put("tp", 3);
		defaultTypeMap.put("iso", 3);
		defaultTypeMap.put("rt", 3);
		defaultTypeMap.put("qt", 3);
		defaultTypeMap.put("ram", 3);
		defaultTypeMap.put("vod", 3);
		defaultTypeMap.put("dat", 3);
		// document
		defaultTypeMap.put("pdf", 4);
		defaultTypeMap.put("excel", 4);
		defaultTypeMap.put("word", 4);
		defaultTypeMap.put("html", 4);
		defaultTypeMap.put("log", 4);
		defaultTypeMap.put("xml", 4);
		defaultTypeMap.put("json", 4);
		defaultTypeMap.put("txt", 4);

		// apk
		defaultTypeMap.put("apk", 5);

		// zip
		defaultTypeMap.put("zip", 6);
		defaultTypeMap.put("rar", 6);
	}

	/**
	 * Unknown keys map to 4, the document category, so the text icon is the fallback.
	 */
	public Integer getMineType(String str) {
		if (defaultTypeMap.containsKey(str)) {
			return defaultTypeMap.get(str);
		} else {
			return 4;
		}
	}
}
