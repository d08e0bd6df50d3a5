/*
 * Lists the usable external storage roots as FileInfo entries, sorted with ShareFileComparator.
 * Tapping a file opens it in a viewer, while tapping a directory opens ContentActivity at that
 * path. A pending copy or cut list, received through the static cutOrcopyHandler, travels along
 * with that intent. The two pending lists are static and so are shared across instances. Any item
 * click clears both lists, and onResume shows a paste hint toast while either one is pending.
 */
package com.syvovio.childactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.adapter.FilesAdapter;
import com.syvovio.adapter.localAdapter;
import com.syvovio.help.ExternalMemoryUtils;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileInfoList;
import com.syvovio.help.FileInfoSet;
import com.syvovio.help.FileManager;
import com.syvovio.help.FileUtil;
import com.syvovio.help.GetAttributes;
import com.syvovio.help.ShareFileComparator;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.widget.SSToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocalScanActivity extends SSActivity implements AdapterView.OnItemClickListener {
	public static String TAG = "LocalScanActivity";
	private Context mContext;
	private localAdapter local_adapter;
	private ListView localListView;
	private Button back_button;
	protected FilesAdapter mItemsAdapter;
	/**
	 * Static copy and cut selections; only cutOrcopyHandler sets them, and onItemClick reads and
	 * then clears them.
	 */
	private static FileInfoList pasteInfoList;
	private static FileInfoList cutInfoList;
	/**
	 * The no-argument Handler binds to the looper of the thread that initialises this class, and
	 * messages are handled on that thread.
	 */
	public static Handler cutOrcopyHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Each message waits 100 ms on the handler's thread before its payload is read.
				Thread.sleep(100);
				switch (msg.what) {
				// what 1 stores the bundle's "copy" list as the paste list, and what 2 stores the
				// "cut" list; any other what is ignored. Message.getData never returns null, so a
				// message without the key sets the field to null.
				case 1:
					if (msg.getData() != null) {
						pasteInfoList = (FileInfoList) msg.getData().getSerializable("copy");
					}
					break;
				case 2:
					if (msg.getData() != null) {
						cutInfoList = (FileInfoList) msg.getData().getSerializable("cut");
					}
					break;
				default:
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	private TextView file_title;
	private TextView file_count;
	
	public static int fileFilter;
	protected FileManager mFileManager;
	private Comparator<FileInfo> mCompareInfo;
	protected FileInfoSet mData;
	private GetAttributes getLocal_file;
	private List<String> local_all_list = new ArrayList<String>();
	private List<String> local_scan_list = new ArrayList<String>();
	private List<FileInfo> local_info_list = new ArrayList<FileInfo>();
	private FileInfo fileinfo = null;
	public String currFolder = "";
	private String notify = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.local_scan);
		mContext = this.getBaseContext();
		mCompareInfo = new ShareFileComparator();
		getLocal_file = new GetAttributes(mContext);
		// Collects every external memory path, then narrows it to the usable ones that get
		// scanned.
		local_all_list = ExternalMemoryUtils.getExternalMemoryPaths(mContext);
		local_scan_list = ExternalMemoryUtils.getUseExternalMemoryPaths(local_all_list);
		// Must run before initView, because initView attaches local_adapter to the list view.
		initdatashareList();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initdatashareList() {
		if (null != local_scan_list) {
			for (int i = 0; i < local_scan_list.size(); i++) {
				// Paths whose attributes come back null are skipped, so the list can be shorter
				// than local_scan_list.
				FileInfo file_info = getLocal_file.getAttribute(local_scan_list.get(i));
				if (null != file_info ) {
					local_info_list.add(file_info);
				}
			}
			
			
			FileUtil.sort(local_info_list, mCompareInfo);


			// The adapter is only created when local_scan_list is non-null; otherwise it stays
			// null and the list view is given no adapter.
			local_adapter = new localAdapter(mContext, local_info_list);
		}
	}

	private void initView() {
		localListView = (ListView) findViewById(R.id.localListView);
		localListView.setOnItemClickListener(this);
		back_button = (Button) findViewById(R.id.local_back);
		back_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		localListView.setAdapter(local_adapter);
		getData();
	}

	public void getData() {
		if (local_adapter != null) {
			local_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		
		notify = getString(R.string.toast_paste_path);
		// The paste hint toast appears only while a copy or cut selection is pending.
		if (pasteInfoList != null || cutInfoList != null) {
			
			SSToast.makeText(this, notify).showShort();
		}
		super.onResume();
	}
    
    
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	 public void onBackPressed() {
		
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes local_info_list, the same sorted list the adapter was built with.
		fileinfo = local_info_list.get(position);
		Log.e(TAG, "onclick ----->" + fileinfo.filePath);

		if (!(fileinfo.isDirectory())) {
			FileUtil.viewFile(this,fileinfo);
		}

		else {
			Intent intent = new Intent(mContext, ContentActivity.class);
			// NEW_TASK is set because the activity is started from the base context rather than
			// from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			currFolder = fileinfo.getFilePath();
			// With nothing pending, only the path is sent. If a cut list exists it takes
			// precedence over a copy list, and "paste" is sent as true for a cut and false for a
			// copy.
			if (cutInfoList == null && pasteInfoList == null) {
				if (intent != null) {

					try {
						intent.putExtra("path", currFolder);
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "fial to start setting:" + e.toString());

					}
				}
			} else if (cutInfoList != null) {

				try {
					if (cutInfoList != null) {
						intent.putExtra("path", currFolder);
						bundle.putBoolean("paste", true);
						bundle.putSerializable("cut", cutInfoList);
						intent.putExtras(bundle);
					}
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "fial to start setting:" + e.toString());

				}
			} else {

				try {
					if (pasteInfoList != null) {
						intent.putExtra("path", currFolder);
						bundle.putBoolean("paste", false);
						bundle.putSerializable("copy", pasteInfoList);
						intent.putExtras(bundle);
					}
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "fial to start setting:" + e.toString());

				}
			}
		}
		// Both pending lists are dropped after any click, including one that only opened a file.
		if (cutInfoList != null || pasteInfoList != null) {
			cutInfoList = null;
			pasteInfoList = null;
		}
	}

}
