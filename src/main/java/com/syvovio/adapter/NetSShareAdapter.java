/*
 * Presents another device's shared folder as a single list. Positions below the folder count map
 * to subfolders, and the rest map to files, offset by that count. Folders show the folder icon and
 * their direct child count. Files show their size and, for pictures, a thumbnail fetched through
 * CoreApp.mBinder for the device set with setCacheHelp, falling back to a type icon.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.zaltenix.corestorage.CoreApp;

import java.util.List;

/**
 * Rows of a folder another device shares: its subfolders first, then its files. Pictures show
 * the device's thumbnail once it has arrived.
 */
public class NetSShareAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<JavaFolder> mFolders;
	private final List<JavaFile> mFiles;
	/**
	 * Null until setCacheHelp is called; it is passed unchanged to every thumbnail lookup.
	 */
	private DeviceInfo mDevice;

	public NetSShareAdapter(Context context, List<JavaFolder> subFolders, List<JavaFile> subFiles) {
		mContext = context;
		mFolders = subFolders;
		mFiles = subFiles;
	}

	/** The device the thumbnails come from. */
	public void setCacheHelp(DeviceInfo device) {
		mDevice = device;
	}

	/**
	 * A null folder list counts as zero, so getCount and getItem still work when only files are
	 * present.
	 */
	private int folderCount() {
		return mFolders == null ? 0 : mFolders.size();
	}

	@Override
	public int getCount() {
		return folderCount() + (mFiles == null ? 0 : mFiles.size());
	}

	@Override
	public Object getItem(int position) {
		// With 3 folders and 5 files, position 2 gives mFolders.get(2) and position 4 gives
		// mFiles.get(1).
		return position < folderCount() ? mFolders.get(position) : mFiles.get(position - folderCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.share_download, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.share_image);
		TextView name = (TextView) convertView.findViewById(R.id.share_name);
		TextView count = (TextView) convertView.findViewById(R.id.share_count);
		// Folders and files share one row layout, so the item's class decides how the row is
		// filled.
		Object item = getItem(position);
		if (item instanceof JavaFolder) {
			JavaFolder folder = (JavaFolder) item;
			image.setImageResource(R.drawable.file_icon_folder);
			name.setText(folder.getName());
			count.setText(folder.mAllDirectChildNum + "项");
		} else {
			JavaFile file = (JavaFile) item;
			name.setText(file.getName());
			// The byte count is formatted by FileUtil.convertStorage.
			count.setText(FileUtil.convertStorage(file.getSize()));
			// A thumbnail is requested only for pictures and only while the binder exists; a null
			// result falls through to the photo icon, and a later getView call asks again.
			Bitmap thumbnail = null;
			if (file.getFileType() == JavaFile.FileType.IMAGE && CoreApp.mBinder != null) {
				thumbnail = CoreApp.mBinder.getThumbnails(mDevice, file.getLocation());
			}
			if (thumbnail != null) {
				image.setImageBitmap(thumbnail);
			} else {
				// Pictures, audio and video get their own icons; any other file type gets the text
				// icon.
				image.setImageResource(file.getFileType() == JavaFile.FileType.IMAGE ? R.drawable.file_icon_photo
						: file.getFileType() == JavaFile.FileType.AUDIO ? R.drawable.file_icon_music
								: file.getFileType() == JavaFile.FileType.VIDEO ? R.drawable.file_icon_movie
										: R.drawable.file_icon_txt);
			}
		}
		return convertView;
	}
}
