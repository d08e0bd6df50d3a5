/*
 * Binds a list of UpdateDownloadPress entries to rows of the server_listview layout, one row per
 * entry. Each row shows a name taken from the entry's uriString, an icon picked from that name's
 * extension, and the entry's total formatted by FileUtil. getView fills the fields holder, mfiles,
 * displayName and FileSize as scratch state and then calls setImageView, which reads displayName,
 * so the name must be set before the icon is chosen. The extension table is filled once by the
 * constructor and read through getMineType. An inner AsyncTask can load or build a 96-pixel
 * thumbnail for a FileInfo, caching it as a JPEG under SSApplication.CACHE_PATH and refreshing the
 * list after each result.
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

public class serverAdapter extends BaseAdapter{
	public static String LOG_TAG = "serverAdapter";
	
	private LayoutInflater mInflater;
    /**
     * The row scratch state from here down is overwritten on every getView call, so none of it
     * belongs to a particular row.
     */
    ViewHolder holder = null;
    private UpdateDownloadPress mfiles;
    private List<UpdateDownloadPress> mdata = new ArrayList<UpdateDownloadPress>();
    private String FileSize;
    private String displayName = "";
    
    // file extension -> type (0 folder, 1 picture, 2 music, 3 video, 4 text, 5 apk, 6 zip)
    private HashMap<String, Integer> defaultTypeMap = new HashMap<String, Integer>();
    
    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups; it is stored as
     * the row view's tag.
     */
    public static class ViewHolder {
    	public ImageView img_head;
		public TextView title;
		public TextView mCount;
   }
    
    /**
     * Fills the extension table before the list is stored. Folderdata is kept by reference, and
     * getCount tolerates a null list by reporting no rows.
     */
    public serverAdapter (Context context, List<UpdateDownloadPress> Folderdata){
    	mInflater = LayoutInflater.from(context);
		loadDefaultMineType();
    	mdata = Folderdata;
    }

	@Override
	public int getCount() {
		return (mdata != null)?mdata.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the list is reordered or
		// items are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means there is no row to recycle, so a fresh row is inflated and its
		// views are cached in a ViewHolder tag; otherwise the recycled row's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.server_listview, null);

			holder.img_head = (ImageView) convertView.findViewById(R.id.download_image);
			holder.title = (TextView) convertView.findViewById(R.id.download_name);
			holder.mCount = (TextView) convertView.findViewById(R.id.download_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mfiles = mdata.get(position);
		// The title text also drives the icon, because setImageView reads displayName, so this
		// assignment must come before that call.
		displayName = FileUtil.getFolderNameOfPath(mfiles.uriString);
		holder.title.setText(displayName);
		setImageView(holder.img_head);
		
		FileSize = FileUtil.convertStorage(mfiles.total);
		holder.mCount.setText(FileSize);
    
		return convertView;
	}

	/**
	 * Picks the icon from the current displayName field, not from anything passed in, and sets it
	 * only for a positive id.
	 */
	private void setImageView(ImageView iv) {
		int iconId = getFileTypeId(displayName);
		if (iconId > 0) {
			iv.setImageResource(iconId);
		}
	}
	
	/**
	 * Takes the text after the last dot, lower-cased, as the extension; with no dot, lastIndexOf
	 * gives -1 and the whole name is used. For example "Clip.MKV" gives "mkv", type 3 and the
	 * movie icon, while a name that is exactly "Folder" gives "folder", type 0 and the folder
	 * icon.
	 */
	private int getFileTypeId(String filename) {

		String mextraName = filename.substring(filename.lastIndexOf(".") + 1);
		mextraName = mextraName.toLowerCase();
		int type_id;
		switch (getMineType(mextraName)) {
		case 0:
			type_id = R.drawable.file_icon_folder;
			break;
		case 1:
			type_id = R.drawable.file_icon_photo;
			break;
		case 2:
			type_id = R.drawable.file_icon_music;
			break;
		case 3:
			type_id = R.drawable.file_icon_movie;
			break;
		case 4:
			type_id = R.drawable.file_icon_txt;
			break;
		case 5:
			type_id = R.drawable.file_icon_apk;
			break;
		case 6:
			type_id = R.drawable.file_icon_zip;
			break;
		// Any type outside 0 to 6 also falls back to the text icon, matching the unknown-extension
		// result of getMineType.
		default:
			type_id = R.drawable.file_icon_txt;
			break;
		}
		return type_id;
	}
	
	/**
	 * Keys are lower-case extensions without the dot, matching how getFileTypeId normalises names.
	 * Each key appears once, so no later put overwrites an earlier one.
	 */
	private void loadDefaultMineType() {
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
	 * Unknown extensions map to 4, so every name gets a type and the text icon is the fallback.
	 */
	public Integer getMineType(String key) {
		if (defaultTypeMap.containsKey(key))
			return defaultTypeMap.get(key);
		else
			return 4;
	}
	
	/**
	 * Thumbnail loader for one FileInfo. It reuses a cached file when one exists, otherwise builds
	 * a 96 by 96 crop and writes it to the cache. Each result is published so onProgressUpdate can
	 * refresh the list on the UI thread.
	 */
	class AsyncLoadImage extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo ... params) {

			String path = SSApplication.CACHE_PATH;
			FileInfo item = params[0];
			// The cache name is the file name with every dot removed, appended straight to
			// CACHE_PATH with no separator added. So "a.b.jpg" becomes CACHE_PATH + "abjpg", and
			// files with the same name share one cache entry.
			File thumbFile = new File(path + item.getFileName().replace(".", ""));
			if (thumbFile.exists()) {
				Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				item.setIcon(newBitmap);
				publishProgress();
			} else {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Subsamples the source while decoding, so only a fraction of its pixels is
					// loaded before cropping.
					options.inSampleSize = 14;
					Log.i(LOG_TAG, "bitmap width :");
					// Files whose size text is "0B" are skipped, leaving the item's icon
					// unchanged.
					if (item.getFileSize().equals("0B")) {
						Log.i(LOG_TAG, "bitmap width : null");
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), options);
						Log.i(LOG_TAG, "bitmap width :" + bitmap.getWidth());
						// extractThumbnail scales and centre-crops to 96 by 96, after which the
						// full decoded bitmap is released.
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
						Log.i(LOG_TAG, "bitmap1 width :" + newBitmap.getWidth());
						bitmap.recycle();
						if (newBitmap != null) {
							item.setIcon(newBitmap);
							thumbFile.createNewFile();
							OutputStream out = new FileOutputStream(thumbFile);
							// Quality 26 keeps the cached JPEG small. The item already holds this
							// bitmap, so the file only serves later loads.
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, out);
							out.close();
							publishProgress();
							Thread.sleep(200);
						}
					}
				} catch (Exception e) {
					// Any failure in decoding, cropping or writing is printed and swallowed, so
					// the item keeps whatever icon it had.
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override  
	    public void onProgressUpdate(Void... value) {  
			// Runs on the UI thread and rebinds every row so the new icon is picked up.
			notifyDataSetChanged();
	    }
		
		@Override
		protected void onPostExecute(Object result) {
		}
	}
}
