package com.syvovio.synergystorage.widget;

/**
 * Same signature as SSControlListener but a distinct type, so the two are not interchangeable.
 */
public interface SSIconListener {
	/**
	 * item 某项被点击
	 * @param item
	 */
	void onItemClick(int item);
}
