/*
 * Orders files newest first by comparing the second file's last-modified time with the first's.
 */
package com.syvovio.help;

import java.io.File;
import java.util.Comparator;

/**
 * The most recently modified first.
 */
public class FileComparatorByUpdateTime implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		return Long.compare(f2.lastModified(), f1.lastModified());
	}
}
