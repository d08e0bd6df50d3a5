package com.syvovio.synergystorage.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen's category grid: icon, name and the number of files of each category.
 */
public class SSIconAdapter extends BaseAdapter {
	private final MainActivity mActivity;
	private final ArrayList<HashMap<String, String>> mList;
	private final SSIconListener mListener;
	private List<Integer> mNums;

	public SSIconAdapter(MainActivity activity, ArrayList<HashMap<String, String>> list,
			SSIconListener listener) {
		mActivity = activity;
		mList = list;
		mListener = listener;
	}

	/** The counts, in the order of the cells. */
	public void refreshDataNums(List<Integer> nums) {
		mNums = nums;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.icon_item, parent, false);
		}
		HashMap<String, String> item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.main_icon)).setImageResource(Integer.parseInt(item.get("icon")));
		String name = mActivity.getString(Integer.parseInt(item.get("icon_name")));
		if (mNums != null && position < mNums.size()) {
			name += " (" + mNums.get(position) + ")";
		}
		((TextView) convertView.findViewById(R.id.main_text)).setText(name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(position);
			}
		});
		return convertView;
	}
}
