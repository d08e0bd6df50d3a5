/*
 * Lists one folder into a FileInfoSet the caller owns, and holds a second set of rows picked for
 * delete, copy or cut. query fills the list on the calling thread, then posts the listener calls
 * to the main thread. addFileItem appends to the picked set and reports the current purpose and
 * count. Call setFilesFor before addFileItem, since each append reports whatever purpose is stored
 * at that moment.
 */
package com.syvovio.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists a folder into a FileInfoSet and keeps the set of rows picked for an operation.
 */
public class FileManager {
	public enum FilesFor {
		DELETE, COPY, CUT
	}

	public enum FileFilter {
		ALL
	}

	public interface OnFileSetUpdated {
		void queryFinished();

		void queryMatched();
	}

	public interface OnWhichOperation {
		void whichOperation(FileManager.FilesFor filesFor, int size);
	}

	/**
	 * The set the caller passed in. query empties and refills it in place, so views that hold its
	 * list see the new rows.
	 */
	private final FileInfoSet mFileSet;
	private final FileInfoSet mOperationSet = new FileInfoSet();
	/**
	 * Bound to the main looper, so tasks posted from any thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private FilesFor mFilesFor;
	private OnFileSetUpdated mOnFileSetUpdated;
	private OnWhichOperation mOnWhichOperation;

	/**
	 * The context is not kept.
	 */
	public FileManager(Context context, FileInfoSet fileSet) {
		mFileSet = fileSet;
	}

	public void setOnWhichoperation(OnWhichOperation onWhichOperation) {
		mOnWhichOperation = onWhichOperation;
	}

	public void setOnFileSetUpdated(OnFileSetUpdated onFileSetUpdated) {
		mOnFileSetUpdated = onFileSetUpdated;
	}

	/**
	 * Fills the set with the folder's entries, dot-names left out, in the comparator's order. The
	 * listeners hear of it later on the UI thread, once the caller's views exist.
	 */
	public void query(String absolutePath, FileFilter filter, Comparator<File> compare) {
		// Cleared first, so a folder that cannot be listed leaves an empty set rather than the
		// previous folder's rows.
		mFileSet.clear();
		// listFiles returns null when the path is not a folder or cannot be read; the listeners
		// are still notified in that case.
		File[] files = new File(absolutePath).listFiles();
		if (files != null) {
			// Sorting comes before the dot-name filter, so the rows that are kept stay in
			// comparator order.
			Arrays.sort(files, compare);
			for (File file : files) {
				if (!file.getName().startsWith(".")) {
					FileBasicOperation row = new FileBasicOperation();
					row.setFileItem(FileUtil.getOneAttribute(file.getAbsolutePath()));
					// Inserting at size() appends.
					mFileSet.insertAt(mFileSet.size(), row);
				}
			}
		}
		// Captured now, so a listener set after this call does not receive this result.
		final OnFileSetUpdated listener = mOnFileSetUpdated;
		mHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					// queryMatched always runs before queryFinished, in the same posted task.
					listener.queryMatched();
					listener.queryFinished();
				}
			}
		});
	}

	public void resetDataForOperation() {
		mOperationSet.clear();
	}

	/**
	 * Appends without checking for duplicates, so the same row added twice is counted twice.
	 */
	public void addFileItem(FileBasicOperation item) {
		mOperationSet.insertAt(mOperationSet.size(), item);
		if (mOnWhichOperation != null) {
			// mFilesFor is null until setFilesFor has been called.
			mOnWhichOperation.whichOperation(mFilesFor, mOperationSet.size());
		}
	}

	public void setFilesFor(FilesFor filesFor) {
		mFilesFor = filesFor;
	}

	public FilesFor getFilesFor() {
		return mFilesFor;
	}

	/**
	 * The live set, not a copy; resetDataForOperation empties what callers hold.
	 */
	public FileInfoSet getDataForOperation() {
		return mOperationSet;
	}
}
