package com.syvovio.ss.sync;

import com.syvovio.help.FileInfo;

import java.util.List;

/*
 *@description:异步回调接口
 *             包含所有操作完成时回调的方法,方法内容一般简单或是空方法.
 */
public interface SSAsyncFileCallback {
    //获取排序结果
    void onGetSortFileResult(List<FileInfo> result);
}
