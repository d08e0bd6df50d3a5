/*
 * Lists and sorts files off the main thread and hands the list to a callback on the UI thread. The
 * caller must set the callback, file type and sort method before execute. doInBackground stores
 * params[0] in the method field, and onPostExecute reads that field to decide whether to deliver.
 * Only the GET_File_SORT key produces a result.
 */
package com.syvovio.ss.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.syvovio.help.FileInfo;
import com.syvovio.help.FileSortHelper;
import com.syvovio.help.FileUtil;

import java.util.List;

public class SSAsyncFileTask extends AsyncTask<String, Integer, List<FileInfo>> {
    private Context mContext;
    private SSAsyncFileCallback mListener;
    private String method = "";
    private FileUtil.Type mType;
    private FileSortHelper.SortMethod mSortMethod;

    public SSAsyncFileTask(Context context) {
        mContext = context;
    }

    @Override
    protected List<FileInfo> doInBackground(String... params) {
        List<FileInfo> result = null;
        // execute must be given at least one argument, or this index throws before any work
        // starts.
        method = params[0];
        if (method.equals(SSFileSort.GET_File_SORT)) {
            result = FileUtil.getSortFilesList(mSortMethod,mContext,mType);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<FileInfo> result) {
        // Any other key leaves the listener uncalled.
        if (method.equals(SSFileSort.GET_File_SORT)) {
            mListener.onGetSortFileResult(result);
        }
    }

    public void setSSAsyncFileCallback(SSAsyncFileCallback ssAsyncCallback) {
        mListener = ssAsyncCallback;
    }

    public void setSSAsyncFileType(FileUtil.Type type) {
        mType = type;
    }

    public void setSSAsyncFileSortMethod(FileSortHelper.SortMethod sort) {
        mSortMethod = sort;
    }
}
