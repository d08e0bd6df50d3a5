package com.syvovio.ss.sync;

import java.util.List;

/*
 *@description:异步回调接口
 *
 */
public interface SSAsyncCallback {
    //获取总类型数量
    void onGetTypeNumResult(List<Integer> list);
    //加载imagedb
    void onImageDBLoaded();
}
