package com.syvovio.synergystorage.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen's category grid: the control-bar cells in the icon cells, each name followed
 * by the number of files of its category.
 */
public class SSIconAdapter extends SSControlAdapter {
	private List<Integer> mNums;

	public SSIconAdapter(MainActivity activity, ArrayList<HashMap<String, String>> list,
			final SSIconListener listener) {
		super(activity, list, new SSControlListener() {
			@Override
			public void onItemClick(int item) {
				listener.onItemClick(item);
			}
		}, R.layout.icon_item, R.id.main_icon, R.id.main_text);
	}

	/** The counts, in the order of the cells. */
	public void refreshDataNums(List<Integer> nums) {
		mNums = nums;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		if (mNums != null && position < mNums.size()) {
			TextView name = (TextView) cell.findViewById(R.id.main_text);
			name.setText(name.getText() + " (" + mNums.get(position) + ")");
		}
		return cell;
	}
}
