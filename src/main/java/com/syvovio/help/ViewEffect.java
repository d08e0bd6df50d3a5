/*
 * Builds the app's dialogs without showing them. Most factories return an empty AlertDialog shell,
 * and the caller sets its content. The progress and same-name dialogs inflate their own layouts
 * and wire the caller's listeners to the buttons, the radio group and the check box.
 */
package com.syvovio.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.widget.SSToast;

/**
 * The app's dialogs. The shells are shown by the caller, which then sets their content.
 */
public class ViewEffect {

	public interface CustomListener {
		void onListener();
	}

	/**
	 * Created but not shown; a dialog from Builder.create can still have its content set.
	 */
	private static AlertDialog shell(Activity activity) {
		return new AlertDialog.Builder(activity).create();
	}

	public static AlertDialog createDeleteDialog(Activity activity) {
		return shell(activity);
	}

	public static AlertDialog createMoreDialog(Activity activity) {
		return shell(activity);
	}

	public static AlertDialog createPropertyDialog(Activity activity) {
		return shell(activity);
	}

	public static AlertDialog createDownImageDialog(Activity activity) {
		return shell(activity);
	}

	public static AlertDialog createHttpDialog(Activity activity) {
		return shell(activity);
	}

	public static AlertDialog createDownDialog(Activity activity) {
		return shell(activity);
	}

	/** A shell whose content has an EditText, so the soft keyboard may show. */
	public static AlertDialog createRenameDialog(Activity activity) {
		final AlertDialog dialog = shell(activity);
		// Runs on each show, after the window exists.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// AlertDialog blocks the soft keyboard when no text field is present at creation;
				// clearing both flags lets the EditText added later take input.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		});
		return dialog;
	}

	/** Progress of an operation on count files: bar, "done/count" and percent. */
	public static AlertDialog createCustProgressDialog(Context ctx, int titleResId, int count,
			final CustomListener hideListener, final CustomListener negativeListener,
			DialogInterface.OnCancelListener cancelListener) {
		// The counters start at 0/count and 0%, the same forms as the currPos and percentage
		// strings of the paste progress messages.
		View view = View.inflate(ctx, R.layout.cust_progress, null);
		((TextView) view.findViewById(R.id.tvNumber)).setText("0/" + count);
		((TextView) view.findViewById(R.id.tvPercent)).setText("0%");
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(titleResId).setView(view)
				.setPositiveButton(R.string.btn_hide, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Both listeners must be non-null, since a tap calls them directly; as
						// with any AlertDialog button, the dialog closes after the listener runs.
						hideListener.onListener();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						negativeListener.onListener();
					}
				}).create();
		// Back or a touch outside cancels the dialog and calls this listener rather than the
		// negative one.
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/** The choice for a file that exists where it is pasted: cover, jump, keep both or cancel. */
	public static AlertDialog createTheDialog(Context ctx, int titleResId,
			DialogInterface.OnCancelListener cancelListener,
			RadioGroup.OnCheckedChangeListener choiceListener,
			CompoundButton.OnCheckedChangeListener sameListener) {
		// This dialog has no buttons: answers come through the radio group's change listener and
		// the same-for-all check box.
		View view = View.inflate(ctx, R.layout.has_same_file_check, null);
		((RadioGroup) view.findViewById(R.id.whichOperation)).setOnCheckedChangeListener(choiceListener);
		((CheckBox) view.findViewById(R.id.doitasSame)).setOnCheckedChangeListener(sameListener);
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(titleResId).setView(view).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static void showToast(Context context, int stringResId) {
		// Shows a short toast of a string resource.
		SSToast.makeText(context, context.getString(stringResId)).showShort();
	}
}
