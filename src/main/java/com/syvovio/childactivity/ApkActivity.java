/*
 * Lists the APK category's files through CategoryActivity, titled with apk_path.
 */
package com.syvovio.childactivity;

import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

public class ApkActivity extends CategoryActivity {
	public ApkActivity() {
		super(FileUtil.Type.APK, R.string.apk_path);
	}
}
