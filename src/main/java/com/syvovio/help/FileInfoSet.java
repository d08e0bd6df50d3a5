package com.syvovio.help;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a file list, handed out live to the adapters.
 */
public class FileInfoSet {
	private final List<FileBasicOperation> fileInfos = new ArrayList<FileBasicOperation>();

	public List<FileBasicOperation> getFileInfos() {
		return fileInfos;
	}

	public void clear() {
		fileInfos.clear();
	}

	public int size() {
		return fileInfos.size();
	}

	public void insertAt(int index, FileBasicOperation item) {
		fileInfos.add(index, item);
	}
}
