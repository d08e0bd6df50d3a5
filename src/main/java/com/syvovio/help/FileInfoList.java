package com.syvovio.help;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The files picked for a copy or a cut, as they travel in a Bundle.
 */
public class FileInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<FileInfo> fileInfos;

	public FileInfoList(List<FileInfo> list) {
		fileInfos = new ArrayList<FileInfo>(list);
	}

	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}
}
