package com.calvevel.app.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockProtos;

/**
 * A title block: one text view, on the block background when the block's style asks for it.
 */
public class BlockTitle extends Block {

	public BlockTitle(final Context context, LayoutInflater inflater, String title, BlockProtos.Block.Style style) {
		mView = inflater.inflate(R.layout.block_title, null);
		final TextView textView = (TextView) mView.findViewById(R.id.block_title);
		textView.setText(title);
		if (style == BlockProtos.Block.Style.BACKGROUND) {
			applyBackgroundStyle(context.getResources(), textView);
		}
	}
}
