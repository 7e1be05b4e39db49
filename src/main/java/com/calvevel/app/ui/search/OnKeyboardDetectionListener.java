package com.calvevel.app.ui.search;

/**
 * Callbacks for changes in software keyboard visibility.
 */
public interface OnKeyboardDetectionListener {

	/**
	 * Called when the software keyboard is shown
	 */
	void onKeyboardShown();

	/**
	 * Called when the software keyboard is hidden
	 */
	void onKeyboardHidden();
}
