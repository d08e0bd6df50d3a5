package com.syvovio.ss.landscape;

import android.app.Activity;

/**
 * Base of the landscape (HDMI) screens; the layouts' onClick handlers live in the subclass.
 */
public class BaseActivity extends Activity {
}
