/*
 * List adapter that shows each DeviceInfo as a row with a type icon and its device name, recycling
 * row views through a ViewHolder stored in the view tag.
 */
package com.syvovio.ss.landscape.adapter;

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

public class LandDevAdapter extends BaseAdapter {
	public static final String TAG = "deviceAdapter";
	protected Context mContext;
	protected List<DeviceInfo> mDevicesList = new ArrayList<DeviceInfo>();
	protected LayoutInflater mInflater;
	protected DeviceInfo mDevice;
	protected ViewHolder holder = null;

	public LandDevAdapter(Context context, List<DeviceInfo> mlist) {
		this.mContext = context;
		mDevicesList = mlist; 
		mInflater = LayoutInflater.from(mContext);
	}

	public static class ViewHolder {
		public ImageView img_head;
		public TextView devicename; 
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem then returns null.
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

	/**
	 * Inflates land_popwin_dev_item only when no recycled row is given; the shared holder field is
	 * reassigned on every call, so it holds the last row's views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.land_popwin_dev_item, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.land_net_equip_image);
			holder.devicename = (TextView) convertView.findViewById(R.id.land_net_equip_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mDevice = mDevicesList.get(position);
		// The type must be non-null; only exactly "PC" (case-sensitive) gets the PC icon, and
		// every other value gets the phone icon.
		if (mDevice.getM_type().equals("PC")) {
			holder.img_head.setImageResource(R.drawable.icon_pc);
		} else {
			holder.img_head.setImageResource(R.drawable.icon_phone);
		}
		String strName = mDevice.getM_devicename();
		holder.devicename.setText(strName);

		return convertView;
	}
}
