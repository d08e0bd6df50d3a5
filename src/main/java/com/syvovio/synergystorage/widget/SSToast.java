/*
 * Shows a custom-layout toast anchored near the bottom of the screen. makeText records the context
 * and text in static fields and returns one shared instance, so showLong or showShort always uses
 * whatever the most recent makeText call stored; call makeText right before showing.
 */
package com.syvovio.synergystorage.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovio.synergystorage.R;

/**
 * 自定义Toast
 *
 */
public class SSToast{
	private static Context mContext;
	private static String mToastStr;
	private static SSToast ssToast = null;

	private SSToast(){}
	/**
	 * 获取SSToast实例
	 * @return ssToast
	 */
	public static SSToast makeText(Context context, String tvString) {
		// Overwritten on every call, even when the shared instance already exists.
		mContext = context;
		mToastStr = tvString;
		if (ssToast == null) {
			ssToast = new SSToast();
		}
		return ssToast;
	}

	/**
	 * 显示时间比较长的Toast
	 */
	public void showLong() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The context is cast to Activity here, so passing any other kind of Context throws
		// ClassCastException.
		View layout = inflater.inflate(R.layout.ss_toast,
				 (ViewGroup) ((Activity) mContext).findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.txt_toast);
		text.setText(mToastStr);

		// getDimension returns pixels as a float; the cast drops the fraction, so 24.75 becomes
		// 24.
		int yOffset = (int) mContext.getResources().getDimension(R.dimen.toast_padding_bottom);

		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.BOTTOM, 0, yOffset);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * 显示时间比较短的Toast
	 */
	public void showShort() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.ss_toast,
				 (ViewGroup) ((Activity) mContext).findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.txt_toast);
		text.setText(mToastStr);

		int yOffset = (int) mContext.getResources().getDimension(R.dimen.toast_padding_bottom);

		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.BOTTOM, 0, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
