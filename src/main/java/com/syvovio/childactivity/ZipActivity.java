/*
 * Passes CategoryActivity the ZIP type and the zip_path string resource.
 */
package com.syvovio.childactivity;

import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

public class ZipActivity extends CategoryActivity {
	public ZipActivity() {
		super(FileUtil.Type.ZIP, R.string.zip_path);
	}
}
