/*
 * Each map holds resource ids as decimal strings, parsed with Integer.parseInt on every bind, so a
 * missing key or a non-number throws NumberFormatException. The public constructor uses the
 * control_item layout; the protected one lets a subclass supply another layout and other view ids.
 */
package com.syvovio.synergystorage.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The control bar under a file list: one cell per map ("icon" drawable id, "icon_name" string
 * id); a tap on a cell reports its position.
 */
public class SSControlAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final ArrayList<HashMap<String, String>> mList;
	private final SSControlListener mListener;
	private final int mLayout, mIconId, mTextId;

	public SSControlAdapter(Activity activity, ArrayList<HashMap<String, String>> list,
			SSControlListener listener) {
		this(activity, list, listener, R.layout.control_item, R.id.control_icon, R.id.control_text);
	}

	protected SSControlAdapter(Activity activity, ArrayList<HashMap<String, String>> list,
			SSControlListener listener, int layout, int iconId, int textId) {
		mActivity = activity;
		mList = list;
		mListener = listener;
		mLayout = layout;
		mIconId = iconId;
		mTextId = textId;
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
		// The position doubles as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a recycled view has its
			// icon, text and click listener replaced.
			convertView = LayoutInflater.from(mActivity).inflate(mLayout, parent, false);
		}
		HashMap<String, String> item = mList.get(position);
		((ImageView) convertView.findViewById(mIconId)).setImageResource(Integer.parseInt(item.get("icon")));
		((TextView) convertView.findViewById(mTextId)).setText(Integer.parseInt(item.get("icon_name")));
		// A new listener is set on each bind so it reports this position, not the recycled view's
		// old one; the listener passed in must not be null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(position);
			}
		});
		return convertView;
	}
}
