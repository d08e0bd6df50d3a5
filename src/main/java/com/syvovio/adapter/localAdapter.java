/*
 * Shows a list of storage-volume FileInfo entries as rows with an icon, a label, and total and
 * available space. A row whose file name is '0', 'sdcard0' or 'legacy' gets the internal-storage
 * label and icon; any other name gets the external label and the sdcard icon. The constructor
 * reads the label prefixes from resources once, and each time a row is bound, the sizes are
 * fetched from FileUtil using the entry's path.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.List;

public class localAdapter extends BaseAdapter {
	public static String LOG_TAG = "localAdapter";
	/**
	 * Static, so each new adapter replaces the context that every instance sees.
	 */
	public static Context mContext;
	/**
	 * Static list shared by all instances; nothing in this class adds to it.
	 */
	public static ArrayList<FileInfo> mCheckedFiles = new ArrayList<FileInfo>();
	public static class ViewHolder {
		public ImageView img_head;
		public TextView title;
		public TextView mUseSpace;
		public TextView mAllSpace;
	}
	ViewHolder holder = null;
	private List<FileInfo> mdata = new ArrayList<FileInfo>();
	private FileInfo mfiles;
	private LayoutInflater mInflater;
	private String local_all = "";
	private String local_use = "";
	private String local_cunchu = "";
	private String out_cunchu  = "";
	public localAdapter(Context context, List<FileInfo> Folderdata) {
		mContext = context;
		mdata = Folderdata;
		mInflater = LayoutInflater.from(mContext);
		local_all = mContext.getResources().getString(R.string.local_all);
		local_use = mContext.getResources().getString(R.string.local_useful);
		local_cunchu = mContext.getResources().getString(R.string.local_cunchu);
		out_cunchu = mContext.getResources().getString(R.string.out_cunchu);
	}

	/**
	 * Swaps the list without notifying; rows change only after notifyDataSetChanged, which
	 * updateListView also calls.
	 */
	public void refreshData(List<FileInfo> data) {
		mdata = data;
	}

	@Override
	public int getCount() {
		return mdata != null ? mdata.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			return getListViewItem(position, convertView);
	}
	
	private View getListViewItem(int position, View convertView) {
		// Recycled rows reuse their cached holder, so every view is set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.local_listview, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.local_image);
			holder.title = (TextView) convertView.findViewById(R.id.local_name);
			holder.mUseSpace = (TextView) convertView.findViewById(R.id.local_usespace);
			holder.mAllSpace = (TextView) convertView.findViewById(R.id.local_allspace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		mfiles = mdata.get(position);
		setImageView(holder.img_head, mfiles);
		String displayName = mfiles.getFileName();
		Log.i("dev", displayName);
		// setImageView tests the same three names, so the label and the icon stay in step only
		// while both checks match.
		if(displayName.equals("0") || displayName.equals("sdcard0") || displayName.equals("legacy")){
			holder.title.setText(local_cunchu);
		}else{
			holder.title.setText(out_cunchu);
		}
		String allspace = FileUtil.getSDTotalSize(mfiles.getFilePath());
		holder.mAllSpace.setText(local_all + allspace);
		
		String usespace = FileUtil.getSDAvailableSize(mfiles.getFilePath());
		holder.mUseSpace.setText(local_use + usespace);
		return convertView;
	}
	
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Parses the string form of the SDK level; if it is not a number, the method returns
			// 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("dev", e.toString());
		}
		return version;
	}

	/*
	 * 设置列表中每行图标
	 * */
	private void setImageView(ImageView iv, FileInfo fileItem) {
		if(fileItem.getFileName().equals("0") || fileItem.getFileName().equals("sdcard0") || fileItem.getFileName().equals("legacy")){
			iv.setImageResource(R.drawable.file_icon_storage);
		}else{
			iv.setImageResource(R.drawable.file_icon_sdcard);
		}
	}


	public void updateListView(List<FileInfo> list) {
		mdata = list;
		notifyDataSetChanged();
	}
}
