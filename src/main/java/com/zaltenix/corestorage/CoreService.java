/*
 * Bound service whose binder is the app's CoreManager. It hooks the HttpDownload library to two
 * adapters that forward download and server events to whatever callbacks screens last set. It runs
 * the bus client on its own HandlerThread and builds the SimpleService there after CONNECT is
 * queued. The HTTP port and the push receiver can arrive before or after that service exists, so
 * both are kept in fields, applied when it is built and forwarded on later changes. Call init
 * before the bus methods; onDestroy runs deinit.
 */
package com.zaltenix.corestorage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.example.libevent2.HttpDownload;
import com.example.libevent2.InterFaceHttpDownloadServer;
import com.example.libevent2.InterFaceHttpdownloadClient;
import com.example.libevent2.UpdateDownloadPress;
import com.syvovio.alljoyn.simpleclient.ClientBusHandler;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.alljoyn.simpleservice.FC_GetDeviceInfo;
import com.syvovio.alljoyn.simpleservice.FC_GetShareFile;
import com.syvovio.alljoyn.simpleservice.SimpleService;
import com.syvovio.synergystorage.javadata.JavaFolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core of the app: the share list, the bus (this device's service and the devices it finds)
 * and the HTTP server and downloads. Screens reach it through CoreApp.mBinder.
 */
public class CoreService extends Service {
	/**
	 * Passed as the block count to every StartClientDownload call.
	 */
	private static final int BLOCK_NUMS = 4;
	private final CoreServiceBinder mBinder = new CoreServiceBinder();
	private final HttpDownload mHttpDownload = new HttpDownload();
	private HandlerThread mBusThread;
	private ClientBusHandler mClientBusHandler;
	/**
	 * Volatile because it is written on the bus thread and read from callers' and library threads.
	 */
	private volatile SimpleService mSimpleService;
	private CoreDownloadProgressCB mDownloadCB;
	private CoreHttpServerCB mHttpServerCB;
	/** The port the HTTP server reported, for a service created after it started. */
	private volatile int mHttpPort;
	/** The local file of each download and the URL it comes from. */
	private final Map<String, String> mDownloads = new HashMap<String, String>();
	/**
	 * First-seen time for each device-and-file pair (the two strings joined), used for the rate in
	 * onTransportUpdata.
	 */
	private final Map<String, Long> mTransferStart = new HashMap<String, Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stops the bus and the HTTP server before the service itself goes away.
		mBinder.deinit();
		super.onDestroy();
	}

	private final InterFaceHttpdownloadClient mClientAdapter = new InterFaceHttpdownloadClient() {
		public void onDownloadUpdate(UpdateDownloadPress press) {
			if (mDownloadCB != null) mDownloadCB.onDownloadProgress(press);
		}

		public void onDownloadOk(String uri) {
			if (mDownloadCB != null) mDownloadCB.onDownloadOK(uri);
		}

		public void onDownloadStop(String uri) {
			if (mDownloadCB != null) mDownloadCB.onDownloadStop(uri);
		}

		public void onDownloadCancle(String uri) {
			if (mDownloadCB != null) mDownloadCB.onDownloadCancel(uri);
		}

		public void onDownloadFailt(String uri) {
			if (mDownloadCB != null) mDownloadCB.onDownloadFailt(uri);
		}

		public void onDownloadConnectionError(String uri) {
			if (mDownloadCB != null) mDownloadCB.onConnectError(uri);
		}
	};

	private final InterFaceHttpDownloadServer mServerAdapter = new InterFaceHttpDownloadServer() {
		public String onRedirectFind(String key) {
			// Read once into a local so a concurrent setCoreHttpServerCBFunction cannot swap it
			// between the check and the call.
			CoreHttpServerCB cb = mHttpServerCB;
			return cb == null ? null : cb.onGetRealFullPath(key);
		}

		public void onTransportUpdata(String dev, String filename, long start, long end, long total) {
			CoreHttpServerCB cb = mHttpServerCB;
			if (cb == null) {
				return;
			}
			long now = System.currentTimeMillis();
			Long began;
			synchronized (mTransferStart) {
				began = mTransferStart.get(dev + filename);
				// Restarts the clock the first time a pair is seen, or when end is not past start,
				// so each new transfer gets its own start time.
				if (began == null || end <= start) {
					mTransferStart.put(dev + filename, began = now);
				}
			}
			// Rate in bytes per second since the start time: start 0, end 500000, 2000 ms elapsed
			// gives 250000. Math.max stops a division by zero on the first update. Note that total
			// comes before end here.
			cb.onTransportUpdata(dev, filename, total, end, (end - start) * 1000 / Math.max(1, now - began));
		}

		public void onHttpServerStart(String sharepath, int serverport) {
			// Kept so a SimpleService built later gets the port at its creation.
			mHttpPort = serverport;
			if (mSimpleService != null) {
				mSimpleService.setHttpPort(serverport);
			}
			if (mHttpServerCB != null) {
				mHttpServerCB.onHttpServerStart(FC_GetDeviceInfo.getIP(CoreService.this), serverport);
			}
		}

		public void onHttpServerStop() {
			if (mHttpServerCB != null) {
				mHttpServerCB.onHttpServerStop();
			}
		}
	};

	public class CoreServiceBinder extends Binder implements CoreManager {

		public CoreServiceBinder getService() {
			return this;
		}

		/** Starts the bus once; later calls keep what is running and the callbacks already set. */
		public void init() {
			// A non-null bus handler marks init as done; deinit clears it so init can run again.
			if (mClientBusHandler != null) {
				return;
			}
			final Context ctx = CoreService.this;
			// CallbackFunction's Handler binds to the thread that loads it: this, the main one.
			mHttpDownload.setOnehttpdownloadclient(mClientAdapter);
			mHttpDownload.setOnehttpdownloadserver(mServerAdapter);
			FC_GetShareFile.createShareFileCacheDir(ctx);
			mBusThread = new HandlerThread("CoreService-bus");
			mBusThread.start();
			mClientBusHandler = new ClientBusHandler(mBusThread.getLooper(), ctx);
			// CONNECT is queued before the runnable on the single bus thread, so the service is
			// built only after CONNECT has been handled.
			mClientBusHandler.sendEmptyMessage(ClientBusHandler.CONNECT);
			mClientBusHandler.post(new Runnable() {
				public void run() {
					mSimpleService = new SimpleService(ClientBusHandler.mBus, ctx,
							FC_GetDeviceInfo.GetDeviceServicename(ctx));
					// Applies a receiver set before init; later ones go through
					// setCoreHttpServerCBFunction.
					mSimpleService.setPushReceiver(mHttpServerCB);
					mSimpleService.setHttpPort(mHttpPort);
					mSimpleService.start();
				}
			});
		}

		public void deinit() {
			if (mClientBusHandler == null) {
				return;
			}
			// Captured before the field is cleared below, so the posted runnable can still stop
			// it.
			final SimpleService service = mSimpleService;
			mClientBusHandler.post(new Runnable() {
				public void run() {
					if (service != null) {
						service.stop();
					}
				}
			});
			// Queued after the stop runnable, so the bus thread stops the service first and then
			// disconnects.
			mClientBusHandler.sendEmptyMessage(ClientBusHandler.DISCONNECT);
			mHttpDownload.stopHttpserver();
			mClientBusHandler = null;
			mSimpleService = null;
		}

		public List<String> GetShareList() {
			return FC_GetShareFile.GetShareList();
		}

		public String AddShareFile(String key) {
			return FC_GetShareFile.addShareFile(key);
		}

		public String DeleteShareFile(String key) {
			return FC_GetShareFile.DeleteShareFile(key);
		}

		public List<DeviceInfo> GetDeviceList() {
			// Returns the handler's shared static list itself, not a copy.
			return ClientBusHandler.List_DeviceInfo;
		}

		public void setDeviceListener(CoreDeviceListener crinf) {
			// Needs init first, because mClientBusHandler is null before it.
			mClientBusHandler.setUpdateDeviceInterfacecb(crinf);
		}

		public void setShareFileListener(CoreShareFileListener crinf) {
			mClientBusHandler.setUpdateShareFileInterface(crinf);
		}

		public void ConnectDevice(DeviceInfo deviceinfo) {
			Message msg = mClientBusHandler.obtainMessage(ClientBusHandler.JOIN_SESSION, deviceinfo);
			// The transport rides in arg1, with the device as the message object.
			msg.arg1 = deviceinfo.getM_transport();
			mClientBusHandler.sendMessage(msg);
		}

		public void DisSession() {
			mClientBusHandler.sendEmptyMessage(ClientBusHandler.DIS_SESSION);
		}

		public void DisConnectDevice() {
			DisSession();
		}

		public void getShareDataRoot(DeviceInfo deviceinfo) {
			mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.GET_SHAREFILE_ROOT, deviceinfo));
		}

		public void getFolderChildren(DeviceInfo deviceinfo, JavaFolder dstFolder, JavaFolder childsfolder) {
			// These keys tie this message to its bus handler. The refresh message below uses
			// "Device" rather than "DeviceInfo".
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceInfo", deviceinfo);
			bundle.putSerializable("JavaFolder", childsfolder);
			bundle.putSerializable("parentFolder", dstFolder);
			mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.GET_SHAREFILE_FOLDER, bundle));
		}

		public void getRemoteFileDataByRefresh(DeviceInfo deviceinfo, JavaFolder folder) {
			if (folder == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("JavaFolder", folder);
			bundle.putSerializable("Device", deviceinfo);
			mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.REFRESH_GET_SHAREFILE_FOLDER, bundle));
		}

		/** The cached thumbnail, or null after asking the device for it. */
		public Bitmap getThumbnails(DeviceInfo deviceinfo, String filename) {
			// Lookup order: the memory map first, then disk bytes, which are decoded and copied
			// into memory. Only if both miss is the device asked, and null is returned, so the
			// caller asks again later.
			CacheHelpBitmap cache = deviceinfo == null ? null : deviceinfo.getM_bitmapdiskcachehelp();
			if (cache != null) {
				Bitmap bitmap = cache.getBitmapCacheMap(filename);
				if (bitmap == null) {
					bitmap = CoreUtils.getImageThumbnailBitmap(cache.getDiskCacheMap(filename));
					if (bitmap != null) {
						cache.putBitmapCacheMap(filename, bitmap);
					}
				}
				if (bitmap != null) {
					return bitmap;
				}
			}
			getThumbnailsRefresh(deviceinfo, filename);
			return null;
		}

		public void getThumbnailsRefresh(DeviceInfo deviceinfo, String filename) {
			// Local copy so a concurrent deinit cannot null it mid-call; before init this does
			// nothing.
			ClientBusHandler handler = mClientBusHandler;
			if (deviceinfo == null || handler == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceInfo", deviceinfo);
			bundle.putString("path", filename);
			handler.sendMessage(handler.obtainMessage(ClientBusHandler.GET_SHAREFILE_IMAGE, bundle));
		}

		public boolean PushResourceToDevice(final DeviceInfo deviceinfo, final List<String> resourcepathlist) {
			final ClientBusHandler handler = mClientBusHandler;
			// The push runs on a new thread, and true is returned at once whatever it does.
			new Thread() {
				public void run() {
					handler.PushResourceToDevice(deviceinfo, resourcepathlist);
				}
			}.start();
			return true;
		}

		public boolean StartHttpServer(final String networkflag, Context context) {
			// Returns before the server is up; its start is reported through onHttpServerStart.
			new Thread() {
				public void run() {
					mHttpDownload.startHttpServer(networkflag);
				}
			}.start();
			return true;
		}

		public void setCoreHttpServerCBFunction(CoreHttpServerCB crinf) {
			mHttpServerCB = crinf;
			// If the service is not built yet, the runnable in init applies the receiver instead.
			if (mSimpleService != null) {
				mSimpleService.setPushReceiver(crinf);
			}
		}

		public void setDownloadCBInterface(CoreDownloadProgressCB cb) {
			mDownloadCB = cb;
		}

		public boolean DownloadHttpFile(String key, String filename, String param2) {
			return download(key, filename, param2);
		}

		public boolean getShareFileDownload(DeviceInfo deviceInfo, String key, String savepath) {
			String server = deviceInfo.getM_httpserverurl();
			// The URL is the device's server base plus the key; with no server URL it returns
			// false and starts nothing.
			return server != null && download(deviceInfo.getM_devicename(), server + key, savepath);
		}

		private boolean download(String name, String url, String folder) {
			synchronized (mDownloads) {
				mDownloads.put(new File(folder, url.substring(url.lastIndexOf('/') + 1)).getPath(), url);
			}
			mHttpDownload.StartClientDownload(name, BLOCK_NUMS, url, folder);
			return true;
		}

		public void stopDownload(String savePath) {
			String url;
			synchronized (mDownloads) {
				// Stop keeps the entry while cancel removes it, so a stopped download can still be
				// cancelled by path.
				url = mDownloads.get(savePath);
			}
			if (url != null) {
				mHttpDownload.StopHttpDownload(url);
			}
		}

		public void cancelDownload(String savePath) {
			String url;
			synchronized (mDownloads) {
				url = mDownloads.remove(savePath);
			}
			if (url != null) {
				mHttpDownload.CancelHttpDownload(url);
			}
		}
	}
}
