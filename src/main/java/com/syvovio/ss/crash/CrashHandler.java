/*
 * init installs a single shared instance as the process-wide default handler, and it must run
 * first so the log folder is known.
 */
package com.syvovio.ss.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to crash-<time>.log in the app's files folder, then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mDir;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mDir = context.getFilesDir();
		// Skipping the swap when already installed keeps a second init from recording this handler
		// as its own predecessor, which would make it call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Names have one-second resolution, so two crashes in the same second write the same file,
		// the later one replacing the earlier.
		File log = new File(mDir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
		try {
			PrintWriter out = new PrintWriter(new FileWriter(log));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "cannot write " + log, e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
