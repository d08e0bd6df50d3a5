/*
 * Lists the files in a download folder and lets the user open, select, delete, copy, cut, rename,
 * share, sort and inspect them. When started with the "download" extra set, it first asks
 * ShareWifi to join the network named in the passed ShareInfo and shows a progress dialog. The
 * downloadProgress callbacks then fetch a ".share.txt" list, download every URL in it, and show
 * per-file progress through down_adapter before switching to the normal folder view. In the normal
 * view, FileManager fills mData and calls back into queryMatched and queryFinished. Selection
 * state is kept in the static FileUtil.isOperating flag, in each item's select state, and in the
 * parallel lists mUrlList and mshare_List. Background file workers report to mHandler using
 * numeric message codes.
 */
package com.syvovio.childactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovio.adapter.PropertyAdapter;
import com.syvovio.adapter.ReceiveAdapter;
import com.syvovio.adapter.downloadAdapter;
import com.syvovio.help.ClickListenerInterface;
import com.syvovio.help.FileBasicOperation;
import com.syvovio.help.FileComparator;
import com.syvovio.help.FileComparatorByName;
import com.syvovio.help.FileComparatorBySize;
import com.syvovio.help.FileComparatorByUpdateTime;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfoList;
import com.syvovio.help.FileInfoSet;
import com.syvovio.help.FileManager;
import com.syvovio.help.FileOperationThreadManager;
import com.syvovio.help.FileUtil;
import com.syvovio.help.PreparedResource;
import com.syvovio.help.Refresh_dialog;
import com.syvovio.help.ViewEffect;
import com.syvovio.ss.barcode.BarCodeActivity;
import com.syvovio.ss.barcode.ShareInfo;
import com.syvovio.ss.barcode.ShareSettingInfo;
import com.syvovio.ss.download.CoreDownloadProgress;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.widget.SSControlAdapter;
import com.syvovio.synergystorage.widget.SSControlListener;
import com.syvovio.synergystorage.widget.SSToast;
import com.syvovio.synergystorage.wifi.ShareWifi;
import com.zaltenix.corestorage.CoreApp;
import com.example.libevent2.UpdateDownloadPress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReceiveActivity extends SSActivity implements
		FileManager.OnFileSetUpdated, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, FileManager.OnWhichOperation {
	public static String LOG_TAG = ReceiveActivity.class.getSimpleName();
	ListView receiveListView;
	Context mContext;
	private ReceiveAdapter adapter;

	/**
	 * Navigation root; isRoot compares receive_path with it, and pressing back at this path closes
	 * the activity instead of moving up a folder.
	 */
	private String dead_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/synergystorage/download";
	/**
	 * Folder currently shown; it starts at dead_path, changes when a folder is tapped or in
	 * goBack, and every re-query, rename and paste uses it.
	 */
	private String receive_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/synergystorage/download";
	/**
	 * Extra key under which makeMoodIntent stores receive_path in the notification's
	 * PendingIntent.
	 */
	private final String KEY_PATH = "com.syvovio.synergystorage.FilesUtil";
	private TextView path_text;
	/**
	 * Read from the "download_file" extra; supplies the SSID and password for joining Wi-Fi, and
	 * the remote URL and share file that wifiConnectHandler downloads.
	 */
	private ShareInfo shareInfo = null;
	/**
	 * Built once by makeMoodIntent and then reused, so its KEY_PATH extra keeps the receive_path
	 * from the first call.
	 */
	PendingIntent contentIntent;

	/**
	 * False until the first onDownloadOK; getData shows down_adapter and onDownloadProgress
	 * updates entries only after it turns true.
	 */
	private boolean download_flag = false;
	/**
	 * True in download mode; onItemClick and onItemLongClick ignore browsing while it is set, and
	 * it is cleared once every listed download has finished.
	 */
	private boolean resource = false;

	protected PreparedResource preResource;
	protected FileInfoSet mData;
	protected FileManager mFileManager;

	/**
	 * openAsDialog turns the chosen row index into 11 + index, so the rows of
	 * R.array.open_as_items must be ordered text, audio, video, picture to match these four ids.
	 */
	private final int SUB_MENU_TXT = 11;
	private final int SUB_MENU_AUDIO = 12;
	private final int SUB_MENU_VIDEO = 13;
	private final int SUB_MENU_PIC = 14;

	private boolean selectedAll = false;
	/**
	 * Set when the user hides the progress dialog; while true, delete, copy and cut only show a
	 * "please wait" toast. mHandler clears it on an end code and posts the completion
	 * notification.
	 */
	private boolean backgroundOperation = false;
	private boolean noticationOperation = false;
	Dialog comfirmDialog;
	/**
	 * Current target of the confirm and cancel buttons; clickListener forwards clicks to whichever
	 * interface setClicklistener stored last, so each dialog must set it before its buttons can be
	 * tapped.
	 */
	public ClickListenerInterface clickListenerInterface;
	private GridView gridview_control;
	private TextView file_count, file_title, back_up;
	private Button navigation_button;

	/**
	 * Paths of the selected items, kept index for index with mUrlList; the share action passes
	 * these paths on, and more_gx reads this list using mUrlList's indices.
	 */
	private ArrayList<String> mshare_List = new ArrayList<String>();
	private FileInfoList fileList;
    /**
     * FileInfo of each selected item; its size is the number shown in file_count and sent to the
     * copy and cut flows.
     */
    private List<FileInfo> mUrlList = new ArrayList<FileInfo>();

    /**
     * Counts onDownloadOK calls, including the one for ".share.txt" itself; reaching
     * mdownload_data.size() + 1 means every download is done.
     */
    private int down_num = 0;
	private downloadAdapter down_adapter;

	private NotificationManager nm;
	private AlertDialog newFolderDialog, renameDialog, mMoreDialog,
			mPropDialog, mSortDialog;
	AlertDialog operationProgressDialog, chooseOperationDialog;

	private NotificationCompat.Builder mBuilder;
	/**
	 * Most recent file worker; the cancel and negative listeners and the same-file dialog call
	 * into it, and mHandler sets it to null after codes 4000 and 5000.
	 */
	FileOperationThreadManager pasteThreadManager;
	/**
	 * Comparator used for every re-query, so a sort chosen in showSortWindow stays in effect when
	 * the user changes folders or after operations; it starts as FileComparator, the comparator
	 * the "type" sort option also uses.
	 */
	private Comparator<File> mCompare;

	/**
	 * One entry per URL read from ".share.txt"; onDownloadProgress writes part and total into it,
	 * and down_adapter is built over this same list.
	 */
	private List<UpdateDownloadPress> mdownload_data = new ArrayList<UpdateDownloadPress>();

	private Refresh_dialog m_customProgressDialog;


	/**
	 * FileManager must exist and have this activity registered before the first QueryData, and
	 * initView must run before results are shown. In download mode the folder is not queried here;
	 * the listing waits until the downloads finish.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive);
		mContext = getApplicationContext();
		mData = new FileInfoSet();
		mFileManager = new FileManager(mContext, mData);
		mFileManager.setOnWhichoperation(this);

		mCompare = new FileComparator();
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		preResource = new PreparedResource(mContext);

		Intent intent = getIntent();
		// The launching intent must carry extras: getExtras() is dereferenced before the null
		// check below, and the "download" boolean chooses between download mode and browse mode.
		resource = intent.getExtras().getBoolean("download");
		if (intent != null) {
			shareInfo = (ShareInfo) intent
					.getSerializableExtra("download_file");
			// Joining the sharer's Wi-Fi network is started here; the download itself begins
			// later, from wifiConnectHandler or from the binder callbacks.
			if (shareInfo != null) {
				ShareWifi.connectWifiAP(this, shareInfo.getSsid(),
						shareInfo.getPwd());
			}
		}

		if (resource) {
			String search = getString(R.string.progress_dialog_image_loading);
			// Only shows the dialog for an activity that is not already finishing; the dialog
			// stays up until onDownloadOK or onConnectError hides it.
			if (!isFinishing()) {
				showCustomProgressDialog(search);
			}
		}else{
			QueryData(new File(receive_path), mCompare);
		}
		initView();
		initControlView();

	}
	

	/**
	 * Creates the dialog lazily and reuses it, and only updates the message if the dialog already
	 * exists. hideCustomProgressDialog sets the field to null, so the next call after hiding
	 * builds a new dialog.
	 */
	private void showCustomProgressDialog(String msg) {
		if (m_customProgressDialog == null) {
			m_customProgressDialog = Refresh_dialog
					.createProgressDialog(ReceiveActivity.this);
		}

		if (m_customProgressDialog != null) {
			m_customProgressDialog.setMessage(msg);
			m_customProgressDialog.show();
		}
	}

	private void hideCustomProgressDialog() {
		if (m_customProgressDialog != null) {
			m_customProgressDialog.dismiss();
			m_customProgressDialog = null;
		}
	}
	/**
	 * Binds views and listeners. The browse adapter is created only outside download mode; in
	 * download mode adapter stays null until onDownloadOK builds a ReceiveAdapter after the last
	 * file arrives.
	 */
	private void initView() {
		receiveListView = (ListView) findViewById(R.id.receivesListView);
		receiveListView.setOnItemClickListener(this);
		receiveListView.setOnItemLongClickListener(this);
		path_text = (TextView) findViewById(R.id.current_receive_text);
		back_up = (TextView) findViewById(R.id.receive_path_back);
		path_text.setText(R.string.down_path);
		gridview_control = (GridView) findViewById(R.id.receive_gridview_control);
		file_count = (TextView) findViewById(R.id.receive_count_title);
		file_title = (TextView) findViewById(R.id.receive_back_title);
		navigation_button = (Button) findViewById(R.id.receive_btn_back);
		navigation_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		back_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		if (!resource) {
			adapter = new ReceiveAdapter(mContext, mData, resource);
		}
		getData();


	}

	@Override
	public void onBackPressed() {
		backControl();
	}

	/**
	 * Accepts dead_path with or without a trailing slash, so ".../synergystorage/download/" also
	 * counts as the root.
	 */
	boolean isRoot() {
		return receive_path.equals(dead_path + "/")
				|| receive_path.equals(dead_path);
	}

	/**
	 * Moves receive_path up one folder and lists it. backControl calls this only when isRoot is
	 * false, so the parent is never above dead_path when starting from the root's subtree. Current
	 * items are cleared first so the old folder's rows do not linger during the query.
	 */
	private void goBack() {
		File file = new File(receive_path);
		File parentFile = file.getParentFile();
		receive_path = parentFile.getPath();
		if (mData != null && mData.getFileInfos() != null)
			mData.getFileInfos().clear();
		Log.i(LOG_TAG, parentFile.getPath());
		QueryData(parentFile, mCompare);
		getData();

	}

	// 返回键控制
	@SuppressWarnings("unused")
	private void backControl() {
		// The first back press while selecting only leaves selection mode; otherwise back moves up
		// a folder or, at the root, finishes the activity.
		if (FileUtil.scan)
			FileUtil.scan = false;
		if (FileUtil.isOperating || selectedAll) {
			if (mUrlList != null) {
				mshare_List.clear();
				mUrlList.clear();
			}
			FileUtil.isOperating = !FileUtil.isOperating;
			selectedAll = selectedAll ? false : true;
			// SelectNothing resets selectedAll to false and sets every item's select state to 0,
			// whatever the toggles above produced.
			SelectNothing();
			gridview_control.setVisibility(View.GONE);
			file_count.setVisibility(View.GONE);
			file_title.setVisibility(View.VISIBLE);
		} else {
			if (isRoot()) {
				finish();
				super.onBackPressed();
			} else {
				goBack();
			}
		}
	}

	/**
	 * Re-attaches the adapter for the current mode and refreshes it. In download mode nothing is
	 * attached until download_flag is set, and down_adapter may still be null at that point.
	 */
	public void getData() {
		if (resource && download_flag) {
			receiveListView.setAdapter(down_adapter);
			if (down_adapter != null)
				down_adapter.notifyDataSetChanged();
		} else if(!resource){
			receiveListView.setAdapter(adapter);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only notifies the browse adapter, without calling setAdapter again as getData does.
	 */
	protected void refreshData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	
	private int getProgressValue(long total, long part) {
		// A total of -1 or 0 reads as 0%. part * 100L is computed in long before the cast. For
		// example, part 512 of total 2048 gives 51200 / 2048 = 25.
		return (total == -1 || total == 0 ? 0 : (int) ((part * 100L) / total));
	}

	/**
	 * Must run before showProgressNotify, which dereferences mBuilder. Tapping the notification
	 * goes through makeMoodIntent.
	 */
	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(makeMoodIntent())
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setSmallIcon(R.drawable.ic_launcher);

	}

	/**
	 * Uses R.layout.content as the notification id, so repeated calls replace one notification.
	 * percent is drawn against a maximum of 100, for example 25 fills a quarter of the bar.
	 */
	public void showProgressNotify(int percent) {
		mBuilder.setContentTitle("正在冲刺中").setContentText("")
				.setTicker("开始任务");
		mBuilder.setProgress(100, percent, false);
		nm.notify(R.layout.content, mBuilder.build());

	}

	// 开始下载资源
	public void startDownload(String url) {
		// Requires the SSApplication binder. Each call requests one download into
		// SSApplication.download_folder and registers downloadProgress again as the callback, so
		// all downloads report to the same object.
		if (SSApplication.mBinder != null) {
			SSApplication.mBinder.DownloadHttpFile("xiaomi2",
					url, SSApplication.download_folder);
			SSApplication.mBinder.setDownloadCBInterface(downloadProgress);
		} else {
			Log.i(LOG_TAG, "mBinder is null");
		}
	}

	// 下载资源任务
	public void download() {

		// Each entry's uriString is appended to SSApplication.service_url; for example,
		// service_url plus "music/a.mp3" gives the full URL that is requested.
		try {
			for (int i = 0; i < mdownload_data.size(); i++) {
				String url = mdownload_data.get(i).uriString;
				startDownload(SSApplication.service_url + url);

			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always clears the current listing and asks for all file types.
	 */
	private void QueryData(File preFile, Comparator<File> compare) {
		QueryData(preFile, true, FileManager.FileFilter.ALL, compare);
	}

	/**
	 * Does nothing unless clear is true and mData exists. Results arrive later through
	 * queryMatched and queryFinished; every new query also leaves selection mode and empties both
	 * selection lists, so selections never carry over into another folder or sort order.
	 */
	protected void QueryData(File preFile, boolean clear, FileManager.FileFilter filter,
			Comparator<File> compare) {
		if (mData != null && clear) {
			mData.clear();
			mFileManager.setOnFileSetUpdated(this);
			mFileManager.query(preFile.getAbsolutePath(), filter, compare);
			selectedAll = false;
			toggleOperatingView(false);
			mUrlList.clear();
			mshare_List.clear();
		}
	}

	/**
	 * Writes the static FileUtil.isOperating flag, which every click and back handler here reads
	 * to decide whether a tap selects or opens.
	 */
	private void toggleOperatingView(boolean b) {
		FileUtil.isOperating = b;
	}

	/**
	 * In download mode a tap only shows a toast. In browse mode a file opens and a folder becomes
	 * the new receive_path. In selection mode the tap switches the item between 0 and 1 and
	 * updates both lists; an item with state -1 is left alone. For example, with two items
	 * selected, tapping a third shows "已选择3个".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (resource) {
			SSToast.makeText(this, "" +getText(R.string.download_ing)).showShort();
		}else{
			// position indexes mData directly, so the adapter's rows must be in the same order as
			// mData.getFileInfos().
			FileBasicOperation fileItem = mData.getFileInfos().get(position);
			if (!FileUtil.isOperating) {
				if (!fileItem.getFileInfo().isDirectory()) {
					clickFileItem(fileItem);
				} else {
					receive_path = fileItem.getFileInfo().getFilePath();
					QueryData(new File(receive_path), mCompare);
				}
			} else {
				int selState = fileItem.getSelectState();
				if (selState == 0) {
					mshare_List.add(fileItem.getFileInfo().getFilePath());
	                mUrlList.add(fileItem.getFileInfo());
					fileItem.setSelectState(1);
				} else if (selState == 1) {
                    mUrlList.remove(fileItem.getFileInfo());
	                mshare_List.remove(fileItem.getFileInfo().getFilePath());
					fileItem.setSelectState(0);
				}
	            file_count.setText("已选择"+mUrlList.size()+"个");
				refreshData();
			}
		}
		
	}

	protected void clickFileItem(FileBasicOperation fileItem) {

		// A null type makes doOpenFile guess the MIME type from the file extension.
		doOpenFile(null, fileItem.getFileInfo());
	}

	protected void doOpenFile(String type, FileInfo fileItem) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + fileItem.getFilePath());
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileItem.getExtraName().toLowerCase());
		}
		if (type != null) {
			intent.setDataAndType(uri, type);
			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				SSToast.makeText(this,formatStr(R.string.toast_cont_open_file, fileItem.getFileName())).showShort();
				openAsDialog(fileItem).show();
			}
		} else {
			openAsDialog(fileItem).show();
		}

	}

	/**
	 * Turns a chooser id into a broad MIME type. An unknown id leaves type null, so doOpenFile
	 * falls back to the extension lookup and may show the chooser again.
	 */
	private void openAs(int id, final FileInfo fileItem) {
		String type = null;
		switch (id) {
		case SUB_MENU_TXT:
			type = "text/plain";
			break;
		case SUB_MENU_AUDIO:
			type = "audio/*";
			break;
		case SUB_MENU_VIDEO:
			type = "video/*";
			break;
		case SUB_MENU_PIC:
			type = "image/*";
			break;
		default:
			break;
		}
		doOpenFile(type, fileItem);
	}

	protected Dialog openAsDialog(final FileInfo fileItem) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.menu_open_as)
				.setItems(R.array.open_as_items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Row 0 becomes SUB_MENU_TXT (11), row 1 SUB_MENU_AUDIO (12), and
								// so on.
								openAs(11 + which, fileItem);
							}

						}).create();
	}


	/**
	 * @param resId
	 *            资源id，第一个"%s"由str取代
	 */
	private String formatStr(int resId, String str) {
		// String.format replaces the first %s in the resource text with str.
		String res = mContext.getText(resId).toString();
		return String.format(res, str);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * A finished query always ends select-all state; each match callback re-attaches the adapter
	 * so new rows appear while the query runs.
	 */
	@Override
	public void queryFinished() {
		selectedAll = false;

	}

	@Override
	public void queryMatched() {
		getData();
	}

	@Override
	public void whichOperation(FileManager.FilesFor filesFor, int size) {

	}

	/**
	 * Enters selection mode and shows the control grid only in browse mode. Returning false leaves
	 * the long-click event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if (!resource) {
			FileUtil.isOperating = true;
			file_title.setVisibility(View.GONE);
			file_count.setVisibility(View.VISIBLE);
			gridview_control.setVisibility(View.VISIBLE);
		}

		return false;
	}
	/**
	 * Builds the control grid from two parallel typed arrays, storing icon and label resource ids
	 * as strings; both arrays are recycled once copied. The switch below treats item 0 as delete,
	 * 1 copy, 2 cut, 3 select all and 4 more, so the array order must match.
	 */
	public void initControlView() {
		TypedArray arrayIcon = getResources().obtainTypedArray(
				R.array.control_icons);
		TypedArray arrayIconStr = getResources().obtainTypedArray(
				R.array.control_icons_str);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arrayIcon.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("icon", arrayIcon.getResourceId(i, 0) + "");
			map.put("icon_name", arrayIconStr.getResourceId(i, 0) + "");
			list.add(map);
		}
		arrayIcon.recycle();
		arrayIconStr.recycle();
		SSControlAdapter controladapter = new SSControlAdapter(this, list,
				new SSControlListener() {
					@Override
					public void onItemClick(int item) {
						Log.i(LOG_TAG, "OnClick control: " + item);
						switch (item) {
						case 0:
							// 删除
							if (backgroundOperation) {// 当正在后台操作时
								SSToast.makeText(ReceiveActivity.this,
										"" + getText(R.string.toast_please_waite))
										.showShort();
							} else {
								// Rebuilds FileManager's pending set from the items in state 1 and
								// marks it for deletion. list is captured as final so doConfirm
								// deletes exactly the items selected when the dialog opened.
								mFileManager.resetDataForOperation();
								addSelectedItemToApp(FileManager.FilesFor.DELETE);
								mFileManager.setFilesFor(FileManager.FilesFor.DELETE);
								final List<FileBasicOperation> list = mFileManager
										.getDataForOperation().getFileInfos();
								if (list.size() != 0) {
									comfirmDialog = ViewEffect
											.createDeleteDialog(ReceiveActivity.this);
									comfirmDialog.show();
									Window window = comfirmDialog.getWindow();
									window.setContentView(R.layout.delete);
									TextView tvConfirm = (TextView) window
											.findViewById(R.id.delete_ok);
									TextView tvCancel = (TextView) window
											.findViewById(R.id.delete_no);
									tvConfirm
											.setOnClickListener(new clickListener());
									tvCancel.setOnClickListener(new clickListener());
									// The buttons already route through clickListener, which reads
									// clickListenerInterface at click time, so setting it here,
									// before any tap, is enough.
									setClicklistener(new ClickListenerInterface() {

										@Override
										public void doConfirm() {
											// reCreat is true so the dialog is built fresh with
											// this delete's item count. mHandler then handles
											// 20000 as delete progress and 10000 as the delete's
											// end.
											showOperationProgressDialog(
													R.string.title_deleting,
													list.size(), true);
											// Stored in pasteThreadManager as well so the dialog's
											// cancel and negative listeners can stop this delete.
											FileOperationThreadManager manager = pasteThreadManager = new FileOperationThreadManager(
													list, mHandler);
											manager.beginDelete();
											comfirmDialog.dismiss();
										}

										@Override
										public void doCancel() {
											comfirmDialog.dismiss();

										}

										@Override
										public void doBackUp() {

										}
									});
								} else {
									SSToast.makeText(ReceiveActivity.this,
											"" + getText(R.string.toast_please_delete))
											.showShort();

								}
							}
							break;
						case 1:
							// 复制
							if (backgroundOperation) {// 当正在后台操作时
								SSToast.makeText(ReceiveActivity.this,
											"" + getText(R.string.toast_please_waite))
											.showShort();
								break;
								}
							
							if (mUrlList != null) {
								if (mUrlList.size() != 0) {
									// Copy hands the selection to LocalScanActivity by posting to
									// its static cutOrcopyHandler (what 1, "paste" false, key
									// "copy") before starting it. That handler must already exist,
									// or sendMessage throws.
									Intent intent = new Intent(mContext,
											LocalScanActivity.class);
									// The activity is started from the application context, which
									// Android allows only with FLAG_ACTIVITY_NEW_TASK.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bundle = new Bundle();
		                            Log.e(LOG_TAG, mUrlList.size()+"");
		                            fileList = new FileInfoList(mUrlList);
									try {
										if (fileList != null) {
											bundle.putBoolean("paste", false);
		                                    bundle.putSerializable("copy", fileList);
		                                    msg.setData(bundle);
											LocalScanActivity.cutOrcopyHandler
													.sendMessage(msg);
											mContext.startActivity(intent);
		                                }
									} catch (ActivityNotFoundException e) {
										Log.e(LOG_TAG,
												"fial to start setting:"
														+ e.toString());
									}
								} else {
									SSToast.makeText(ReceiveActivity.this, getString(R.string.toast_no_file_to_paste)).showShort();
								}
							}
							break;
						case 2:
							// 剪切
                            if (backgroundOperation) {// 当正在后台操作时
                                SSToast.makeText(ReceiveActivity.this,
												"" + getText(R.string.toast_please_waite))
												.showShort();
                                break;
							}
							
							if (mUrlList != null) {
                                if (mUrlList.size() != 0) {
                                    Intent intent = new Intent(mContext,
                                            LocalScanActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Message msg = Message.obtain();
                                    // Same hand-off as copy but with what 2, "paste" true and the
                                    // list under key "cut".
                                    msg.what = 2;
                                    Bundle bundle = new Bundle();
                                    Log.e(LOG_TAG, mUrlList.size() + "");
                                    fileList = new FileInfoList(mUrlList);
                                    try {
                                        if (fileList != null) {
                                            bundle.putBoolean("paste", true);
                                            bundle.putSerializable("cut", fileList);
                                            msg.setData(bundle);
                                            LocalScanActivity.cutOrcopyHandler
                                                    .sendMessage(msg);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        Log.e(LOG_TAG,
                                                "fial to start setting:"
                                                        + e.toString());
                                    }
                                } else {
                                    SSToast.makeText(ReceiveActivity.this,
                                            getString(
                                                    R.string.toast_no_file_to_paste))
                                            .showShort();
                                }
                            }
							break;
						case 3:
							// 全选
							if (!selectedAll) {
								SelectAll();
							} else {
								SelectNothing();
							}
							break;
						case 4:
							// 更多
							mMoreDialog = ViewEffect
									.createMoreDialog(ReceiveActivity.this);
							mMoreDialog.show();
							Window window = mMoreDialog.getWindow();
							window.setContentView(R.layout.popwindow_content_more);
							// 获取自定义Dialog布局中的控件
							final RelativeLayout more_sort = (RelativeLayout) window
									.findViewById(R.id.more_sort);
							final RelativeLayout more_rename = (RelativeLayout) window
									.findViewById(R.id.more_rename);
							final RelativeLayout more_share = (RelativeLayout) window
									.findViewById(R.id.more_share);
							final RelativeLayout more_gx = (RelativeLayout) window
									.findViewById(R.id.more_gx);
							final RelativeLayout more_details = (RelativeLayout) window
									.findViewById(R.id.more_details);
							// 排序
							more_sort.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									showSortWindow();
									mMoreDialog.dismiss();
									Log.i("popwindow", "more_sort");

								}
							});
							// 重命名
							more_rename
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// Collects the items in state 1 and fills the edit box
											// with the first name. The dialog is shown and wired
											// before the count is checked, and is dismissed again
											// with a toast unless exactly one item is selected.
											mFileManager.resetDataForOperation();
											addSelectedFileToApp();
											renameDialog = ViewEffect
													.createRenameDialog(ReceiveActivity.this);
											renameDialog.show();
											Window window = renameDialog
													.getWindow();
											window.setContentView(R.layout.rename);
											TextView tvConfirm = (TextView) window
													.findViewById(R.id.rename_ok);
											TextView tvCancel = (TextView) window
													.findViewById(R.id.rename_no);
											final EditText et = (EditText) renameDialog
													.findViewById(R.id.rename_control);
											if (mFileManager
													.getDataForOperation()
													.size() == 0) {
												et.setText("");
											} else {
												et.setText(((FileBasicOperation) mFileManager
														.getDataForOperation()
														.getFileInfos().get(0))
														.getFileInfo()
														.getFileName());
											}
											tvConfirm
													.setOnClickListener(new clickListener());
											tvCancel.setOnClickListener(new clickListener());

											if (mFileManager
													.getDataForOperation()
													.size() > 1) {
												SSToast.makeText(
														ReceiveActivity.this,
														""
																+ getText(R.string.toast_getfile_more))
														.showShort();
												renameDialog.dismiss();
											} else if (mFileManager
													.getDataForOperation()
													.size() == 0) {
												SSToast.makeText(
														ReceiveActivity.this,
														""
																+ getText(R.string.toast_getfile_one))
														.showShort();
												renameDialog.dismiss();
											} else {
												setClicklistener(new ClickListenerInterface() {
													@Override
													public void doConfirm() {
														String newName = et
																.getText()
																.toString();

														// mHandler treats code 100 as a successful rename,
														// showing a toast, running a media scan of "newpath"
														// and re-querying, and code 200 as a failure; both
														// dismiss renameDialog.
														FileOperationThreadManager manager = new FileOperationThreadManager(
																(FileBasicOperation) mFileManager
																		.getDataForOperation()
																		.getFileInfos()
																		.get(0),
																mHandler);
														manager.rename(newName);
														renameDialog.dismiss();

													}

													@Override
													public void doBackUp() {

													}

													@Override
													public void doCancel() {
														renameDialog.dismiss();

													}
												});
											}
											mMoreDialog.dismiss();

										}
									});
							// 分享
							more_share
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// Between one and five selected paths go to
											// BarCodeActivity with share_state 202; more than
											// five, or none, only shows a toast.
											if (mshare_List != null) {
												if (mshare_List.size() != 0) {
													if (mshare_List.size() > 5) {
														SSToast.makeText(
																ReceiveActivity.this,
																""
																		+ getText(R.string.share_file_more))
																.showShort();
													} else {
														Intent intent = new Intent();
														intent.putExtra(
																"share_urls",
																mshare_List);
														intent.putExtra(
																"share_state",
																202);
														intent.setClass(
																ReceiveActivity.this,
																BarCodeActivity.class);

														startActivity(intent);
													}
												} else {
													SSToast.makeText(
															ReceiveActivity.this,
															""
																	+ getText(R.string.toast_sharefile_one))
															.showShort();

												}
											}

											mMoreDialog.dismiss();

										}
									});
							// 共享
							more_gx.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (CoreApp.mBinder != null) {
										// Loops over mUrlList's size but reads mshare_List,
										// relying on both lists always having the same length.
										for (int i = 0; i < mUrlList.size(); i++) {
                                            CoreApp.mBinder
                                                    .AddShareFile(mshare_List.get(i));
										}
                                        if (mUrlList.size() != 0) {
											SSToast.makeText(
													ReceiveActivity.this,
													""
															+ getText(R.string.toast_gx_file))
													.showShort();
										} else {
											SSToast.makeText(
													ReceiveActivity.this,
													""
															+ getText(R.string.toast_sharefile_one))
													.showShort();
										}
									} else {
										Log.i("mMoreDialog", "no  more_gx");
									}
									mMoreDialog.dismiss();
								}
							});
							// 属性
							more_details
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// Properties need exactly one selected item; both more
											// than one and none show the same toast.
											mFileManager.resetDataForOperation();
											addSelectedFileToApp();
											if (mFileManager
													.getDataForOperation()
													.size() > 1) {
												SSToast.makeText(
														ReceiveActivity.this,
														""
																+ getText(R.string.toast_getfileprop_more))
														.showShort();

											} else if (mFileManager
													.getDataForOperation()
													.size() == 0) {
												SSToast.makeText(
														ReceiveActivity.this,
														""
																+ getText(R.string.toast_getfileprop_more))
														.showShort();

											} else {
												mPropDialog = ViewEffect
														.createPropertyDialog(ReceiveActivity.this);
												mPropDialog.show();
												Window window = mPropDialog
														.getWindow();
												window.setContentView(R.layout.read_property);
												// readProp fills most fields at once. Size and
												// contents are passed to getSize along with handler
												// and r, and r copies them into the views.
												// Cancelling the dialog stops the size work and
												// removes r so a late result does not update a
												// closed dialog.
												FileOperationThreadManager manager = new FileOperationThreadManager();
												final PropertyAdapter adapter = manager
														.readProp(
																mContext,
																(FileBasicOperation) mFileManager
																		.getDataForOperation()
																		.getFileInfos()
																		.get(0));
												TextView tvFileName = (TextView) window
														.findViewById(R.id.fileName);
												TextView tvFileType = (TextView) window
														.findViewById(R.id.fileType);
												TextView tvFilePath = (TextView) window
														.findViewById(R.id.filePath);
												final TextView tvInclude = (TextView) window
														.findViewById(R.id.include);
												final TextView tvFileSize = (TextView) window
														.findViewById(R.id.fileSize);
												TextView tvModifyDate = (TextView) window
														.findViewById(R.id.modifyDate);
												TextView tvCanWrite = (TextView) window
														.findViewById(R.id.canWrite);
												TextView tvCanRead = (TextView) window
														.findViewById(R.id.canRead);
												TextView tvIsHide = (TextView) window
														.findViewById(R.id.isHide);

												tvFileName.setText(adapter.name);
												tvFileType.setText(adapter.type);
												tvFilePath
														.setText(adapter.preFolder);
												final Handler handler = new Handler();
												final Runnable r = new Runnable() {
													public void run() {
														tvFileSize
																.setText(adapter.size);
														tvInclude
																.setText(adapter.includeStr);
													}
												};
												adapter.getSize(handler, r);
												tvModifyDate
														.setText(adapter.modifyDate);
												tvCanWrite
														.setText(adapter.canWrite);
												tvCanRead
														.setText(adapter.canRead);
												tvIsHide.setText(adapter.isHiden);
												mPropDialog
														.setOnCancelListener(new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialog) {
																adapter.stopGetSize();
																handler.removeCallbacks(r);
															}
														});
											}
											mMoreDialog.dismiss();

										}
									});

							break;
						default:
							break;
						}
						// Runs after every control action, including the ones that only open a
						// dialog, and re-attaches the list adapter.
						getData();
					}

				});
		gridview_control.setAdapter(controladapter);
	}

	/**
	 * Each option replaces mCompare and re-queries receive_path. Because QueryData ends selection
	 * mode, each option also hides the control grid and count and shows the title again to match.
	 */
	private void showSortWindow() {
		mSortDialog = ViewEffect
				.createMoreDialog(ReceiveActivity.this);
		mSortDialog.show();
		Window window = mSortDialog.getWindow();
		window.setContentView(R.layout.sort);
		// 获取自定义Dialog布局中的控件
		final RelativeLayout sort_name = (RelativeLayout) window
				.findViewById(R.id.sort_name);
		final RelativeLayout sort_size = (RelativeLayout) window
				.findViewById(R.id.sort_size);
		final RelativeLayout sort_type = (RelativeLayout) window
				.findViewById(R.id.sort_type);
		final RelativeLayout sort_time = (RelativeLayout) window
				.findViewById(R.id.sort_time);
		// 指定次序
		sort_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCompare = new FileComparatorByName();
				QueryData(new File(receive_path), mCompare);
				gridview_control.setVisibility(View.GONE);
				file_count.setVisibility(View.GONE);
				file_title.setVisibility(View.VISIBLE);
				getData();
				mSortDialog.dismiss();
				Log.v("mSortDialog", "sort_name");

			}
		});
		// 指定种类
		sort_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCompare = new FileComparator();
				QueryData(new File(receive_path), mCompare);
				gridview_control.setVisibility(View.GONE);
				file_count.setVisibility(View.GONE);
				file_title.setVisibility(View.VISIBLE);
				getData();
				mSortDialog.dismiss();
				Log.v("mSortDialog", "sort_type");
			}
		});
		// 指定大小
		sort_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCompare = new FileComparatorBySize();
				QueryData(new File(receive_path), mCompare);
				gridview_control.setVisibility(View.GONE);
				file_count.setVisibility(View.GONE);
				file_title.setVisibility(View.VISIBLE);
				getData();
				mSortDialog.dismiss();
				Log.v("mSortDialog", "sort_size");
			}

		});
		// 指定时间
		sort_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCompare = new FileComparatorByUpdateTime();
				QueryData(new File(receive_path), mCompare);
				gridview_control.setVisibility(View.GONE);
				file_count.setVisibility(View.GONE);
				file_title.setVisibility(View.VISIBLE);
				getData();
				mSortDialog.dismiss();
				Log.v("mSortDialog", "sort_time");
			}
		});

	}

	/**
	 * 全选
	 */
	private void SelectAll() {
		// Rebuilds both lists from scratch so no item is listed twice, and marks every item 1,
		// including items left at -1 by a cut. For example, a folder of seven items shows "已选择7个".
		selectedAll = true;
		if (mUrlList != null) {
			mUrlList.clear();
			mshare_List.clear();
		}
		if (mData != null) {
			for (FileBasicOperation fileItem : mData.getFileInfos()) {
				fileItem.setSelectState(1);
                mUrlList.add(fileItem.getFileInfo());
                mshare_List.add(fileItem.getFileInfo().getFilePath());
			}
		}
        file_count.setText("已选择" + mUrlList.size() + "个");
		getData();

	}

	/**
	 * 不选
	 */
	private void SelectNothing() {
		// Clears both lists and sets every item to 0, so the count always reads "已选择0个"
		// afterwards.
		selectedAll = false;
		if (mUrlList != null) {
			mUrlList.clear();
			mshare_List.clear();
		}
		if (mData != null) {
			for (FileBasicOperation fileItem : mData.getFileInfos()) {
				fileItem.setSelectState(0);
			}
		}
        file_count.setText("已选择" + mUrlList.size() + "个");
		getData();

	}

	/**
	 * Adds every item in state 1 to FileManager's pending set. For CUT, each added item also
	 * becomes -1 so taps in selection mode no longer toggle it, and the list is refreshed after
	 * each one.
	 */
	private void addSelectedItemToApp(FileManager.FilesFor filesFor) {
		for (FileBasicOperation operationFile : mData.getFileInfos()) {
			Log.i(LOG_TAG, " file count ========>" + mData.size());
			if (operationFile.getSelectState() == 1) {
				mFileManager.addFileItem(operationFile);
				if (filesFor == FileManager.FilesFor.CUT) {
					Log.i(LOG_TAG,
							"cut file========>"
									+ operationFile.getFileInfo().getFileName());
					operationFile.setSelectState(-1);
					getData();
				}
			}
		}
	}

	/**
	 * Reuses the existing dialog unless reCreat is true or none exists; the hide, negative and
	 * cancel listeners control the worker held in pasteThreadManager.
	 */
	private void showOperationProgressDialog(int titleId, int count,
			boolean reCreat) {
		if (operationProgressDialog == null || reCreat) {
			operationProgressDialog = ViewEffect.createCustProgressDialog(
					this, titleId, count, hideOperationListener,
					negativeListener, cancelListener);
		}
		operationProgressDialog.show();
	}

	private void addSelectedFileToApp() {
		for (FileBasicOperation operationFile : mData.getFileInfos()) {
			if (operationFile.getSelectState() == 1) {
				mFileManager.addFileItem(operationFile);
			}
		}
	}

	@SuppressWarnings("unused")
	private void createPasteThread(List<FileBasicOperation> list) {
		// Builds a worker over list with receive_path and FileManager's current FilesFor mode, and
		// keeps it in pasteThreadManager for the paste codes in mHandler.
		pasteThreadManager = new FileOperationThreadManager(list, receive_path,
				mHandler, mFileManager.getFilesFor(), mContext);
	}

	/**
	 * FLAG_UPDATE_CURRENT with request code 0 means one shared PendingIntent. CLEAR_TOP brings
	 * this activity forward instead of stacking a new copy.
	 */
	private PendingIntent makeMoodIntent() {
		if (contentIntent == null) {
			contentIntent = PendingIntent
					.getActivity(mContext, 0, new Intent(mContext,
							ReceiveActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra(KEY_PATH, receive_path),
							PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return contentIntent;
	}

	/**
	 * moodId serves as both the icon and the notification id, so the "background" notice and the
	 * "complete" notice, which share the same drawable, replace each other.
	 */
	private void setMood(int moodId, int contentId) {
		String notiContent = mContext.getText(contentId).toString();
		Notification notification = new Notification(moodId, notiContent,
				System.currentTimeMillis());
		notification.setLatestEventInfo(mContext, mContext.getText(
				R.string.app_name).toString(), notiContent, makeMoodIntent());
		nm.notify(moodId, notification);
	}

	public void finishOperation() {
		// Runs after every mHandler message, so any worker report, even a progress update, leaves
		// FileUtil.isOperating false.
		FileUtil.isOperating = false;
	}

	/**
	 * msg.what chooses the toast, and curr_name defaults to "" when it is missing. Code 100 also
	 * reads "newpath" from the bundle, so rename messages must carry data. Afterwards, the
	 * selection lists are emptied and the control grid is hidden.
	 */
	private void handleSucceed(Message msg) {
		Bundle b = msg.getData();
		String currName = "";
		if (b != null) {
			currName = b.getString("curr_name");
			if (currName == null)
				currName = "";
		}
		Log.i(LOG_TAG, "<===========操作处理成功===========>");
		switch (msg.what) {
		case 100:
			SSToast.makeText(this,
					""+ getText(R.string.toast_rename_succeed))
					.showShort();
			String newPath = b.getString("newpath");
			FileUtil.mediaScan(newPath, mContext);
			break;
		case 10000:
			SSToast.makeText(
					this,
					formatStr(R.string.toast_delete_complete,
							currName)).showShort();
			break;
		case 50:
			SSToast.makeText(this,
					""+ getText(R.string.toast_new_folder_succeed)).showShort();
			break;
		case 10:
			SSToast.makeText(this,
					""+ getText(R.string.toast_new_folder_succeed)).showShort();
			break;
		case 2000:
			SSToast.makeText(this,
					""+ getText(R.string.toast_paste_complete)).showShort();
			break;
		default:
			break;
		}
		if (mUrlList != null) {
			mUrlList.clear();
			mshare_List.clear();
		}
		gridview_control.setVisibility(View.GONE);
		file_count.setVisibility(View.GONE);
		file_title.setVisibility(View.VISIBLE);
	}

	/**
	 * msg.arg1 chooses the failure toast, and unknown codes show nothing. For example, arg1 2 with
	 * curr_name "a.txt" formats the read-only message with "a.txt".
	 */
	private void handleFailed(Message msg) {
		Bundle b = msg.getData();
		String currName = "";
		if (b != null) {
			currName = b.getString("curr_name");
			if (currName == null)
				currName = "";
		}
		switch (msg.arg1) {
		case 0:
			SSToast.makeText(this, ""+
							getText(R.string.toast_operation_failed)).showShort();
			break;
		case 6:
			SSToast.makeText(this, 
							""+ getText(R.string.toast_cont_move_in_same_folder))
							.showShort();
			break;
		case 5:
			SSToast.makeText(this, 
							 ""+ getText(R.string.toast_folder_limit))
							.showShort();
			break;
		case 8:
			SSToast.makeText(this, 
							""+ getText(R.string.toast_no_space_left))
							.showShort();
			break;
		case 3:
			SSToast.makeText(this,""+
							getText(R.string.toast_inval_filename)).showShort();
			break;
		case 4:
			SSToast.makeText(this, ""+
							getText(R.string.toast_rename_or_new_folder_failed_folder_exist))
							.showShort();
			break;
		case 1:
			SSToast.makeText(this,""+
							 getText(R.string.toast_file_not_find)).showShort();
			break;
		case 2:
			SSToast.makeText(this,formatStr(R.string.toast_read_only_file_system, currName)).showShort();
			break;
		default:
			break;
		}
	}

	private void handlePaused(Message msg) {
		// arg1 1 means a name conflict and asks the user what to do; arg1 2 first says the file
		// cannot be overwritten, then asks the same.
		switch (msg.arg1) {
		case 1:
			showChooseOperationDialog();
			break;
		case 2:
			SSToast.makeText(this, ""+ getText(R.string.toast_cant_cover))
					.showShort();
			showChooseOperationDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Any radio choice resumes pasteThreadManager with COVER, JUMP or APPEND2, or cancels and
	 * closes the progress dialog, and then always dismisses this dialog. The checkbox state goes
	 * to setDoitAsSame. pasteThreadManager must be non-null while this dialog is open.
	 */
	private void showChooseOperationDialog() {
		Log.i(LOG_TAG, "<===========showChooseOperationDialog===========>");
		chooseOperationDialog = ViewEffect
				.createTheDialog(this,
						R.string.title_has_same_file,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								operationProgressDialog.dismiss();
							}
						}, new RadioGroup.OnCheckedChangeListener() {
							// 点击下面的选择按钮
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								switch (checkedId) {
								case R.id.cover:
									pasteThreadManager
											.beginPaste(FileOperationThreadManager.CopyOperation.COVER);
									break;
								case R.id.jump:
									pasteThreadManager
											.beginPaste(FileOperationThreadManager.CopyOperation.JUMP);
									break;
								case R.id.append2:
									pasteThreadManager
											.beginPaste(FileOperationThreadManager.CopyOperation.APPEND2);
									break;
								case R.id.cancel:
									SSToast.makeText(
											ReceiveActivity.this,
											""
													+ getText(R.string.toast_operation_canceled))
											.showShort();
									operationProgressDialog.dismiss();
									break;
								default:
									break;
								}
								chooseOperationDialog.dismiss();
							}
						}, new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								pasteThreadManager.setDoitAsSame(isChecked);
							}
						});
		chooseOperationDialog.show();
	}

	/**
	 * Runs on the main thread and receives every worker report by msg.what: progress codes (3000,
	 * 20000, 1000000, 100000), rename (100, 200), new folder or file (10, 20, 50, 70, 80), pause
	 * (6000) and end codes. Most codes use operationProgressDialog, renameDialog or
	 * newFolderDialog without a null check, so the matching dialog must exist when the code
	 * arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				ProgressBar progress = (ProgressBar) operationProgressDialog
						.findViewById(R.id.progressBar);
				TextView tvNum = (TextView) operationProgressDialog
						.findViewById(R.id.tvNumber);
				TextView tvPercent = (TextView) operationProgressDialog
						.findViewById(R.id.tvPercent);
				progress.setProgress(msg.arg1);
				// arg1 is the bar position and a non-zero arg2 the item number; a Bundle in obj,
				// when present, overrides the number with "currPos" and adds "percentage".
				if (msg.arg2 != 0)
					tvNum.setText("" + msg.arg2);
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					tvNum.setText(bundle.getString("currPos"));
					tvPercent.setText(bundle.getString("percentage"));
				}
				break;
			case 100:
				renameDialog.dismiss();
				handleSucceed(msg);
				// Re-queries so the renamed entry appears under its new name and in sorted order.
				QueryData(new File(receive_path), mCompare);
				break;
			case 200:
				renameDialog.dismiss();
				handleFailed(msg);
				break;
			case 10:
				newFolderDialog.dismiss();
				handleSucceed(msg);
				Bundle p = msg.getData();
				if (p != null) {
					// A new folder is appended at the end of mData instead of re-querying, so it
					// appears last whatever the current sort is.
					FileInfo fileItem = new FileInfo();
					String newName = p.getString("newname");
					String newPath = p.getString("newpath");
					fileItem.setFileName(newName);
					fileItem.setFilePath(newPath);
					fileItem.setDirectory(true);
					fileItem.setFileSize("-1");
					fileItem.setExtraName("folder");
					fileItem.setIconId(preResource.getBitMap("folder"));
					List<FileBasicOperation> fileItems = mData.getFileInfos();
					FileBasicOperation operationFile = new FileBasicOperation();
					operationFile.setFileItem(fileItem);
					mData.insertAt(fileItems.size(), operationFile);
					getData();
				}
				break;
			case 20:
				newFolderDialog.dismiss();
				handleFailed(msg);
				break;
			case 50:
				newFolderDialog.dismiss();
				handleSucceed(msg);
				Bundle o = msg.getData();
				if (o != null) {
					FileInfo fileItem = new FileInfo();
					String newName = o.getString("newname");
					String newPath = o.getString("newpath");
					fileItem.setFileName(newName);
					fileItem.setFilePath(newPath);
					// The extension is the text after the last dot, lowercased; "Report.TXT" gives
					// "txt". A name without a dot gives the whole name, because lastIndexOf
					// returns -1 and substring starts at 0.
					String extraName = newName.substring(newName
							.lastIndexOf(".") + 1);
					extraName = extraName.toLowerCase();
					fileItem.setExtraName(extraName);
					fileItem.setDirectory(false);
					fileItem.setFileSize("-1");
					fileItem.setIconId(preResource.getBitMap(extraName));
					List<FileBasicOperation> fileItems = mData.getFileInfos();
					FileBasicOperation operationFile = new FileBasicOperation();
					operationFile.setFileItem(fileItem);
					mData.insertAt(fileItems.size(), operationFile);
					getData();
				}
				break;

			case 70:
				newFolderDialog.dismiss();
				handleFailed(msg);
				break;

			case 80:
				// Same insertion as 50 but no dialog is dismissed and no toast is shown.
				Bundle d = msg.getData();
				if (d != null) {
					FileInfo fileItem = new FileInfo();
					String newName = d.getString("newname");
					String newPath = d.getString("newpath");
					fileItem.setFileName(newName);
					fileItem.setFilePath(newPath);
					String extraName = newName.substring(newName
							.lastIndexOf(".") + 1);
					extraName = extraName.toLowerCase();
					fileItem.setExtraName(extraName);
					fileItem.setDirectory(false);
					fileItem.setFileSize("-1");
					preResource.getBitMap(extraName);
					fileItem.setIconId(preResource.getBitMap(extraName));
					List<FileBasicOperation> fileItems = mData.getFileInfos();
					FileBasicOperation operationFile = new FileBasicOperation();
					operationFile.setFileItem(fileItem);
					mData.insertAt(fileItems.size(), operationFile);
					getData();
				}
				break;
			// Resets the bar and labels to zero and shows "0/total", with total taken from arg1.
			case 1000000:
				ProgressBar prog = (ProgressBar) operationProgressDialog
						.findViewById(R.id.progressBar);
				TextView number = (TextView) operationProgressDialog
						.findViewById(R.id.tvNumber);
				TextView percent = (TextView) operationProgressDialog
						.findViewById(R.id.tvPercent);
				prog.setProgress(0);
				percent.setText("0%");
				number.setText("0" + "/" + msg.arg1);
				break;
			case 2000000:
				operationProgressDialog.dismiss();
				SSToast.makeText(ReceiveActivity.this,
						"" + getText(R.string.toast_getfilenumber_error))
						.showShort();
				break;
			// Shows the total, starts the paste with CopyOperation.UNKOWN, and closes the dialog;
			// a null worker is only logged.
			case 100000:
				if (operationProgressDialog != null) {
					TextView tv = (TextView) operationProgressDialog
							.findViewById(R.id.tvNumber);
					tv.setText("0" + "/" + msg.arg1);
				}
				if (pasteThreadManager != null) {
					pasteThreadManager.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
				} else {
					Log.i(LOG_TAG, "pasteThreadManager ==========>null");
				}
				operationProgressDialog.dismiss();
				break;
			// Failure: closes the dialog and drops the worker before the failure toast.
			case 4000:
				operationProgressDialog.dismiss();
				pasteThreadManager = null;
				handleFailed(msg);
				break;
			case 5000:
				// Re-queries after a cancel because some files may already have changed.
				QueryData(new File(receive_path), mCompare);
				SSToast.makeText(ReceiveActivity.this,
						"" + getText(R.string.toast_operation_canceled))
						.showShort();
				operationProgressDialog.dismiss();
				pasteThreadManager = null;
				break;
			case 6000:
				handlePaused(msg);
				break;

			case 40000:
				SSToast.makeText(ReceiveActivity.this,
						"" + getText(R.string.toast_operation_canceled))
						.showShort();
				break;
			case 10000:
				// Delete finished: re-queries and sets the application refresh flag so other
				// screens reload.
				handleSucceed(msg);
				QueryData(new File(receive_path), mCompare);
				SSApplication.setRefresh_flag(true);
				operationProgressDialog.dismiss();
				break;
			case 2000:
				operationProgressDialog.dismiss();
				handleSucceed(msg);
				QueryData(new File(receive_path), mCompare);
				break;
			case 30000:
				operationProgressDialog.dismiss();
				handleFailed(msg);
				break;
			case 20000:
				TextView del_tvNum = (TextView) operationProgressDialog
						.findViewById(R.id.tvNumber);
				TextView del_tvPercent = (TextView) operationProgressDialog
						.findViewById(R.id.tvPercent);
				ProgressBar del_progress = (ProgressBar) operationProgressDialog
						.findViewById(R.id.progressBar);

				// Keeps the total from the existing "n/total" text; for example "3/10" with arg2 4
				// becomes "4/10". tvNumber must already contain a '/', or reading del_old[1]
				// throws ArrayIndexOutOfBoundsException.
				del_progress.setProgress(msg.arg1);
				del_tvPercent.setText(msg.arg1 + "%");
				String[] del_old = del_tvNum.getText().toString().split("/");
				del_tvNum.setText(msg.arg2 + "/" + del_old[1]);
				break;
			default:
				break;
			}
			// 操作结束后重置待操作数据并更新后台通知
			if (msg.what == 5000
					|| msg.what == 2000
					|| msg.what == 1000
					|| msg.what == 4000
					|| msg.what == 10000
					|| msg.what == 30000) {
				if (mFileManager.getFilesFor() == FileManager.FilesFor.CUT
						|| mFileManager.getFilesFor() == FileManager.FilesFor.DELETE) {
					mFileManager.resetDataForOperation();
				}
				if (backgroundOperation) {
					backgroundOperation = !backgroundOperation;
					setMood(R.drawable.file_icon_folder,
							R.string.operating_background_complete);
				}
			}
			finishOperation();
		}
	};

	/**
	 * Cancelling the progress dialog asks the worker to stop; pasteThreadManager must be non-null
	 * while that dialog is showing.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			pasteThreadManager.setCanceled(true);
		}

	};
	private ViewEffect.CustomListener negativeListener = new ViewEffect.CustomListener() {

		@Override
		public void onListener() {
			pasteThreadManager.setCanceled(true);
		}

	};
	/**
	 * Hiding the progress dialog turns the job into a background job: new delete, copy and cut
	 * requests are refused until an end code arrives, and a notification is posted now.
	 */
	private ViewEffect.CustomListener hideOperationListener = new ViewEffect.CustomListener() {
		@Override
		public void onListener() {
			backgroundOperation = true;
			setMood(R.drawable.file_icon_folder,
					R.string.operating_background);
		}
	};
	/**
	 * Maps the confirm and cancel button ids of the delete, rename, new-file and hide layouts to
	 * doConfirm and doCancel on the current clickListenerInterface, which must have been set
	 * first.
	 */
	public class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.delete_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.delete_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.rename_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.rename_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.newfile_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.newfile_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.hide_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.hide_no:
				clickListenerInterface.doCancel();
				break;
			default:
				break;
			}
		}
	}
	public Handler wifiConnectHandler = new Handler() {
		// Sleeps 100 ms on the handler's thread, then starts the download of the remote URL plus
		// the share file. The SSID comparison only decides whether to log; the download starts
		// whether or not it matches, and msg.obj must be non-null whenever shareInfo is set.
		public void handleMessage(Message msg) {
			try {
				Thread.sleep(100);
				if (shareInfo != null) {
					if (msg.obj.equals(shareInfo.getSsid())) {
						Log.i(LOG_TAG, shareInfo.getSsid());
					}
					startDownload(shareInfo.getRemoteUrl()
							+ shareInfo.getShareFile());

				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Turns each line of ".share.txt" in the download folder into an entry with part 0 and total
	 * 1, so getProgressValue reads 0% instead of dividing by zero, then starts every download.
	 * Entries are appended to mdownload_data, and an IOException leaves the list as it was.
	 */
	private List<UpdateDownloadPress> getDownload_file() {
		try {
			ArrayList<String> downloadUrls = ShareSettingInfo
					.readSDFile(SSApplication.download_folder + ".share.txt");
			for (int i = 0; i < downloadUrls.size(); i++) {
				UpdateDownloadPress mfiles = new UpdateDownloadPress();

				mfiles.uriString = (String) downloadUrls.get(i);
				mfiles.part = 0;
				mfiles.total = 1;
				mdownload_data.add(mfiles);
			}
			download();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mdownload_data;
	}

	/**
	 * Receives every callback from the binder download service; the ".share.txt" list is the first
	 * file downloaded and the listed files follow.
	 */
	private CoreDownloadProgress downloadProgress = new CoreDownloadProgress() {
		@Override
		public void onDownloadProgress(UpdateDownloadPress press) {

			// Entries are matched on FileUtil.getFolderNameOfPath of their URI, so two URLs that
			// give the same name both receive this progress.
			String filename = FileUtil.getFolderNameOfPath(press.uriString);
			if (download_flag) {
				for (int i = 0; i < mdownload_data.size(); i++) {

					String uri_name = FileUtil
							.getFolderNameOfPath(mdownload_data.get(i).uriString);
					if (uri_name.equals(filename)) {
						mdownload_data.get(i).part = press.part;
						mdownload_data.get(i).total = press.total;
					}
				}
			}

			getData();

		}

		@Override
		public void onDownloadOK(String fileuri) {
			// The first finished download ends the waiting dialog and sets download_flag, so from
			// now on getData shows down_adapter and progress is recorded.
			hideCustomProgressDialog();
			if (!download_flag) {
				download_flag = !download_flag;
			}


			String filename = FileUtil.getFolderNameOfPath(fileuri);
			// The finished ".share.txt" starts the real downloads and creates down_adapter over
			// mdownload_data.
			if (filename.equals(".share.txt")) {
				getDownload_file();
				down_adapter = new downloadAdapter(mContext,mdownload_data);
			}
			FileUtil.mediaScan(SSApplication.download_folder + filename,
					mContext);
			down_num++;
			// With three listed URLs, the fourth onDownloadOK, counting the list file, is the
			// last. Then the list file is deleted, the folder is listed, and the screen switches
			// to browse mode with a new ReceiveAdapter.
			if (down_num == (mdownload_data.size() + 1)) {
				Log.i(LOG_TAG, filename);
				File file = new File(SSApplication.download_folder
						+ ".share.txt");
				file.delete();
				QueryData(new File(receive_path), mCompare);
				resource = false;
				adapter = new ReceiveAdapter(mContext, mData,
						resource);
				getData();
				SSApplication.setRefresh_flag(true);
			}
		}

		@Override
		public void onDownloadStop(String fileuri) {
			Log.v(LOG_TAG, "onDownloadStop " + fileuri);
		}

		@Override
		public void onDownloadCancel(String fileuri) {
			Log.v(LOG_TAG, "onDownloadCancel " + fileuri);
		}

		@Override
		public void onDownloadFailt(String fileuri) {
			Log.v(LOG_TAG, "onDownloadFailt " + fileuri);
		}

		@Override
		public void onConnectError(String fileuri) {
			// Hides the waiting dialog and shows an error toast; the activity stays in download
			// mode.
			hideCustomProgressDialog();
			SSToast.makeText(ReceiveActivity.this,
					""+getText(R.string.download_error))
					.showShort();
			Log.v(LOG_TAG, "onConnectError " + fileuri);
		}

	};


}
