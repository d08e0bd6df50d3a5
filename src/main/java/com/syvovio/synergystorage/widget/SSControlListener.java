package com.syvovio.synergystorage.widget;

/**
 * Receives the index of the clicked item; TestControl passes one of these to SSControlAdapter.
 */
public interface SSControlListener {
	/**
	 * item 某项被点击
	 * @param item
	 */
	void onItemClick(int item);
}
