/*
 * Base activity that routes storage and HDMI plug broadcasts while it is alive. Storage mount,
 * eject and scanner-finished events go to MainActivity's removeOraddHandler as a Message when
 * MainActivity.SD_isMain is true. Otherwise this screen finishes and MainActivity is restarted
 * with the volume path in extras. Every storage event also sets SSApplication's refresh flag. An
 * HDMI connect switches to LandscapeMainActivity, unless FileUtil.isOperating or
 * SSApplication.isLocal_operation() is set, in which case only a toast appears. Receivers are
 * registered in onCreate and removed in onDestroy, so subclasses must call super in both.
 */
package com.syvovio.synergystorage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.syvovio.help.FileUtil;
import com.syvovio.ss.landscape.LandscapeMainActivity;
import com.syvovio.synergystorage.widget.SSToast;

public class SSActivity extends Activity {
	/**
	 * Handled by hdmiBroadcastReceiver, which reads its boolean "connected" extra.
	 */
	public final static String ACTION = "android.hardware.usb.action.USB_STATE";// usb插拔action
	public final static String MOUNTED_ACTION = "android.intent.action.MEDIA_MOUNTED";
	public final static String EJECT_ACTION = "android.intent.action.MEDIA_EJECT";// 弹出sdcard的action

	public final static String HDMI_ACTION = "android.intent.action.HDMI_PLUGGED";// hdmi插拔action
	public static final String FINISH_ACTION = "android.intent.action.MEDIA_SCANNER_FINISHED";

	/**
	 * Message.what codes for removeOraddHandler: 1 eject, 2 mount, 3 scan finished; these run
	 * opposite to the remove_flag extras (2 eject, 1 mount).
	 */
	public static final int Remove_sdcard = 1;
	public static final int Add_sdcard = 2;
	public static final int Scan_sdcard=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter hdmi = new IntentFilter();
		hdmi.addAction(HDMI_ACTION);
		IntentFilter sd_filter = new IntentFilter();
		sd_filter.addAction(SSActivity.MOUNTED_ACTION);
		sd_filter.addAction(SSActivity.EJECT_ACTION);
		// Once a data scheme is added, the filter matches only intents carrying a file: URI, which
		// is what lets intent.getData().getPath() below return the volume path.
		sd_filter.addDataScheme("file");
		sd_filter.addAction(SSActivity.FINISH_ACTION);
		// Both receivers are bound to this activity's context for its whole lifetime.
		registerReceiver(hdmiBroadcastReceiver, hdmi);
		registerReceiver(sdBroadcastReceiver, sd_filter);

	}

	@Override
	protected void onDestroy() {
		// Mirrors the two registrations in onCreate; a receiver left registered would leak this
		// activity.
		unregisterReceiver(hdmiBroadcastReceiver);
		unregisterReceiver(sdBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 接收到sdcard的插拔广播事件后，进入主界面进行显示
	 * */
	BroadcastReceiver sdBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Separate ifs are used, but each action string can satisfy only one of them.
			if (action.equals(SSActivity.EJECT_ACTION)) {
				// When the main screen is showing, its handler takes the path; otherwise this screen
				// closes and MainActivity is reopened with the path and a flag (2 for eject, 1 for mount).
				if (MainActivity.SD_isMain) {
					Message msg = new Message();
					msg.obj = intent.getData().getPath();
					msg.what = Remove_sdcard;
					MainActivity.instance.removeOraddHandler
							.sendMessage(msg);
				} else {
					// For both eject and mount, the path travels under the key "remove";
					// MainActivity can tell them apart only through "remove_flag".
					finish();
					Intent in = new Intent();
					in.putExtra("remove", intent.getData().getPath());
					in.putExtra("remove_flag", 2);
					in.setClass(SSActivity.this, MainActivity.class);
					startActivity(in);
				}

				// Set in both branches so later readers of isRefresh_flag() learn the storage
				// changed.
				SSApplication.setRefresh_flag(true);
			}
			if (action.equals(SSActivity.MOUNTED_ACTION)) {
				if (MainActivity.SD_isMain) {
					Message msg = new Message();
					msg.obj = intent.getData().getPath();
					msg.what = Add_sdcard;
					MainActivity.instance.removeOraddHandler
							.sendMessage(msg);

					
				} else {
					finish();
					Intent in = new Intent();
					in.putExtra("remove", intent.getData().getPath());
					in.putExtra("remove_flag", 1);
					in.setClass(SSActivity.this, MainActivity.class);
					startActivity(in);
				}

				SSApplication.setRefresh_flag(true);
			}
			if (action.equals(SSActivity.FINISH_ACTION)) {
				SSApplication.setRefresh_flag(true);
				// Only this case is guarded; if MainActivity.instance or its handler is null, the
				// exception is printed and the event dropped.
				try{
					if (MainActivity.SD_isMain) {
						// Carries no path, only what = 3.
						Message msg = Message.obtain();
						msg.what=Scan_sdcard;
						MainActivity.instance.removeOraddHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	};

	/**
	 * 接收到扩展屏的插拔事件后，进入扩展屏模式
	 * */
	BroadcastReceiver hdmiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A true "state" extra means plugged in; an unplug event does nothing here.
			if (action.equals(HDMI_ACTION)) {
				Bundle bundle = intent.getExtras();
				boolean state = bundle.getBoolean("state");
				if (state) {

					// While a file operation is flagged, the switch is refused and only a toast
					// shows, so the current screen stays open.
					if (FileUtil.isOperating||SSApplication.isLocal_operation()) {
						SSToast.makeText(SSActivity.this,
								getString(R.string.toast_control_paste))
								.showShort();
					} else {
						SSToast.makeText(SSActivity.this,
								getString(R.string.hdmi_connected)).showShort();
						finish();
						Intent in = new Intent();
						in.setClass(SSActivity.this,
								LandscapeMainActivity.class);
						startActivity(in);
					}
				}
			}

			// Same gating as the HDMI branch, keyed on the "connected" extra and using the
			// usb_connected toast.
			if (action.equals(ACTION)) {
				Bundle bundle = intent.getExtras();
				boolean state = bundle.getBoolean("connected");
				if (state) {

					if (FileUtil.isOperating||SSApplication.isLocal_operation()) {
						SSToast.makeText(SSActivity.this,
								getString(R.string.toast_control_paste))
								.showShort();
					} else {
						SSToast.makeText(SSActivity.this,
								getString(R.string.usb_connected)).showShort();
						finish();
						Intent in = new Intent();
						in.setClass(SSActivity.this,
								LandscapeMainActivity.class);
						startActivity(in);
					}
				}
			}
		}
	};
}
