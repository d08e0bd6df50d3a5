/*
 * Maps lower-case file extensions, and the key folder, to icon drawable ids. A static block fills
 * the table once; getBitMap looks a key up and falls back to the unknown icon.
 */
package com.syvovio.help;

import android.content.Context;

import com.syvovio.synergystorage.R;

import java.util.HashMap;

/**
 * Maps a file extension, or "folder", to the drawable id of its icon.
 */
public class PreparedResource {
	/**
	 * Shared by every instance. The keys are lower case, so callers must pass lower-cased
	 * extensions.
	 */
	private static final HashMap<String, Integer> ICONS = new HashMap<String, Integer>();

	static {
		put(R.drawable.file_icon_folder, "folder");
		put(R.drawable.file_icon_photo, "png", "jpg", "jpeg", "gif", "bmp");
		put(R.drawable.file_icon_music, "mp3", "wav", "ogg", "wma", "wave", "midi", "mp2",
				"aac", "amr", "ape", "flac", "m4a");
		put(R.drawable.file_icon_movie, "avi", "flv", "f4v", "mpg", "mp4", "rmvb", "rm", "mkv",
				"vob", "ts", "m2ts", "m2p", "wmv", "asf", "d2v", "ogm", "3gp", "divx", "mpeg",
				"m4v", "mov", "tp", "iso", "rt", "qt", "ram", "vod", "dat");
		put(R.drawable.file_icon_txt, "txt", "log", "xml", "json");
		put(R.drawable.file_icon_doc, "pdf");
		put(R.drawable.file_icon_word, "doc", "docx", "word");
		put(R.drawable.file_icon_excel, "xls", "xlsx", "excel");
		put(R.drawable.file_icon_html, "html", "htm");
		put(R.drawable.file_icon_apk, "apk");
		put(R.drawable.file_icon_zip, "zip", "rar");
	}

	/**
	 * Each extension maps to the given id; if an extension were listed twice, the later put would
	 * win.
	 */
	private static void put(int id, String... extensions) {
		for (String extension : extensions) {
			ICONS.put(extension, id);
		}
	}

	/**
	 * The context is not used.
	 */
	public PreparedResource(Context context) {
	}

	public int getBitMap(String extensionOrFolder) {
		Integer id = ICONS.get(extensionOrFolder);
		// The lookup is case-sensitive, so JPG finds nothing and gets the unknown icon.
		return id != null ? id : R.drawable.file_icon_unknown;
	}
}
