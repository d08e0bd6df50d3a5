/*
 * Lists the document category's files through CategoryActivity, titled with doc_path.
 */
package com.syvovio.childactivity;

import com.syvovio.help.FileUtil;
import com.syvovio.synergystorage.R;

public class DocActivity extends CategoryActivity {
	public DocActivity() {
		super(FileUtil.Type.DOC, R.string.doc_path);
	}
}
