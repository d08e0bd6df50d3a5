package com.syvovio.synergystorage.widget;

import android.app.Activity;

import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paste bar: the control bar in the paste cells.
 */
public class SSPasteControlAdapter extends SSControlAdapter {
	public SSPasteControlAdapter(Activity activity, ArrayList<HashMap<String, String>> list,
			SSControlListener listener) {
		super(activity, list, listener, R.layout.paste_item, R.id.control_icon_paste, R.id.control_text_paste);
	}
}
