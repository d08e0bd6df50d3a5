/*
 * Adapts a list of installed applications into rows inflated from the caller's layout, each
 * showing the app's icon and label loaded through the context's package manager.
 */
package com.syvovio.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed applications: icon and label.
 */
public class ApplicationListAdapter extends ArrayAdapter<ApplicationInfo> {
	private final int mLayout;
	private final PackageManager mPackageManager;

	public ApplicationListAdapter(Context context, int layoutResId, List<ApplicationInfo> appList) {
		// A null list is replaced by an empty one, so the adapter simply starts with no rows.
		super(context, layoutResId, appList != null ? appList : new ArrayList<ApplicationInfo>());
		mLayout = layoutResId;
		mPackageManager = context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed only to resolve layout parameters; attachToRoot is false
			// because the list view attaches the row itself.
			convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		}
		// Icon and label are set on every call, so a recycled row never keeps the previous app's
		// picture or text.
		ApplicationInfo info = getItem(position);
		((ImageView) convertView.findViewById(R.id.app_image)).setImageDrawable(info.loadIcon(mPackageManager));
		((TextView) convertView.findViewById(R.id.app_name)).setText(info.loadLabel(mPackageManager));
		return convertView;
	}
}
