/*
 * Passes CategoryActivity the VIDEO type and the video_path string resource.
 */
package com.syvovio.childactivity;

import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

public class VideoActivity extends CategoryActivity {
	public VideoActivity() {
		super(FileUtil.Type.VIDEO, R.string.video_path);
	}
}
