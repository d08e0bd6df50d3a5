/*
 * Builds a FileInfo description of one filesystem path. A regular file gets its name, lower-cased
 * extension, absolute path, date, permissions, size and a media type looked up by extension. A
 * directory gets the same header plus a child list: one FileInfo per entry not starting with ".",
 * with directories first and names compared ignoring case. getAttribute refills the extension
 * table on each call. The result is kept in tmp_fileInfo, and the children are gathered in mItems;
 * both fields live as long as the instance, so IOCache.getFile makes a fresh GetAttributes for
 * every disk read.
 */
package basicMsg;

import com.syvovio.help.FileComparator;
import com.syvovio.help.FileInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance is meant for one getAttribute call, because children are appended to the shared
 * mItems and never removed.
 */
public class GetAttributes {
    /**
     * Name, absolute path and direct child count of the last path read; getAttribute overwrites
     * them and only reads them back while filling tmp_fileInfo.
     */
    private String foldername;
    private String folderpath;
    private int folderCount;


    /**
     * Children of the last directory read; the same list object is handed to the result as its
     * child list, so later additions show up there too.
     */
    private List<FileInfo> mItems;
    /**
     * Maps a lower-cased extension to a type code: 0 folder, 1 image, 2 audio, 3 video, 4 other.
     */
    private HashMap<String, Integer> defaultTypeMap;
    private String TIMEFORMAT = "yyyy-MM-dd";
    private String folderExtraName = "folder";
    /**
     * Result of the last getAttribute call; it stays as it was when the path does not exist.
     */
    FileInfo tmp_fileInfo;

    public GetAttributes() {
        this.mItems = new ArrayList<FileInfo>();
        this.defaultTypeMap = new HashMap<String, Integer>();
    }


    /**
     * For a missing path, tmp_fileInfo is left as it was, which is null on a fresh instance.
     */
    public FileInfo getAttribute(String path) {
        // Filled on every call, so getMineType works even if the map was empty; repeated puts just
        // overwrite the same keys.
        loadDefaultMineType();
        File folder = new File(path);

        if (folder.exists()) {
            if (folder.isFile()) { // 选择的是文件

                this.folderpath = folder.getAbsolutePath();
                tmp_fileInfo = new FileInfo();


                this.foldername = folder.getName();
                tmp_fileInfo.setFileName(foldername);
                // The extension is the text after the last dot: "photo.JPG" gives "JPG", then
                // "jpg", code 1, IMAGE; a name with no dot, such as "README", yields the whole
                // name "readme", which is not in the map and so becomes OTHER.
                String extraName = foldername.substring(foldername.lastIndexOf(".") + 1);
                extraName = extraName.toLowerCase();
                tmp_fileInfo.setExtraName(extraName);
                tmp_fileInfo.setFilePath(folderpath);


                tmp_fileInfo.setModifiedDate(getModifyDate(folder));

                tmp_fileInfo.setCanRead(folder.canRead());
                tmp_fileInfo.setCanWrite(folder.canWrite());
                // The size is stored twice, as text for display and as raw bytes for arithmetic.
                String size = convertStorage(folder.length());

                tmp_fileInfo.setFileSize(size);
                tmp_fileInfo.setFileLongSize(folder.length());
                switch (getMineType(extraName)) {
                    case 0:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.FOLDER);
                        break;

                    case 1:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.IMAGE);
                        break;

                    case 2:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.AUDIO);
                        break;

                    case 3:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.VIDEO);
                        break;

                    case 4:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.OTHER);
                        break;

                    default:
                        tmp_fileInfo.SetFileType(FileInfo.FileType.OTHER);
                        break;
                }

            } else if (folder.isDirectory()) { // 选择的是文件夹
                tmp_fileInfo = new FileInfo();
                this.foldername = folder.getName();
                // Directory paths end in "/" here and in the child entries below; IOCache keys on
                // this exact string.
                this.folderpath = folder.getAbsolutePath() + "/";
                this.folderCount = getDirectoryCount(folder);
                tmp_fileInfo.setCount(folderCount);
                tmp_fileInfo.setDirectory(true);
                tmp_fileInfo.setFileName(foldername);

                tmp_fileInfo.setExtraName(folderExtraName);
                tmp_fileInfo.setFilePath(folderpath);
                tmp_fileInfo.setModifiedDate(getModifyDate(folder));

                tmp_fileInfo.setCanRead(folder.canRead());
                tmp_fileInfo.setCanWrite(folder.canWrite());
                tmp_fileInfo.SetFileType(FileInfo.FileType.FOLDER);
                // Entries whose names start with "." are dropped. listFiles returns null on an I/O
                // error, and an empty directory gives an empty array; in both cases no child list
                // is set, so getChildList stays null.
                File mfiles[] = folder.listFiles(new MyFileFilter());
                File mcurfiles = null;
                if (mfiles != null) {
                    // Sorting happens before the loop so that mItems ends up ordered with
                    // directories first and then by name, ignoring case.
                    mfiles = sort(mfiles); // 排序文件夹&文件s
                    for (int i = 0; i < mfiles.length; i++) {
                        int mcount = 0;

                        FileInfo fileOrfolder = new FileInfo();

                        String fileName = mfiles[i].getName();
                        String extraName = fileName.substring(fileName.lastIndexOf(".") + 1);
                        extraName = extraName.toLowerCase();
                        String size = convertStorage(mfiles[i].length());
                        String mpath = mfiles[i].getAbsolutePath();
                        String mtimeString = getModifyDate(mfiles[i]);

                        boolean isDir = mfiles[i].isDirectory();
                        mcurfiles = mfiles[i];

                        // For a child directory, the text size is replaced by "-1" and the
                        // extension by "folder", so the switch below maps it to FOLDER through
                        // code 0. Its count is the number of its own non-hidden entries, one level
                        // deep.
                        if (isDir) { // 文件夹s
                            if (mcurfiles != null) {
                                File err[] = mcurfiles.listFiles();
                                if (err != null) {
                                    mcount = getDirectoryCount(mcurfiles);
                                } else {
                                    mcount = 0;
                                }
                                extraName = "folder";
                                size = "-1";
                                mpath = mpath + "/";
                            } else {
                                mcount = 0;
                            }
                        }

                        fileOrfolder.setCount(mcount);
                        fileOrfolder.setDirectory(isDir);
                        fileOrfolder.setFileName(fileName);

                        fileOrfolder.setExtraName(extraName);
                        fileOrfolder.setFilePath(mpath);
                        fileOrfolder.setFileSize(size);
                        // The byte length is still taken from File.length() for directories, whose
                        // value depends on the platform.
                        fileOrfolder.setFileLongSize(mfiles[i].length());
                        fileOrfolder.setModifiedDate(mtimeString);

                        fileOrfolder.setCanRead(mfiles[i].canRead());
                        fileOrfolder.setCanWrite(mfiles[i].canWrite());


                        switch (getMineType(extraName)) {
                            case 0:
                                fileOrfolder.SetFileType(FileInfo.FileType.FOLDER);
                                break;

                            case 1:
                                fileOrfolder.SetFileType(FileInfo.FileType.IMAGE);
                                break;

                            case 2:
                                fileOrfolder.SetFileType(FileInfo.FileType.AUDIO);
                                break;

                            case 3:
                                fileOrfolder.SetFileType(FileInfo.FileType.VIDEO);
                                break;

                            case 4:
                                fileOrfolder.SetFileType(FileInfo.FileType.OTHER);
                                break;

                            default:
                                fileOrfolder.SetFileType(FileInfo.FileType.OTHER);
                                break;
                        }
                        addFileInfo(fileOrfolder);
                        // Re-set on every iteration with the same list reference, so the result's
                        // child list is exactly mItems.
                        tmp_fileInfo.setChildList(mItems);
                    }
                }

            }

        }

        return tmp_fileInfo;
    }

    /**
     * Appends to the list that is also the current result's child list.
     */
    public  void addFileInfo(FileInfo fileInfo) {
        mItems.add(fileInfo);
    }

    private void loadDefaultMineType() {

        defaultTypeMap.put("avi", 3);
        defaultTypeMap.put("flv", 3);
        defaultTypeMap.put("f4v", 3);
        defaultTypeMap.put("mpg", 3);
        defaultTypeMap.put("mp4", 3);
        defaultTypeMap.put("rmvb", 3);
        defaultTypeMap.put("rm", 3);
        defaultTypeMap.put("mkv", 3);
        defaultTypeMap.put("vob", 3);
        defaultTypeMap.put("ts", 3);
        defaultTypeMap.put("m2ts", 3);
        defaultTypeMap.put("m2p", 3);
        defaultTypeMap.put("wmv", 3);
        defaultTypeMap.put("asf", 3);
        defaultTypeMap.put("d2v", 3);
        defaultTypeMap.put("ogm", 3);
        defaultTypeMap.put("3gp", 3);
        defaultTypeMap.put("divx", 3);
        defaultTypeMap.put("mpeg", 3);
        defaultTypeMap.put("m4v", 3);
        defaultTypeMap.put("mov", 3);
        defaultTypeMap.put("tp", 3);
        defaultTypeMap.put("iso", 3);
        defaultTypeMap.put("rt", 3);
        defaultTypeMap.put("qt", 3);
        defaultTypeMap.put("ram", 3);

        defaultTypeMap.put("vod", 3);
        defaultTypeMap.put("dat", 3);


        defaultTypeMap.put("png", 1);
        defaultTypeMap.put("jpg", 1);
        defaultTypeMap.put("jpeg", 1);
        defaultTypeMap.put("gif", 1);
        defaultTypeMap.put("bmp", 1);

        defaultTypeMap.put("mp3", 2);
        defaultTypeMap.put("wav", 2);
        defaultTypeMap.put("ogg", 2);
        defaultTypeMap.put("wma", 2);
        defaultTypeMap.put("wave", 2);
        defaultTypeMap.put("midi", 2);
        defaultTypeMap.put("mp2", 2);
        defaultTypeMap.put("aac", 2);
        defaultTypeMap.put("amr", 2);
        defaultTypeMap.put("ape", 2);
        defaultTypeMap.put("flac", 2);
        defaultTypeMap.put("m4a", 2);

        // The key "folder" matches the extension forced onto directories, which is how they map to
        // FOLDER.
        defaultTypeMap.put("folder", 0);

        defaultTypeMap.put("pdf", 4);
        defaultTypeMap.put("excel", 4);
        defaultTypeMap.put("word", 4);
        defaultTypeMap.put("html", 4);
        defaultTypeMap.put("log", 4);
        defaultTypeMap.put("xml", 4);
        defaultTypeMap.put("json", 4);
        defaultTypeMap.put("txt", 4);

    }

    public Integer getMineType(String str) {
        // Unknown or null-mapped extensions fall back to 4, which becomes OTHER.
        return defaultTypeMap.containsKey(str) ? defaultTypeMap.get(str) : 4;
    }

    /**
     * Counts only direct entries not starting with "."; a null listing, such as a plain file or an
     * unreadable directory, counts as 0.
     */
    public int getDirectoryCount(File f) {
        int count = 0;
        File[] flist = f.listFiles(new MyFileFilter());
        if (flist == null) {
            count = 0;
        } else {
            count = flist.length;
        }

        return count;

    }

    class MyFileFilter implements FileFilter {
        public boolean accept(File f) {

            // Hides dot-files and dot-directories from both the child lists and the counts.
            return !(f.getName().startsWith("."));
        }
    }

    /**
     * Units are binary (1 KB = 1024 B). One decimal place is used up to 100 units, and none above:
     * 1536 gives "1.5 KB", 150×1024×1024 gives "150 MB". GB always shows one decimal. Zero or
     * negative sizes give "0B" with no space.
     */
    public String convertStorage(long size) {
        String value;
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {

            value = String.format("%.1f GB", (float) size / gb);

        } else if (size >= mb) {

            float f = (float) size / mb;
            value = String.format((f > 100 ? "%.0f MB" : "%.1f MB"), f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            value = String.format((f > 100 ? "%.0f KB" : "%.1f KB"), f);
        } else {
            if (size <= 0) {
                value = String.format("0B");
            } else {
                value = String.format("%d B", size);
            }
        }
        return value;
    }

    public String getModifyDate(File tmpFile) {
        String mModifyDate;
        long lastModifyDate = tmpFile.lastModified();

        // File.lastModified returns 0 when the file is missing or an error occurs; this becomes an
        // empty string rather than the 1970 epoch date.
        if (lastModifyDate == 0) {
            mModifyDate = "";
        } else {
            Date date = new Date(lastModifyDate);
            // A new formatter is made on each call, using the default time zone and giving dates
            // such as "2001-02-03".
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern(TIMEFORMAT);
            mModifyDate = sdf.format(date);

        }

        return mModifyDate;
    }

    public File[] sort(File[] files) {

        // Arrays.asList wraps the array, so Collections.sort reorders the caller's array in place;
        // toArray then returns a copy in the same order.
        List<File> list = Arrays.asList(files);
        Collections.sort(list, new FileComparator());
        files = list.toArray(new File[list.size()]);

        return files;

    }


}
