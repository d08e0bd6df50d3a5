/*
 * Grid adapter for landscape file browsing: each cell shows an icon and, except in image grids,
 * the file name. The FileType given to the constructor picks how cells render, and in SEE_MORE
 * grids each item's own type does. Thumbnails go through the app's ImageLoader, while fixed icons
 * come from resources.
 */
package com.syvovio.ss.landscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.synergystorage.R;

import java.util.List;

// 横屏GridView适配器
public class LandGridViewAdapter extends BaseAdapter {
	private List<FileInfo> list;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private FileInfo fileinfo;
	private FileInfo.FileType fileType;
	private ImageLoader mImageLoader;
	private List<String> listcatename;

	public LandGridViewAdapter(Context context, List<FileInfo> list,
			FileInfo.FileType filetype, ImageLoader mImageLoader) {
		this.mContext = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.fileType = filetype;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() {
		// Counts listcatename when it is set, otherwise the file list.
		return (listcatename != null) ? listcatename.size() : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewHolder from the tag when a recycled cell is passed, then sets the name's
	 * visibility on every call because the cell may have been used by either branch.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.landscape_gridview_cell, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.land_grid_cell_img);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.land_grid_cell_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		fileinfo = list.get(position);
		// Image grids show a placeholder background under the thumbnail and hide the name.
		if (fileType == FileInfo.FileType.IMAGE) {
			viewHolder.imageView.setBackgroundResource(R.drawable.land_default);
			viewHolder.textView.setVisibility(View.GONE);
		} else {
			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.textView.setText(fileinfo.fileName);
		}
		ImageView iconIv = viewHolder.imageView;
		if (fileType == FileInfo.FileType.AUDIO) {
			iconIv.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.file_icon_music));
		} else if (fileType == FileInfo.FileType.SEE_MORE) {
			// In mixed lists, audio gets the music icon, images and videos get a loaded thumbnail,
			// and other types get their own resource id.
			if (fileinfo.fileType == FileInfo.FileType.AUDIO) {
				iconIv.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.file_icon_music));
			} else if (fileinfo.fileType == FileInfo.FileType.IMAGE
					|| fileinfo.fileType == FileInfo.FileType.VIDEO) {
				mImageLoader.loadImage(fileinfo.filePath, iconIv, true,
						fileinfo.fileType);
			} else {
				int icon = fileinfo.getIconId();
				// Ids of 0 or less set no image.
				if (icon > 0)
					iconIv.setImageResource(icon);
			}
		} else {
			// Every other grid type, including IMAGE and VIDEO, loads a thumbnail using the grid's
			// type rather than the item's.
			mImageLoader.loadImage(fileinfo.filePath, iconIv, true, fileType);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
