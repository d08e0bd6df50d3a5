package com.syvovio.help;

import java.io.File;
import java.util.Comparator;

/**
 * Folders first, then the smallest file first; equal sizes by name.
 */
public class FileComparatorBySize implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		if (f1.isDirectory() != f2.isDirectory()) {
			return f1.isDirectory() ? -1 : 1;
		}
		int bySize = Long.compare(f1.length(), f2.length());
		return bySize != 0 ? bySize : f1.getName().compareToIgnoreCase(f2.getName());
	}
}
