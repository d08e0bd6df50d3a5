/*
 * Binds a list of DeviceInfo objects to rows that show a type icon, the device name and the device
 * id; rows reuse their child views through a ViewHolder kept as the view tag.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.List;

public class deviceAdapter extends BaseAdapter {
	public static final String TAG = "deviceAdapter";
	protected LayoutInflater mInflater;
	protected DeviceInfo mDevice;
	/**
	 * The empty initial list is replaced by the constructor argument, kept by reference, so
	 * changes the caller makes show after notifyDataSetChanged; a null list gives a count of zero.
	 */
	protected List<DeviceInfo> mDevicesList = new ArrayList<DeviceInfo>();
	protected ViewHolder holder = null;
	protected Context mContext;

	public deviceAdapter(Context context, List<DeviceInfo> mList) {
		mContext = context;
		mDevicesList = mList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDevicesList != null ? mDevicesList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDevicesList != null ? mDevicesList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.net_child_list, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.net_equip_image);
			holder.devicename = (TextView) convertView.findViewById(R.id.net_equip_name);
			holder.deviceid = (TextView) convertView.findViewById(R.id.net_equip_id);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mDevice and holder are overwritten on every bind and only describe the row being bound.
		mDevice = mDevicesList.get(position);

		// Only a type exactly equal to "PC", matched case-sensitively, gets the computer icon;
		// every other type gets the phone icon.
		if (mDevice.getM_type().equals("PC"))
			holder.img_head.setImageResource(R.drawable.icon_pc);
		else
			holder.img_head.setImageResource(R.drawable.icon_phone);
		String displayName = mDevice.getM_devicename();
		holder.devicename.setText(displayName);
		String deviceid = mDevice.getM_deviceid();
		holder.deviceid.setText(deviceid);

		return convertView;
	}

	/**
	 * Caches the three child views of an inflated row so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView img_head;
		public TextView devicename;
		public TextView deviceid;

	}

}
