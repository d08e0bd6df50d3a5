package com.syvovio.ss.landscape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syvovio.help.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads thumbnails of pictures and videos off the UI thread, keeping them in memory and in a
 * disk cache. With Type.LIFO the newest request goes first. A view shows only the picture of the
 * path it was last asked for.
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static final int THUMBNAIL_SIZE = 200;
	private static ImageLoader sInstance;
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private final Type mType;
	private volatile File mCacheDir;
	private volatile int mAppVersion;

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread("ImageLoader-" + i) {
				public void run() {
					while (true) {
						try {
							mTasks.takeFirst().run();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	/** The shared loader; the cache folder and version of the latest call are used. */
	public static synchronized ImageLoader getInstance(int threadCount, Type type, int appVersion, File cacheDir) {
		if (sInstance == null) {
			sInstance = new ImageLoader(threadCount, type);
		}
		sInstance.mCacheDir = cacheDir;
		sInstance.mAppVersion = appVersion;
		return sInstance;
	}

	/**
	 * Shows the thumbnail of path in view, at once when it is in memory, else once it is loaded;
	 * useDiskCache reads and keeps it on disk too. Paths that are not files are left alone.
	 */
	public void loadImage(final String path, final ImageView view, final boolean useDiskCache,
			final FileInfo.FileType type) {
		view.setTag(path);
		Bitmap cached = mMemory.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (!new File(path).isFile()) {
			return;
		}
		Runnable task = new Runnable() {
			public void run() {
				final Bitmap bitmap = load(path, useDiskCache, type);
				if (bitmap == null) {
					return;
				}
				mMemory.put(path, bitmap);
				mUiHandler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		};
		if (mType == Type.LIFO) {
			mTasks.addFirst(task);
		} else {
			mTasks.addLast(task);
		}
	}

	private Bitmap load(String path, boolean useDiskCache, FileInfo.FileType type) {
		File disk = mCacheDir == null ? null
				: new File(mCacheDir, mAppVersion + "_" + Integer.toHexString(path.hashCode()) + "_" + path.length());
		if (useDiskCache && disk != null && disk.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(disk.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap;
		if (type == FileInfo.FileType.VIDEO) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		if (bitmap != null && useDiskCache && disk != null) {
			try {
				disk.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(disk);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				disk.delete();
			}
		}
		return bitmap;
	}

	/** Lets go of the thumbnails held in memory; the disk cache stays. */
	public void fluchCache() {
		mMemory.evictAll();
	}
}
