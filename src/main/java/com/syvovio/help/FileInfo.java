/*
 * Holds a serializable record of one file or folder, mostly as public fields that have matching
 * getters and setters. GetAttributes fills in the name, path, sizes, date, permissions, type and,
 * for a directory, childList, which holds nested FileInfo objects one level deep. icon and
 * propAdapter are transient, so default Java serialization leaves them out and they come back as
 * null; iconByte is the serializable form of an image. toString prints this record and recurses
 * into every child.
 */
package com.syvovio.help;

import android.graphics.Bitmap;

import com.syvovio.adapter.PropertyAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 文件信息
 */
public class FileInfo implements Serializable {


    public boolean// 是否隐藏
            isHidden;
    public long dbId;
    public boolean isBlackMode;
    public int album_id;
    public String fileName;
    /**
     * Human-readable size text, such as "1.5 KB", or "-1" for a child directory; fileSize holds
     * the raw byte count.
     */
    public String file_size;
    public long fileSize;
    /**
     * For a directory, the number of direct entries not starting with "."; for a file, it is left
     * at 0.
     */
    public int Count;
    public String filePath;
    /**
     * Formatted as yyyy-MM-dd, or an empty string when the last-modified time is unknown.
     */
    public String ModifiedDate;
    public boolean// 是否可读
            canRead, canWrite;
    private String extraName;
    /**
     * Transient because a Bitmap does not survive default serialization; use iconByte for data
     * that must cross the wire.
     */
    private transient Bitmap icon;
    private long complete;

    private int iconId;
    /**
     * Shares the reference passed to setChildList, so changes to the source list show up here.
     */
    private List<FileInfo> childList;
    public boolean Selected;

    private boolean isDir;

    public enum FileType {
        /**
         * GetAttributes assigns FOLDER, IMAGE, AUDIO, VIDEO and OTHER.
         */
        IMAGE, AUDIO, VIDEO,  OTHER, FOLDER, SEE_MORE
    }


    public FileType getFileType() {
        return fileType;
    }

    public void SetFileType(FileType fileType) {
        this.fileType = fileType;

    }


    public FileType fileType;

    public List<FileInfo> getChildList() {
        return childList;
    }


    public void setChildList(List<FileInfo> child) {
        this.childList = child;
    }

    public void setFileName(String filename) {
        fileName = filename;

    }


    public String getFileName() {
        return fileName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getExtraName() {
        return extraName;
    }

    /**
     * Returns the value just assigned, so the call can be used as an expression.
     */
    public String setFilePath(String filePath) {

        return this.filePath = filePath;

    }

    public String getFilePath() {
        return filePath;
    }

    public void setDirectory(boolean isDir) {
        this.isDir = isDir;
    }

    public boolean isDirectory() {
        return isDir;
    }


    public void setFileLongSize(long filesize) {
        this.fileSize = filesize;
    }

    public long getFileLongSize() {
        return fileSize;
    }

    public void setFileSize(String filesize) {
        this.file_size = filesize;
    }

    public String getFileSize() {
        return file_size;
    }

    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public void setCanWrite(boolean canwrite) {
        canWrite = canwrite;
    }

    public boolean isCanWrite() {
        return canWrite;
    }

    public void setCanRead(boolean canread) {
        canRead = canread;
    }

    public boolean isCanRead() {
        return canRead;
    }

    // set/get 隐藏文件属性
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isHidden() {
        return isHidden;
    }


    // set/get 最后修改日期

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public String getModifiedDate() {
        return this.ModifiedDate;
    }

    // set/get 文件数量

    public void setCount(int count) {
        Count = count;
    }

    public int getCount() {
        return this.Count;
    }


    public void setSelected(boolean isselected) {
        this.Selected = isselected;

    }

    public boolean isSelected() {
        return Selected;
    }

    public void setIconId(int iconid) {
        this.iconId = iconid;

    }

    public int getIconId() {

        return iconId;
    }

    /**
     * @return the icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public FileInfo() {
    }

    /**
     * Transient, like icon, so default serialization leaves it out.
     */
    private transient PropertyAdapter propAdapter;
    private byte[] iconByte;
    private String _id, musicArtist, musicAlbum, folderName, topFilePath;
    private int folderCounts;

    public void setPropAdapter(PropertyAdapter propAdapter) {
        this.propAdapter = propAdapter;
    }

    public PropertyAdapter getPropAdapter() {
        return propAdapter;
    }

    public byte[] getIconByte() {
        return iconByte;
    }

    public void setIconByte(byte[] iconByte) {
        this.iconByte = iconByte;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderCounts(int folderCounts) {
        this.folderCounts = folderCounts;
    }

    public void setTopFilePath(String topFilePath) {
        this.topFilePath = topFilePath;
    }


    /**
     * The size shown is the raw byte count, not file_size. The creation and access times are fixed
     * at 0, and the name appears twice, as mName and as mFullName.
     */
    public String toString() {
        String value = new String();
        value += " mName = " + this.fileName + "\n";
        value += " mLocation = " + this.filePath + "\n";
        value += " mSize = " + this.fileSize + "\n";
        value += " mFileType = " + this.fileType + "\n";
        value += " mFullName = " + this.fileName + "\n";
        value += " mCreationTime = 0" + "\n";
        value += " mModificationTime = " + this.ModifiedDate + "\n";
        value += " mAccessTime = 0" + "\n";
        value += " Count = " + this.Count + "\n";

        Iterator<FileInfo> it;

        // A null or empty child list adds nothing. Otherwise each child follows a dashed
        // separator, and its own toString recurses into any children it has.
        if (this.childList != null && this.childList.size() > 0) {

            it = this.childList.iterator();
            while (it.hasNext()) {
                FileInfo javaFile = it.next();
                value = value + "--------------------------------\n";
                value = value + javaFile.toString();
            }
        }
        return value;
    }
}
