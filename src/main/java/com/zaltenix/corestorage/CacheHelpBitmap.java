/*
 * Keeps thumbnails for one device in two tiers: decoded bitmaps in an LRU map keyed by remote
 * path, and one file of raw bytes per path under the device's cache folder. Only the folder path
 * is serialized. The memory map is transient and is rebuilt empty by memory() on first use after
 * deserializing. Disk reads and writes lock the instance, so on one instance a read never overlaps
 * a write.
 */
package com.zaltenix.corestorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Per-device thumbnail cache: decoded bitmaps in memory, their bytes on disk under
 * <cache>/thumbnails/<device id>/. Safe to use from any thread.
 */
public class CacheHelpBitmap implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String mDir;
	private transient LruCache<String, Bitmap> mMemory;

	public CacheHelpBitmap(Context context, String deviceId) {
		mDir = new File(context.getCacheDir(), "thumbnails/" + deviceId).getPath();
	}

	private synchronized LruCache<String, Bitmap> memory() {
		if (mMemory == null) {
			// Without a sizeOf override the LruCache counts entries, so it holds up to 100 bitmaps
			// whatever their pixel size.
			mMemory = new LruCache<String, Bitmap>(100);
		}
		return mMemory;
	}

	private File diskFile(String path) {
		// Names the file from the hex hash and the length of the path: hashCode 0x1a2b and length
		// 12 give 1a2b_12, and a negative hash shows as eight hex digits.
		return new File(mDir, Integer.toHexString(path.hashCode()) + "_" + path.length());
	}

	public void putBitmapCacheMap(String path, Bitmap bitmap) {
		memory().put(path, bitmap);
	}

	public Bitmap getBitmapCacheMap(String path) {
		return memory().get(path);
	}

	public synchronized void putDiskCacheMap(String path, byte[] bytes) {
		File file = diskFile(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			// Removes a partly written file so a later read misses instead of returning truncated
			// bytes.
			file.delete();
		}
	}

	public synchronized byte[] getDiskCacheMap(String path) {
		File file = diskFile(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return bytes;
		} catch (IOException e) {
			// A failed read is reported the same way as a miss.
			return null;
		}
	}
}
