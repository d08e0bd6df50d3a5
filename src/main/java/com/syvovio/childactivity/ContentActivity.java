/*
 * Browses folders starting at the intent's path extra, which also bounds back navigation: back
 * goes to the parent folder until that start folder, then finishes. When the intent carries a
 * copied or cut FileInfoList, a paste bar offers paste or cancel. Paste builds one operation per
 * file, shows a progress dialog and hands the list to FileOperationThreadManager, which reports
 * back through mHandler. The handler updates progress, asks what to do about files that already
 * exist, and on any final message closes the dialog, ends paste mode and reloads the folder.
 */
package com.syvovio.childactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovio.adapter.FilesAdapter;
import com.syvovio.help.FileBasicOperation;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfoList;
import com.syvovio.help.FileManager;
import com.syvovio.help.FileOperationThreadManager;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;
import com.syvovio.help.ViewEffect;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.SSApplication;
import com.syvovio.synergystorage.widget.SSControlListener;
import com.syvovio.synergystorage.widget.SSPasteControlAdapter;
import com.syvovio.synergystorage.widget.SSToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Browses a storage volume from the folder LocalScanActivity opened. With a copied or cut list it
 * shows the paste bar, and pastes into the folder shown.
 */
public class ContentActivity extends SSActivity implements AdapterView.OnItemClickListener {
	/**
	 * mRoot stays at the opening folder, and mPath follows navigation.
	 */
	private String mRoot, mPath;
	private List<FileInfo> mFiles = new ArrayList<FileInfo>();
	private FilesAdapter mAdapter;
	private GetAttributes mAttributes;
	private FileInfoList mPasteList;
	/**
	 * True means the list from the cut extra is moved; false means the list from the copy extra is
	 * copied.
	 */
	private boolean mCut;
	private GridView mPasteBar;
	private AlertDialog mProgressDialog, mChooseDialog;
	/**
	 * Created only in paste; the dialog listeners and mHandler call it, so they depend on paste
	 * having run.
	 */
	private FileOperationThreadManager pasteThreadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		Bundle extras = getIntent().getExtras();
		mRoot = mPath = extras.getString("path");
		mCut = extras.getBoolean("paste");
		// The paste boolean chooses which extra holds the list; a missing list leaves mPasteList
		// null, and initPasteBar hides the bar.
		mPasteList = (FileInfoList) extras.getSerializable(mCut ? "cut" : "copy");
		mAttributes = new GetAttributes(this);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.content_back).setOnClickListener(back);
		findViewById(R.id.path_content_back).setOnClickListener(back);
		GridView files = (GridView) findViewById(R.id.filesGridView);
		mAdapter = new FilesAdapter(this, mFiles);
		files.setAdapter(mAdapter);
		files.setOnItemClickListener(this);
		mPasteBar = (GridView) findViewById(R.id.gridview_paste);
		initPasteBar();
		show(mPath);
	}

	private void show(String path) {
		mPath = path;
		// A null folder or null child list gives an empty list and shows the empty-folder view;
		// otherwise the children are copied into a new list that the adapter and taps share.
		FileInfo folder = mAttributes.getAttribute(path);
		List<FileInfo> children = folder == null ? null : folder.getChildList();
		mFiles = children == null ? new ArrayList<FileInfo>() : new ArrayList<FileInfo>(children);
		mAdapter.updateListView(mFiles);
		((TextView) findViewById(R.id.current_content_text)).setText(path);
		findViewById(R.id.empty_folder).setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo file = mFiles.get(position);
		if (file.isDirectory()) {
			show(file.getFilePath());
		} else {
			FileUtil.viewFile(this, file);
		}
	}

	@Override
	public void onBackPressed() {
		// File equality compares normalised paths, so /sdcard and /sdcard/ count as the start
		// folder.
		if (new File(mPath).equals(new File(mRoot))) {
			finish();
		} else {
			show(FileUtil.getParentNameofPath(mPath));
		}
	}

	private void initPasteBar() {
		if (mPasteList == null) {
			mPasteBar.setVisibility(View.GONE);
			return;
		}
		// Two parallel typed arrays give each bar entry's icon and label resource ids, stored as
		// decimal strings under icon and icon_name; a missing id becomes 0. Both arrays are
		// recycled once read.
		TypedArray icons = getResources().obtainTypedArray(R.array.paste_icons);
		TypedArray names = getResources().obtainTypedArray(R.array.paste_icons_str);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < icons.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("icon", icons.getResourceId(i, 0) + "");
			map.put("icon_name", names.getResourceId(i, 0) + "");
			list.add(map);
		}
		icons.recycle();
		names.recycle();
		mPasteBar.setAdapter(new SSPasteControlAdapter(this, list, new SSControlListener() {
			@Override
			public void onItemClick(int item) {
				// Entry 0 pastes; any other entry leaves paste mode without copying anything.
				if (item == 0) {
					paste();
				} else {
					endPaste();
				}
			}
		}));
		mPasteBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the paste state and the bar are cleared; no files are touched.
	 */
	private void endPaste() {
		mPasteList = null;
		mPasteBar.setVisibility(View.GONE);
	}

	private void paste() {
		List<FileBasicOperation> list = new ArrayList<FileBasicOperation>();
		for (FileInfo file : mPasteList.getFileInfos()) {
			FileBasicOperation row = new FileBasicOperation();
			row.setFileItem(file);
			list.add(row);
		}
		// The cancel button and dialog dismissal both set the manager's cancel flag; the dialog's
		// other listener does nothing.
		ViewEffect.CustomListener cancel = new ViewEffect.CustomListener() {
			@Override
			public void onListener() {
				pasteThreadManager.setCanceled(true);
			}
		};
		mProgressDialog = ViewEffect.createCustProgressDialog(this, R.string.control_paste, list.size(),
				new ViewEffect.CustomListener() {
					@Override
					public void onListener() {
					}
				}, cancel, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pasteThreadManager.setCanceled(true);
					}
				});
		mProgressDialog.show();
		// The manager receives the rows, the folder on screen as the target, mHandler for its
		// reports, and whether to cut or copy.
		pasteThreadManager = new FileOperationThreadManager(list, mPath, mHandler,
				mCut ? FileManager.FilesFor.CUT : FileManager.FilesFor.COPY, this);
		// Marks a local operation as running; mHandler clears the mark on every final message.
		SSApplication.setLocal_operation(true);
	}

	private void showChooseDialog(int cause) {
		// Cause 2 first shows a toast saying the file can't be overwritten, and then offers the
		// same choices.
		if (cause == 2) {
			SSToast.makeText(this, getString(R.string.toast_cant_cover)).showShort();
		}
		mChooseDialog = ViewEffect.createTheDialog(this, R.string.title_has_same_file,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pasteThreadManager.setCanceled(true);
					}
				}, new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The dialog is dismissed before the paste resumes. Cover, jump and
						// append2 each resume with that choice, and any other id cancels; the
						// checkbox state goes to setDoitAsSame.
						mChooseDialog.dismiss();
						if (checkedId == R.id.cover) {
							pasteThreadManager.beginPaste(FileOperationThreadManager.CopyOperation.COVER);
						} else if (checkedId == R.id.jump) {
							pasteThreadManager.beginPaste(FileOperationThreadManager.CopyOperation.JUMP);
						} else if (checkedId == R.id.append2) {
							pasteThreadManager.beginPaste(FileOperationThreadManager.CopyOperation.APPEND2);
						} else {
							pasteThreadManager.setCanceled(true);
						}
					}
				}, new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						pasteThreadManager.setDoitAsSame(isChecked);
					}
				});
		mChooseDialog.show();
	}

	/**
	 * Indexed by arg1 of message 4000, which must be 0 to 8; each string is formatted with the
	 * current file name. Entries 0 and 7 are the same generic failure.
	 */
	private static final int[] FAILURES = { R.string.toast_operation_failed, R.string.toast_file_not_find,
			R.string.toast_read_only_file_system, R.string.toast_inval_filename,
			R.string.toast_rename_or_new_folder_failed_folder_exist, R.string.toast_folder_limit,
			R.string.toast_cont_move_in_same_folder, R.string.toast_operation_failed, R.string.toast_no_space_left };

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The file total arrives in arg1; the counter starts at 0 of that total, and the paste
			// begins with no conflict choice yet.
			case 100000:
				((TextView) mProgressDialog.findViewById(R.id.tvNumber)).setText("0/" + msg.arg1);
				pasteThreadManager.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
				break;
			// arg1 drives the progress bar, and the Bundle carries the currPos and percentage
			// texts.
			case 3000:
				Bundle progress = (Bundle) msg.obj;
				((ProgressBar) mProgressDialog.findViewById(R.id.progressBar)).setProgress(msg.arg1);
				((TextView) mProgressDialog.findViewById(R.id.tvNumber)).setText(progress.getString("currPos"));
				((TextView) mProgressDialog.findViewById(R.id.tvPercent)).setText(progress.getString("percentage"));
				break;
			// Returns before the cleanup below, so the progress dialog stays open while the user
			// chooses.
			case 6000:
				showChooseDialog(msg.arg1);
				return;
			case 2000:
				SSToast.makeText(ContentActivity.this, getString(R.string.toast_paste_complete)).showShort();
				break;
			case 4000:
				SSToast.makeText(ContentActivity.this, String.format(getString(FAILURES[msg.arg1]),
						msg.getData().getString("curr_name", ""))).showShort();
				break;
			case 5000:
				SSToast.makeText(ContentActivity.this, getString(R.string.toast_operation_canceled)).showShort();
				break;
			case 2000000:
				SSToast.makeText(ContentActivity.this, getString(R.string.toast_getfilenumber_error)).showShort();
				break;
			// Unknown codes are ignored and skip the cleanup.
			default:
				return;
			}
			// Every handled code except the count and progress updates ends the paste: close the
			// dialog, clear the local-operation flag, ask for a refresh, leave paste mode, and
			// reload the folder so the pasted files appear.
			if (msg.what != 100000 && msg.what != 3000) {
				mProgressDialog.dismiss();
				SSApplication.setLocal_operation(false);
				SSApplication.setRefresh_flag(true);
				endPaste();
				show(mPath);
			}
		}
	};
}
