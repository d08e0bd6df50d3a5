/*
 * Loads images, audio and video from the media content provider, keeps only entries whose files
 * exist on disk, and indexes them by folder relative to external storage. initFileList must run
 * first: it creates the per-type folder lists, fills picture_list, music_list and movie_list
 * through query and getlandscape_filelist, then builds short previews in matrixdata. The grouping
 * methods take any such list and map a key (folder, date, album or artist) to its files.
 * get_folder_name_list turns such a map into sorted one-per-group summary entries, and
 * getFolder_child_fileinfo looks a summary's files back up in the same map.
 */
package com.syvovio.ss.landscape;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfo.FileType;
import com.syvovio.help.FileSortHelper.SortMethod;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class LandscapeFilelist {
    private Context context;
    public List<FileInfo> seemore_list;
    public List<FileInfo> picture_list;
    public List<FileInfo> name_see_in_picture_list;
    public List<FileInfo> music_list;
    public List<FileInfo> name_see_in_music_list;
    public List<FileInfo> movie_list;
    public List<FileInfo> name_see_in_video_list;
    public List<String> name_see_in_column_list;
    public List<String> name_see_in_time_list;
    public List<String> name_see_in_gps_list;
    public List<String> name_see_in_receive_list;
    public List<FileInfo> share_list;
    public List<String> name_see_in_shared_list;
    public List<String> name_see_in_author_list;
    /**
     * For each media type, one list of indexes into that type's file list per folder, kept at the
     * same positions as the folder names in name_see_in_folder_list; setFolderList fills both.
     */
    public HashMap<FileType, List<List<Integer>>> see_in_folder_list;
    public HashMap<FileType, List<String>> name_see_in_folder_list;
    public List<List<Integer>> see_in_time_list;
    public List<List<Integer>> see_in_column_list;
    public List<List<Integer>> see_in_gps_list;
    public List<List<Integer>> see_in_receive_list;
    public List<List<Integer>> see_in_shared_list;
    public List<List<Integer>> see_in_author_list;
    /**
     * Cursor shared between query and the load loop; it is closed after each load and cleared at
     * the end of initFileList.
     */
    private Cursor cur;
    /**
     * Preview lists per type built by getmatrixdata; SEE_MORE is mapped to null rather than a
     * list.
     */
    public HashMap<FileType, List<FileInfo>> matrixdata;
    public HashMap<String, List<FileInfo>> child_in_picture_group;
    public HashMap<String, List<FileInfo>> child_in_music_group;
    public HashMap<String, List<FileInfo>> child_in_video_group;
    public enum MusicSortMethod {
        folder,album,artist,
    }
    public enum ImageSortMethod {
        folder,time,
    }

    /**
     * Only the file lists are created here; the folder maps stay empty until initHashMap gives
     * them per-type lists.
     */
    public LandscapeFilelist (Context mcontext) {
        context = mcontext;
        seemore_list = new ArrayList<FileInfo>();
        picture_list = new ArrayList<FileInfo>();
        music_list = new ArrayList<FileInfo>();
        movie_list = new ArrayList<FileInfo>();
        share_list = new ArrayList<FileInfo>();
        see_in_folder_list = new HashMap<FileType, List<List<Integer>>>();
        name_see_in_folder_list = new HashMap<FileType, List<String>>();
    }

    /**
     * Order matters: initHashMap must come before the loads, because setFolderList writes into the
     * lists it puts in the maps, and getmatrixdata reads the filled file lists. Images are ordered
     * by date, audio and video by name, as passed to query.
     */
    public void initFileList() {
        this.initHashMap();
        this.getlandscape_filelist(FileType.IMAGE, SortMethod.date,picture_list);
        this.getlandscape_filelist(FileType.AUDIO, SortMethod.name,music_list);
        this.getlandscape_filelist(FileType.VIDEO, SortMethod.name,movie_list);
        this.getmatrixdata();
        cur = null;
    }

    public void getmatrixdata() {
        // Previews come from getSubList, so each stored value is either the file list itself or a
        // view of its first entries, still backed by picture_list, music_list or movie_list rather
        // than copied.
        HashMap<FileType, List<FileInfo>> f = new HashMap<FileType, List<FileInfo>>();
        f.put(FileType.IMAGE, getSubList(picture_list));
        f.put(FileType.AUDIO, getSubList(music_list));
        f.put(FileType.VIDEO, getSubList(movie_list));
        f.put(FileType.SEE_MORE, null);
        matrixdata = f;
    }

    // at most the first 8 entries are shown
    private List<FileInfo> getSubList(List<FileInfo> f) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        if (f == null)
            return f;
        // A list of 12 files gives indexes 0 to 7; a list of exactly 8 or fewer is returned
        // unchanged as the same object.
        if(9 <= f.size()) {
            list = f.subList(0,8);
        }
        else {
            list = f;
        }
        return list;
    }


    /**
     * Appends each queried row whose file is found on disk to list, then indexes list by folder.
     * If query returns null, list is left as it was and only the folder indexing runs.
     */
    private void getlandscape_filelist(FileType f, SortMethod s, List<FileInfo> list) {
        cur = query(f, s);
        if (cur != null) {
            while (cur.moveToNext()) {
                FileInfo file = null;
                if (cur != null && cur.getCount() != 0) {
                    // The string in column 1 of the row is handed to FileUtil.getOneAttribute;
                    // rows that yield no FileInfo are skipped.
                    file = FileUtil.getOneAttribute(cur.getString(1));
                }
                if (file != null) {
                    if (file.filePath != null) {
                        // Rows whose file no longer exists are dropped, so list can end up shorter
                        // than the cursor's row count.
                        if (new File(file.filePath).exists()) {
                            // Only audio rows get artist, album and album id, which
                            // getMusicGroupList later uses for its album and artist groupings.
                            if(f == FileType.AUDIO) {
                                String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                String _id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                file.set_id(_id);
                                file.setMusicArtist(artist);
                                file.setMusicAlbum(album);
                            }
                            list.add(file);
                        }
                    } else {
                        Log.i("test", "ssssss");
                    }
                }
            }
            cur.close();
        }
        // Uses the per-type lists created by initHashMap; without that call these lookups give
        // null and setFolderList fails.
        this.setFolderList(list,see_in_folder_list.get(f),name_see_in_folder_list.get(f));
    }

    private void initHashMap() {
        see_in_folder_list.put(FileType.IMAGE, new ArrayList<List<Integer>>());
        see_in_folder_list.put(FileType.AUDIO, new ArrayList<List<Integer>>());
        see_in_folder_list.put(FileType.VIDEO, new ArrayList<List<Integer>>());
        name_see_in_folder_list.put(FileType.IMAGE, new ArrayList<String>());
        name_see_in_folder_list.put(FileType.AUDIO, new ArrayList<String>());
        name_see_in_folder_list.put(FileType.VIDEO, new ArrayList<String>());
    }

    /**
     * Fills listname with the distinct folders of filelist in first-seen order and listlist with,
     * at the same position, the indexes of the files in that folder. For folders /A/, /B/, /A/ the
     * result is names [/A/, /B/] and indexes [[0, 2], [1]]. Each file is kept as a one-entry map
     * from its folder to its index, so the second pass finds an index only under that file's own
     * folder.
     */
    private void setFolderList(List<FileInfo> filelist,List<List<Integer>> listlist, List<String> listname) {
        String folderString;
        int num = filelist.size(),temp;
        List<HashMap<String, Integer>> templistmap = new ArrayList<HashMap<String, Integer>>();
        HashMap<String, Integer> temphash;
        for (int i = 0; i < num; i++) {
            folderString = this.readPath(filelist.get(i));
            listname.add(folderString);
            temphash = new HashMap<String, Integer>();
            temphash.put(folderString, Integer.valueOf(i));
            templistmap.add(temphash);
        }
        // Deduplication runs after the first pass, which adds one name per file; the list is
        // changed in place, so the return value is not needed.
        this.removeDuplicate(listname);
        int foldercount = listname.size();
        for (int i = 0; i < foldercount; i++) {
            List<Integer> templist = new ArrayList<Integer>();
            folderString = listname.get(i);
            // Every file is scanned for every folder, so the work grows with the number of folders
            // times the number of files.
            for (int j = 0; j < num; j++) {
                if (templistmap.get(j).get(folderString) != null) {
                    temp = templistmap.get(j).get(folderString);
                    templist.add(temp);
                }
            }
            listlist.add(templist);
        }
    }

    //只能删除一维列表的重复内容
    private List<String> removeDuplicate(List<String> list) {
        // LinkedHashSet drops repeats while keeping each name at its first occurrence; the
        // caller's list is cleared and refilled in place.
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Groups files by the folder from readPath; each group keeps the input order, while the map's
     * keys have no set order.
     */
    public HashMap<String, List<FileInfo>> getVideoGroupList(List<FileInfo> list) {
        HashMap<String, List<FileInfo>> child_group = new HashMap<String, List<FileInfo>>();
        String folderString;
        List<FileInfo> childList;
        int num = list.size();
        for (int i = 0; i < num; i++) {
            folderString = this.readPath(list.get(i));
            if (!child_group.containsKey(folderString)) {
                childList = new ArrayList<FileInfo>();
                childList.add(list.get(i));
                child_group.put(folderString, childList);
            } else {
                child_group.get(folderString).add(list.get(i));
            }
        }
        return child_group;
    }

    public HashMap<String, List<FileInfo>> getImageGroupList(ImageSortMethod sort,
                                                             List<FileInfo> list) {
        HashMap<String, List<FileInfo>> child_group = new HashMap<String, List<FileInfo>>();
        String folderString;
        List<FileInfo> childList;
        int num = list.size();
        // time groups by the exact modified-date string, so two files share a group only when
        // getModifiedDate returns equal strings.
        switch (sort) {
            case folder:
                for (int i = 0; i < num; i++) {
                    folderString = this.readPath(list.get(i));
                    if (!child_group.containsKey(folderString)) {
                        childList = new ArrayList<FileInfo>();
                        childList.add(list.get(i));
                        child_group.put(folderString, childList);
                    } else {
                        child_group.get(folderString).add(list.get(i));
                    }
                }
                break;
            case time:
                for (int i = 0; i < num; i++) {
                    folderString = list.get(i).getModifiedDate();
                    if (!child_group.containsKey(folderString)) {
                        childList = new ArrayList<FileInfo>();
                        childList.add(list.get(i));
                        child_group.put(folderString, childList);
                    } else {
                        child_group.get(folderString).add(list.get(i));
                    }
                }
                break;
        }
        return child_group;
    }

    public HashMap<String, List<FileInfo>> getMusicGroupList(MusicSortMethod sort,
                                                      List<FileInfo> list) {
        HashMap<String, List<FileInfo>> child_group = new HashMap<String, List<FileInfo>>();
        String folderString;
        List<FileInfo> childList;
        int num = list.size();
        // album and artist use the values set while loading audio; HashMap accepts a null key, so
        // files with no album or artist end up together under null.
        switch (sort) {
            case folder:
                for (int i = 0; i < num; i++) {
                    folderString = this.readPath(list.get(i));
                    if (!child_group.containsKey(folderString)) {
                        childList = new ArrayList<FileInfo>();
                        childList.add(list.get(i));
                        child_group.put(folderString, childList);
                    } else {
                        child_group.get(folderString).add(list.get(i));
                    }
                }
                break;
            case album:
                for (int i = 0; i < num; i++) {
                    folderString = list.get(i).getMusicAlbum();
                    if (!child_group.containsKey(folderString)) {
                        childList = new ArrayList<FileInfo>();
                        childList.add(list.get(i));
                        child_group.put(folderString, childList);
                    } else {
                        child_group.get(folderString).add(list.get(i));
                    }
                }
                break;
            case artist:
                for (int i = 0; i < num; i++) {
                    folderString = list.get(i).getMusicArtist();
                    if (!child_group.containsKey(folderString)) {
                        childList = new ArrayList<FileInfo>();
                        childList.add(list.get(i));
                        child_group.put(folderString, childList);
                    } else {
                        child_group.get(folderString).add(list.get(i));
                    }
                }
                break;
        }
        return child_group;
    }
    /**
     * Returns null, not an empty list, when file_group is empty; otherwise one summary per group,
     * sorted by folder name ignoring case through LandescapeFilecompare.
     */
    public List<FileInfo> get_folder_name_list(
            HashMap<String, List<FileInfo>> file_group) {
        List<FileInfo> listname = new ArrayList<FileInfo>();
        listname = this.subGroupOfFile(file_group);
        if (listname == null)
            return listname;
        return this.sort(listname);
    }

    /**
     * Each summary stores the group key as folder name, the group size as count and the first
     * file's path as top file path. value.get(0) needs non-empty groups, which the grouping
     * methods produce because they create a group only together with its first file.
     */
    private List<FileInfo> subGroupOfFile(
            HashMap<String, List<FileInfo>> mGroupMap) {
        List<FileInfo> fileList = null;
        if (mGroupMap.size() == 0) {
            return fileList;
        } else {
            fileList = new ArrayList<FileInfo>();
            Iterator<Entry<String, List<FileInfo>>> iterator = mGroupMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, List<FileInfo>> entry = iterator.next();
                FileInfo mFileInfo = new FileInfo();
                String key = entry.getKey();
                List<FileInfo> value = entry.getValue();
                mFileInfo.setFolderName(key);
                mFileInfo.setFolderCounts(value.size());
                mFileInfo.setTopFilePath(value.get(0).getFilePath());
                fileList.add(mFileInfo);
            }
        }
        return fileList;
    }

    /**
     * Maps a summary back to its files by folder name; the list stored in the map itself is
     * returned, so changes to it show up in the group, and an unknown name gives null.
     */
    public List<FileInfo> getFolder_child_fileinfo(FileInfo childfolder,
            HashMap<String, List<FileInfo>> child_in_group) {
        List<FileInfo> childlist = new ArrayList<FileInfo>();
        String foldername = "";
        foldername = childfolder.getFolderName();
        childlist = child_in_group.get(foldername);
        return childlist;
    }

    /**
     * Returns an empty string when external storage is not mounted, so readPath then strips no
     * prefix.
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? "" : sdDir.toString();
    }

    /**
     * Cuts the storage root off the front and the file name off the end, keeping the trailing
     * slash. With root /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera/a.jpg the
     * result is /DCIM/Camera/. The root is removed by length only, so the path is assumed to start
     * with it.
     */
    private String readPath(FileInfo fileinfo) {
        int length, position_last_slash;
        String head = "";
        head = this.getSDPath();
        length = fileinfo.getFileName().length();
        position_last_slash = fileinfo.getFilePath().length() - length;
        String path = fileinfo.getFilePath().substring(head.length(),
                position_last_slash);
        return path;
    }

    /**
     * Queries all columns with no selection, ordered by FileUtil.buildSortOrder; returns null when
     * FileUtil has no content URI for the category.
     */
    private Cursor query(FileType category, SortMethod sortMethod) {
        Cursor cursor = null;
        Uri uri = FileUtil.getContentUriByCategory(category);
        String orderBy = FileUtil.buildSortOrder(sortMethod);
        if (uri == null) {
            Log.e("test", "invalid uri, category:" + category.name());
        } else {
            cursor = context.getContentResolver().query(uri, null, null, null,
                    orderBy);
        }
        return cursor;
    }

    /**
     * Sorts in place and returns the same list object.
     */
    public List<FileInfo> sort(List<FileInfo> files) {
        Collections.sort(files, new LandescapeFilecompare());
        return files;
    }

    /**
     * Builds the FileInfo for path through GetAttributes and returns that entry's child list.
     */
    public List<FileInfo> getShare_Or_Download_File(String path) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        FileInfo owncloudfile = new FileInfo();
        GetAttributes shared = new GetAttributes();
        owncloudfile = shared.getAttribute(path);
        list = owncloudfile.getChildList();
        return list;
    }
}
