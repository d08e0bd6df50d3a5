/*
 * Application subclass that, on start, installs the crash handler and publishes itself in the
 * static instance. It then builds the PreparedResource, creates the download and image-cache
 * directories on external storage, and configures the global Universal Image Loader. It also holds
 * process-wide static state with no locking: download and service settings, the installed-app
 * list, and the local_operation and refresh_flag switches that activities such as SSActivity read
 * and set.
 */
package com.syvovio.synergystorage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.syvovio.help.PreparedResource;
import com.syvovio.ss.crash.CrashHandler;
import com.zaltenix.corestorage.CoreApp;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class SSApplication extends CoreApp {

	public static final String SDCARD_DIR = "/synergystorage/download";
	/**
	 * Evaluated once at class load; CACHE_PATH is built from the same storage root and ends with a
	 * slash.
	 */
	public final static String HEAD=Environment.getExternalStorageDirectory().getPath();
	/**
	 * Stays empty until createDir finds mounted storage; it then gets a trailing slash so callers
	 * can append file names directly.
	 */
	public static String download_folder = "";
	public static String service_url = "";
	public static int service_port = 0;
	public static String ap_ssid = "";
	public static String ap_pwd = "";
	public static String CACHE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/synergystorage"+"/imgcache/";

	private static final String LOG_TAG = "SSApplication";

	/**
	 * Null until onCreate runs.
	 */
	public static SSApplication instance = null;
	private PreparedResource mResource;

	private static List<ApplicationInfo> localapplist;

	public static boolean local_operation = false;

	public static boolean isLocal_operation() {
		return local_operation;
	}

	public static void setLocal_operation(boolean operation) {
		SSApplication.local_operation = operation;
	}

	/**
	 * SSActivity sets this on every storage event; it is cleared only through
	 * setRefresh_flag(false).
	 */
	private static boolean refresh_flag = false;

	public static boolean isRefresh_flag() {
		return refresh_flag;
	}

	public static void setRefresh_flag(boolean rflag) {
		SSApplication.refresh_flag = rflag;
	}

	public static SSApplication getInstance() {
		return instance;
	}

	public PreparedResource getPreparedResource() {
		return mResource;
	}

	public static void setLocalAppFiles(List<ApplicationInfo> localfiles) {
		localapplist = localfiles;
	}

	public static List<ApplicationInfo> getLocalAppFiles() {
		return localapplist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		// Assigned before PreparedResource and the directories are created, so code run from them
		// can already reach getInstance().
		instance = this;

		mResource = new PreparedResource(this);
		Log.v(LOG_TAG, "onCreate");
		createDir();
		initImageLoader(getApplicationContext());
	}
	public void createDir(){
		String sDir="";
		// When storage isn't mounted, sDir stays empty and download_folder keeps its previous
		// value.
		if(hasSdcard()){
			sDir =HEAD+"/synergystorage/download";
			download_folder=HEAD+"/synergystorage/download"+"/";
		}
		
		File destDir = new File(sDir);  
	      if (!destDir.exists()) {  
	         destDir.mkdirs();  
	      }
	      // Created regardless of the mount check above.
	      File cachedir=new File(CACHE_PATH);
	      if (!cachedir.exists()) {  
		         cachedir.mkdirs();  
		      }
	}
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or other states return false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v(LOG_TAG, "onTerminate");
	}
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);

		// Weak references let the garbage collector reclaim cached bitmaps under memory pressure.
		config.memoryCache(new WeakMemoryCache());

		// NORM_PRIORITY - 2 = 3, so decode threads run below normal priority.
		config.threadPriority(Thread.NORM_PRIORITY - 2);

		// Keeps only one decoded size of each image in memory.
		config.denyCacheImageMultipleSizesInMemory();
		config.threadPoolSize(3);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB

		// The newest request loads first, e.g. images just scrolled into view before older queued
		// ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build()); // 全局初始化此配置
	}
}
