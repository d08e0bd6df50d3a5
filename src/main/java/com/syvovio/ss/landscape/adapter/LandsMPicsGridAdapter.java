/*
 * Binds a list of file paths to grid cells that each hold a flipping image view. Each bind may
 * start the flip animation at random. Then, depending on the file type given at construction, it
 * shows a music icon for audio or asks the shared ImageLoader to load the path into the cell.
 * refresh re-runs notifyDataSetChanged so the grid rebinds.
 */
package com.syvovio.ss.landscape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvovio.help.FileInfo;
import com.syvovio.ss.landscape.ImageLoader;
import com.syvovio.ss.landscape.widget.LandsFlipImageView;
import com.syvovio.synergystorage.R;

import java.util.List;

public class LandsMPicsGridAdapter extends BaseAdapter {

	private static final String TAG_LOG = "LandsMPicsGridAdapter";

	private Context context;
	private FileInfo.FileType fileType;

	private List<String> piclist;
	private ImageLoader mImageLoader;
	
	public LandsMPicsGridAdapter(Context context,List<String> list){
		this.context = context;
		this.piclist = list;
	}
	
	
	/**
	 * The file type applies to every cell. The loader must be non-null unless the type is AUDIO or
	 * SEE_MORE, because getView calls it for every other type.
	 */
	public LandsMPicsGridAdapter(Context context,List<String> list,FileInfo.FileType filetype,ImageLoader mImageLoader){
		this.context = context;
		this.piclist = list;
		this.fileType = filetype;
		this.mImageLoader = mImageLoader;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. getView indexes piclist directly, which holds because it is
		// only called for positions below this count.
		return null != piclist ? piclist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != piclist ? piclist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(){
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// 拿到文件路径
		final String filePath = piclist.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.landscape_matrix_pics_item, null);
			// 外框
			viewHolder.mPic = (LandsFlipImageView) convertView.findViewById(R.id.mtrx_pics);
			// Not clickable or focusable, so the grid rather than the image receives item clicks.
			viewHolder.mPic.setClickable(false);
			viewHolder.mPic.setFocusable(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 随机翻动
		if(Math.random() < 0.3){
			// About three in ten binds start a flip, since Math.random() is uniform in [0, 1).
			viewHolder.mPic.startAnim();
		}

		// 图片加载
		ImageView v = viewHolder.mPic;
		// SEE_MORE cells, and cells of an adapter built without a type, leave the image unchanged.
		if (fileType != null && fileType != FileInfo.FileType.SEE_MORE) {
			if (fileType == FileInfo.FileType.AUDIO) {
				// 显示音乐图标
				v.setImageDrawable(context.getResources().getDrawable(R.drawable.file_icon_music));
			} else {
				// 图片下载
				mImageLoader.loadImage(filePath, v, true,fileType);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		LandsFlipImageView mPic;
	}
}
