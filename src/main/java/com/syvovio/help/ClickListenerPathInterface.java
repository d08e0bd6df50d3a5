package com.syvovio.help;

/**
 * The buttons of the folder picker: choose, cancel, go up.
 */
public interface ClickListenerPathInterface {
	void doOK();

	void doNo();

	void doUp();
}
