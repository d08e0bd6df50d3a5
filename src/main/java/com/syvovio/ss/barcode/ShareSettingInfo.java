/*
 * Both methods use UTF-8 and close their stream in a finally block, also when reading or writing
 * fails.
 */
package com.syvovio.ss.barcode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The list file of a QR hand-over: one absolute path per line.
 */
public class ShareSettingInfo {

	public static ArrayList<String> readSDFile(String path) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null; ) {
				// Empty lines are dropped, so an empty path written by writeSDFile does not come
				// back.
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		} finally {
			in.close();
		}
		return lines;
	}

	public static void writeSDFile(File file, List<String> paths) throws IOException {
		// Missing parent folders are created first and an existing file is overwritten; each path
		// ends with \n, so a path containing a newline reads back as two.
		file.getParentFile().mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			for (String path : paths) {
				out.write(path + "\n");
			}
		} finally {
			out.close();
		}
	}
}
