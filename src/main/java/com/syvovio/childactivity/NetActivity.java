/*
 * Shows the devices reported by CoreApp.mBinder in an expandable list, with PCs in one group and
 * phones in the other. onCreate registers updatedevicecb as the device listener, shows a progress
 * dialog and fills the list from the binder's current devices. Each updateDeviceList callback
 * clears both lists and refills them through FlushDeviceList, which sorts devices by type and
 * rebuilds the adapter. The progress dialog closes when devices arrive or when a 5 s timer fires
 * through mHandler, which also toasts if none were found. Tapping a device starts NetShareActivity
 * with that device's service name.
 */
package com.syvovio.childactivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.syvovio.adapter.netAdapter;
import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.Refresh_dialog;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSActivity;
import com.syvovio.synergystorage.widget.SSToast;
import com.zaltenix.corestorage.CoreApp;
import com.zaltenix.corestorage.CoreDeviceListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NetActivity extends SSActivity implements ExpandableListView.OnChildClickListener {

	Context mContext;
	ExpandableListView NetListView;
	netAdapter netadapter;
	/**
	 * Filled by FlushDeviceList; onChildClick reads group 0 from mPCList and any other group from
	 * mMobileList.
	 */
	private List<DeviceInfo> mPCList = new ArrayList<DeviceInfo>();
	private List<DeviceInfo> mMobileList = new ArrayList<DeviceInfo>();
	public String LOG_TAG = "NetActivity";
	private Intent intent;
	private Button navigation_button;// 导航
	private Refresh_dialog m_customProgressDialog;
	/**
	 * Created in onCreate before any dialog is shown, because the 5 s timer posts to it.
	 */
	private mHandler handler = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.net);
		handler = new mHandler();
		mContext = getApplicationContext();

		// All setup depends on the binder; when it is null, the layout appears with no listener
		// and no list.
		if (CoreApp.mBinder != null) {
			CoreApp.mBinder.setDeviceListener(updatedevicecb);
			// Shows the progress dialog immediately, before any device list has been read.
			updatedevicecb.startWaiting();
			initView();
			// initView must already have run, because FlushDeviceList ends in getData, which uses
			// NetListView.
			FlushDeviceList(CoreApp.mBinder.GetDeviceList());
		}
	}

	private void initView() {

		NetListView = (ExpandableListView) findViewById(R.id.netsListView);
		NetListView.setOnChildClickListener(this);
		// 用于实现adapter的的group和child的单独的点击
		NetListView.setGroupIndicator(null);
		navigation_button = (Button) findViewById(R.id.navigation_button);

		navigation_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

	}

	private CoreDeviceListener updatedevicecb = new CoreDeviceListener() {
		@Override
		public void showMessage(final String toast) {

			Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG)
					.show();

		}

		@Override
		public void startWaiting() {

			String msg = getString(R.string.progress_dialog_image_loading);
			// The dialog is only shown while the activity is not finishing.
			if (!NetActivity.this.isFinishing()) {
				showCustomProgressDialog(msg);
			}

		}

		@Override
		public void stopWaiting() {

			if (!NetActivity.this.isFinishing())
			hideCustomProgressDialog();

		}


		@Override
		public void updateDeviceList(List<DeviceInfo> ls) {

			Log.e("updateDeviceList1", ":" + ls.size());

			// Both lists are cleared before the refill, so a repeated update does not duplicate
			// entries.
			if (mMobileList != null || mPCList != null) {
				mMobileList.clear();
				mPCList.clear();
			}

			FlushDeviceList(ls);
		}
	};

	private void FlushDeviceList(List<DeviceInfo> ls) {
		// The dialog is hidden only when at least one device is present; with an empty list it
		// stays until the 5 s timer fires.
		if (ls.size() > 0) {
			updatedevicecb.stopWaiting();
		}
		for (int i = 0; i < ls.size(); i++) {
			// Only types "PC" and "PHONE" are kept, and devices of any other type are left out of
			// both groups.
			if (ls.get(i).getM_type().equals("PC")) {

				mPCList.add(ls.get(i));

			} else if (ls.get(i).getM_type().equals("PHONE")) {

				mMobileList.add(ls.get(i));
			}
		}

		// A new adapter is built on every flush, and getData installs it on the list view.
		netadapter = new netAdapter(mContext, mPCList, mMobileList);
		getData();

	}

	public void getData() {

		NetListView.setAdapter(netadapter);
		if (netadapter != null) {
			netadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		hideCustomProgressDialog();
		super.onBackPressed();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		String device_id;
		// Group 0 maps to PCs; every other group index maps to the phone list.
		if (groupPosition == 0) {
			Log.e("groupPosition", mPCList.get(childPosition).getM_devicename());
			device_id = mPCList.get(childPosition).getM_alljoynservicename();
		} else {
			device_id = mMobileList.get(childPosition).getM_alljoynservicename();
			Log.e("groupPosition", mMobileList.get(childPosition).getM_devicename());
		}
		intent = new Intent(mContext, NetShareActivity.class);
		// NEW_TASK is set because the activity is started from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent != null) {
			try {
				Bundle b = new Bundle();
				b.putString("mobile", device_id);
				intent.putExtras(b);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(LOG_TAG, "fial to start setting:" + e.toString());

			}
		}

		return false;
	}

	private void showCustomProgressDialog(String msg) {
		// The dialog is created lazily and reused until hideCustomProgressDialog clears the
		// reference.
		if (m_customProgressDialog == null) {
			m_customProgressDialog = Refresh_dialog.createProgressDialog(this);
		}

		if (m_customProgressDialog != null) {
			m_customProgressDialog.setMessage(msg);
			m_customProgressDialog.show();

			/* postDelayed 5S取消显示 */
			new Handler().postDelayed(new Runnable() {
				public void run() {
					/* 进度条对话框取消消息 */
					handler.sendEmptyMessage(1);
				}
			}, 5000);
			

		}
	}

	private void hideCustomProgressDialog() {
		if (m_customProgressDialog != null) {
			m_customProgressDialog.dismiss();
			// Clearing the reference makes the next show create a fresh dialog.
			m_customProgressDialog = null;
		}
	}

//	DIALOG DISMISS
	public final class mHandler extends Handler {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {

			// what 1 comes from the 5 s timer in showCustomProgressDialog.
			switch (msg.what) {
			// For example, if no PC or phone has arrived when the 5 s timer fires, the dialog is
			// dismissed and a toast says no network device was found.
			case 1:
				hideCustomProgressDialog();
				if(mPCList.isEmpty() && mMobileList.isEmpty()) {
		             SSToast.makeText(NetActivity.this, ""+getText(R.string.toast_get_netdevice)).showShort();

				}
						break;
			}
		}
	}
}
