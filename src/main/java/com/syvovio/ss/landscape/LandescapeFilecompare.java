/*
 * Orders FileInfo entries by folder name, ignoring case, so group summaries can be sorted
 * alphabetically.
 */
package com.syvovio.ss.landscape;

import com.syvovio.help.FileInfo;

import java.util.Comparator;

public class LandescapeFilecompare implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo f1, FileInfo f2) {
        return f1.getFolderName().compareToIgnoreCase(f2.getFolderName());
    }
}
