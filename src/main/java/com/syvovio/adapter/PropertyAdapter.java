/*
 * Holds the text fields the property dialog shows for one file or folder, filled at construction
 * from the FileInfo and from java.io.File checks. getSize starts a thread that walks the tree,
 * replaces size and includeStr, and posts the caller's Runnable to the handler. stopGetSize sets a
 * flag that the walk checks, and a stopped walk posts nothing.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.os.Handler;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

import java.io.File;

/**
 * The properties of one file or folder as the property dialog shows them. The size and the
 * number of items inside a folder are counted off the UI thread by getSize.
 */
public class PropertyAdapter {
	/**
	 * Public and rewritten by getSize's thread, so callers should read size and includeStr inside
	 * the posted Runnable.
	 */
	public CharSequence name, type, preFolder, size, includeStr, modifyDate,
			canWrite, canRead, isHiden;
	private final Context mContext;
	private final File mFile;
	/**
	 * Volatile so that a stop set on the UI thread is seen by the walking thread.
	 */
	private volatile boolean mStopped;

	public PropertyAdapter(Context context, FileInfo info) {
		mContext = context;
		mFile = new File(info.getFilePath());
		name = info.getFileName();
		type = info.isDirectory() ? context.getString(R.string.folder) : info.getExtraName();
		preFolder = mFile.getParent();
		size = info.getFileSize();
		includeStr = "";
		modifyDate = info.getModifiedDate();
		canWrite = yesNo(mFile.canWrite());
		canRead = yesNo(mFile.canRead());
		isHiden = yesNo(mFile.isHidden());
	}

	private String yesNo(boolean b) {
		return mContext.getString(b ? R.string.yes : R.string.no);
	}

	public void getSize(final Handler handler, final Runnable r) {
		// Reset so that a new count can run after an earlier stop.
		mStopped = false;
		new Thread() {
			public void run() {
				long[] counts = new long[3]; // bytes, files, folders
				count(mFile, counts);
				// A stopped walk holds partial counts, which are thrown away without touching the
				// fields.
				if (mStopped) {
					return;
				}
				size = FileUtil.convertStorage(counts[0]);
				// includeStr stays empty for a plain file.
				includeStr = mFile.isDirectory() ? counts[1] + " " + mContext.getString(R.string.file)
						+ ", " + counts[2] + " " + mContext.getString(R.string.folder) : "";
				handler.post(r);
			}
		}.start();
	}

	/**
	 * listFiles returns null for a plain file, which adds its length; each child of a directory is
	 * tallied as a file or folder and then recursed into. A folder holding a.txt of 10 bytes and
	 * sub/b.txt of 5 bytes ends as {15, 2, 1}.
	 */
	private void count(File f, long[] counts) {
		File[] children = f.listFiles();
		if (children == null) {
			counts[0] += f.length();
			return;
		}
		for (File child : children) {
			if (mStopped) {
				return;
			}
			counts[child.isDirectory() ? 2 : 1]++;
			count(child, counts);
		}
	}

	public void stopGetSize() {
		mStopped = true;
	}
}
