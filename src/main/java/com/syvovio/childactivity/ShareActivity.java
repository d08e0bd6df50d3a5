/*
 * Lists the files the core binder reports as shared and lets the user browse into shared folders.
 * A long press enters an operating mode where taps select entries and a control grid can remove
 * their shares after a confirm dialog. onCreate loads the share paths from CoreApp.mBinder and
 * turns them into sorted FileInfo entries, unsharing any path whose attributes cannot be read,
 * then builds the views and the control grid. path_series tracks folder depth, and onBackPressed
 * walks up one level or finishes. The static FileUtil.isOperating flag switches item taps between
 * opening and selecting.
 */
package com.syvovio.childactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.adapter.shareAdapter;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.ClickListenerInterface;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;
import com.syvovio.help.ShareFileComparator;
import com.syvovio.help.ViewEffect;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.widget.SSControlListener;
import com.syvovio.synergystorage.widget.SSPasteControlAdapter;
import com.syvovio.synergystorage.widget.SSToast;
import com.zaltenix.corestorage.CoreApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the locally shared files and lets the user remove shares
 */
public class ShareActivity extends SSActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private Context mContext;
	private GetAttributes getLocal_file;
	private Comparator<FileInfo> mCompare;
	private TextView path_text;
	private TextView back_up;
	private TextView file_count;
	private TextView file_title;
	private Button navigation_button;
	private GridView share_control;
	/**
	 * Share paths as returned by the binder; stays empty if the binder is null when the screen is
	 * created.
	 */
	private List<String> local_share_list = new ArrayList<String>();
	/**
	 * Paths of the entries selected in operating mode; these are passed to DeleteShareFile on
	 * confirm.
	 */
	private List<String> select_share_list = new ArrayList<String>();
	/**
	 * Entries currently shown: the sorted share list at depth zero, and the open folder's child
	 * list once a folder is entered.
	 */
	private List<FileInfo> share_info_list = new ArrayList<FileInfo>();
	public static String TAG = "ShareActivity";
	/**
	 * Empty list shown when an opened folder has no child list.
	 */
	private List<FileInfo> share_null_list = new ArrayList<FileInfo>();
	/**
	 * Folder currently open; onBackPressed takes its parent path to go up a level.
	 */
	private FileInfo fileinfo = null;
	/**
	 * Depth below the top share list: raised when a directory is opened and lowered on back, with
	 * zero meaning the share list itself.
	 */
	private int path_series = 0;
	ListView shareListView;
	private shareAdapter local_adapter;
	/**
	 * Dialog built for delete confirmation; both doConfirm and doCancel dismiss it.
	 */
	private AlertDialog comfirDialog;
	/**
	 * Set by setClicklistener and called by clickListener when a dialog button is tapped.
	 */
	public ClickListenerInterface clickListenerInterface;
	public static DeviceInfo tmpDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The data is loaded before initView because initView attaches local_adapter, which
		// initdatashareList creates; super.onCreate runs last here.
		setContentView(R.layout.share);
		mContext = getApplicationContext();
		mCompare = new ShareFileComparator();
		getLocal_file = new GetAttributes(mContext);
		// With no binder the share list stays empty, so the screen shows nothing.
		if (CoreApp.mBinder != null) {
			local_share_list = CoreApp.mBinder.GetShareList();
		}
		initdatashareList();
		initView();
		initShareControlView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each share path is resolved to a FileInfo; a null result means the path cannot be read, so
	 * its share is deleted through the binder, while local_share_list itself keeps the path. For
	 * example, three paths with one unreadable give two entries shown and one DeleteShareFile
	 * call.
	 */
	private void initdatashareList() {

		if (local_share_list != null) {
			if (share_info_list != null) {
				share_info_list.clear();

			}
			for (int i = 0; i < local_share_list.size(); i++) {
				FileInfo file_info = getLocal_file.getAttribute(local_share_list
						.get(i));
				if (file_info != null) {
					share_info_list.add(file_info);
				} else {
					if (CoreApp.mBinder != null) {
						CoreApp.mBinder.DeleteShareFile(local_share_list
								.get(i));
					}
				}

			}
			// Sorted with ShareFileComparator before the adapter is created over the same list.
			FileUtil.sort(share_info_list, mCompare);
			local_adapter = new shareAdapter(mContext, share_info_list);
		}

	}

	/**
	 * Same rebuild as initdatashareList but keeps the existing adapter, so the caller must redraw
	 * afterwards; the delete flow does so through updateView, SelectNothing and getData.
	 */
	private void updateshareList() {
		if (local_share_list != null) {
			if (share_info_list != null) {
				share_info_list.clear();
			}
			for (int i = 0; i < local_share_list.size(); i++) {
				FileInfo file_info = getLocal_file.getAttribute(local_share_list
						.get(i));
				if (file_info != null) {
					share_info_list.add(file_info);
				} else {
					if (CoreApp.mBinder != null) {
						CoreApp.mBinder.DeleteShareFile(local_share_list
								.get(i));

					}
				}

			}
			FileUtil.sort(share_info_list, mCompare);

		}
	}

	/**
	 * Initialize the view information
	 */
	private void initView() {
		// The list handles both tap and long press; the two handlers pick their action from
		// FileUtil.isOperating.
		shareListView = (ListView) findViewById(R.id.sharesListView);
		shareListView.setOnItemClickListener(this);
		shareListView.setOnItemLongClickListener(this);
		path_text = (TextView) findViewById(R.id.current_share_text);
		back_up = (TextView) findViewById(R.id.share_path_back);
		path_text.setText(R.string.share_path);
		share_control = (GridView) findViewById(R.id.share_control);
		file_count = (TextView) findViewById(R.id.share_count_title);
		file_title = (TextView) findViewById(R.id.share_back_title);
		navigation_button = (Button) findViewById(R.id.share_btn_back);
		// The back button and the path-back text both behave like the system back key.
		navigation_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		back_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// local_adapter is still null if the binder returned a null share list, which is why
		// getData checks it.
		shareListView.setAdapter(local_adapter);
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// In operating mode back only leaves the mode and clears the selection; the folder level
		// does not change.
		if (FileUtil.isOperating) {
			toggleOperatingView();
			SelectNothing();
			share_control.setVisibility(View.GONE);
			file_count.setVisibility(View.GONE);
			file_title.setVisibility(View.VISIBLE);
		} else {
			if (path_series != 0) {
				path_series--;
				// Returning to depth zero rebuilds the top list from local_share_list, not from a
				// folder, unsharing unreadable paths as initdatashareList does.
				if (path_series == 0) {

					if (share_info_list != null) {
						share_info_list.clear();
					}
					for (int i = 0; i < local_share_list.size(); i++) {
						FileInfo file_info = getLocal_file
								.getAttribute(local_share_list.get(i));
						if (file_info != null) {
							share_info_list.add(file_info);
						} else {
							if (CoreApp.mBinder != null) {
								CoreApp.mBinder.DeleteShareFile(local_share_list
										.get(i));
							}
						}

					}
					FileUtil.sort(share_info_list, mCompare);
					local_adapter.updateListView(share_info_list);
					// At the top level the path text shows down_by_share, not the share_path text
					// set in initView.
					path_text.setText(R.string.down_by_share);
					return;
				}
				// Deeper levels step to the parent of the open folder; for example, with /a/b open
				// at depth 2, back gives depth 1 and shows the children of /a.
				String path = FileUtil.getParentNameofPath(fileinfo
						.getFilePath());
				SetFilePath(path.equals("/") ? "/" : path);
				fileinfo = getLocal_file.getAttribute(path);
				if (fileinfo.getChildList() != null) {
					share_info_list = fileinfo.getChildList();
					local_adapter.updateListView(share_info_list);
				} else {
					local_adapter.updateListView(share_null_list);
				}
			} else {
				finish();
				super.onBackPressed();
			}
		}
	}

	/**
	 * Clears the selected paths and the selected flag of every shown entry, resets the count label
	 * to zero and redraws.
	 */
	private void SelectNothing() {
		if (select_share_list != null) {
			select_share_list.clear();
		}
		if (select_share_list != null) {
			for (FileInfo info : share_info_list) {
				info.setSelected(false);
			}
		}
		file_count.setText("已选择" + select_share_list.size() + "个");
		getData();
	}

	/**
	 * Update the display information
	 */
	public void getData() {
		if (local_adapter != null) {
			local_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Modify UI interface switch
	 */
	private void toggleOperatingView() {
		// FileUtil.isOperating is static, so this toggle is visible to any other code reading it.
		FileUtil.isOperating = !FileUtil.isOperating;
		if (select_share_list != null) {

			select_share_list.clear();
		}
	}

	/**
	 * Long Click Listener
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press enters operating mode: the title is swapped for the selection count and the
		// control grid appears.
		FileUtil.isOperating = true;
		file_title.setVisibility(View.GONE);
		file_count.setVisibility(View.VISIBLE);
		share_control.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * File path display
	 * 
	 * @param currFolder
	 */
	private void SetFilePath(String currFolder) {
		path_text.setText(currFolder);
	}

	/**
	 * Refresh page
	 */
	private void refreshView() {

		local_adapter.updateListView(share_info_list);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// position indexes share_info_list, so it must be the same list the adapter currently
		// shows.
		FileInfo item = share_info_list.get(position);
		// The path text changes only when a directory is opened outside operating mode.
		if (!FileUtil.isOperating && item.isDirectory()) {
			SetFilePath(item.getFilePath().equals("/") ? "/"
					: item.getFilePath());
		}
		Log.e(TAG, "onclick ----->" + item.fileName);
		if (!FileUtil.isOperating) {
			if (!item.isDirectory()) {
				FileUtil.viewFile(this, item);
			} else {
				// Opening a directory raises the depth and records the folder in fileinfo so back
				// can find its parent.
				path_series++;
				fileinfo = getLocal_file.getAttribute(item.getFilePath());
				if (fileinfo.getChildList() != null) {

					share_info_list = fileinfo.getChildList();
					local_adapter.updateListView(share_info_list);
				} else {
					local_adapter.updateListView(share_null_list);
				}
			}
		} else {
			// Each tap in operating mode toggles the entry and adds or removes its path, so the
			// selection list mirrors the flags.
			boolean selState = item.isSelected();
			if (!selState) {
				item.setSelected(true);
				select_share_list.add(item.getFilePath());
			} else {
				item.setSelected(false);
				select_share_list.remove(item.getFilePath());
			}
			file_count.setText("已选择" + select_share_list.size() + "个");
			getData();
		}
	}

	/**
	 * Builds the control grid from two parallel typed arrays; each map stores the icon and label
	 * resource ids as decimal strings under "icon" and "icon_name". Grid position 0 deletes shares
	 * and position 1 leaves operating mode.
	 */
	public void initShareControlView() {
		TypedArray arrayIcon1 = getResources().obtainTypedArray(
				R.array.share_icons);
		TypedArray arrayIconStr1 = getResources().obtainTypedArray(
				R.array.share_icons_str);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arrayIcon1.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("icon",
					new StringBuilder(String.valueOf(arrayIcon1
							.getResourceId(i, 0))).toString());
			map.put("icon_name", new StringBuilder(String.valueOf(arrayIconStr1
					.getResourceId(i, 0))).toString());
			list.add(map);
		}
		// Typed arrays are recycled once their resource ids have been copied into the maps.
		arrayIcon1.recycle();
		arrayIconStr1.recycle();
		SSPasteControlAdapter pastecontroladapter = new SSPasteControlAdapter(
				this, list, new SSControlListener() {

					@Override
					public void onItemClick(int item) {
						Log.i(TAG, "OnClick control: " + item);
						switch (item) {
						case 0:
							// Removing shares is allowed only from the top list; inside a folder a
							// toast is shown instead.
							if (path_series != 0) {
								SSToast.makeText(
										ShareActivity.this,
										"" + getText(R.string.toast_please_delete_share))
										.showShort();
								break;
							}
							// The dialog's content is replaced by the delete layout, and both
							// buttons forward through clickListener to the interface set just
							// below; it is set before the user can tap either button.
							if (select_share_list != null) {
								comfirDialog = ViewEffect
										.createDeleteDialog(ShareActivity.this);
								comfirDialog.show();
								Window window = comfirDialog.getWindow();
								window.setContentView(R.layout.delete);
								TextView tvConfirm = (TextView) window
										.findViewById(R.id.delete_ok);
								TextView tvCancel = (TextView) window
										.findViewById(R.id.delete_no);
								tvConfirm
										.setOnClickListener(new clickListener());
								tvCancel.setOnClickListener(new clickListener());
								setClicklistener(new ClickListenerInterface() {

									@Override
									public void doConfirm() {
										// Every selected path is unshared; with nothing selected a
										// toast is shown. Either way the share list is reloaded
										// from the binder, the view is reset and SSApplication's
										// refresh flag is set.
										if (select_share_list.size() != 0) {

											for (int i = 0; i < select_share_list
													.size(); i++) {
												CoreApp.mBinder
														.DeleteShareFile(select_share_list
																.get(i));

											}
										} else {
											SSToast.makeText(
													ShareActivity.this,
													"" + getText(R.string.toast_please_delete))
													.showShort();
										}
										local_share_list = CoreApp.mBinder
												.GetShareList();
										updateshareList();
										updateView();
										SSApplication.setRefresh_flag(true);
										comfirDialog.dismiss();
									}

									@Override
									public void doCancel() {
										updateView();
										comfirDialog.dismiss();
									}

									@Override
									public void doBackUp() {
									}
								});
							}
							break;

						case 1:
							updateView();
							break;

						default:
							break;
						}
					}

				});
		share_control.setAdapter(pastecontroladapter);
	}

	/**
	 * Leave the operating mode and hide the control bar
	 */
	private void updateView() {
		if (FileUtil.isOperating) {
			toggleOperatingView();
			SelectNothing();
			share_control.setVisibility(View.GONE);
			file_count.setVisibility(View.GONE);
			file_title.setVisibility(View.VISIBLE);
		} else {
			SelectNothing();
			share_control.setVisibility(View.GONE);
			file_count.setVisibility(View.GONE);
			file_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * State monitoring
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Routes dialog button ids to the current clickListenerInterface: each "ok" id calls doConfirm
	 * and each "no" id calls doCancel.
	 */
	public class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.newfile_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.newfile_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.delete_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.delete_ok:
				clickListenerInterface.doConfirm();
				break;
			case R.id.rename_no:
				clickListenerInterface.doCancel();
				break;
			case R.id.rename_ok:
				clickListenerInterface.doConfirm();
				break;
			}
		}

	};
}
