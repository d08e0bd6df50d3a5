/*
 * Orders files with directories before files, then by name ignoring case; GetAttributes.sort uses
 * it.
 */
package com.syvovio.help;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        // When both are files, they compare by name, so "b.txt" sorts after "A.txt".
        return f1.isDirectory() && f2.isDirectory() ? f1.getName()
                .compareToIgnoreCase(f2.getName()) : f1.isDirectory()
                && f2.isFile() ? -1 : f1.isFile() && f2.isDirectory() ? 1 : f1
                .getName().compareToIgnoreCase(f2.getName());
    }
}
