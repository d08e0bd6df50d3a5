/*
 * Carries out the file operations and reports each step to a Handler. Delete and paste each run on
 * their own thread, while rename runs on the calling thread. The five-argument constructor starts
 * counting every entry under the chosen rows, and progress later divides the entries done by that
 * total. A paste checks every row and the free space before it changes anything, then moves or
 * copies row by row. On a name clash it posts a message and blocks on this object's monitor until
 * beginPaste passes a choice or setCanceled is called.
 */
package com.syvovio.help;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syvovio.adapter.PropertyAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs delete, rename and paste on worker threads and reports to a Handler with the message codes
 * the file screens handle: delete 20000 progress, 10000 done, 30000 failed, 40000 cancelled;
 * rename 100 done, 200 failed; paste 100000 counted (2000000 when counting failed), 3000
 * progress, 6000 paused on a same-name clash, 2000 done, 4000 failed, 5000 cancelled. Failure
 * causes go in arg1: 0 failed, 1 not found, 2 read-only, 3 invalid name, 4 exists, 6 into itself,
 * 8 no space left.
 */
public class FileOperationThreadManager {
	/**
	 * The answers to a same-name clash: COVER replaces the existing entry, JUMP skips the row, and
	 * APPEND2 copies under a numbered free name. UNKOWN marks a row with no clash, and for
	 * beginPaste it means start.
	 */
	public enum CopyOperation {
		COVER, JUMP, APPEND2, UNKOWN
	}

	/**
	 * Rows for delete and paste. Only the list constructors set this, so beginDelete and
	 * beginPaste need an instance built with a list.
	 */
	private List<FileBasicOperation> mList;
	/**
	 * The row for rename, set only by the single-row constructor.
	 */
	private FileBasicOperation mItem;
	private Handler mHandler;
	private String mDestPath;
	private FileManager.FilesFor mFilesFor;
	/**
	 * Volatile because the delete loop and copy read it without holding the lock.
	 */
	private volatile boolean mCanceled;
	/**
	 * When true, the first clash answer of a paste is reused for its later clashes.
	 */
	private boolean mDoitAsSame;
	/**
	 * Written by beginPaste and read by waitForChoice, both under this object's lock.
	 */
	private CopyOperation mChoice;
	/**
	 * Non-null once a paste has started, so a second start is ignored.
	 */
	private Thread mPasteThread;
	/**
	 * mTotal comes from the counting thread; mDone grows on the paste thread by one for each entry
	 * handled.
	 */
	private int mTotal, mDone;

	public FileOperationThreadManager() {
	}

	public FileOperationThreadManager(List<FileBasicOperation> list, Handler handler) {
		mList = list;
		mHandler = handler;
	}

	public FileOperationThreadManager(FileBasicOperation item, Handler handler) {
		mItem = item;
		mHandler = handler;
	}

	/** Counts the entries to paste in the background and reports the total with 100000. */
	public FileOperationThreadManager(List<FileBasicOperation> list, String destPath,
			Handler handler, FileManager.FilesFor filesFor, Context ctx) {
		mList = list;
		mDestPath = destPath;
		mHandler = handler;
		mFilesFor = filesFor;
		// The total reaches the Handler as arg1 of 100000. If any row has vanished, count throws
		// and 2000000 is sent instead.
		new Thread() {
			public void run() {
				try {
					int total = 0;
					for (FileBasicOperation item : mList) {
						// Counts the row itself and everything below it; a folder holding two
						// files counts 3.
						total += count(new File(item.getFileInfo().getFilePath()));
					}
					mTotal = total;
					send(100000, total, 0, null);
				} catch (RuntimeException e) {
					send(2000000, 0, 0, null);
				}
			}
		}.start();
	}

	/**
	 * Counts the entries in f's tree, including f itself, so a plain file counts 1. A missing file
	 * throws, and the constructor's catch then reports the count as failed.
	 */
	private int count(File f) {
		if (!f.exists()) {
			throw new IllegalStateException("missing " + f);
		}
		int n = 1;
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			n += count(children[i]);
		}
		return n;
	}

	private void send(int what, int arg1, int arg2, Bundle data) {
		// obtainMessage fills what, arg1 and arg2; a bundle, when given, goes into the message
		// data.
		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		if (data != null) {
			msg.setData(data);
		}
		mHandler.sendMessage(msg);
	}

	private static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	/**
	 * Sets the flag under the lock and wakes a paste blocked in waitForChoice, which then returns
	 * null so the paste ends with 5000.
	 */
	public void setCanceled(boolean canceled) {
		synchronized (this) {
			mCanceled = canceled;
			notifyAll();
		}
	}

	public void beginDelete() {
		new Thread() {
			public void run() {
				String name = "";
				// Items are deleted in list order, and the loop stops at the first problem; items
				// already deleted stay deleted.
				for (int i = 0; i < mList.size(); i++) {
					// Checked only between items, so a folder already being deleted is finished
					// first.
					if (mCanceled) {
						send(40000, 0, 0, null);
						return;
					}
					File f = new File(mList.get(i).getFileInfo().getFilePath());
					name = f.getName();
					// A missing item ends the run with cause 1 and no name.
					if (!f.exists()) {
						send(30000, 1, 0, null);
						return;
					}
					if (!deleteAll(f)) {
						// A failed delete counts as read-only when the parent folder is not
						// writable, and as a plain failure otherwise.
						boolean readOnly = !f.getParentFile().canWrite();
						send(30000, readOnly ? 2 : 0, 0, bundle("curr_name", name));
						return;
					}
					// arg1 is the percent done and arg2 the number of items done; with 3 items the
					// percents are 33, 66 and 100.
					send(20000, (i + 1) * 100 / mList.size(), i + 1, null);
				}
				// Carries the name of the last item handled.
				send(10000, 0, 0, bundle("curr_name", name));
			}
		}.start();
	}

	private boolean deleteAll(File f) {
		// Children go first because File.delete fails on a folder that is not empty. A failure
		// stops the walk, leaving the tree partly removed.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (!deleteAll(children[i])) {
				return false;
			}
		}
		return f.delete();
	}

	/**
	 * Runs on the calling thread and sends its 100 or 200 message before returning.
	 */
	public void rename(String newName) {
		File from = new File(mItem.getFileInfo().getFilePath());
		File to = new File(from.getParentFile(), newName);
		int failure = -1;
		// The checks run in this order, so a blank name is reported as invalid even when the
		// source is missing. A leading dot is refused, matching query, which leaves dot-names out
		// of the lists.
		if (newName.trim().isEmpty() || newName.contains("/") || newName.startsWith(".")) {
			failure = 3;
		} else if (!from.exists()) {
			failure = 1;
		} else if (to.exists()) {
			failure = 4;
		} else if (!from.renameTo(to)) {
			// renameTo gives no cause, so the parent's write permission chooses between cause 0
			// and cause 2.
			failure = from.getParentFile().canWrite() ? 0 : 2;
		}
		if (failure >= 0) {
			// A failure report keeps the old name; success sends the new full path and the new
			// name.
			send(200, failure, 0, bundle("curr_name", from.getName()));
		} else {
			Bundle b = bundle("newpath", to.getAbsolutePath());
			b.putString("curr_name", newName);
			send(100, 0, 0, b);
		}
	}

	public PropertyAdapter readProp(Context ctx, FileBasicOperation item) {
		return new PropertyAdapter(ctx, item.getFileInfo());
	}

	public void setDoitAsSame(boolean same) {
		mDoitAsSame = same;
	}

	/** UNKOWN starts the paste; any other choice resumes it after a 6000. */
	public void beginPaste(CopyOperation operation) {
		// The same lock guards mChoice and the wait in waitForChoice, so notifyAll wakes the paste
		// thread only after the choice has been stored.
		synchronized (this) {
			if (operation != CopyOperation.UNKOWN) {
				mChoice = operation;
				notifyAll();
				return;
			}
			// Only the first UNKOWN call starts a thread; later ones are ignored, even after that
			// paste has ended.
			if (mPasteThread != null) {
				return;
			}
			mPasteThread = new Thread() {
				public void run() {
					paste();
				}
			};
		}
		// Started outside the lock. The field is already set by then, so a concurrent start
		// returns at the null check.
		mPasteThread.start();
	}

	/**
	 * Makes two passes over the rows. The first checks every row and the space needed before
	 * anything changes; the second moves or copies each row into the destination.
	 */
	private void paste() {
		File dest = new File(mDestPath);
		long bytes = 0;
		for (FileBasicOperation item : mList) {
			File src = new File(item.getFileInfo().getFilePath());
			// The trailing slash keeps a sibling such as /a/bc from counting as inside /a/b.
			String srcPath = src.getAbsolutePath() + "/";
			if (!src.exists()) {
				send(4000, 1, 0, null);
				return;
			}
			// Cause 6 covers two cases: pasting a folder into itself or below it, and cutting a
			// row into the folder it already lives in.
			if ((dest.getAbsolutePath() + "/").startsWith(srcPath)
					|| (mFilesFor == FileManager.FilesFor.CUT && src.getParentFile().equals(dest))) {
				send(4000, 6, 0, null);
				return;
			}
			// size adds File.length over the whole tree.
			bytes += size(src);
		}
		// The bytes needed are compared with the destination's usable space, for cuts as well as
		// copies.
		if (dest.getUsableSpace() < bytes) {
			send(4000, 8, 0, null);
			return;
		}
		// Holds the latest clash answer of this paste, which is reused when mDoitAsSame is set.
		CopyOperation sameChoice = null;
		try {
			for (FileBasicOperation item : mList) {
				File src = new File(item.getFileInfo().getFilePath());
				File target = new File(dest, src.getName());
				CopyOperation choice = CopyOperation.UNKOWN;
				if (target.exists()) {
					// A new answer is asked for unless same-for-all is on and an answer already
					// exists; each new answer replaces the stored one.
					if (mDoitAsSame && sameChoice != null) {
						choice = sameChoice;
					} else {
						// Cause 1 when the existing entry is writable, 2 when it is not. A null
						// result means the user cancelled while the paste was waiting.
						choice = waitForChoice(target.canWrite() ? 1 : 2);
						if (choice == null) {
							send(5000, 0, 0, null);
							return;
						}
						sameChoice = choice;
					}
				}
				// A skipped row, or a row covered with itself, counts its whole tree as done
				// without touching the disk. Copying into the source's own folder makes target
				// equal src.
				if (choice == CopyOperation.JUMP || (choice == CopyOperation.COVER && target.equals(src))) {
					mDone += count(src);
					continue;
				}
				if (choice == CopyOperation.COVER) {
					// The existing entry is removed before the move or copy.
					deleteAll(target);
				} else if (choice == CopyOperation.APPEND2) {
					// Picks the first free numbered name and leaves the existing entry alone.
					target = freeName(dest, src.getName());
				}
				// A cut tries a rename first, which moves the whole tree at once. When that fails,
				// as it can across volumes, the row is copied and the source is then deleted.
				if (mFilesFor == FileManager.FilesFor.CUT && src.renameTo(target)) {
					mDone += count(target);
					progress();
				} else {
					copy(src, target);
					// If the source cannot be removed after the copy, the copy stays in place and
					// the paste stops with cause 2.
					if (mFilesFor == FileManager.FilesFor.CUT && !deleteAll(src)) {
						send(4000, 2, 0, bundle("curr_name", src.getName()));
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			// Reached when copy sees a cancel or when the wait is interrupted.
			send(5000, 0, 0, null);
			return;
		} catch (IOException e) {
			// Any read, write or folder-creation error stops the paste with cause 0; rows already
			// done stay done.
			send(4000, 0, 0, null);
			return;
		}
		send(2000, 0, 0, null);
	}

	private CopyOperation waitForChoice(int cause) throws InterruptedException {
		synchronized (this) {
			// Cleared before asking, so the answer to an earlier clash is not taken as the answer
			// to this one.
			mChoice = null;
			send(6000, cause, 0, null);
			// Looped because wait can wake without a notify. A cancel wins over a stored choice.
			while (mChoice == null && !mCanceled) {
				wait();
			}
			return mCanceled ? null : mChoice;
		}
	}

	private static File freeName(File dest, String name) {
		// dot > 0 keeps a name that starts with a dot, such as .profile, whole as the base.
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		File target;
		int n = 2;
		// Numbers start at 2 and rise until a name is free: report.pdf gives report(2).pdf, then
		// report(3).pdf, and a.tar.gz gives a.tar(2).gz.
		do {
			target = new File(dest, base + "(" + n++ + ")" + ext);
		} while (target.exists());
		return target;
	}

	private long size(File f) {
		// A file's length plus, for a folder, the sizes of everything below it.
		long total = f.length();
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			total += size(children[i]);
		}
		return total;
	}

	private void copy(File src, File target) throws IOException, InterruptedException {
		// Checked before each entry, so cancelling stops at the next file or folder, never partway
		// through a file.
		if (mCanceled) {
			throw new InterruptedException();
		}
		if (src.isDirectory()) {
			// An existing folder is merged into rather than replaced.
			if (!target.isDirectory() && !target.mkdirs()) {
				throw new IOException("mkdirs " + target);
			}
			// The folder itself counts as one entry, the same way count tallies it.
			mDone++;
			progress();
			for (File child : src.listFiles()) {
				copy(child, new File(target, child.getName()));
			}
			return;
		}
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(target);
		try {
			// Data moves in 64 KiB chunks; read returns -1 at the end of the file.
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		mDone++;
		progress();
	}

	private void progress() {
		// An integer percent of the entries done. A total of 0, as before the count arrives, shows
		// 100; 7 of 20 gives 35, sent as arg1 with 7 as arg2.
		int percent = mTotal == 0 ? 100 : mDone * 100 / mTotal;
		Message msg = mHandler.obtainMessage(3000, percent, mDone);
		Bundle b = new Bundle();
		b.putString("currPos", mDone + "/" + mTotal);
		b.putString("percentage", percent + "%");
		// The texts travel in obj rather than in the message data: currPos as done/total, such as
		// 7/20, and percentage as 35%.
		msg.obj = b;
		mHandler.sendMessage(msg);
	}
}
