package com.syvovio.help;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the device.
 */
public class ExternalMemoryUtils {

	/**
	 * The primary external storage, then every other volume the app has a folder on, without a
	 * trailing slash. Volumes that are not mounted are listed too.
	 */
	public static List<String> getExternalMemoryPaths(Context context) {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir == null) {
				continue;
			}
			// <volume>/Android/data/<package>/files
			String path = dir.getAbsolutePath();
			int index = path.indexOf("/Android/data/");
			String volume = index < 0 ? path : path.substring(0, index);
			if (!paths.contains(volume)) {
				paths.add(volume);
			}
		}
		return paths;
	}

	public static List<String> getUseExternalMemoryPaths(List<String> paths) {
		List<String> usable = new ArrayList<String>();
		for (String path : paths) {
			File volume = new File(path);
			if (volume.isDirectory() && volume.canRead()) {
				usable.add(path);
			}
		}
		return usable;
	}
}
