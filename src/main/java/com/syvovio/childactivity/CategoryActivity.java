/*
 * Shows one file category as a list. onCreate sets the title and back buttons, binds a
 * FilesAdapter and asks SSFileSort for that category's files sorted by name. The result arrives
 * later in onGetSortFileResult, which replaces the list. A tap opens the tapped file with
 * FileUtil.viewFile. Subclasses supply only the category and the title string.
 */
package com.syvovio.childactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.adapter.FilesAdapter;
import com.syvovio.help.FileInfo;
import com.syvovio.help.FileSortHelper;
import com.syvovio.help.FileUtil;
import com.syvovio.ss.sync.SSAsyncFileCallback;
import com.syvovio.ss.sync.SSFileSort;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one category, by name; a tap opens the file.
 */
public abstract class CategoryActivity extends SSActivity implements SSAsyncFileCallback,
		AdapterView.OnItemClickListener {
	private final FileUtil.Type mType;
	private final int mTitle;
	/**
	 * Starts empty, so the list shows nothing until the sorted result arrives; it stays the same
	 * list the adapter holds, so tap positions match rows.
	 */
	private List<FileInfo> mFiles = new ArrayList<FileInfo>();
	private FilesAdapter mAdapter;

	protected CategoryActivity(FileUtil.Type type, int title) {
		mType = type;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_layout);
		((TextView) findViewById(R.id.current_path_text)).setText(mTitle);
		// The back button and the path area both go back.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(back);
		findViewById(R.id.path_back).setOnClickListener(back);
		ListView list = (ListView) findViewById(R.id.filesListView);
		mAdapter = new FilesAdapter(this, mFiles);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// The request is asynchronous; the sorted result comes back to this activity as its
		// SSAsyncFileCallback.
		SSFileSort.getFileSort(this, this, FileSortHelper.SortMethod.name, mType);
	}

	@Override
	public void onGetSortFileResult(List<FileInfo> result) {
		// The activity's list and the adapter's list are replaced together, keeping click
		// positions in step with rows.
		mFiles = result;
		mAdapter.updateListView(mFiles);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileUtil.viewFile(this, mFiles.get(position));
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
