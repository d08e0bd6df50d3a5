package com.syvovio.help;

/**
 * The orders a category list can be sorted in.
 */
public class FileSortHelper {
	public enum SortMethod {
		name, size, date, type
	}
}
