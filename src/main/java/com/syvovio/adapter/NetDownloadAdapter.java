package com.syvovio.adapter;

import android.content.Context;

import com.syvovio.help.FileInfo;

import java.util.List;

/**
 * The folder picker's rows of local files and folders.
 */
public class NetDownloadAdapter extends FilesAdapter {
	public NetDownloadAdapter(Context context, List<FileInfo> files) {
		super(context, files);
	}
}
