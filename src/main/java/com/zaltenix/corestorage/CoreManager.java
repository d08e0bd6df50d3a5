package com.zaltenix.corestorage;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.synergystorage.javadata.JavaFolder;

import java.util.List;

/**
 * Core storage operations. Several of them require the HTTP server or a device connection to be up
 * first.
 */
public interface CoreManager {

	/*
	 * 获取本端共享文件
	 */
	public List<String> GetShareList();
	/*
	 * 添加一条路径为key的共享文件
	 */
	public String AddShareFile(final String key);
	/*
	 * 删除一条路径为key的共享文件
	 */
	public String DeleteShareFile(final String key);
	/**
	 * 获取远端设备列表
	 * 
	 * @return
	 */
	public List<DeviceInfo> GetDeviceList();
	/**
	 * 开启http下载服务 放于该lib工程的assert中
	 * 
	 * @param networkflag
	 *            wifi or p2p eth等
	 */
	public boolean StartHttpServer(String networkflag, Context context);
	
	/**
	 * 下载指定路径 用于删除map反向索引
	 * 
	 * @param savePath
	 *            存储本地路径 需要包含文件名称
	 */
	public void cancelDownload(String savePath);
	/**
	 * 获取分享文件缩放图
	 * 
	 * @param deviceinfo
	 *            远端设备信息
	 * @param filename
	 *            分享文件 原始路径
	 * @return
	 */
	public Bitmap getThumbnails(DeviceInfo deviceinfo, String filename);
	/**
	 *
	 * @param deviceinfo
	 *            远端设备信息
	 * @param filename
	 *            分享文件 原始路径
	 */
	public void getThumbnailsRefresh(DeviceInfo deviceinfo, String filename);
	/**
	 * 下载暂停
	 * 
	 * @param savePath
	 *            存储本地路径
	 */
	public void stopDownload(String savePath);
	/**
	 * 设置下载监听回调
	 * 
	 * @param downloadCBInterface
	 */
	public void setDownloadCBInterface(CoreDownloadProgressCB downloadCBInterface);
	/**
	 * 获取指定设备 根路径
	 * 
	 * @param deviceinfo
	 */
	public void getShareDataRoot(DeviceInfo deviceinfo);
	/**
	 * 获取指定设备 指定目录文件
	 * 
	 * @param deviceinfo
	 * @param folder
	 *            目标目录
	 */
	public void getRemoteFileDataByRefresh(DeviceInfo deviceinfo, JavaFolder folder);
	/**
	 * 设置实现类监听回调接口
	 * 
	 * @param crinf
	 */
	public void setCoreHttpServerCBFunction(CoreHttpServerCB crinf);
	/**
	 * 调用该接口前,确保httpserver正常开启
	 * 
	 * @deviceinfo 目标设备信息
	 * @listname 需要push到显示设备上的资源列表(临时)完整路径
	 * @return
	 */
	public boolean PushResourceToDevice(DeviceInfo deviceinfo,
			List<String> listname);
	/*
	 * 获取子目录集合 当前目录数据。单一目录回调形式
	 * @deviceinfo:远端设备信息
	 * @dstFolder:被扩展子目录窗口
	 * @childsfolder ：目录数据。单一目录数据
	 */
	public void getFolderChildren(DeviceInfo deviceinfo, JavaFolder dstFolder,
			JavaFolder childsfolder);
	/**
	 * 手动触发接口 释放 资源占用
	 */
	public void deinit();
	/**
	 * 设置alljoyn连接成功后 主动回调信息
	 * 
	 * @param crinf
	 */
	public void setDeviceListener(CoreDeviceListener crinf);
	/**
	 * 设置对端修改,上线提示信息
	 * 
	 * @param crinf
	 */
	public void setShareFileListener(CoreShareFileListener crinf);
	/**
	 * 调用该接口前,确保httpserver正常开启
	 * @param deviceinfo 需要主动连接的远程设备信息,已经包含userName,pwd,serivceName等信息
	 */
	public void ConnectDevice(DeviceInfo deviceinfo);

	/**
	 * 调用该接口前,确保DeviceInfo正常,断开与相关设备的连接
	 */
	public void DisConnectDevice();
	/*
	 * 释放资源
	 */
	public void DisSession();
	/**
	 * 实现类remoteUrl 下载路径,无需后缀名  filename 文件名。本端文件夹换名接口，param1 原始路径  param2 目的路径
	 * @param param1 null 无效
	 * @param param2  目的路径 无则不存入文件系统
	 */
	public boolean DownloadHttpFile(String key,String filename,String param2);
	/*
	 * 开启连接,建立会话
	 */
	public void init();
	/**
	 * 获取指定设备 指定路径文件
	 * 
	 * @param deviceinfo
	 * @param key
	 *            远端相对路径 包含文件名称 如：a/b/c/xxx.jpg
	 * @param savepath
	 *            本地路径存储 包含文件名称 如：/storage/sdcard0/a/b/c/xxx.jpg
	 * @return
	 */
	public boolean getShareFileDownload(DeviceInfo deviceInfo, String key,String savepath);
}
