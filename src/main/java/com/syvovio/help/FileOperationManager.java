/*
 * Hands selected files to two sharing paths. operationOnShare passes a list of path strings to
 * BarCodeActivity in an intent. Both operationOnGx overloads register each path with the CoreApp
 * binder through AddShareFile and show a toast. The list overload does nothing, not even a toast,
 * while CoreApp.mBinder is null.
 */
package com.syvovio.help;

import android.content.Context;
import android.content.Intent;

import com.syvovio.ss.barcode.BarCodeActivity;
import com.syvovio.synergystorage.R;
import com.zaltenix.corestorage.CoreApp;

import java.util.ArrayList;

public class FileOperationManager {

    public static void operationOnShare(Context mContext,
                                        ArrayList<String> PathList) {
        Intent intent = new Intent();
        intent.putExtra("share_urls", PathList);
        intent.putExtra("share_state", 202);
        intent.setClass(mContext, BarCodeActivity.class);
        mContext.startActivity(intent);
    }

    public static void operationOnGx(Context mContext,
                                     ArrayList<FileInfo> pathList) {
        if (CoreApp.mBinder != null) {
            for (int i = 0; i < pathList.size(); i++) {
                CoreApp.mBinder.AddShareFile(pathList.get(i).getFilePath());
            }
            // An empty list registers nothing and shows the toast_sharefile_one message instead of
            // toast_gx_file.
            if (pathList.size() != 0) {
                ViewEffect.showToast(mContext, R.string.toast_gx_file);
            } else {
                ViewEffect.showToast(mContext, R.string.toast_sharefile_one);
            }

        }

    }

    public static void operationOnGx(Context mContext,
                                     String path) {
        CoreApp.mBinder.AddShareFile(path);
        ViewEffect.showToast(mContext, R.string.toast_gx_file);
    }

}
