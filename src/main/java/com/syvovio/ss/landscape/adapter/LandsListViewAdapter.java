/*
 * Shows "/"-separated paths as side-bar rows, each with a folder image and the last path segment
 * as its name, and highlights the row chosen through setClickPostion. The adapter keeps the
 * current and previous selection indexes. setClickPostion shifts them and triggers a redraw, and
 * getView picks each row's background from them.
 */
package com.syvovio.ss.landscape.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.ss.landscape.widget.LandsListItemLayout;
import com.syvovio.synergystorage.R;

import java.util.List;
import java.util.StringTokenizer;

public class LandsListViewAdapter extends BaseAdapter {
	private List<String> listcateName;
	private List<FileInfo> list;
	private Context mContext;
	private boolean showbgPic;
	/**
	 * A value of -1 means nothing is selected yet, so no row position matches it.
	 */
	private int selectedPosition = -1;
	private int oldPosition = -1;
	private boolean isSelected,isOld;

	public LandsListViewAdapter(Context context,List<String> name, FileInfo.FileType mFiletype,boolean showPic) {
		mContext = context;
		this.showbgPic = showPic;
		this.listcateName = name;
	}

	@Override
	public int getCount() {
		return listcateName!=null?listcateName.size():list.size();
	}

	@Override
	public Object getItem(int position) {
		return listcateName!=null?listcateName.get(position):list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.landscape_listview_item, null);
			viewHolder.linear = (LandsListItemLayout)convertView.findViewById(R.id.land_list_item);
			viewHolder.frame = (FrameLayout)convertView.findViewById(R.id.land_list_item_frame);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.land_list_item_img);
			viewHolder.textonly = (TextView)convertView.findViewById(R.id.land_list_item_only_text);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.land_list_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// showbgPic chooses between the framed image layout and the text-only layout for every
		// row.
		if(showbgPic){
			viewHolder.frame.setVisibility(View.VISIBLE);
			viewHolder.textonly.setVisibility(View.GONE);
		}else{
			viewHolder.frame.setVisibility(View.GONE);
			viewHolder.textView.setVisibility(View.VISIBLE);
		}
		
		//取出bitmap
		viewHolder.imageView.setImageBitmap((BitmapFactory.decodeResource(mContext.getResources(), R.drawable.land_folder)));
		// The full path is reduced to its last segment, so "/music/rock" shows as "rock".
		viewHolder.textView.setText(pathCascadeName(listcateName.get(position)));
		//设置背景色
		viewHolder.linear.setBackgroundColor(mContext.getResources().getColor(R.color.land_side_bar_bgc));
		//选中项设置颜色
		if(position == selectedPosition && (isSelected)){
			// Each bind first resets the background to the side-bar color because rows are
			// recycled. Only the selected position then gets the highlight color.
			viewHolder.linear.setBackgroundColor(mContext.getResources().getColor(R.color.land_empty));
		}
		//更新之前点击的选中项
		if(position == oldPosition && (isOld)){
			// The row selected before the last click is set back to the side-bar color.
			viewHolder.linear.setBackgroundColor(mContext.getResources().getColor(R.color.land_side_bar_bgc));
		}
		
		return convertView;
	}

	// last segment of a "/"-separated path
	private String pathCascadeName(String path) {
		// StringTokenizer skips empty tokens, so "/music/rock/" gives "rock", while "/" or ""
		// gives null.
		String str = null;
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			str = st.nextToken();
		}
		return str;
	}

	private static class ViewHolder {
		LandsListItemLayout linear;
		FrameLayout frame;
		ImageView imageView;
		TextView textView;
		TextView textonly;
	}
	
	//设置选中项
	public void setClickPostion(int mSelected_list_item) {
		// Selecting 2 and then 5 gives oldPosition 2, selectedPosition 5 and a redraw. Selecting 5
		// again leaves both at 5 and skips the redraw.
		oldPosition = selectedPosition;
		selectedPosition = mSelected_list_item;
		if(oldPosition != selectedPosition){
			isOld = true;
			isSelected = true;
			notifyDataSetChanged();
		}
	}
}
