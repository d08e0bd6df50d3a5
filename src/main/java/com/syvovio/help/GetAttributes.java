/*
 * Builds FileInfo records for files and directories on disk and keeps a plain-text list of shared
 * paths. getAttribute and getOneAttribute read name, path, date, permissions and size from
 * java.io.File. They map the lowercased extension to a type code through defaultTypeMap and attach
 * an icon from the application's PreparedResource and a PropertyAdapter. getAttribute also
 * collects a directory's non-hidden children, sorted by FileComparator, into mItems. createDir
 * makes sure the share directory and shareDoc.txt exist, addShareFile rewrites that file with one
 * path per line, GetShareList reads it back, and getSize sums file lengths under a tree into
 * fields.
 */
package com.syvovio.help;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syvovio.adapter.PropertyAdapter;
import com.syvovio.synergystorage.SSApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GetAttributes {
    /**
     * Result of the latest getAttribute call; each call replaces it.
     */
    FileInfo fileInfo;
    /**
     * Result of the latest getOneAttribute call, reset to null at the start of each call.
     */
    FileInfo onefolder;
    private String foldername;
    private String folderpath;
    /**
     * Children gathered by getAttribute; a new list is made at the start of each call, so it is
     * null until the first call.
     */
    private List<FileInfo> mItems;
    /**
     * Pattern for getModifyDate: four-digit year, two-digit month and day, joined by hyphens.
     */
    private String TIMEFORMAT = "yyyy-MM-dd";
    /**
     * Used as the extension of every directory, so getMineType maps it to code 0 and it is the key
     * passed to getBitMap for directory icons.
     */
    private String folderExtraName = "folder";
    private int folderCount;
    private String size;
    private File shareFile;
    public static final String NOSDCARD_DIR = "/data/data/com.syvovio.synergystorage/share"; //没有sd卡，就保存在机身存储里
    /**
     * Computed once when the class loads, from the external storage directory at that moment.
     */
    public static String Share_Path = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/synergystorage/share";
    /**
     * Share record file: addShareFile rewrites it and GetShareList reads it line by line.
     */
    public static String Share_Doc = Share_Path + "/" + "shareDoc.txt";
    /**
     * Running byte total for getSize; getDirectorySize adds to it while it walks the tree.
     */
    private long fileSize;
    private Context mContext;
    /**
     * Lowercase extension to type code: 0 folder, 1 image, 2 audio, 3 video, 4 other, matching the
     * switch cases in the attribute methods.
     */
    private HashMap<String, Integer> defaultTypeMap = new HashMap<String, Integer>();
    private PreparedResource mPreResource;

    /**
     * mContext stays null and defaultTypeMap stays empty until an attribute method fills it, so
     * PropertyAdapters built from this instance receive a null context.
     */
    public GetAttributes() {
        mPreResource = SSApplication.getInstance().getPreparedResource();
    }

    /**
     * Loads the type map and creates the share directory and record file before anything reads
     * them.
     */
    public GetAttributes(Context context) {
        mContext = context;
        loadDefaultMineType();
        createDir();
        mPreResource = SSApplication.getInstance().getPreparedResource();
    }

    /**
     * The PropertyAdapter is built from the mContext field, not from the context argument. If the
     * path does not exist, this returns null.
     */
    public FileInfo getOneAttribute(Context context, String path) {
        // Refilling on every call only overwrites the same keys, and it also covers instances
        // built with the no-argument constructor.
        loadDefaultMineType();
        onefolder = null;
        File folder = new File(path);
        if (folder.exists()) {
            onefolder = new FileInfo();
            String mname = folder.getName();
            String mpath = folder.getAbsolutePath();
            String mtime = getModifyDate(folder);
            boolean canread = folder.canRead();
            boolean canwrite = folder.canWrite();
            boolean isDir = folder.isDirectory();

            onefolder.setModifiedDate(mtime);
            onefolder.setCanRead(canread);
            onefolder.setCanWrite(canwrite);
            onefolder.setFileName(mname);

            onefolder.setDirectory(isDir);
            // Directories get a trailing slash and a count of non-hidden entries in place of a
            // size.
            if (isDir) {
                mpath += "/";
                onefolder.setFilePath(mpath);
                int mcount = getDirectoryCount(folder);
                onefolder.setCount(mcount);
                onefolder.setExtraName(folderExtraName);
                onefolder.setIconId(mPreResource.getBitMap(folderExtraName));
                onefolder.SetFileType(FileInfo.FileType.FOLDER);
            } else {
                onefolder.setFilePath(mpath);
                String msize = convertStorage(folder.length());
                onefolder.setFileSize(msize);
                // This takes the text after the last dot. With no dot, lastIndexOf gives -1, so
                // the whole name becomes the extension: README gives readme, which is not in the
                // map and so maps to type 4.
                String mextraName = mname.substring(mname.lastIndexOf(".") + 1);
                mextraName = mextraName.toLowerCase();
                onefolder.setExtraName(mextraName);
                onefolder.setIconId(mPreResource.getBitMap(mextraName));
                // Any extension not in the map comes back as 4 from getMineType, so it ends as
                // OTHER.
                switch (getMineType(mextraName)) {
                    case 0:
                        onefolder.SetFileType(FileInfo.FileType.FOLDER);
                        break;
                    case 1:
                        onefolder.SetFileType(FileInfo.FileType.IMAGE);
                        break;
                    case 2:
                        onefolder.SetFileType(FileInfo.FileType.AUDIO);
                        break;
                    case 3:
                        onefolder.SetFileType(FileInfo.FileType.VIDEO);
                        break;
                    case 4:
                        onefolder.SetFileType(FileInfo.FileType.OTHER);
                        break;
                    default:
                        onefolder.SetFileType(FileInfo.FileType.OTHER);

                }
            }
            PropertyAdapter propAdapter = new PropertyAdapter(mContext, onefolder);
            onefolder.setPropAdapter(propAdapter);

        }
        return onefolder;
    }

    /**
     * For a file, this returns that file's own record. For a directory, it also builds a record
     * per non-hidden child and stores them as the child list. It returns null when the path does
     * not exist, and the shared fields keep the values of this call.
     */
    public FileInfo getAttribute(String path) {
        mItems = new ArrayList<FileInfo>();

        loadDefaultMineType();

        File folder = new File(path);
        if (folder.exists()) {
            if (folder.isFile()) {
                folderpath = folder.getAbsolutePath();
                fileInfo = new FileInfo();

                foldername = folder.getName();
                fileInfo.setFileName(foldername);
                String extraName = foldername.substring(foldername
                        .lastIndexOf(".") + 1);
                extraName = extraName.toLowerCase();
                fileInfo.setExtraName(extraName);
                fileInfo.setIconId(mPreResource.getBitMap(extraName));
                fileInfo.setFilePath(folderpath);
                fileInfo.setModifiedDate(getModifyDate(folder));
                fileInfo.setCanRead(folder.canRead());
                fileInfo.setDirectory(false);
                fileInfo.setCanWrite(folder.canWrite());
                String size = convertStorage(folder.length());
                fileInfo.setFileSize(size);
                fileInfo.setFileLongSize(folder.length());
                switch (getMineType(extraName)) {
                    case 0:
                        fileInfo.SetFileType(FileInfo.FileType.FOLDER);
                        break;
                    case 1:
                        fileInfo.SetFileType(FileInfo.FileType.IMAGE);
                        break;
                    case 2:
                        fileInfo.SetFileType(FileInfo.FileType.AUDIO);
                        break;
                    case 3:
                        fileInfo.SetFileType(FileInfo.FileType.VIDEO);
                        break;
                    case 4:
                        fileInfo.SetFileType(FileInfo.FileType.OTHER);
                        break;
                    default:
                        fileInfo.SetFileType(FileInfo.FileType.OTHER);
                        break;
                }
                PropertyAdapter propAdapter = new PropertyAdapter(mContext, fileInfo);
                fileInfo.setPropAdapter(propAdapter);
            } else if (folder.isDirectory()) {
                fileInfo = new FileInfo();
                foldername = folder.getName();
                folderpath = folder.getAbsolutePath() + "/";
                folderCount = getDirectoryCount(folder);
                fileInfo.setCount(folderCount);
                fileInfo.setDirectory(true);
                fileInfo.setFileName(foldername);
                fileInfo.setExtraName(folderExtraName);
                fileInfo.setFilePath(folderpath);
                fileInfo.setIconId(mPreResource.getBitMap("folder"));
                fileInfo.setModifiedDate(getModifyDate(folder));
                fileInfo.setCanRead(folder.canRead());
                fileInfo.setCanWrite(folder.canWrite());
                fileInfo.SetFileType(FileInfo.FileType.FOLDER);
                // MyFileFilter drops dot-prefixed names. listFiles gives null for a directory it
                // cannot list, and that leaves the child list unset.
                File[] files = folder.listFiles(new MyFileFilter());
                if (files != null) {

                    // Sorting comes before building records, so mItems keeps FileComparator order.
                    files = sort(files);
                    for (int i = 0; i < files.length; i++) {
                        int mcount = 0;
                        FileInfo fileOrfolder = new FileInfo();
                        String fileName = files[i].getName();
                        // Same last-dot rule as for single files; directories replace the result
                        // with folderExtraName below.
                        String extraName = fileName.substring(fileName
                                .lastIndexOf(".") + 1).toLowerCase();
                        String size = convertStorage(files[i].length());
                        String mpath = files[i].getAbsolutePath();
                        String mtimeString = getModifyDate(files[i]);
                        boolean isDir = files[i].isDirectory();

                        File mfiles = files[i];

                        if (isDir) {
                            // A subdirectory that cannot be listed counts 0 entries.
                            if (mfiles != null && mfiles.listFiles() != null) {
                                mcount = getDirectoryCount(mfiles);
                            } else {
                                mcount = 0;
                            }
                            extraName = folderExtraName;
                            // Directories carry the string "-1" as their display size, while the
                            // raw length is still stored below.
                            size = "-1";
                            mpath += "/";

                        }

                        fileOrfolder.setCount(mcount);
                        fileOrfolder.setDirectory(isDir);
                        fileOrfolder.setFileName(fileName);
                        fileOrfolder.setExtraName(extraName);
                        fileOrfolder.setIconId(mPreResource.getBitMap(extraName));
                        fileOrfolder.setFilePath(mpath);
                        fileOrfolder.setFileSize(size);
                        fileOrfolder.setFileLongSize(files[i].length());
                        fileOrfolder.setModifiedDate(mtimeString);
                        fileOrfolder.setCanRead(files[i].canRead());
                        fileOrfolder.setCanWrite(files[i].canWrite());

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


                        // Only children that are both readable and writable enter the list; the
                        // rest are left out without notice.
                        if (fileOrfolder.isCanRead() && fileOrfolder.isCanWrite()) {
                            mItems.add(fileOrfolder);
                        }

                        // This runs on every pass with the same list, so an empty directory never
                        // reaches it, while one whose children are all filtered out gets an empty
                        // list.
                        fileInfo.setChildList(mItems);
                    }
                }
            }
        } else {
            fileInfo = null;
        }
        return fileInfo;
    }

    /**
     * Appends to the mItems of the latest getAttribute call, so that call must come first.
     */
    public void addFileInfo(FileInfo fileInfo) {
        Log.i("MainActivity", "mItems==" + fileInfo.filePath);
        mItems.add(fileInfo);
    }

    /**
     * getMineType reads these codes. The keys are lowercase to match the lowercased extensions
     * that callers pass.
     */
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

    /**
     * Any key not in the map, null included, gives 4.
     */
    public Integer getMineType(String ExtraName) {
        if (defaultTypeMap.containsKey(ExtraName)) {
            return defaultTypeMap.get(ExtraName);
        }
        return 4;
    }

    /**
     * Counts only non-hidden entries. A plain file or an unreadable directory makes listFiles
     * return null, which counts as 0.
     */
    public int getDirectoryCount(File path) {
        int count = 0;
        File[] flist;
        path.isFile();
        flist = path.listFiles(new MyFileFilter());
        if (flist == null) {
            count = 0;
        } else {
            count = flist.length;
        }
        return count;
    }

    /**
     * Uses binary units, and values above 100 in MB or KB drop the decimal. So 1536 bytes gives
     * 1.5 KB, 153600 gives 150 KB, 512 gives 512 B, and 0 or a negative size gives 0B. The decimal
     * separator follows the default locale.
     */
    public String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        String back;
        if (size >= gb) {
            back = String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            back = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            back = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else if (size <= 0) {
            back = String.format("0B");
        } else {
            back = String.format("%d B", size);
        }
        return back;
    }

    /**
     * lastModified returns 0 for a missing file or on an I/O error, and that case yields an empty
     * string instead of the epoch date.
     */
    public String getModifyDate(File file) {
        String back;
        long lastModifyDate;
        lastModifyDate = file.lastModified();

        if (lastModifyDate == 0) {
            back = "";
        } else {
            Date date = new Date(lastModifyDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern(TIMEFORMAT);
            back = dateFormat.format(date);
        }
        return back;
    }

    /**
     * Arrays.asList is backed by the array, so sorting also reorders the argument in place;
     * toArray then returns a new array in that order.
     */
    public File[] sort(File[] files) {
        List<File> list = Arrays.asList(files);
        Collections.sort(list, new FileComparator());
        File[] arr = list.toArray(new File[list.size()]);
        return arr;
    }

    /**
     * Picks the external share directory when storage is mounted and the internal one otherwise.
     * It creates the directory and the record file when either of them is missing.
     */
    public void createDir() {

        File destDir;
        String sShareDoc = "";
        if (hasSdcard()) {
            String sDir = Share_Path;
            sShareDoc = Share_Doc;
            destDir = new File(sDir);
        } else {
            String sDir = NOSDCARD_DIR;
            Log.i("", "no sdcard.");
            destDir = new File(sDir);
        }


        shareFile = new File(sShareDoc); // 初次运行程序时，需要创建该文件

        if (!(destDir.exists()) || !(shareFile.exists())) {// 目录和文件是否已存在
            destDir.mkdirs(); // 如果不存在，创建该目录
            try {
                shareFile.createNewFile(); // 创建分享文件记录列表的文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasSdcard() {// 判断是否存在SD卡
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * FileWriter without append truncates, so the file ends up holding only the given list, one
     * path per line. The try-with-resources block flushes and closes the writer.
     */
    public void addShareFile(List<FileInfo> filelList) {
        try (BufferedWriter bw = new BufferedWriter(
                    new FileWriter(new File(Share_Doc)))) {
            for (int i = 0; i < filelList.size(); i++) {
                bw.write(filelList.get(i).getFilePath());
                bw.newLine(); // 换行
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty list if the file cannot be opened, and the lines read so far if reading
     * fails midway.
     */
    public List<String> GetShareList() {
        Log.e("dsdad", "111111111");
        List<String> shareList = new ArrayList<String>();
        File file = new File(Share_Doc);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String s;
            while ((s = br.readLine()) != null) {
                shareList.add(s);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return shareList;
    }

    /**
     * Hides dot-prefixed names, such as .nomedia, from both listings and counts.
     */
    class MyFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            return !pathname.getName().startsWith(".");
        }
    }

    /**
     * The result goes into the fields fileSize and size rather than a return value. Zeroing
     * fileSize first keeps totals from earlier calls out of this one.
     */
    public void getSize(final File f) {
        try {
            fileSize = 0;
            getDirectorySize(f);
            size = convertStorage(fileSize);
            Log.e("ssss", size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain file sets fileSize outright. For a directory, file lengths are added to fileSize,
     * which getSize resets first. Files of 1000 and 2048 bytes give 3048, shown as "3.0 KB".
     */
    private void getDirectorySize(File f) throws IOException {
        if (f.isFile()) {
            fileSize = f.length();
            this.size = convertStorage(fileSize);

        } else {
            // An empty directory, or one that listFiles cannot read, adds nothing.
            File flist[] = f.listFiles();
            if (flist != null) {
                for (int i = 0, len = flist.length; i < len; i++) {
                    if (flist[i].isDirectory()) {
                        // Subdirectories recurse and add to the same running total.
                        getDirectorySize(flist[i]);
                    } else {
                        fileSize += flist[i].length();
                        this.size = convertStorage(fileSize);
                    }
                }
            }
        }

    }


}
