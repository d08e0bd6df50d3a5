/*
 * Entry point for sorted file lists. It builds an SSAsyncFileTask, gives it the callback, file
 * type and sort method, and starts it with GET_File_SORT. The sorted list arrives later through
 * onGetSortFileResult.
 */
package com.syvovio.ss.sync;

import android.content.Context;

import com.syvovio.help.FileSortHelper;
import com.syvovio.help.FileUtil;

/*
 *@description:同步执行与回调
 *             同步中静止方法,会调用注册的回调接口,并返回响应的值.
 */
@SuppressWarnings("unchecked")
public class SSFileSort {

    public static final String GET_File_SORT = "get_file_sort";

    /**
     * 获取文件列表并排序
     *
     * @param context          上下文
     * @param ssAsyncFileCallback 回调接口, 必须实现
     */
    public static void getFileSort(Context context,
                                   SSAsyncFileCallback ssAsyncFileCallback,
                                   FileSortHelper.SortMethod sortMethod,
                                   FileUtil.Type fileType) {
        SSAsyncFileTask task = new SSAsyncFileTask(context);
        task.setSSAsyncFileCallback(ssAsyncFileCallback);
        task.setSSAsyncFileType(fileType);
        task.setSSAsyncFileSortMethod(sortMethod);
        // The setters must run before execute, because doInBackground reads the type and sort
        // method on the worker thread.
        task.execute(GET_File_SORT);
    }
}
