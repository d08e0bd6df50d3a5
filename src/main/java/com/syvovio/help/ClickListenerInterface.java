package com.syvovio.help;

/**
 * The buttons of a confirm dialog.
 */
public interface ClickListenerInterface {
	void doConfirm();

	void doCancel();

	void doBackUp();
}
