/*
 * Binds FileInfo items to rows of the listview layout, showing a name, a modified date, a size or
 * child count and an icon. While FileUtil.isOperating is set, each row also shows a checkbox that
 * writes the row's selection back to its FileInfo. Icons come first from bytes stored on the
 * FileInfo. If none are stored, a placeholder drawable is shown, and for photo, apk and movie
 * icons a background task builds a thumbnail of side imageHW, caches it under
 * SSApplication.CACHE_PATH, stores its bytes on the item and calls notifyDataSetChanged. The
 * rebind that follows decodes the stored bytes instead of starting another task.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class shareAdapter extends BaseAdapter{
	
	public static String LOG_TAG = "shareAdapter";
	public static ArrayList<FileInfo> mCheckedFiles = new ArrayList<FileInfo>();
	private LayoutInflater mInflater;
    /**
     * This field is static, so each constructor overwrites it, and every instance, including the
     * apk icon loader, uses the context of the most recently built adapter.
     */
    public static Context mContext;
    ViewHolder holder = null;
    /**
     * Scratch reference to the row being bound, overwritten on every bind, so listeners must
     * capture their own copy.
     */
    private FileInfo mfiles;
    private List<FileInfo> mdata = new ArrayList<FileInfo>();

    /**
     * Side length in pixels of every square thumbnail, read once from the thumbail_image_width
     * dimension.
     */
    int imageHW;
    
    public static class ViewHolder {
    	public ImageView img_head;
		public CheckBox mCheck;
		public TextView title;
		public TextView mTime;
		public TextView mCount;
		public TextView mProp;
   }
    
    /**
     * mContext is assigned first because the inflater and the dimension lookup both read it.
     */
    public shareAdapter (Context context, List<FileInfo> Folderdata){
    	mContext = context;
    	mdata = Folderdata;
    	mInflater = LayoutInflater.from(mContext);
    	imageHW = (int) mContext.getResources().getDimension(R.dimen.thumbail_image_width);
    }
    
    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged before the
     * view reflects it; updateListView does both.
     */
    public void refreshData(List<FileInfo> data) {
    	mdata = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getListViewItem(position, convertView);
		
	}


	/**
	 * Reuses the recycled row's ViewHolder when there is one, then fills every child view from the
	 * FileInfo at position, so nothing from the row's previous item is left showing.
	 */
	private View getListViewItem(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.listview, null);

			holder.img_head = (ImageView) convertView.findViewById(R.id.file_image);
			holder.title = (TextView) convertView.findViewById(R.id.file_name);
			holder.mCount = (TextView) convertView.findViewById(R.id.file_count);
			holder.mTime = (TextView) convertView.findViewById(R.id.file_time);
			holder.mProp = (TextView) convertView.findViewById(R.id.file_prop);
			holder.mCheck = (CheckBox) convertView.findViewById(R.id.chb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mfiles = mdata.get(position);
		// Captured in a final local so the checkbox listener updates this row's item even after
		// mfiles has moved on to other rows.
		final FileInfo rowFile = mfiles;
		setImageView(holder.img_head, mfiles);
		
		String displayName = mfiles.getFileName();
		holder.title.setText(displayName);
		
		String mtime = mfiles.getModifiedDate();
		holder.mTime.setText(mtime);
		
		// Directories show their child count followed by a unit suffix; files show the size text
		// already formatted in FileInfo.
		if (mfiles.isDirectory()) {
			holder.mCount.setText(mfiles.getCount() + "项");
		} else {
			holder.mCount.setText(mfiles.getFileSize());
		}

		// The listener is replaced before setChecked below, which matters for recycled rows.
		// Otherwise the old listener, bound to another item, would receive the state change and
		// alter that item's selection.
		if (FileUtil.isOperating) {
			holder.mCheck.setVisibility(View.VISIBLE);
			holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					rowFile.setSelected(isChecked);
				}
			});
		} else {
			// With no listener set, the setChecked call below cannot write to any item while
			// selection is off.
			holder.mCheck.setOnCheckedChangeListener(null);
			holder.mCheck.setVisibility(View.GONE);
		}
		
		// In operating mode a state change fires the new listener, which only writes back the
		// value the item already holds.
		holder.mCheck.setChecked(mfiles.isSelected());

		return convertView;
	}


	/**
	 * Stored bytes take priority. Otherwise the placeholder is shown and a loader is chosen by
	 * comparing iconId with three drawable ids. Until a loader stores bytes, each bind of that row
	 * starts another task.
	 */
	private void setImageView(ImageView iv, FileInfo fileItem) {
		if (fileItem.getIconByte() != null) {
			Bitmap newBitmap = BitmapFactory.decodeByteArray(fileItem.getIconByte(),0, fileItem.getIconByte().length);
			iv.setImageBitmap(newBitmap);
		} else {
			int iconId = fileItem.getIconId();
			if (iconId > 0) {
				iv.setImageResource(iconId);
			}
			// load a real thumbnail in the background for pictures, apks and videos
			switch (iconId) {
			case R.drawable.file_icon_photo:
				new AsyncLoadImage().execute(fileItem);
				break;
			case R.drawable.file_icon_apk:
				new AsyncLoadApkicon().execute(fileItem);
				break;
			case R.drawable.file_icon_movie:
				new AsyncLoadVideo().execute(fileItem);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Swaps the list and redraws at once.
	 */
	public void updateListView(List<FileInfo> list) {
		mdata = list;
		notifyDataSetChanged();
	}

	
	/**
	 * Photo thumbnails are cropped to imageHW square and cached as JPEG at quality 26 under
	 * CACHE_PATH, named after the file name with dots removed and its path's hash. The bytes are
	 * kept on the FileInfo so later getView calls decode them instead of starting a task.
	 */
	class AsyncLoadImage extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo... params) {

			String path = SSApplication.CACHE_PATH;
			FileInfo item = params[0];
			// For example, a file "a.jpg" gives CACHE_PATH + "ajpg" followed by its path's
			// hashCode. The hash may be negative and add a minus sign, and it keeps same-named
			// files in different folders apart.
			File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());
			if (thumbFile.exists()) {
				Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
					if (thumbFile.delete())
						publishProgress();
					return null;
				}
				// The cached JPEG is re-encoded at the same quality into bytes, because the
				// adapter keeps thumbnails only as byte arrays on FileInfo.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);
				byte[] bitmapByte = baos.toByteArray();
				item.setIconByte(bitmapByte);
				publishProgress();
			} else {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at a reduced sample size so large photos are not loaded in full
					// before cropping.
					options.inSampleSize = 14;
					// Files whose size text is "0B" are skipped and keep the placeholder.
					if (!item.getFileSize().equals("0B")) {
						Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), options);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, imageHW, imageHW);
						bitmap.recycle();
						if (newBitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);
							byte[] bitmapByte = baos.toByteArray();
							item.setIconByte(bitmapByte);
							// The bytes are set before the cache file is written. If the write
							// fails, the item still has its thumbnail, but the exception skips
							// publishProgress, so no refresh is sent.
							thumbFile.createNewFile();
							OutputStream out = new FileOutputStream(thumbFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, out);
							out.close();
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
			// Called on the UI thread after each publishProgress; the rebind lets setImageView
			// pick up the stored bytes.
			notifyDataSetChanged();
	    }
		
		@Override
		protected void onPostExecute(Object result) {
		}
	}
	
	/**
	 * Uses the same cache naming and flow as the photo loader, but takes its source frame from the
	 * media framework's video thumbnail.
	 */
	class AsyncLoadVideo extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo ... params) {

			String path = SSApplication.CACHE_PATH;
			FileInfo item = params[0];
			File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());
			if (thumbFile.exists()) {
				Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
					if (thumbFile.delete())
						publishProgress();
					return null;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);
				byte[] bitmapByte = baos.toByteArray();
				item.setIconByte(bitmapByte);
				publishProgress();
			} else {
				try {
					if(!item.getFileSize().equals("0B")){
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getFilePath(),
								MediaStore.Video.Thumbnails.MINI_KIND);
						// The framework frame is centre-cropped to an imageHW square, and the full
						// frame is then released.
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, imageHW, imageHW);
						bitmap.recycle();
						if (newBitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);
							byte[] bitmapByte = baos.toByteArray();
							item.setIconByte(bitmapByte);
							thumbFile.createNewFile();
							OutputStream out = new FileOutputStream(thumbFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, out);
							out.close();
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
	
	/**
	 * Unlike the other loaders, this one makes sure the cache directory exists. When the directory
	 * is missing, it is created and the task returns without loading, so the row keeps its
	 * placeholder until its next bind starts a new task.
	 */
	class AsyncLoadApkicon extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo ... params) {

			String path = SSApplication.CACHE_PATH;
			File file = new File(path);
			
			if (!file.exists()) {
				file.mkdirs();
			} else {
				FileInfo item = params[0];
				File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());
				if (thumbFile.exists()) {
					Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
					if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
						if (thumbFile.delete())
							publishProgress();
						return null;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 26 is ignored and the icon keeps
					// its alpha channel.
					newBitmap.compress(Bitmap.CompressFormat.PNG, 26, baos);
					byte[] bitmapByte = baos.toByteArray();
					item.setIconByte(bitmapByte);
					publishProgress();
				} else {
					try {
						// Reads the package icon through FileUtil using the static context; a null
						// drawable leaves the placeholder.
						Drawable dw = FileUtil.getApkIcon(mContext, item.getFilePath());
						if (dw != null) {
							// A drawable that is not a BitmapDrawable throws ClassCastException
							// here, which the catch below absorbs.
							BitmapDrawable bd = (BitmapDrawable) dw;
							Bitmap bm = bd.getBitmap();
							Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bm, imageHW, imageHW);
							bm.recycle();
							if (newBitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								newBitmap.compress(Bitmap.CompressFormat.PNG, 26, baos);
								byte[] bitmapByte = baos.toByteArray();
								item.setIconByte(bitmapByte);
								thumbFile.createNewFile();
								OutputStream out = new FileOutputStream(thumbFile);
								newBitmap.compress(Bitmap.CompressFormat.PNG, 26, out);
								out.close();
								publishProgress();
								Thread.sleep(200);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} 
			
			return null;
		}
		
		@Override  
	    public void onProgressUpdate(Void... value) {  
			// Same UI-thread refresh as the other loaders, rebinding rows so stored bytes replace
			// the placeholder.
			notifyDataSetChanged();
	    }
		
		@Override
		protected void onPostExecute(Object result) {
		}
	}
}
