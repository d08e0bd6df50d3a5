/*
 * Lets the user browse the files a remote device shares and copy them to the phone, showing
 * download progress in dialogs. onCreate picks the device from CoreApp.mBinder's list by the
 * service name passed in the intent, registers the download and share callbacks, then connects.
 * The binder delivers each folder to shareListener.updateShareContent, which stores it in
 * tmp_javaFolder and rebuilds the list, while item clicks and the back key request other folders.
 * Choosing a file opens a dialog whose buttons route through clickListenerInterface, and
 * DownloadListener writes progress into whichever dialog views were opened last.
 */
package com.syvovio.childactivity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovio.adapter.NetDownloadAdapter;
import com.syvovio.adapter.NetSShareAdapter;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.ClickListenerInterface;
import com.syvovio.help.ClickListenerPathInterface;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;
import com.syvovio.help.Refresh_dialog;
import com.syvovio.help.ViewEffect;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.javadata.JavaFile;
import com.syvovio.synergystorage.javadata.JavaFolder;
import com.syvovio.synergystorage.widget.SSToast;
import com.zaltenix.corestorage.CoreApp;
import com.zaltenix.corestorage.CoreDownloadProgressCB;
import com.zaltenix.corestorage.CoreShareFileListener;
import com.example.libevent2.UpdateDownloadPress;

import java.util.ArrayList;
import java.util.List;

public class NetShareActivity extends SSActivity implements
		AdapterView.OnItemClickListener {
	// 定义class对应的log的输出tag字段
	public static String LOG_TAG = "NetShareActivity";
	/**
	 * Device every binder call targets; it stays a blank DeviceInfo when no listed device matches
	 * the requested service name.
	 */
	private DeviceInfo mobile;
	private ListView shareListView;
	private Button navigation_button;
	/**
	 * path_text shows the remote location being listed; back_up is relabelled in initView and used
	 * as a refresh button.
	 */
	private TextView path_text, back_up, file_count, file_title;
	private Context mContext;
	private Refresh_dialog m_customProgressDialog;
	/**
	 * Receives message 1, which showCustomProgressDialog posts 5 seconds after the spinner
	 * appears.
	 */
	private mHandler handler = null;
	// 实现图片预览的变量
	private NetSShareAdapter fileshareAdapter;
	private AlertDialog imageDialog;
	/**
	 * Folder currently listed, null until the first updateShareContent; its root level decides
	 * what the back key does.
	 */
	private JavaFolder tmp_javaFolder = null;
	GetAttributes mFiles;
	private ProgressBar down_bar;
	private NotificationManager nm;
	PendingIntent contentIntent;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Both callback objects are registered with the binder in onCreate.
	 */
	DownloadListener downloadcb = new DownloadListener();
	shareListener share_cb = new shareListener();
	/**
	 * tvPercent and down_bar point at views in the most recently opened download dialog, so
	 * progress is always drawn there.
	 */
	private TextView tvPercent;
	public static DeviceInfo tmpDeviceInfo;
	private String net_equip_name_service = "";
	/**
	 * Last computed percentage; it is kept unchanged when a progress callback brings no data.
	 */
	private int newPercent = 0;
	private AlertDialog openVideoDialog;
	// 定义播放video的Intent
	private Intent Video_intent = null;
	/**
	 * Set once the first root-level -1 folder has triggered a refresh, so later ones do not
	 * request it again; cleared when leaving the device.
	 */
	private boolean refresh_flag = false;
	private boolean hide_flag = false;

	/** 文件路径相关变量 **/
	public ClickListenerInterface clickListenerInterface;
	private AlertDialog comfirDialog;
	private AlertDialog httpDialog;
	/**
	 * Local folder entries shown in the destination picker.
	 */
	private List<FileInfo> content_list = new ArrayList<FileInfo>();
	private NetDownloadAdapter content_adapter = null;
	private ListView contentList;
	/**
	 * Local destination folder for downloads; cancelling a dialog or the picker resets it to
	 * SSApplication.download_folder, and onDownloadOK builds the media-scan path from it.
	 */
	private String filepath = "";
	public ClickListenerPathInterface path_Interface;
	/**
	 * Extra key under which filepath is put into the notification's intent.
	 */
	private final String KEY_PATH = "com.syvovio.synergystorage.FilesUtil";

	/***************************************************************************
	 * 计算进度的百分比
	 * @param total
	 * @param counted
	 * @return
	 **************************************************************************/
	private int getProgressValue(final long total, final long counted) {
		// A total of -1 or 0 is shown as 0%; otherwise, for example, total 2000 and counted 500
		// give 25. The multiply is done in long before the cast.
		if (total == -1 || total == 0) {
			return 0;
		}
		return (int) (counted * 100 / total);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置对应的XML布局显示
		this.setContentView(R.layout.share);
		// Application context used for system services, adapters and toasts.
		mContext = getApplicationContext();
		Intent intent = getIntent();
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mobile = new DeviceInfo();
		mFiles = new GetAttributes(mContext);
		handler = new mHandler();
		// With no "mobile" extra this is null, and String.equals(null) is false, so no device
		// matches.
		net_equip_name_service = intent.getStringExtra("mobile");
		if (CoreApp.mBinder != null) {
			// If several devices share the service name the last one wins; if none do, mobile
			// stays the blank DeviceInfo made above.
			for (int i = 0; i < CoreApp.mBinder.GetDeviceList().size(); i++) {
				if (((DeviceInfo) CoreApp.mBinder.GetDeviceList().get(i)).getM_alljoynservicename()
						.equals(net_equip_name_service)) {
					mobile = (DeviceInfo) CoreApp.mBinder.GetDeviceList().get(i);
				}
			}
		} else {
			// Without a binder the activity returns before any view is wired or callback
			// registered.
			return;
		}
		// Views must exist before the share listener is registered, because its updates write to
		// shareListView.
		initView();
		// 设置下载显示框函数
		CoreApp.mBinder.setDownloadCBInterface(downloadcb);
		// 设置共享数据的回调显示的类函数
		CoreApp.mBinder.setShareFileListener(share_cb);
		// 连接设备并获取显示数据
		CoreApp.mBinder.ConnectDevice(mobile);
	}

	/** 初始化变量 */
	private void initView() {
		shareListView = (ListView) this.findViewById(R.id.sharesListView);
		shareListView.setOnItemClickListener(this);
		path_text = (TextView) this.findViewById(R.id.current_share_text);
		back_up = (TextView) this.findViewById(R.id.share_path_back);
		back_up.setText(R.string.onfreash);
		path_text.setText(R.string.share_path);
		file_count = (TextView) this.findViewById(R.id.share_count_title);
		file_title = (TextView) this.findViewById(R.id.share_back_title);
		file_title.setText(R.string.down_by_share);
		navigation_button = (Button) this.findViewById(R.id.share_btn_back);
		// The notification intent is built here, so its KEY_PATH extra carries the value filepath
		// had before the download folder is assigned below.
		this.initNotify();
		navigation_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		back_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the current folder again; the new listing comes back through
				// updateShareContent.
				CoreApp.mBinder.getRemoteFileDataByRefresh(mobile,
						tmp_javaFolder);
			}
		});
		filepath = SSApplication.download_folder;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// No folder listed yet: drop the session and close.
		if (tmp_javaFolder == null) {
			if (CoreApp.mBinder != null)
				CoreApp.mBinder.DisSession();
			finish();
			this.hideCustomProgressDialog();
			refresh_flag = false;
			super.onBackPressed();
		} else if (tmp_javaFolder.getRootLevel() == -1) {
			CoreApp.mBinder.DisSession();
			refresh_flag = false;
			super.onBackPressed();
		} else if (tmp_javaFolder.getRootLevel() == 1) {
			// 返回共享根文件下
			path_text.setText(R.string.share_path);
			CoreApp.mBinder.getShareDataRoot(mobile);
		} else {
			CoreApp.mBinder.getFolderChildren(mobile, tmp_javaFolder.getParent()
					.getParent(), tmp_javaFolder.getParent());
			path_text.setText(tmp_javaFolder.getParent().getLocation());
		}

	}

	/** 点击文件夹进入下一级，点击文件弹出下载对话框 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter lists subfolders first, then files; for example with 3 subfolders position 1
		// opens a folder and position 4 becomes file index 1.
		if (tmp_javaFolder != null) {
			if (tmp_javaFolder.getSubFolderList() != null) {
				if (position < tmp_javaFolder.getSubFolderNum()) {
					JavaFolder tjavaFolder = (JavaFolder) tmp_javaFolder.getSubFolderList()
							.get(position);
					CoreApp.mBinder.getFolderChildren(mobile, tmp_javaFolder,
							tjavaFolder);
					path_text.setText(tjavaFolder.getLocation());
					return;
				} else {
					position = position - tmp_javaFolder.getSubFolderNum();
				}
			}
		}
		final JavaFile javafile = (JavaFile) tmp_javaFolder.getSubFileList().get(position);
		Bitmap bt;

		// Images get a thumbnail preview and always download to the default folder; other files
		// except videos get a dialog with a changeable destination; a video click opens nothing.
		if (javafile.getFileType() == JavaFile.FileType.IMAGE) {
			// A null thumbnail falls back to the generic photo icon below.
			bt = CoreApp.mBinder.getThumbnails(mobile,
					javafile.getLocation());
			Log.i(LOG_TAG, "file is image");
			imageDialog = ViewEffect.createDownImageDialog(this);
			imageDialog.show();
			Window window = imageDialog.getWindow();
			window.setContentView(R.layout.image_dialog);
			tvPercent = (TextView) window.findViewById(R.id.imagedown_percent);
			ImageView tvImage = (ImageView) window
					.findViewById(R.id.imagedown_img);
			TextView tvConfirm = (TextView) window.findViewById(R.id.down_ok);
			TextView tvCancel = (TextView) window.findViewById(R.id.down_no);
			TextView tvname = (TextView) window
					.findViewById(R.id.imagedown_name);
			down_bar = (ProgressBar) window.findViewById(R.id.imagedown_dialogBar);
			tvname.setText("添加" + javafile.getFullName() + "到我的手机？");
			
			if (bt == null) {
				tvImage.setBackgroundResource(R.drawable.file_icon_photo);
			} else {

				tvImage.setImageBitmap(bt);
			}
			// Both buttons share a listener that dispatches by view id to clickListenerInterface,
			// which is replaced just below.
			tvConfirm.setOnClickListener(new clickListener());
			tvCancel.setOnClickListener(new clickListener());
			this.setClicklistener(new ClickListenerInterface() {
				public void doCancel() {
					imageDialog.dismiss();
				}

				public void doConfirm() {
					// Downloads to SSApplication.download_folder, ignoring any destination chosen
					// in another dialog.
					if (CoreApp.mBinder.getShareFileDownload(mobile,
							javafile.getLocation(), SSApplication.download_folder)) {
						SSToast.makeText(
								NetShareActivity.this,
								getText(R.string.toast_start_down)
										+ javafile.getName()).showShort();
					} else {
						SSToast.makeText(
								NetShareActivity.this,
								javafile.getName()
										+ getText(R.string.toast_delete_down))
								.showShort();
					}
				}

				public void doBackUp() {
				}
			});
		} else if (javafile.getFileType() != JavaFile.FileType.VIDEO) {
			httpDialog = ViewEffect.createHttpDialog(NetShareActivity.this);
			httpDialog.show();
			Window wind = httpDialog.getWindow();
			wind.setContentView(R.layout.net_http_dialog);
			tvPercent = (TextView) wind.findViewById(R.id.http_percent);
			final TextView tvhConfirm = (TextView) wind.findViewById(R.id.http_ok);
			TextView tvhCancel = (TextView) wind.findViewById(R.id.http_no);
			TextView tvhname = (TextView)wind.findViewById(R.id.http_title_name);
			final TextView tvPath = (TextView)wind.findViewById(R.id.http_detail_path);
			TextView tvModify = (TextView)wind.findViewById(R.id.http_path_modify);
			down_bar = (ProgressBar) wind.findViewById(R.id.http_dialogBar);
			tvhname.setText("添加" + javafile.getFullName() + "到我的手机？");
			// Shows the shortened form of the current destination folder.
			tvPath.setText(FileUtil.getCutParentNameofPath(filepath));
			tvhConfirm.setOnClickListener(new clickListener());
			tvhCancel.setOnClickListener(new clickListener());
			tvModify.setOnClickListener(new clickListener());
			this.setClicklistener(new ClickListenerInterface() {
				public void doCancel() {
					// Resetting here makes the next dialog start from the default folder.
					filepath = SSApplication.download_folder;
					if (httpDialog != null) {
						httpDialog.dismiss();					
					}					
				}

				public void doConfirm() {
					// Once relabelled, the button only hides the dialog.
					if (tvhConfirm.getText().toString().equals(getString(R.string.btn_hide))) {
						httpDialog.dismiss();
						return;
					}
					// Uses filepath, which the picker opened by doBackUp may have changed.
					if (CoreApp.mBinder.getShareFileDownload(mobile,
							javafile.getLocation(), filepath)) {
						SSToast.makeText(
								NetShareActivity.this,
								getText(R.string.toast_start_down)
										+ javafile.getName()).showShort();
						// After a successful start the button relabels to hide, so a second press
						// only dismisses the dialog instead of downloading again.
						tvhConfirm.setText(R.string.btn_hide);
					} else {
						SSToast.makeText(
								NetShareActivity.this,
								javafile.getName()
										+ getText(R.string.toast_delete_down))
								.showShort();
					}
				}

				public void doBackUp() {
					/** 开始进行文件路径设置 **/
					content_list = FileUtil.getLocalInitData(mFiles);			
					content_adapter = new NetDownloadAdapter(
							mContext, content_list);
					Log.i("test111", filepath);
					comfirDialog = ViewEffect.createDownDialog(NetShareActivity.this);
					comfirDialog.show();
					Window window = comfirDialog.getWindow();
					// 设置对应布局
					window.setContentView(R.layout.filepath_dialog);
					TextView tv_path_Confirm = (TextView) window
							.findViewById(R.id.path_ok);
					TextView tv_path_Cancel = (TextView) window
							.findViewById(R.id.path_no);
					final TextView tv_path_CurrentPath = (TextView)window.findViewById(R.id.file_current_path);
					TextView tv_path_Backup = (TextView)window.findViewById(R.id.file_path_modify);
					contentList = (ListView) window.findViewById(R.id.file_list);
					tv_path_CurrentPath.setText("/");
					tv_path_Confirm.setOnClickListener(new pathclickListener());
					tv_path_Cancel.setOnClickListener(new pathclickListener());
					tv_path_Backup.setOnClickListener(new pathclickListener());
					// 通过更新刷新文件列表
					contentList.setAdapter(content_adapter);
					refreshData();
					contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only directories react; tapping a file in the picker does nothing.
							if (content_list.get(position).isDirectory()) {
								filepath = content_list.get(position).getFilePath();
								Log.i("test", filepath);
								content_list = FileUtil.getLocalData(mFiles, filepath);
								content_adapter.updateListView(content_list);
								/** 设置对应的路径显示 **/
								String path = FileUtil
										.getCutParentNameofPath(filepath);
								tv_path_CurrentPath.setText(path);
							}
						}
					});
					// The picker's three buttons reach these handlers through pathclickListener.
					setPathClicklistener(new ClickListenerPathInterface() {
						public void doOK() {
							// OK keeps the browsed folder and shows it in the outer download
							// dialog.
							tvPath.setText(FileUtil.getCutParentNameofPath(filepath));
							if (comfirDialog != null) {
								comfirDialog.dismiss();
							}
						}
						public void doNo() {
							filepath = SSApplication.download_folder;
							if (comfirDialog != null) {
								comfirDialog.dismiss();
							}
						}
						// 向上方向文件目录
						public void doUp() {
							if (comfirDialog != null) {
								// At the SD card root the picker closes rather than going higher;
								// otherwise it lists the parent, and an empty shortened path is
								// shown as "/".
								if (filepath.equals(FileUtil.getSDPath() + "/")) {
									comfirDialog.dismiss();
								} else {
									filepath = FileUtil.getParentNameofPath(filepath);
									content_list = FileUtil.getLocalData(mFiles,
											filepath);
									content_adapter.updateListView(content_list);
									String path = FileUtil
											.getCutParentNameofPath(filepath);
									if (path.equals("")) {
										tv_path_CurrentPath.setText("/");
									} else {
										tv_path_CurrentPath.setText(path);	
									}
								}
							}
						}
					});
					// Dismissing the picker with the back key restores the default folder, as doNo
					// does.
					comfirDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							filepath = SSApplication.download_folder;
							Log.i(LOG_TAG, "comfirDialog setOnCancelListener");
						}
					});
					
				}
			});
			// Cancelling the download dialog restores the default destination the same way.
			httpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					filepath = SSApplication.download_folder;
					Log.i(LOG_TAG, "comfirDialog setOnCancelListener");
				}
			});
		}
	}

	/** 刷新数据显示 **/
	private void refreshData() {
		// The adapter is null until the picker has been opened once.
		if (content_adapter != null) {
			Log.i(LOG_TAG, "refreshData");
			content_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自己的接口，实现button的点击监听
	 */
	public void setPathClicklistener(ClickListenerPathInterface clickDialogListener) {
		this.path_Interface = clickDialogListener;
	}
	
	public void setClicklistener(ClickListenerInterface clickDialogListener) {
		this.clickListenerInterface = clickDialogListener;
	}
	
	
	/** 下载对话框的按钮处理 */
	public class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Covers the button ids of both the image and the file dialog; other ids are ignored.
			int id = v.getId();
			switch (id) {
			case R.id.down_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.down_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.down_up:
				clickListenerInterface.doBackUp();
				break;
			case R.id.http_ok:
				clickListenerInterface.doConfirm();		
				break;
			case R.id.http_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.http_path_modify:
				clickListenerInterface.doBackUp();
				break;
			
			}
		}
	}

	// 路径选择处理
	public class pathclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Routes the picker's buttons to path_Interface, set in doBackUp.
			int id = v.getId();
			switch (id) {
			case R.id.path_ok:
				path_Interface.doOK();
				break;
			case R.id.path_no:
				path_Interface.doNo();
				break;
			case R.id.file_path_modify:
				// 用于改变路径响应的监听
				path_Interface.doUp();
				break;
			}
		}
	}

	// 下载文件回调函数的显示
	class DownloadListener implements CoreDownloadProgressCB {
		@Override
		public void onDownloadStop(String fileuri) {

		}

		@Override
		public void onDownloadCancel(String fileuri) {
			Log.i("test", fileuri);
		}

		@Override
		public void onDownloadFailt(String fileuri) {
		}

		@Override
		public void onDownloadOK(String fileuri) {
			SSToast.makeText(NetShareActivity.this, getText(R.string.toast_add_sucess)+"").showShort();
			// The file name comes from the remote uri and is joined to the current filepath, then
			// media-scanned so it appears to other apps.
			String filename = FileUtil.getFolderNameOfPath(fileuri);
			FileUtil.mediaScan(filepath + filename, mContext);
		}

		@Override
		public void onConnectError(String fileuri) {
		}

		@Override
		public void onDownloadProgress(UpdateDownloadPress press) {
			// 计算进度值
			if (press != null) {
				// For example total 2000 and part 500 give 25; a null press leaves the previous
				// value.
				newPercent = getProgressValue(press.total, press.part);
			} else {
				Log.i(LOG_TAG, "null");
			}
			// The dialog fields are not cleared after dismissal, so once any dialog has opened,
			// the last dialog's bar and label are updated.
			if (comfirDialog != null || imageDialog != null || openVideoDialog != null || httpDialog != null) {
				down_bar.setProgress(newPercent);
				tvPercent.setText(newPercent + "%");
			}
			// At 100 every download dialog that was ever opened is dismissed.
			if (newPercent == 100) {
				if (comfirDialog != null) {
					comfirDialog.dismiss();
				}
				if (httpDialog != null) {
					httpDialog.dismiss();
				}				
				if (imageDialog != null) {
					imageDialog.dismiss();
				}
				if (openVideoDialog != null) {
					openVideoDialog.dismiss();
				}
			}

		}
	}

	/** 自定义的Handler类定义 */
	public final class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fired by the 5-second timer: the spinner is hidden and, if no folder has arrived
			// yet, a toast says so.
			case 1:
				hideCustomProgressDialog();
				if (tmp_javaFolder == null) {
					SSToast.makeText(NetShareActivity.this,
							"" + getText(R.string.toast_get_basicfile))
							.showShort();
				}
				break;
			default:
				Log.i("NetActivity", "hideCustomProgressDialog==========>");
				break;
			}
		}
	}

	class shareListener implements CoreShareFileListener {
		@Override
		public void startWaiting() {
			String search = getString(R.string.net_file_search);
			// No dialog is shown on an activity that is closing.
			if (!isFinishing()) {
				showCustomProgressDialog(search);
			}
			Log.i("11111111111", "startWaiting");
		}

		@Override
		public void stopWaiting() {
			Log.i("1111111111", "stopWaiting");
			if (!NetShareActivity.this.isFinishing()) {
				hideCustomProgressDialog();
			}
		}

		@Override
		public void updateShareContent(JavaFolder mfolder) {
			if (mfolder != null) {
				// A root-level -1 folder triggers one refresh of itself before it is shown.
				if (!refresh_flag) {
					if (mfolder.getRootLevel() == -1) {
						CoreApp.mBinder.getRemoteFileDataByRefresh(mobile, mfolder);
						refresh_flag = true;
					}
				}
				tmp_javaFolder = mfolder;
				// A new adapter is made per update; its folders-then-files order matches the
				// position mapping in onItemClick.
				fileshareAdapter = new NetSShareAdapter(mContext,
						mfolder.getSubFolderList(), mfolder.getSubFileList());
				fileshareAdapter.setCacheHelp(mobile);
				shareListView.setAdapter(fileshareAdapter);
				if (fileshareAdapter != null) {
					fileshareAdapter.notifyDataSetChanged();
				}
			} else {
				// A null folder means the share is gone, so only a toast is shown and the old
				// listing stays.
				Toast.makeText(getApplicationContext(), "共享文件夹/文件已经被删除", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void updateImageThumbNails(Bitmap btmap) {
			// A thumbnail arrival only redraws rows; the adapter fetches images itself via
			// setCacheHelp.
			fileshareAdapter.notifyDataSetChanged();
		}

	}

	/** 显示进度条 */
	private void showCustomProgressDialog(String msg) {
		// Reuses the open spinner, so repeated waits only change its message.
		if (m_customProgressDialog == null) {
			m_customProgressDialog = Refresh_dialog.createProgressDialog(this);
		}
		if (m_customProgressDialog != null) {
			m_customProgressDialog.setMessage(msg);
			m_customProgressDialog.show();
			// Every call starts its own timer, which fires message 1 whether or not stopWaiting
			// came first.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					NetShareActivity.this.handler.sendEmptyMessage(1);
				}
			}, 5000);
		}
	}

	/** 隐藏进度条 */
	private void hideCustomProgressDialog() {
		if (m_customProgressDialog != null) {
			m_customProgressDialog.dismiss();
			// Clearing the field makes the next show create a fresh dialog.
			m_customProgressDialog = null;
		}
	}

	private PendingIntent makeMoodIntent() {
		// Built once and cached; FLAG_UPDATE_CURRENT refreshes the extras of a matching pending
		// intent.
		if (contentIntent == null) {
			contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(
					mContext, NetShareActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
					KEY_PATH, filepath),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return contentIntent;
	}

	/** 初始化通知栏位 */
	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(this);
		// Only the fixed parts are set here; showProgressNotify adds title, text and progress on
		// each call.
		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(makeMoodIntent())
				.setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
				.setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
	}

	/** 显示下载进度通知 */
	private void showProgressNotify(int value) {
		mBuilder.setContentTitle("正在冲刺中").setContentText("")
				.setTicker("开始任务");
		mBuilder.setProgress(100, value, false);
		// The layout id serves as the notification id, so each call replaces the same
		// notification.
		nm.notify(R.layout.receive, mBuilder.build());
	}
}
