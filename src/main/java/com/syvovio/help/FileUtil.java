/*
 * Helpers for the file screens. Category lists are read from MediaStore, by media table for music,
 * video and pictures and by file-name ending for documents, archives and APKs, then turned into
 * FileInfo rows by getOneAttribute. getOneAttribute also serves single paths: it picks an icon
 * from PreparedResource and derives the file type from that icon. Other members format paths and
 * storage sizes, read APK icons, and hand a file to an app that handles its MIME type. Every call
 * shares the static ATTRIBUTES and RESOURCE objects.
 */
package com.syvovio.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.syvovio.alljoyn.simpleservice.FC_GetShareFile;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.widget.SSToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers shared by the screens: category lists through MediaStore, paths, sizes, opening
 * a file with the app that handles its type.
 */
public class FileUtil {
	/** True while a list is in selection mode. */
	public static boolean isOperating = false;
	public static boolean scan = false;
	/**
	 * Manufacturer and model joined by a space, read once when the class loads.
	 */
	public static String PHONE_TYPE = Build.MANUFACTURER + " " + Build.MODEL;

	/**
	 * MUSIC, VIDEO and IMAGE are read from their media tables; the other types come from the
	 * general files table, filtered by extension.
	 */
	public enum Type {
		MUSIC, VIDEO, IMAGE, DOC, ZIP, APK
	}

	public static class SDCardInfo {
	}

	/**
	 * Each extension is matched against the end of the stored path with its own LIKE.
	 */
	private static final String[] DOC_EXTENSIONS = { "txt", "pdf", "doc", "docx", "xls", "xlsx",
			"ppt", "pptx" };
	private static final String[] ZIP_EXTENSIONS = { "zip", "rar" };
	private static final String[] APK_EXTENSIONS = { "apk" };
	/**
	 * PreparedResource's constructor ignores its context, so null is accepted.
	 */
	private static final PreparedResource RESOURCE = new PreparedResource(null);
	/** Its size text, date and entry count are the lists' own forms. */
	private static final basicMsg.GetAttributes ATTRIBUTES = new basicMsg.GetAttributes();

	/**
	 * The files of a category that still exist, in the given order. Runs on a worker thread.
	 */
	public static List<FileInfo> getSortFilesList(FileSortHelper.SortMethod sort, Context context,
			Type type) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		// A null cursor, which a resolver can return, gives an empty list.
		Cursor cursor = query(context, type, sort);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			// Column 1 is read as the file path.
			String path = cursor.getString(1);
			// Rows whose file is gone from disk are dropped, so the list can be shorter than the
			// cursor.
			if (path != null && new File(path).exists()) {
				list.add(getOneAttribute(path));
			}
		}
		cursor.close();
		return list;
	}

	private static Cursor query(Context context, Type type, FileSortHelper.SortMethod sort) {
		String[] extensions = null;
		Uri uri;
		switch (type) {
		case MUSIC:
			uri = getContentUriByCategory(FileInfo.FileType.AUDIO);
			break;
		case VIDEO:
			uri = getContentUriByCategory(FileInfo.FileType.VIDEO);
			break;
		case IMAGE:
			uri = getContentUriByCategory(FileInfo.FileType.IMAGE);
			break;
		default:
			// Documents, archives and APKs come from the table of all external files, filtered
			// below.
			uri = MediaStore.Files.getContentUri("external");
			extensions = type == Type.DOC ? DOC_EXTENSIONS : type == Type.ZIP ? ZIP_EXTENSIONS
					: APK_EXTENSIONS;
		}
		String selection = null;
		String[] args = null;
		if (extensions != null) {
			// For ZIP the clause becomes _data LIKE ? OR _data LIKE ? with the arguments %.zip and
			// %.rar. SQLite's LIKE ignores ASCII case, so .ZIP matches too.
			StringBuilder where = new StringBuilder();
			args = new String[extensions.length];
			for (int i = 0; i < extensions.length; i++) {
				where.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
				args[i] = "%." + extensions[i];
			}
			selection = where.toString();
		}
		// A null projection returns every column.
		return context.getContentResolver().query(uri, null, selection, args, buildSortOrder(sort));
	}

	/**
	 * Nine counts in the order of the main grid: music, video, pictures, launchable apps,
	 * documents, archives, APKs, received entries, shared paths.
	 */
	public static List<?> getSortFilesCountList(FileSortHelper.SortMethod sort, Context context) {
		// Each category runs its full query and builds every FileInfo only to take the size, so
		// this call is as slow as listing all six categories.
		ArrayList<Integer> counts = new ArrayList<Integer>();
		counts.add(getSortFilesList(sort, context, Type.MUSIC).size());
		counts.add(getSortFilesList(sort, context, Type.VIDEO).size());
		counts.add(getSortFilesList(sort, context, Type.IMAGE).size());
		PackageManager pm = context.getPackageManager();
		int apps = 0;
		// Counts only the installed packages that have a launcher entry.
		for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
			if (pm.getLaunchIntentForPackage(info.packageName) != null) {
				apps++;
			}
		}
		counts.add(apps);
		counts.add(getSortFilesList(sort, context, Type.DOC).size());
		counts.add(getSortFilesList(sort, context, Type.ZIP).size());
		counts.add(getSortFilesList(sort, context, Type.APK).size());
		// ATTRIBUTES counts the received entries in the download folder.
		counts.add(ATTRIBUTES.getDirectoryCount(new File(SSApplication.download_folder)));
		counts.add(FC_GetShareFile.GetShareList().size());
		return counts;
	}

	/**
	 * Only the three media categories have a table; any other category gives null, which query
	 * never asks for.
	 */
	public static Uri getContentUriByCategory(FileInfo.FileType category) {
		switch (category) {
		case IMAGE:
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		case AUDIO:
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		case VIDEO:
			return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		default:
			return null;
		}
	}

	/**
	 * Name order, the default, sorts by title. Size sorts ascending, date puts the newest first,
	 * and type groups by MIME type, then title.
	 */
	public static String buildSortOrder(FileSortHelper.SortMethod sort) {
		switch (sort) {
		case size:
			return MediaStore.MediaColumns.SIZE + " asc";
		case date:
			return MediaStore.MediaColumns.DATE_MODIFIED + " desc";
		case type:
			return MediaStore.MediaColumns.MIME_TYPE + " asc, " + MediaStore.MediaColumns.TITLE + " asc";
		default:
			return MediaStore.MediaColumns.TITLE + " asc";
		}
	}

	/**
	 * A FileInfo for one path, as the lists show it: folders end with "/" and carry the number of
	 * their visible entries, files their size text.
	 */
	public static FileInfo getOneAttribute(String path) {
		File file = new File(path);
		FileInfo info = new FileInfo();
		String name = file.getName();
		info.setFileName(name);
		info.setDirectory(file.isDirectory());
		info.setModifiedDate(ATTRIBUTES.getModifyDate(file));
		info.setCanRead(file.canRead());
		info.setCanWrite(file.canWrite());
		info.setHidden(file.isHidden());
		info.setFileLongSize(file.length());
		// The text after the last dot, lower-cased. With no dot the whole name is used, so README
		// becomes readme and gets the unknown icon; folders use the key folder.
		String extension = file.isDirectory() ? "folder" : name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		info.setExtraName(extension);
		// The icon id also decides the file type below: the photo icon gives IMAGE, music gives
		// AUDIO, movie gives VIDEO, and anything else gives OTHER.
		int icon = RESOURCE.getBitMap(extension);
		info.setIconId(icon);
		if (file.isDirectory()) {
			// Folder paths end with a slash, which getFolderNameOfPath and getParentNameofPath
			// strip.
			info.setFilePath(file.getAbsolutePath() + "/");
			info.setCount(ATTRIBUTES.getDirectoryCount(file));
			// -1 marks a folder's size text; folders carry an entry count instead.
			info.setFileSize("-1");
			info.SetFileType(FileInfo.FileType.FOLDER);
		} else {
			info.setFilePath(file.getAbsolutePath());
			info.setFileSize(convertStorage(file.length()));
			info.SetFileType(icon == R.drawable.file_icon_photo ? FileInfo.FileType.IMAGE
					: icon == R.drawable.file_icon_music ? FileInfo.FileType.AUDIO
							: icon == R.drawable.file_icon_movie ? FileInfo.FileType.VIDEO
									: FileInfo.FileType.OTHER);
		}
		return info;
	}

	/**
	 * Returns 1 when the package lookup fails.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	/**
	 * Opens the file with the app that handles its type; when there is none, the user picks the
	 * type to open it as.
	 */
	public static void viewFile(Context context, FileInfo file) {
		// Built from the stored extension, which getOneAttribute lower-cases as MimeTypeMap
		// expects.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getExtraName());
		// An unknown type and a type with no app both lead to the toast and the open-as dialog.
		if (type == null || !viewFile(context, file, type)) {
			SSToast.makeText(context, String.format(context.getString(R.string.toast_cont_open_file),
					file.getFileName())).showShort();
			openAsDialog(context, file);
		}
	}

	private static boolean viewFile(Context context, FileInfo file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI made by prefixing the path.
		intent.setDataAndType(Uri.parse("file://" + file.getFilePath()), type);
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private static void openAsDialog(final Context context, final FileInfo file) {
		// A dialog needs an Activity window, so from any other context nothing is shown.
		if (!(context instanceof Activity)) {
			return;
		}
		// Indexed by the tapped row, so this array must keep the same order and length as the
		// open_as_items array.
		final String[] types = { "text/plain", "audio/*", "video/*", "image/*" };
		new AlertDialog.Builder(context).setTitle(R.string.menu_open_as)
				.setItems(R.array.open_as_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						viewFile(context, file, types[which]);
					}
				}).show();
	}

	/**
	 * Asks the media scanner to index one path, with no MIME type and no callback.
	 */
	public static void mediaScan(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/** The last segment of a path or URL, without slashes. */
	public static String getFolderNameOfPath(String path) {
		// Drops one trailing slash, then keeps what follows the last slash: /sdcard/Music/ gives
		// Music.
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return trimmed.substring(trimmed.lastIndexOf("/") + 1);
	}

	public static void sort(List<FileInfo> files, Comparator<FileInfo> comparator) {
		Collections.sort(files, comparator);
	}

	/** The parent folder, ending with "/". */
	public static String getParentNameofPath(String path) {
		// /sdcard/Music/ gives /sdcard/; a name with no slash gives an empty string.
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return trimmed.substring(0, trimmed.lastIndexOf("/") + 1);
	}

	/** The path below the SD root, as the folder picker shows it; "" for the root itself. */
	public static String getCutParentNameofPath(String path) {
		// Paths outside the SD root come back unchanged.
		String root = getSDPath() + "/";
		return path.startsWith(root) ? path.substring(root.length()) : path;
	}

	public static List<FileInfo> getLocalInitData(GetAttributes attributes) {
		return getLocalData(attributes, getSDPath() + "/");
	}

	public static List<FileInfo> getLocalData(GetAttributes attributes, String path) {
		FileInfo folder = attributes.getAttribute(path);
		// A missing folder or child list gives a new empty list; otherwise the folder's own list
		// is returned.
		List<FileInfo> children = folder == null ? null : folder.getChildList();
		return children == null ? new ArrayList<FileInfo>() : children;
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static Drawable getApkIcon(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		// Null when the archive cannot be parsed.
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		// Pointing the source paths at the archive lets loadIcon read the icon of an app that is
		// not installed.
		info.applicationInfo.sourceDir = path;
		info.applicationInfo.publicSourceDir = path;
		Drawable icon = info.applicationInfo.loadIcon(pm);
		// Each side is at least 1, since createBitmap rejects zero sizes; the icon is drawn into a
		// bitmap of its own size.
		int w = Math.max(1, icon.getIntrinsicWidth()), h = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, w, h);
		icon.draw(new Canvas(bitmap));
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static String convertStorage(long size) {
		return ATTRIBUTES.convertStorage(size);
	}

	public static String getSDTotalSize(String path) {
		StatFs stat = new StatFs(path);
		// Block count times block size, computed in long so large volumes do not overflow.
		return convertStorage(stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	public static String getSDAvailableSize(String path) {
		StatFs stat = new StatFs(path);
		return convertStorage(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}
}
