/*
 * A loading dialog with its own style and layout, made through createProgressDialog; setMessage
 * fills in the text, and show starts the wheel turning.
 */
package com.syvovio.help;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syvovio.synergystorage.R;

/**
 * A loading dialog: a turning wheel and a message.
 */
public class Refresh_dialog extends Dialog {

	private Refresh_dialog(Context context) {
		super(context, R.style.Refresh_dialogCustom);
		setContentView(R.layout.refresh_progress_dialog);
	}

	public static Refresh_dialog createProgressDialog(Context context) {
		return new Refresh_dialog(context);
	}

	/**
	 * Returns this so calls chain, as in createProgressDialog(ctx).setMessage(text).show().
	 */
	public Refresh_dialog setMessage(String message) {
		((TextView) findViewById(R.id.tv_progress_dialog_loading)).setText(message);
		return this;
	}

	@Override
	public void show() {
		super.show();
		// Started again on every show, so a dialog shown twice turns both times.
		findViewById(R.id.iv_progress_dialog_loading).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.progress_dialog_anim));
	}
}
