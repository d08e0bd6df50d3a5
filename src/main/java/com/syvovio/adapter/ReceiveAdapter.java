/*
 * Binds a FileInfoSet's entries to list rows, showing each file's name, modified date, item count
 * or size, an optional selection checkbox and a thumbnail. getView fills a row through
 * getListViewItem, which passes the icon to setImageView. When an entry has no icon bytes yet,
 * setImageView starts one of three AsyncTasks chosen by the entry's icon resource. Each task reads
 * or builds a thumbnail file under SSApplication.CACHE_PATH, stores compressed bytes on the
 * FileInfo, and calls publishProgress so the list rebinds on the UI thread and picks up those
 * bytes. Selection is kept as an int state on each list element, which the checkbox listener
 * writes.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.help.FileBasicOperation;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfoSet;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ReceiveAdapter extends BaseAdapter {
	public static String LOG_TAG = "ReceiveAdapter";
	/**
	 * mContext is static, so each new adapter replaces the value seen by every instance, including
	 * tasks started by older adapters.
	 */
	public static Context mContext;
	private LayoutInflater mInflater;
	public static class ViewHolder {
		public ImageView img_head;
		public TextView title;
		public TextView mTime;
		public TextView mProp;
		public TextView mCount;
		public CheckBox mCheck;

	}

	/**
	 * holder is shared by every getListViewItem call and only refers to the row currently being
	 * bound.
	 */
	ViewHolder holder = null;
	private boolean m_down;
	private FileInfoSet mdata;
	private FileInfo mfiles;

	/**
	 * Edge length in pixels of the square thumbnails; getDimension returns a float and the cast
	 * truncates it.
	 */
	private int imageHW;
	

	public ReceiveAdapter(Context context, FileInfoSet Folderdata, boolean download) {
		mContext = context;
		mdata = Folderdata;

		mInflater = LayoutInflater.from(mContext);
		m_down = download;
		imageHW = (int) mContext.getResources().getDimension(R.dimen.thumbail_image_width);
	}

	@Override
	public int getCount() {
		// A null set gives an empty list rather than an exception; the binding code assumes mdata
		// is non-null whenever the count is above zero.
		return mdata != null ? mdata.getFileInfos().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the list element itself, the wrapper that carries the select state, not the
		// FileInfo taken from it with getFileInfo.
		return mdata != null ? mdata.getFileInfos().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (m_down) {
			Log.v(LOG_TAG, "list is error");
		}
		// m_down only changes logging; both modes bind rows the same way.
		return getListViewItem(position, convertView);
	}

	private View getListViewItem(final int position, View convertView) {
		// New rows are inflated once and their child views cached in a ViewHolder tag; recycled
		// rows reuse the tag, so findViewById runs only on inflation.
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
		// mfiles is overwritten on every bind and only describes the row being bound at this
		// moment.
		mfiles = mdata.getFileInfos().get(position).getFileInfo();
		setImageView(holder.img_head, mfiles);
		String displayName = mfiles.getFileName();
		holder.title.setText(displayName);
		String mtime = mfiles.getModifiedDate();
		holder.mTime.setText(mtime);
		if (mfiles.isDirectory()) {
			// Directories show their child count with the "项" suffix; files show the size string
			// from getFileSize.
			holder.mCount.setText(mfiles.getCount() + "项");
		} else {
			holder.mCount.setText(mfiles.getFileSize());
		}

		// FileUtil.isOperating is a shared static flag; while it is set, each bind installs a
		// fresh listener capturing the current position, so a recycled row writes to the entry it
		// now shows.
		if (FileUtil.isOperating) {
			holder.mCheck.setVisibility(View.VISIBLE);
			holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mdata.getFileInfos().get(position).setSelectState(1);
					} else {
						mdata.getFileInfos().get(position).setSelectState(0);
					}

				}
			});
		} else {
			// The listener is cleared before the box is hidden, so the setChecked calls below
			// cannot change any entry's select state outside operating mode.
			holder.mCheck.setOnCheckedChangeListener(null);
			holder.mCheck.setVisibility(View.GONE);
		}

		// select state: -1 and 1 are checked, 0 is unchecked
		switch (mdata.getFileInfos().get(position).getSelectState()) {
		case -1:
			holder.mCheck.setChecked(true);
			break;
		case 0:
			holder.mCheck.setChecked(false);
			break;
		case 1:
			holder.mCheck.setChecked(true);
			break;
		}
		return convertView;
	}

	private void setImageView(ImageView iv, FileInfo fileItem) {
		if (fileItem.getIconByte() != null) {// 如果byte数据不是null,说明已经获取到了缓存

			// Decoding runs on the UI thread on every bind; the bytes are the PNG or JPEG data
			// produced by the load tasks.
			Bitmap newBitmap = BitmapFactory.decodeByteArray(fileItem.getIconByte(), 0, fileItem.getIconByte().length);// 生成位图

			iv.setImageBitmap(newBitmap);

		} else {// 如果没有获取图片,则再次启动异步加载任务
			// The resource icon is shown first as a placeholder; an id of zero or less leaves the
			// ImageView's previous image, which on a recycled row belongs to the earlier file.
			int iconId = fileItem.getIconId();
			if (iconId > 0) {
				iv.setImageResource(iconId);
			}

			// Only the apk, movie and photo icons start a task; until that task stores bytes on
			// the item, each bind of the row starts another one.
			switch (iconId) {
			case R.drawable.file_icon_apk:
				new AsyncLoadApkicon().execute(fileItem);
				break;
			case R.drawable.file_icon_movie:
				new AsyncLoadVideo().execute(fileItem);
				break;
			case R.drawable.file_icon_photo:
				new AsyncLoadImage().execute(fileItem);
				break;
			}
		}

	}

	/**
	 * Replaces the whole set rather than merging, then rebinds; tasks still running keep writing
	 * bytes into the FileInfo objects of the old set.
	 */
	public void updateListView(FileInfoSet list) {
		mdata = list;
		notifyDataSetChanged();
	}

	/**
	 * Builds an APK's icon thumbnail on a background thread and stores it on the FileInfo as PNG
	 * bytes, using the cache file when one exists.
	 */
	class AsyncLoadApkicon extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo... params) {/*
																 * 开始异步任务
																 * ，但不能更改UI
																 */
			String path = SSApplication.CACHE_PATH;
			File file = new File(path);
			// When the cache directory is missing it is only created here and no icon is loaded in
			// this run; the next bind of the row starts a new task.
			if (!file.exists())
				file.mkdirs();
			else {
				FileInfo item = params[0];
				// The cache name is the file name with every dot removed, so "a.b.apk" becomes
				// "abapk", followed by the path's hash code. CACHE_PATH is joined with no
				// separator.
				File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());// 缓存文件
				// An existing cache file is reused; one that fails to decode is deleted and the
				// list refreshed, so the next bind rebuilds it.
				if (thumbFile.exists()) {
					Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
					if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
						if (thumbFile.delete())
							publishProgress();
						return null;
					}
					// 获取到bitmap后就可以得到byte数组,然后缓存
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 26 has no effect on the output.
					newBitmap.compress(Bitmap.CompressFormat.PNG, 26, baos);// 转换成PNG格式压缩到baos中
					byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
					item.setIconByte(bitmapByte);
					publishProgress();
				} else {
					try {
						Drawable dw = FileUtil.getApkIcon(mContext, item.getFilePath());
						if (dw != null) {
							// The cast expects a BitmapDrawable; any other Drawable throws
							// ClassCastException, which is caught below, and no icon bytes are
							// set.
							BitmapDrawable bd = (BitmapDrawable) dw;
							Bitmap bm = bd.getBitmap();
							Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bm, imageHW, imageHW);// 生成缩略图
							// The full-size bitmap is recycled once extractThumbnail has made the
							// scaled copy.
							bm.recycle();
							if (newBitmap != null) {
								// 获取到bitmap后就可以得到byte数组,然后缓存
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								newBitmap.compress(Bitmap.CompressFormat.PNG, 26, baos);// 转换成PNG格式压缩到baos中
								byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
								item.setIconByte(bitmapByte);

								// Bytes are already on the item, so if writing the cache file
								// fails the next bind still shows the icon, though publishProgress
								// is then skipped.
								thumbFile.createNewFile();// 建立文件,准备缓存
								OutputStream out = new FileOutputStream(thumbFile);
								newBitmap.compress(Bitmap.CompressFormat.PNG, 26, out);// 将转换好的图片写入缓存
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

		/**
		 * publishProgress passes no values; the update only rebinds visible rows so
		 * getListViewItem finds the new bytes or the missing cache file.
		 */
		@Override
		public void onProgressUpdate(Void... value) {
			// publishProgress()触发运行onProgressUpdate函数
			ReceiveAdapter.this.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// 执行完doInBackground以后，并return
			// 以后执行的代码，执行完return为UI控制界的处理
		}
	}

	/**
	 * Follows the APK task's flow without creating the cache directory, decoding the image file at
	 * reduced size and storing JPEG bytes.
	 */
	class AsyncLoadImage extends AsyncTask<FileInfo, Void, Object> {
		@Override
		protected Object doInBackground(FileInfo... params) {// 开始异步任务 ，但不能更改UI
			String path = SSApplication.CACHE_PATH;
			FileInfo item = params[0];
			File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());// 缓存文件
			if (thumbFile.exists()) {
				Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
					if (thumbFile.delete())
						publishProgress();
					return null;
				}
				// 获取到bitmap后就可以得到byte数组,然后缓存
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 26 keeps the cached thumbnail small at the cost of visible
				// compression.
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);// 转换成JPEG格式压缩到baos中
				byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
				item.setIconByte(bitmapByte);
				publishProgress();
			} else {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options(); // 该options的用处就是解析时通过
																					// inSampleSize将图
																					// 片缩小显示的尺寸
					options.inSampleSize = 14; // 内存中是1/14，可以自己测试比较适合的
					// Files whose size string is exactly "0B" are skipped and keep only the
					// placeholder icon.
					if (!item.getFileSize().equals("0B")) {
						Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), options);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, imageHW, imageHW);// 生成缩略图
						bitmap.recycle();
						if (newBitmap != null) {
							// 获取到bitmap后就可以得到byte数组,然后缓存
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);// 转换成JPEG格式压缩到baos中
							byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
							item.setIconByte(bitmapByte);
							thumbFile.createNewFile();// 建立文件,准备缓存
							OutputStream out = new FileOutputStream(thumbFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, out);// 将转换好的图片写入缓存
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
			// publishProgress()触发运行onProgressUpdate函数
			ReceiveAdapter.this.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// 执行完doInBackground以后，并return
			// 以后执行的代码，执行完return为UI控制界的处理
		}

	}

	/**
	 * Follows the image task's flow, taking a frame from createVideoThumbnail at MINI_KIND size
	 * before scaling it to an imageHW square.
	 */
	class AsyncLoadVideo extends AsyncTask<FileInfo, Void, Object> {

		@Override
		protected Object doInBackground(FileInfo... params) {/*
																 * 开始异步任务
																 * ，但不能更改UI
																 */
			String path = SSApplication.CACHE_PATH;
			FileInfo item = params[0];
			File thumbFile = new File(path + item.getFileName().replace(".", "") + item.getFilePath().hashCode());// 缓存文件
			if (thumbFile.exists()) {
				Bitmap newBitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (newBitmap == null) {// 缓存文件不完整:删除,刷新后重新生成
					if (thumbFile.delete())
						publishProgress();
					return null;
				}
				// 获取到bitmap后就可以得到byte数组,然后缓存
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);// 转换成JPEG格式压缩到baos中
				byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
				item.setIconByte(bitmapByte);
				publishProgress();
			} else {
				try {
					if (!item.getFileSize().equals("0B")) {
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getFilePath(),
								MediaStore.Video.Thumbnails.MINI_KIND);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, imageHW, imageHW);// 生成缩略图
						bitmap.recycle();
						if (newBitmap != null) {
							// 获取到bitmap后就可以得到byte数组,然后缓存
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, baos);// 转换成JPEG格式压缩到baos中
							byte[] bitmapByte = baos.toByteArray();// 获取压缩后的到的byte数组
							item.setIconByte(bitmapByte);
							thumbFile.createNewFile();// 建立文件,准备缓存
							OutputStream out = new FileOutputStream(thumbFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 26, out);// 将转换好的图片写入缓存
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
			// publishProgress()触发运行onProgressUpdate函数
			ReceiveAdapter.this.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Object result) {
			// 执行完doInBackground以后，并return
			// 以后执行的代码，执行完return为UI控制界的处理
		}
	}
	

}
