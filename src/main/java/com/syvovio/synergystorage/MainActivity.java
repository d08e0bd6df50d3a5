/*
 * Home screen of the app: a grid of file-category tiles that open category activities, a text
 * block with free and total size for each external storage path, and a pop-up menu shown over a
 * dimming mask. When the shared refresh flag in SSApplication is set, onResume (or a message to
 * removeOraddHandler) rebuilds the path list, applies any card added or removed, redraws the
 * storage text and asks SSMethod for per-type counts and an image database load. Those results
 * come back through onGetTypeNumResult and onImageDBLoaded. Pressing back twice within two seconds
 * closes the Wi-Fi hotspot, disconnects the device binder and finishes.
 */
package com.syvovio.synergystorage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovio.childactivity.ApkActivity;
import com.syvovio.childactivity.ApplicationActivity;
import com.syvovio.childactivity.DocActivity;
import com.syvovio.childactivity.HiddenPreferenceActivity;
import com.syvovio.childactivity.ImageViewActivity;
import com.syvovio.childactivity.LocalScanActivity;
import com.syvovio.childactivity.MusicActivity;
import com.syvovio.childactivity.NetActivity;
import com.syvovio.childactivity.ReceiveActivity;
import com.syvovio.childactivity.ShareActivity;
import com.syvovio.childactivity.VideoActivity;
import com.syvovio.childactivity.ZipActivity;
import com.syvovio.help.ExternalMemoryUtils;
import com.syvovio.help.FileUtil;
import com.syvovio.ss.barcode.MipcaActivityCapture;
import com.syvovio.ss.landscape.LandscapeMainActivity;
import com.syvovio.ss.sync.SSAsyncCallback;
import com.syvovio.ss.sync.SSMethod;
import com.syvovio.synergystorage.widget.SSIconAdapter;
import com.syvovio.synergystorage.widget.SSIconListener;
import com.syvovio.synergystorage.widget.SSToast;
import com.syvovio.synergystorage.wifi.ShareWifi;
import com.zaltenix.corestorage.ConnectedService;
import com.zaltenix.corestorage.CoreApp;
import com.zaltenix.corestorage.CoreHttpServerCB;
import com.zaltenix.corestorage.CoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends SSActivity implements SSAsyncCallback {

	/**
	 * Public and static; set true in onResume and false in onPause, so it reads whether this
	 * screen is currently resumed.
	 */
	public static boolean SD_isMain = false;
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static MainActivity instance;
	private static final String LOG_TAG = "MainActivity";
	Context mContext;
	private GridView iconGridView;
	private ArrayList<HashMap<String, String>> listIcon;
	private SSIconAdapter listIconAdapter;
	private RelativeLayout rLayoutMenu;
	private RelativeLayout rLayoutMask;
	private TextView useSpaceInfo;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first back
	 * press always shows the toast.
	 */
	private long mExitTime;
	ProgressBar progressBar1;
	FileUtil.SDCardInfo sdCardInfo;
	FileUtil.SDCardInfo spaceInfo;
	/**
	 * Values of msg.what understood by removeOraddHandler; msg.obj carries the storage path for
	 * the add and remove codes.
	 */
	public static final int Remove_sdcard = 1;
	public static final int Add_sdcard = 2;
	public static final int Scan_sdcard = 3;
	List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
	/**
	 * Becomes true once onResume has applied an add or remove passed in the intent, and stays true
	 * for this instance, so later refresh passes skip the plain rescan in onResume.
	 */
	private boolean SD_IsRemove = false;
	public String currFolder = Environment.getExternalStorageDirectory().getParent();
	/**
	 * Replaced by a fresh list from ExternalMemoryUtils on every refresh, then edited with the
	 * path from the intent or message before it is shown.
	 */
	private List<String> path_list = new ArrayList<String>();
	/**
	 * Set only by onImageDBLoaded; until then the picture tile does nothing when tapped.
	 */
	private boolean dbIsLoaded = false;

	/**
	 * The application object cast to CoreApp in onCreate; the cast throws ClassCastException if
	 * the application class is not a CoreApp.
	 */
	CoreApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, not the activity; every launch made through it below adds
		// FLAG_ACTIVITY_NEW_TASK so it can start outside an activity.
		mContext = this.getApplicationContext();
		instance = this;
		app = (CoreApp) mContext;
		setContentView(R.layout.activity_main);
		// Raising the flag here makes the first onResume do the full storage and count refresh.
		SSApplication.setRefresh_flag(true);

		Log.e(LOG_TAG, Environment.getExternalStorageDirectory().getAbsolutePath());

		// Both views must be set up here, before onResume runs, because onResume writes to
		// useSpaceInfo and hides rLayoutMenu, and the count callback writes to listIconAdapter.
		initIcon();
		initView();
		
	}


	/**
	 * Parses the SDK level from the string field Build.VERSION.SDK; a value that is not a number
	 * yields 0.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	/**
	 * Built as a field with no explicit Looper, so it binds to the thread that constructs the
	 * activity and runs its messages there. Each message is acted on only while the refresh flag
	 * is set, and the flag is cleared afterwards, so one message is handled for each time the flag
	 * is raised. If an exception is thrown before the flag is cleared, it is printed and the flag
	 * stays set.
	 */
	public Handler removeOraddHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (SSApplication.isRefresh_flag()) {
					// The fresh list is fetched first and then edited with msg.obj, so a removed
					// card is dropped from the display even if the fresh list still names it.
					path_list = ExternalMemoryUtils.getExternalMemoryPaths(mContext);
					switch (msg.what) {
						case Remove_sdcard:
							if (msg.obj != null) {
								path_list.remove((String) msg.obj);
								showFileSize(path_list);
								SSToast.makeText(MainActivity.this, "" + (MainActivity.this.getText(R.string.toast_sdcard_remove))).showShort();
							}
							break;

						case Add_sdcard:
							if (msg.obj != null) {
								// The added path is appended only when missing, so the display
								// never lists the same card twice.
								if (path_list.contains((String) msg.obj)) {
									showFileSize(path_list);
								} else {
									path_list.add((String) msg.obj);
									showFileSize(path_list);
								}
								SSToast.makeText(MainActivity.this, "" + (MainActivity.this.getText(R.string.toast_sdcard_add))).showShort();
							}

							break;
						case Scan_sdcard:
							// Reloads the category counts and the image database; the results
							// arrive later through the two callback methods.
							SSMethod.getTypeNum(MainActivity.this, MainActivity.this);
							SSMethod.loadImageDB(MainActivity.this, MainActivity.this);
							break;
						default:
							break;
					}
					if (SSApplication.isRefresh_flag()) {
						SSApplication.setRefresh_flag(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		// Intent extras: remove_flag 2 drops the path in the "remove" extra, remove_flag 1 adds
		// the path held in that same "remove" extra, and the default 0 does neither. The whole
		// block runs only when the refresh flag is set, and the flag is cleared at the end.
		if (SSApplication.isRefresh_flag()) {
			Intent intent = getIntent();
			if (intent != null) {
				try {
					path_list = ExternalMemoryUtils.getExternalMemoryPaths(mContext);
					if (intent.getIntExtra("remove_flag", 0) == 2) {
						if (intent.getStringExtra("remove") != null) {
							this.SD_IsRemove = true;
							path_list.remove(intent.getStringExtra("remove"));
							showFileSize(path_list);
							SSToast.makeText(this, "" + (getText(R.string.toast_sdcard_remove))).showShort();
						}
					} else if (intent.getIntExtra("remove_flag", 0) == 1) {
						this.SD_IsRemove = true;
						if (path_list.contains(intent.getStringExtra("remove"))) {
							showFileSize(path_list);
						} else {
							path_list.add(intent.getStringExtra("remove"));
							showFileSize(path_list);
						}
						SSToast.makeText(this, "" + (getText(R.string.toast_sdcard_add))).showShort();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A plain rescan is done only when no intent change was ever applied.
			if (!SD_IsRemove) {
				path_list = ExternalMemoryUtils.getExternalMemoryPaths(mContext);
				showFileSize(path_list);
			}
			SSMethod.getTypeNum(this, this);
			SSMethod.loadImageDB(this, this);
			SSApplication.setRefresh_flag(false);
		}
		// The menu is hidden every time the screen comes back; the mask is left as it was.
		this.rLayoutMenu.setVisibility(View.GONE);
		SD_isMain = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		SD_isMain = false;
		super.onPause();
	}

	/**
	 * Builds one line per path. A newline goes before a later entry only when its total size is
	 * known; otherwise the path is logged. Two fixed internal paths get the internal-storage
	 * label, and any other path is shown as "SD" only when its total is known. For example,
	 * ["/storage/emulated/0", "/storage/sdcard1"] gives "内存 ：<free>/<total>" then "\nSD
	 * :<free>/<total>". An internal path whose total is unknown is still appended, with "null" in
	 * place of the sizes. Each size getter makes its own StatFs query.
	 */
	private void showFileSize(final List<String> filelist) {
		String str_sd = "";
		for (int i = 0; i < filelist.size(); i++) {
			String file_path = filelist.get(i);
			if (!str_sd.equals("")) {
				if (getSDTotalSize(file_path) == null) {
					Log.i("test", file_path);
				} else {
					str_sd += "\n";
				}
			}
			if (file_path.equals("/storage/emulated/0") || file_path.equals("/storage/sdcard0")) {
				str_sd += "内存 ：" + getSDAvailableSize(file_path) + "/" + getSDTotalSize(file_path);
			} else {
				if (getSDTotalSize(file_path) != null) {
					str_sd += "SD :" + getSDAvailableSize(file_path) + "/" + getSDTotalSize(file_path);
				}
			}
		}
		useSpaceInfo.setText(str_sd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rLayoutMask.getVisibility() != View.GONE) {
				rLayoutMask.setVisibility(View.GONE);
				rLayoutMenu.setVisibility(View.GONE);
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					SSToast.makeText(this, getResources().getString(R.string.click_exit)).showShort();
					mExitTime = System.currentTimeMillis();
				} else {

					ShareWifi.closeWifiAP(mContext);
					if (CoreApp.mBinder != null)
						CoreApp.mBinder.DisConnectDevice();
					finish();
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		super.onDestroy();
	}
	/**
	 * Total bytes are block size times block count, computed in long. A StatFs failure leaves both
	 * at 0, and any count of 0 or 1 returns null instead of a size. For example, 4096-byte blocks
	 * × 1,000,000 blocks = 4,096,000,000 bytes, formatted as a short readable size.
	 */
	private String getSDTotalSize(String path) {
		long blockSize = 0;
		long totalBlocks = 0;
		try {
			StatFs stat = new StatFs(path);
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blockSize > 1 && totalBlocks > 1 ? Formatter.formatFileSize(this, blockSize * totalBlocks) : null;
	}

	/**
	 * Same rule as the total, with available blocks. A volume with 0 or 1 free blocks returns
	 * null, which then prints as "null" in the storage text.
	 */
	private String getSDAvailableSize(String path) {
		long blockSize = 0;
		long availableBlocks = 0;
		try {
			StatFs stat = new StatFs(path);
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return blockSize > 1 && availableBlocks > 1 ? Formatter.formatFileSize(this, blockSize * availableBlocks) : null;
	}



	private void startLandscapeActivity() {
		Intent intent = new Intent(mContext, LandscapeMainActivity.class);
		startActivity(intent);
	}

	/**
	 * Finds the menu, mask and storage text views and wires every click listener. The menu and
	 * mask are always shown or hidden together, so a tap on the mask or a second tap on the menu
	 * button closes both.
	 */
	private void initView() {

		rLayoutMenu = (RelativeLayout) findViewById(R.id.relativeLayout4);

		rLayoutMask = (RelativeLayout) findViewById(R.id.relative_mask);

		rLayoutMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rLayoutMenu.setVisibility(View.GONE);
				rLayoutMask.setVisibility(View.GONE);
			}
		});

		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "OnClick Item menu. ");
				if (rLayoutMenu.getVisibility() != View.VISIBLE) {
					rLayoutMenu.setVisibility(View.VISIBLE);
					rLayoutMask.setVisibility(View.VISIBLE);
				} else {
					rLayoutMenu.setVisibility(View.GONE);
					rLayoutMask.setVisibility(View.GONE);
				}
			}
		});
		Button scan = (Button) findViewById(R.id.btn_scan);
		// Started from the activity itself, so unlike the other launches it needs no new-task
		// flag.
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "OnClick Item scan. ");
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MipcaActivityCapture.class);
				startActivity(intent);
			}
		});
		RelativeLayout rLayoutSd = (RelativeLayout) findViewById(R.id.relativeLayout2);
		rLayoutSd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LocalScanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent != null) {
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(LOG_TAG, "fial to start setting:" + e.toString());
					}
				}
			}
		});

		RelativeLayout rLayoutNet = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rLayoutNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "OnClick Item net. ");

				Intent intent = new Intent(mContext, NetActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		RelativeLayout rLayoutReceive = (RelativeLayout) findViewById(R.id.rLayout_receive);
		rLayoutReceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rLayoutMenu.setVisibility(View.GONE);
				rLayoutMask.setVisibility(View.GONE);

				// Registers a callback on CoreApp. When the service connects, the binder is cast
				// to CoreServiceBinder, initialised, given httpServerCB and then asked to start
				// the HTTP server rooted at "/" in that order, so the port callback is in place
				// before the server starts.
				app.setConnectedService(new ConnectedService() {
					@Override
					public void onConnected(Binder service) {
						CoreService.CoreServiceBinder serviceBinder = (CoreService.CoreServiceBinder) service;
						serviceBinder.init();
						serviceBinder.setCoreHttpServerCBFunction(httpServerCB);

						serviceBinder.StartHttpServer("/", mContext);
					}
				});
				Log.v(LOG_TAG, "OnClick layout recieve. ");
			}
		});

		RelativeLayout rLayout_mode = (RelativeLayout) findViewById(R.id.rLayout_mode);
		rLayout_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "OnClick mode setting. ");
				rLayoutMenu.setVisibility(View.GONE);
				rLayoutMask.setVisibility(View.GONE);
				Intent intent = new Intent(mContext, HiddenPreferenceActivity.class);
				if (intent != null) {
					try {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(LOG_TAG, "fial to setting:" + e.toString());
					}
				}
				Log.e(LOG_TAG, "mode setting");
			}
		});
		RelativeLayout rLayoutSetting = (RelativeLayout) findViewById(R.id.rLayout_setting);
		// This menu entry only logs.
		rLayoutSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "OnClick mode setting. ");
				Log.e(LOG_TAG, "mode setting");
			}
		});
		useSpaceInfo = (TextView) findViewById(R.id.txt_sd_info);
	}

	/**
	 * The list argument is not read. Each tile map pairs position i of the icon array with
	 * position i of the name array, both stored as resource ids in string form; a name array
	 * shorter than the icon array yields "0" for the missing names. Both typed arrays are recycled
	 * once read.
	 */
	private void refreshIconNum(List<Integer> list) {
		TypedArray arrayIcon = getResources().obtainTypedArray(R.array.main_icons);
		TypedArray arrayIconStr = getResources().obtainTypedArray(R.array.main_icons_str);

		listIcon = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arrayIcon.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("icon", String.valueOf(arrayIcon.getResourceId(i, 0)));
			map.put("icon_name", String.valueOf(arrayIconStr.getResourceId(i, 0)));
			listIcon.add(map);
		}
		arrayIcon.recycle();
		arrayIconStr.recycle();
	}

	private void initIcon() {
		iconGridView = (GridView) findViewById(R.id.gridView1);
		refreshIconNum(null);

		// The tapped position selects the activity. Positions 0 to 8 follow the order of
		// R.array.main_icons, so reordering that array changes which activity each tile opens.
		listIconAdapter = new SSIconAdapter(this, listIcon, new SSIconListener() {
			Intent intent;

			@Override
			public void onItemClick(int item) {
				Log.i(LOG_TAG, "OnClick Item: " + item);
				switch (item) {
					case 0:
						intent = new Intent(mContext, MusicActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.e(LOG_TAG, "music");
						break;
					case 1:
						intent = new Intent(mContext, VideoActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Video");
						break;
					case 2:
						intent = new Intent(mContext, ImageViewActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								// pictures open only once the image database has loaded
								if (!dbIsLoaded) {
									// This break leaves the whole switch, so no activity starts
									// and the "Picture" log is skipped as well.
									break;
								}
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Picture");
						break;
					case 3:
						intent = new Intent(mContext, ApplicationActivity.class);
						PackageManager pkgm = getPackageManager();
						// The installed applications are filtered to launchable ones and stored in
						// SSApplication before the activity starts. Querying every package runs on
						// this thread during the tap.
						List<ApplicationInfo> appinfos = pkgm.getInstalledApplications(PackageManager.GET_META_DATA);
						List<ApplicationInfo> newinfos = checkForLaunchIntent(appinfos);
						if (newinfos != null)
							SSApplication.setLocalAppFiles(newinfos);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}

						Log.i(LOG_TAG, "Application");
						break;
					case 4:
						intent = new Intent(mContext, DocActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Doc");
						break;
					case 5:
						intent = new Intent(mContext, ZipActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Zip");
						break;
					case 6:
						intent = new Intent(mContext, ApkActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Apk");
						break;
					case 7:
						intent = new Intent(mContext, ReceiveActivity.class);
						if (intent != null) {
							try {
								// Marks this launch as not coming from a download.
								Bundle isDownFromDocActivity = new Bundle();
								isDownFromDocActivity.putBoolean("download", false);
								intent.putExtras(isDownFromDocActivity);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "Receive");
						break;
					case 8:
						intent = new Intent(mContext, ShareActivity.class);
						if (intent != null) {
							try {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(LOG_TAG, "fial to start setting:" + e.toString());
							}
						}
						Log.i(LOG_TAG, "share");
						break;
					default:
						break;
				}
			}
		});

		iconGridView.setAdapter(listIconAdapter);
	}

	// keeps only the applications that can be launched
	private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> appList) {
		// Each package is checked on its own, and an exception for one package skips only that
		// package. The result is a new list, possibly empty, never null.
		List<ApplicationInfo> infos = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : appList) {
			try {
				if (null != this.getPackageManager().getLaunchIntentForPackage(info.packageName)) {
					infos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		return infos;
	}

	@Override
	public void onGetTypeNumResult(List<Integer> list) {
		Log.i("clx", "onGetTypeNumResult");
		listIconAdapter.refreshDataNums(list);
		listIconAdapter.notifyDataSetChanged();
	}


	/**
	 * Of these callbacks, only server start has an effect here: it saves the port in
	 * SSApplication.service_port. Path lookup returns null, pushed resource lists are only logged,
	 * and stop and transfer progress do nothing.
	 */
	private CoreHttpServerCB httpServerCB = new CoreHttpServerCB() {

		@Override
		public void onHttpServerStop() {

		}

		@Override
		public void onHttpServerStart(String serverip, int port) {
			SSApplication.service_port = port;
		}

		@Override
		public String onGetRealFullPath(String replace) {

			return null;
		}

		@Override
		public void onTransportUpdata(String dev, String filename, long start, long end, long total) {

		}

		@Override
		public void recivePushResources(List<String> resourceslist) {
			if (resourceslist != null)
				Log.i("tjl", resourceslist.toString());
			else {
				Log.i("tjl", "resourceslist null");
			}

		}
	};


	@Override
	public void onImageDBLoaded() {
		dbIsLoaded = true;
	}
}
