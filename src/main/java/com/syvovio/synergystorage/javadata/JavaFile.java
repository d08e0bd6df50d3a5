/*
 * Base class for the file metadata types. It stores the fields shared by every file kind, a link
 * to a parent folder, an HTTP URI and an update timestamp, and it declares how subclasses turn
 * themselves into PBFile messages and send bytes. When no location was given, getLocation builds a
 * path from the parent-folder chain instead. fromPBObj fills the shared fields from a message and
 * stamps the update time.
 */
package com.syvovio.synergystorage.javadata;

import com.syvovio.synergystorage.protobufdata.ProtobufData;

import java.io.Serializable;
import java.sql.Date;

public abstract class JavaFile implements Serializable {
	private static final long serialVersionUID = 9196354258327126130L;
	protected String mName;
	protected String mLocation;
	protected long mSize;
	protected FileType mFileType;
	protected String mFullName;
	protected String mCreationTime;
	protected String mModificationTime;
	protected String mAccessTime;
	protected String mFileProperty;

	/**
	 * Used by getLocation to build a path when mLocation is null; it is set through setParent.
	 */
	protected JavaFolder mParentFolder;

	protected String mHttpURI;
	
	/**
	 * 用作保存更新状态的时间戳
	 */
	protected String mUpdateDate;
	
	public String getmHttpURI() {
		return mHttpURI;
	}

	public void setmHttpURI(String mHttpURI) {
		this.mHttpURI = mHttpURI;
	}

	public JavaFile() {
	}

	/**
	 * The parent starts as null; call setParent afterwards if the location should be derived from
	 * folders.
	 */
	public JavaFile(String name, String location, long size, FileType fileType,
			String fullName, String creationTime, String modificationTime,
			String accessTime, String fileProperty) {
		mName = name;
		mLocation = location;
		mSize = size;
		mFileType = fileType;
		mFullName = fullName;
		mCreationTime = creationTime;
		mModificationTime = modificationTime;
		mAccessTime = accessTime;
		mFileProperty = fileProperty;

		mParentFolder = null;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Walks from the parent up to the top folder, putting each folder name in front of the path,
	 * then prefixes the top folder's own location. The result is cached in mLocation, so later
	 * setParent calls do not change it. Example: parents b then a, where a's location is "/root",
	 * give "/root/a/b/"; the file's own name is not appended.
	 */
	public String getLocation() {
		if (mLocation == null) {
			String fullPath = new String();
			JavaFolder parFolder = mParentFolder;
			JavaFolder tmp_parFolder = new JavaFolder();
			while (parFolder != null) {
				tmp_parFolder = parFolder;
				fullPath = parFolder.getName() + "/" + fullPath;
				parFolder = parFolder.getParent();
			}

			mLocation = tmp_parFolder.getLocation() + "/" + fullPath;

		}

		return mLocation;
	}

	public long getSize() {
		return mSize;
	}

	public FileType getFileType() {
		return mFileType;
	}

	public String getFullName() {
		return mFullName;
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public String getModificationTime() {
		return mModificationTime;
	}

	public String getAccessTime() {
		return mAccessTime;
	}

	public String getFileProperty() {
		return mFileProperty;
	}

	public void setParent(JavaFolder parentFolder) {
		mParentFolder = parentFolder;
	}

	public JavaFolder getParent() {
		return mParentFolder;
	}

	/**
	 * mFileType must be set because its toString() is called directly; the other fields print as
	 * null when unset.
	 */
	public String toString() {
		String str = new String();

		str = str + " mName = " + mName + "\n";
		str = str + " mLocation = " + mLocation + "\n";
		str = str + " mSize = " + mSize + "\n";
		str = str + " mFileType = " + mFileType.toString() + "\n";
		str = str + " mFullName = " + mFullName + "\n";
		str = str + " mCreationTime = " + mCreationTime + "\n";
		str = str + " mModificationTime = " + mModificationTime + "\n";
		str = str + " mAccessTime = " + mAccessTime + "\n";
		str = str + " mFileProperty = " + mFileProperty + "\n";

		return str;
	}

	/**
	 * Absent optional fields keep their old values, and mFileType is not read from the message.
	 * java.sql.Date's toString() gives only the year, month and day, so mUpdateDate records just
	 * the day of the last update.
	 */
	public void fromPBObj(ProtobufData.PBFile pbFile) {
		long time= System.currentTimeMillis();
		Date d = new Date(time);
		mUpdateDate = d.toString();
		if(pbFile.hasHttpUri()){
			mHttpURI = pbFile.getHttpUri().toStringUtf8();
		}
		mName = pbFile.getName().toStringUtf8();
		if (pbFile.hasLocation()) {
			mLocation = pbFile.getLocation().toStringUtf8();
		}
		mSize = pbFile.getSize();
		if (pbFile.hasFullName()) {
			mFullName = pbFile.getFullName().toStringUtf8();
		}
		if (pbFile.hasCreationTime()) {
			mCreationTime = pbFile.getCreationTime().toStringUtf8();
		}
		if (pbFile.hasModificationTime()) {
			mModificationTime = pbFile.getModificationTime().toStringUtf8();
		}
		if (pbFile.hasAccessTime()) {
			mAccessTime = pbFile.getAccessTime().toStringUtf8();
		}
		if (pbFile.hasFileProperty()) {
			mFileProperty = pbFile.getFileProperty().toStringUtf8();
		}
	}

	public abstract ProtobufData.PBFile toPBObj();

	public abstract byte[] toSendData();
	
	public abstract void fromReceiveData(byte[] chBuffer);

	public enum FileType {
		IMAGE, AUDIO, VIDEO, OTHER;
	}
}
