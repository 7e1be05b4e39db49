/*
 * Abstract base for UI blocks. Subclasses fill mView in their constructors, and callers read it
 * through getView. The shared static helper gives a text view the blue-grey block background and
 * padding.
 */
package com.calvevel.app.ui.block;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.calvevel.app.R;

public abstract class Block {
	protected View mView;

	/**
	 * 
	 * @return view to display
	 */
	public final View getView() {
		return mView;
	}

	protected static void applyBackgroundStyle(Resources resources, TextView textView) {
		textView.setBackgroundColor(resources.getColor(R.color.blue_grey_block_offer_background));

		// getDimension returns a float pixel size, and the cast truncates it, so 12.75 becomes 12
		// pixels.
		int sidePadding = (int) resources.getDimension(R.dimen.block_background_style_padding_horizontal);
		int topPadding = (int) resources.getDimension(R.dimen.block_padding_vertical);
		textView.setPadding(sidePadding, topPadding, sidePadding, topPadding);
	}
}
