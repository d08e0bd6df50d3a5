package com.syvovio.help;

import java.util.Comparator;

/**
 * Folders first, then names ignoring case, as the share and storage lists show them.
 */
public class ShareFileComparator implements Comparator<FileInfo> {
	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		if (f1.isDirectory() != f2.isDirectory()) {
			return f1.isDirectory() ? -1 : 1;
		}
		return f1.getFileName().compareToIgnoreCase(f2.getFileName());
	}
}
