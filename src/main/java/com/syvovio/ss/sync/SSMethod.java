/*
 * Static entry points. Each creates a new SSAsyncTask, attaches the callback and starts it with
 * one of the two method keys. Results come back asynchronously through SSAsyncCallback rather than
 * as return values.
 */
package com.syvovio.ss.sync;

import android.content.Context;

/*
 *@description:同步执行与回调
 *             同步中静止方法,会调用注册的回调接口,并返回响应的值.
 */
@SuppressWarnings("unchecked")
public class SSMethod {

    /**
     * SSAsyncTask compares against these strings to pick its job. A key matching neither returns
     * null and calls no callback.
     */
    public static final String METHOD_GET_TYPE_NUM = "get_type_num";
    public static final String METHOD_LOAD_DB = "load_db";

    /**
     * 获取分类后数量
     *
     * @param context          上下文
     * @param ssAsyncCallback 回调接口, 必须实现
     */
    public static void getTypeNum(Context context,
                                  SSAsyncCallback ssAsyncCallback) {
        SSAsyncTask task = new SSAsyncTask(context);
        task.setSSAsyncTaskCallback(ssAsyncCallback);
        task.execute(METHOD_GET_TYPE_NUM);
    }

    /**
     * 创建图片数据库，加载缓存数据
     * @param context
     * @param ssAsyncCallback
     */
    public static void loadImageDB(Context context,
                                  SSAsyncCallback ssAsyncCallback){
        SSAsyncTask task = new SSAsyncTask(context);
        task.setSSAsyncTaskCallback(ssAsyncCallback);
        task.execute(METHOD_LOAD_DB);
    }
}
