/*
 * Runs one of two background jobs, chosen by the string passed to execute, and reports on the UI
 * thread through SSAsyncCallback. The count job fetches per-category file counts. Before delivery
 * it overwrites index 3 with the number of installed apps that have a launch intent. The load job
 * syncs the SQLite imagetag table with the images found on storage: it adds unseen paths and
 * removes rows whose files no longer exist. The method field carries the chosen job from
 * doInBackground to onPostExecute.
 */
package com.syvovio.ss.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileSortHelper;
import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.db.DatabaseOperation;
import com.syvovio.synergystorage.db.RecordDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SSAsyncTask extends AsyncTask<String, Integer, List<?>> {
    private Context mContext;
    private SSAsyncCallback mListener;
    private String method = "";

    public SSAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected List<?> doInBackground(String... params) {
        List<?> result = null;
        method = params[0];
        if (method.equals(SSMethod.METHOD_GET_TYPE_NUM)) {
            result = FileUtil.getSortFilesCountList(FileSortHelper.SortMethod.name, mContext);
        } else if (method.equals(SSMethod.METHOD_LOAD_DB)) {
            initDataBase();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<?> result) {
        if (method.equals(SSMethod.METHOD_GET_TYPE_NUM)) {
            // This runs on the UI thread, so the PackageManager scan in checkSortList happens
            // there. The cast expects the count job's list to hold at least four Integer entries.
            mListener.onGetTypeNumResult(checkSortList((List<Integer>) result));
        } else if (method.equals(SSMethod.METHOD_LOAD_DB)) {
            mListener.onImageDBLoaded();
        }
    }

    public void setSSAsyncTaskCallback(SSAsyncCallback ssAsyncCallback) {
        mListener = ssAsyncCallback;
    }

    private List<Integer> checkSortList(List<Integer> sortList) {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Integer count = checkForLaunchIntent(appList, pm).size();
        // equals compares Integer values, so a stored 12 against a counted 12 leaves the list
        // untouched, and any other value is replaced.
        if (!sortList.get(3).equals(count)) {
            sortList.set(3, count);
        }
        return sortList;
    }

    /**
     * Keeps only the apps for which the package manager returns a launch intent. A lookup that
     * throws is logged and that app is skipped, so it never adds to the count.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list, PackageManager pm) {
        List<ApplicationInfo> appList = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (null != pm.getLaunchIntentForPackage(info.packageName)) {
                    appList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    private void initDataBase() {
        //打开数据库
        RecordDatabaseHelper recordDatabaseHelper = new RecordDatabaseHelper(mContext);
        // Opening the writable database first lets the helper create or upgrade the schema before
        // the reads below.
        recordDatabaseHelper.getWritableDatabase();
        //去的所有图片,并存入数据库
        List<FileInfo> imagesList = FileUtil.getSortFilesList(FileSortHelper.SortMethod.date, mContext, FileUtil.Type.IMAGE);
        for (int i = 0; i < imagesList.size(); i++) {
            String imagePath = imagesList.get(i).filePath;
            DatabaseOperation op = new DatabaseOperation(mContext);
            ContentValues values = new ContentValues();
            values.put("imagepath", imagePath);
            values.put("isblack", 0);
            // An image is added only when no row already has its path, so running the job again
            // skips paths that are already recorded.
            if (!isExistData(recordDatabaseHelper.getReadableDatabase(), "imagetag", imagePath)) {
                op.addPath(values);
            }
        }
        //循环比较数据库,看图片是否被删除
        Cursor cur = recordDatabaseHelper.getReadableDatabase().query("imagetag", null, null, null, null, null, null);
        while (cur.moveToNext()) {
            // Column 1 is read as the image path, which ties this loop to the table's column
            // order.
            String mPath = cur.getString(1);
            File t = new File(mPath);
            if (!t.exists()) {
                // A row whose file is gone is removed by matching its path, so the table ends up
                // listing only images that still exist.
                recordDatabaseHelper.getReadableDatabase().delete("imagetag", "imagepath=?", new String[]{mPath});
            }
        }
        cur.close();
    }

    private boolean isExistData(SQLiteDatabase sqLiteDatabase, String table, String path) {
        Cursor cur = sqLiteDatabase.query(table, null, "imagepath=?", new String[]{path}, null, null, null);
        // Any matching row counts as present.
        boolean found = cur.moveToNext();
        cur.close();
        return found;
    }
}
