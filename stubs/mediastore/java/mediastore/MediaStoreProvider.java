/*
 * Stand-in for the system's media provider (authority "media"), which Robolectric does not have.
 * Each query scans external storage into an in-memory SQLite table and answers from it, so
 * projection, selection and sort order work. Like the system's scanner it leaves the apps' private
 * folders out: Android/data, and the app's external cache folder, which Robolectric puts at the
 * storage's top. Registered by the tests and the start as the system would provide it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final int OTHER = 0, IMAGE = 1, AUDIO = 2, VIDEO = 3;
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "ogg", "wma", "aac", "amr", "flac", "m4a");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "avi", "flv", "mov", "wmv", "mpg", "mpeg", "rmvb");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, _size INTEGER, date_modified INTEGER, media_type INTEGER,"
                + " artist TEXT, album TEXT, album_id INTEGER)");
        String path = uri.getPath();
        int only = path.contains("/images/") ? IMAGE : path.contains("/audio/") ? AUDIO
                : path.contains("/video/") ? VIDEO : -1;
        File root = Environment.getExternalStorageDirectory();
        List<File> skip = Arrays.asList(new File(root, "Android/data"), getContext().getExternalCacheDir());
        scan(db, root, only, skip);
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds the files below dir, only those of one media type unless only is -1, leaving out the folders in skip. */
    private static void scan(SQLiteDatabase db, File dir, int only, List<File> skip) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            if (f.getName().startsWith(".") || skip.contains(f)) {
                continue;
            }
            if (f.isDirectory()) {
                scan(db, f, only, skip);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String ext = name.substring(dot + 1).toLowerCase();
            int type = IMAGES.contains(ext) ? IMAGE : AUDIOS.contains(ext) ? AUDIO : VIDEOS.contains(ext) ? VIDEO : OTHER;
            if (only >= 0 && type != only) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
            v.put("mime_type", (type == IMAGE ? "image/" : type == AUDIO ? "audio/" : type == VIDEO ? "video/" : "application/") + ext);
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("media_type", type);
            if (type == AUDIO) {
                v.put("artist", "<unknown>");
                v.put("album", f.getParentFile().getName());
                v.put("album_id", f.getParentFile().getName().hashCode() & 0xffff);
            }
            db.insert("files", null, v);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
