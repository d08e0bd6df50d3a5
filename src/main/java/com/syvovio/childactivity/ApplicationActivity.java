/*
 * Lists the installed apps that SSApplication.getLocalAppFiles returns and launches whichever one
 * is tapped. onCreate first stores the package manager and the app list, then inflates the layout
 * and runs initView. initView wires two back controls, builds the adapter over that same list
 * through ApplicationListView, and then getData attaches the adapter to the list view. Because the
 * click handler looks up rows by position in appList, the adapter and the handler must both use
 * that one list.
 */
package com.syvovio.childactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovio.adapter.ApplicationListAdapter;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.SSApplication;

import java.util.List;

public class ApplicationActivity extends SSActivity {
	/**
	 * Static, so it is shared by all instances and replaced on every onCreate; the item click
	 * listener reads it to build launch intents.
	 */
	private static PackageManager packageManager = null;

	private Context mContext;
	private ListView appListView;
	private List<ApplicationInfo> appList = null;
	private ApplicationListAdapter appListAdapter;
	private Button navigation_button;
	TextView back_up;
	TextView path_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		packageManager = mContext.getPackageManager();
		// Must be loaded before initView, because the adapter is constructed with this list
		// reference.
		appList = SSApplication.getLocalAppFiles();

		setContentView(R.layout.basic_layout);
		initView();
	}

	/**
	 * Builds the adapter and installs the row click listener on lv, but does not attach the
	 * adapter; getData does that afterwards.
	 */
	public void ApplicationListView(ListView lv) {
		appListAdapter = new ApplicationListAdapter(mContext,
				R.layout.app_listview, appList);
		setAppListView(lv);
	}

	private void initView() {
		appListView = (ListView) findViewById(R.id.filesListView);
		navigation_button = (Button) findViewById(R.id.btn_back);
		path_text = (TextView) this.findViewById(R.id.current_path_text);
		back_up = (TextView) this.findViewById(R.id.path_back);
		path_text.setText(R.string.app_path);

		navigation_button.setOnClickListener(new  View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
		back_up.setOnClickListener(new  View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});

		ApplicationListView(appListView);
		getData();
	}

	public void getData() {

		appListView.setAdapter(appListAdapter);
		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
	}

	public void show(boolean isShow) {
		appListView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void setAppListView(ListView lv) {
		appListView = lv;
		appListView.setClickable(true);
		appListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// The position indexes the same appList the adapter was built from, so the tapped
				// row and the launched entry match.
				ApplicationInfo info = (ApplicationInfo) appList.get(pPosition);
				try {
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity, and in that case the tap does nothing.
					Intent intent = packageManager.getLaunchIntentForPackage(info.packageName);
					if (intent != null) {
						mContext.startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					// Any failure to start the app is reported as a long toast showing the
					// exception message.
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
