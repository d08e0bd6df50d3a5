/*
 * Feeds FileInfo rows into a list or grid by inflating R.layout.listview and filling in the icon,
 * name, item count or size, and modification date. The caller's list is held by reference.
 * updateListView swaps in a new list and tells attached views to redraw.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.synergystorage.R;

import java.util.List;

/**
 * Rows of files and folders: icon, name, item count or size, and date.
 */
public class FilesAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Not final because updateListView replaces it; a null list yields zero rows in getCount.
	 */
	private List<FileInfo> mFiles;

	public FilesAdapter(Context context, List<FileInfo> files) {
		mContext = context;
		mFiles = files;
	}

	/**
	 * Attached views redraw only after notifyDataSetChanged, so a new list has to arrive through
	 * here to appear.
	 */
	public void updateListView(List<FileInfo> files) {
		mFiles = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview, parent, false);
		}
		// An icon id of zero or less is replaced by the unknown-file icon; folders show their
		// child count followed by the item suffix, and files show their size string.
		FileInfo file = mFiles.get(position);
		((ImageView) convertView.findViewById(R.id.file_image)).setImageResource(
				file.getIconId() > 0 ? file.getIconId() : R.drawable.file_icon_unknown);
		((TextView) convertView.findViewById(R.id.file_name)).setText(file.getFileName());
		((TextView) convertView.findViewById(R.id.file_count)).setText(
				file.isDirectory() ? file.getCount() + "项" : file.getFileSize());
		((TextView) convertView.findViewById(R.id.file_time)).setText(file.getModifiedDate());
		// The shared row layout includes a checkbox that this adapter never uses, so it is hidden
		// on every row.
		convertView.findViewById(R.id.chb).setVisibility(View.GONE);
		return convertView;
	}
}
