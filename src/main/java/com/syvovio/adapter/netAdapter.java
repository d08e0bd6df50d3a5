/*
 * Feeds an expandable list with two device groups: group 0 holds computers from the PC list and
 * group 1 holds mobile devices. addInfo copies each device's name and id into the parallel lists
 * child and child_id, so one pair of indices finds both. Group rows show an icon chosen by
 * position and the child count in brackets; child rows show the name, the id and a computer or
 * phone icon. updateList swaps in new mobile devices and rebuilds both groups.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.EquipInfo;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.List;

public class netAdapter extends BaseExpandableListAdapter {
	public static final String TAG = "netAdapter";
	private Context mContext;
	ViewHolder holder = null;
	/**
	 * Group labels; index i lines up with child.get(i) and child_id.get(i).
	 */
	List<String> group = new ArrayList<String>();
	private List<DeviceInfo> mMobiledata = new ArrayList<DeviceInfo>();
	private List<DeviceInfo> mPCdata = new ArrayList<DeviceInfo>();
	List<List<String>> child = new ArrayList<List<String>>();
	List<List<String>> child_id = new ArrayList<List<String>>();
	LayoutInflater mInflater;
	EquipInfo mfiles;
	class ViewHolder {
		TextView textView;
		TextView text_size_View;
		TextView text_id_View;
		ImageView imageView;

	}

	/**
	 * Groups are built here, and again by updateList, from copies of the device names and ids, so
	 * later changes to the passed lists do not reach the shown rows.
	 */
	public netAdapter(Context context, List<DeviceInfo> mPCdata, List<DeviceInfo> mMobiledata) {
		this.mContext = context;
		this.mPCdata  = mPCdata;
		this.mMobiledata = mMobiledata;
		initializeData();
		mInflater = LayoutInflater.from(mContext);
	}


	/**
	 * Adds a group and both of its child lists in one step, so within this class group, child and
	 * child_id keep equal sizes.
	 */
	private void addInfo(String g, List<DeviceInfo> info) {
		group.add(g);
		List<String> childitem = new ArrayList<String>();
		List<String> child_id_item = new ArrayList<String>();
		for (int i = 0; i < info.size(); i++) {
			childitem.add(info.get(i).getM_devicename());
			child_id_item.add(info.get(i).getM_deviceid());
		}
		child.add(childitem);
		child_id.add(child_id_item);
	}

	/**
	 * The call order fixes the group positions, PC at 0 and mobile at 1, which the icon checks in
	 * both view methods rely on.
	 */
	private void initializeData() {
		addInfo("电脑", mPCdata);
		addInfo("智能设备", mMobiledata);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String string = child.get(groupPosition).get(childPosition);
		String string_id = child_id.get(groupPosition).get(childPosition);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.net_child_list, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.net_equip_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.net_equip_image);
			holder.text_id_View = (TextView) convertView.findViewById(R.id.net_equip_id);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(string);
		holder.text_id_View.setText(string_id);
		
		// Every group other than 0 gets the phone icon.
		if(groupPosition == 0){
			holder.imageView.setImageResource(R.drawable.icon_pc);
		}else{
			holder.imageView.setImageResource(R.drawable.icon_phone);
		}
		
		return convertView;
	}


	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}


	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}


	public int getGroupCount() {
		return group.size();
	}


	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String group_name = group.get(groupPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.net_group_list, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.net_group_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.net_group_image);
			holder.text_size_View = (TextView) convertView.findViewById(R.id.net_group_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(groupPosition == 0){
			holder.imageView.setImageResource(R.drawable.computer_jiaobiao);
		}else{
			holder.imageView.setImageResource(R.drawable.phone_jiaobiao);
		}
		holder.textView.setText(group_name);
		// Shows the group's device count; for example, three PCs give '[3]'.
		holder.text_size_View.setText("[" + child.get(groupPosition).size() + "]");
		return convertView;
	}


	public boolean hasStableIds() {
		return false;
	}


	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only the mobile list is replaced, and the PC group is rebuilt from the list given at
	 * construction. The lists must be cleared first because initializeData appends; without
	 * clearing there would be four groups.
	 */
	public void updateList(List<DeviceInfo> ls) {
		mMobiledata = ls;
		group.clear();
		child.clear();
		child_id.clear();
		initializeData();
		notifyDataSetChanged();
	}
}
