package com.syvovio.help;

/**
 * One row of a file list: the file and its selection state (0 not selected, 1 selected, -1
 * marked for a cut).
 */
public class FileBasicOperation {
	private FileInfo fileInfo;
	private int selectState;

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileItem(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}
}
