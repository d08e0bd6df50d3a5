/*
 * Binds download-progress records to list rows. Each row shows the file name taken from the
 * record's uri string, a type icon chosen from the name's extension, the total size, and a
 * percentage worked out from the part and total byte counts. getView writes the current record and
 * its derived values into shared fields before filling the cached row views, so those fields
 * describe the row bound last. The constructors fill the extension table before any row is drawn.
 * A row's button removes its record and, in download mode, also deletes the matching file in the
 * download folder.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.example.libevent2.UpdateDownloadPress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class downloadAdapter extends BaseAdapter{
	public static String LOG_TAG = "downloadAdapter";
	/**
	 * Reassigned on every getView call, so it points at the views of the row most recently bound,
	 * not at any fixed row.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	/**
	 * mfiles, displayName, FileSize and newPercent are scratch values overwritten for each row;
	 * setImageView reads displayName from here, so displayName must be set before it is called.
	 */
	private UpdateDownloadPress mfiles;
	/**
	 * Holds the very list object the caller passed in, so removals made by the row button also
	 * shrink the caller's list.
	 */
	private List<UpdateDownloadPress> mdata = new ArrayList<UpdateDownloadPress>();

	private String displayName = "";
	/**
	 * Maps a lowercase extension to a type code from 0 to 6; it is filled by loadDefaultMineType
	 * and read through getMineType.
	 */
	private HashMap<String, Integer> defaultTypeMap = new HashMap<String, Integer>();
	private int newPercent;
	private String FileSize;
	/**
	 * True hides the row button, and a click then only drops the record; false keeps the button,
	 * and a click also deletes the file.
	 */
	private Boolean local_flag = false;
	public downloadAdapter(Context context, List<UpdateDownloadPress> Folderdata) {
		mInflater = LayoutInflater.from(context);
		loadDefaultMineType();
		mdata = Folderdata;
	}
	
	public downloadAdapter(Context context, List<UpdateDownloadPress> Folderdata, Boolean local) {
		mInflater = LayoutInflater.from(context);
		loadDefaultMineType();
		mdata = Folderdata;
		local_flag = local;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so it gives zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout once and caches its child views in a holder stored as the
		// view's tag. A recycled row reuses that holder, so every visible property below must be
		// set on each call, or values from the row's previous record would remain.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_listview, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.download_image);
			holder.title = (TextView) convertView.findViewById(R.id.download_name);
			holder.mProgress_value = (TextView) convertView.findViewById(R.id.download_progress_value);
			holder.mCount = (TextView) convertView.findViewById(R.id.download_count);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.download_progressBar);
			holder.mCheck = (ImageView) convertView.findViewById(R.id.download_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mfiles = mdata.get(position);
		displayName = FileUtil.getFolderNameOfPath(mfiles.uriString);
		// name of this row's file, kept for the delete button
		final String itemName = displayName;
		holder.title.setText(displayName);
		setImageView(holder.img_head);

		FileSize = FileUtil.convertStorage(mfiles.total);
		holder.mCount.setText(FileSize);
		newPercent = getProgressValue(mfiles.total, mfiles.part);
		holder.mProgress_value.setText(newPercent + "%");
		holder.pb.setProgress(newPercent);
		// Only exactly 100 hides the text and the bar. The else branch shows them again because a
		// recycled row may come from a finished download.
		if(newPercent == 100){
			holder.mProgress_value.setVisibility(View.GONE);
			holder.pb.setVisibility(View.GONE);
		} else {
			holder.mProgress_value.setVisibility(View.VISIBLE);
			holder.pb.setVisibility(View.VISIBLE);
		}
		
		// The button is never made visible again, which works because local_flag is fixed for the
		// adapter's life.
		if(local_flag){
			holder.mCheck.setVisibility(View.GONE);
		}
		// The listener captures this call's position. notifyDataSetChanged rebinds the rows and
		// replaces their listeners, so the positions match the shortened list. The log tag reads
		// the shared displayName field, which holds the last bound row's name.
		holder.mCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(!local_flag){
					 mdata.remove(position);
					 // The path is the download folder plus the row's name. The result of delete
					 // is not checked, so the record leaves the list even when no file is removed.
					 File file = new File(SSApplication.download_folder + "/" + itemName);
					 file.delete();
					 Log.e(displayName, "location:"+ position);
					 notifyDataSetChanged();
				}else{
					mdata.remove(position);
					Log.e(displayName, "location:"+ position);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/*
	 * 设置列表中每行图标
	 * */
	private void setImageView(ImageView iv) {
		// The icon follows the name set just before in getView; for example, 'clip.MP4' gives the
		// extension 'mp4', type 3 and the movie icon.
		int iconId = getFileTypeId(displayName);
		if (iconId > 0) {
			iv.setImageResource(iconId);
		} 
	}
	

	/**
	 * Loads a thumbnail for a FileInfo in the background. It uses a cached JPEG if one exists and
	 * otherwise builds one from the image file; publishProgress then makes onProgressUpdate
	 * refresh the list on the UI thread.
	 */
	class AsyncLoadImage extends AsyncTask<FileInfo, Void, Object> {
		@Override
		protected Object doInBackground(FileInfo... params) {
			String path = SSApplication.CACHE_PATH;// cache path
			FileInfo item = params[0];
			// The cache name is the file name with every dot removed, so 'a.b.jpg' becomes
			// 'abjpg', and names that differ only in their dots share one cache file.
			File bmpFile = new File(path + item.getFileName().replace(".", "")); // get thumnail bmp image file from cache
			
			if (bmpFile.exists()) { // thumnail in cache
				Bitmap newbmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
				item.setIcon(newbmp);
				publishProgress(); // call onProgressUpdate
			} else { // extract thumnail bmp image from bitmap
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 14;
					Log.i(LOG_TAG, "bitmap width :");
					// A reported size of '0B' skips decoding, which leaves no icon and no cache
					// file.
					if (item.getFileSize().equals("0B")) {
						Log.i(LOG_TAG, "bitmap width : null");
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), opts);
						Log.i(LOG_TAG, "bitmap width :" + bitmap.getWidth());
						// extractThumbnail scales and centre-crops the image to 96x96. The larger
						// decoded bitmap is then recycled because only the thumbnail is kept.
						Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
						Log.i(LOG_TAG, "bitmap1 width :" + thumbnail.getWidth());
						bitmap.recycle();
						if (thumbnail != null) {
							item.setIcon(thumbnail);
							// Saves the thumbnail as a JPEG at quality 26, so a later run for the
							// same name takes the cache branch.
							bmpFile.createNewFile();
							OutputStream outStream = new FileOutputStream(bmpFile);
							thumbnail.compress(Bitmap.CompressFormat.JPEG, 26, outStream);
							outStream.close();

							publishProgress();
							Thread.sleep(200);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... value) {
			notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

	/*
	 * 获取进度值
	 * */
	private int getProgressValue(long total, long part) {
		// A total of -1 or 0 shows 0%. part is multiplied by 100 before the divide so integer
		// division keeps the percentage; part 1 and total 3 give 33, not 0.
		if (total == -1l || total == 0) {
			return 0;
		}
		return (int) ((100 * part) / total);
	}

	/*
	 * 根据文件类型，返回文件类型对应的图标
	 * return R.drawable.*
	 * */
	private int getFileTypeId(String filename) {
		int type_id = 0;
		// Takes the text after the last dot. A name with no dot gives lastIndexOf -1, so the whole
		// name becomes the key; 'folder', for example, maps to type 0.
		String mextraName = filename.substring(filename.lastIndexOf(".") + 1);
		mextraName = mextraName.toLowerCase();
		int mineType = getMineType(mextraName);
		// getMineType returns 4 for unknown extensions, so unknown files get the text icon, and
		// the default branch gives that same icon to any other code.
		switch (mineType) {
		case 0: // folder
			type_id = R.drawable.file_icon_folder;
			break;
		case 1: // picture
			type_id = R.drawable.file_icon_photo;
			break;
		case 2: // music
			type_id = R.drawable.file_icon_music;
			break;
		case 3: // movie
			type_id = R.drawable.file_icon_movie;
			break;
		case 4: // text
			type_id = R.drawable.file_icon_txt;
			break;
		case 5: // apk
			type_id = R.drawable.file_icon_apk;
			break;
		case 6: // archive
			type_id = R.drawable.file_icon_zip;
			break;
		default:
			type_id = R.drawable.file_icon_txt;
			break;
		}
		return type_id;
	}

	
	/*
	 * 装载初始文件类型
	 * */
	private void loadDefaultMineType() {
		// Keys are lowercase to match the lowercased extension; the codes follow the case labels
		// in getFileTypeId.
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

		defaultTypeMap.put("png", 1);
		defaultTypeMap.put("jpg", 1);
		defaultTypeMap.put("jpeg", 1);
		defaultTypeMap.put("gif", 1);
		defaultTypeMap.put("bmp", 1);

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

		defaultTypeMap.put("folder", 0);

		defaultTypeMap.put("pdf", 4);
		defaultTypeMap.put("excel", 4);
		defaultTypeMap.put("word", 4);
		defaultTypeMap.put("html", 4);
		defaultTypeMap.put("log", 4);
		defaultTypeMap.put("xml", 4);
		defaultTypeMap.put("json", 4);
		defaultTypeMap.put("txt", 4);

		defaultTypeMap.put("apk", 5);

		defaultTypeMap.put("zip", 6);
		defaultTypeMap.put("rar", 6);

	}

	/**
	 * Returns 4 (text) for any key not in the table, including the empty extension of a name that
	 * ends in a dot.
	 */
	public Integer getMineType(String str) {
		if (defaultTypeMap.containsKey(str)) {
			return defaultTypeMap.get(str);
		}
		return 4;
	}
	
	/**
	 * One holder per inflated row, stored as the row's tag so that rebinding skips repeated
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView img_head;
		public TextView title;
		public TextView mProgress_value;
		public TextView mCount;
		public ProgressBar pb;
		public ImageView mCheck;
	}
}
