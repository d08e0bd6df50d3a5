package com.syvovio.help;

import java.io.File;
import java.util.Comparator;

/**
 * Names ignoring case, folders and files mixed.
 */
public class FileComparatorByName implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
