/*
 * Lists the music category's files through CategoryActivity, titled with music_path.
 */
package com.syvovio.childactivity;

import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

public class MusicActivity extends CategoryActivity {
	public MusicActivity() {
		super(FileUtil.Type.MUSIC, R.string.music_path);
	}
}
