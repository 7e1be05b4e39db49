package com.calvevel.app.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockProtos;

/**
 * A text block: one text view, on the block background when the block's style asks for it.
 */
public class BlockText extends Block {

	public BlockText(final Context context, LayoutInflater inflater, String text, BlockProtos.Block.Style style) {
		mView = inflater.inflate(R.layout.block_text, null);
		final TextView textView = (TextView) mView.findViewById(R.id.block_text);
		textView.setText(text);
		if (style == BlockProtos.Block.Style.BACKGROUND) {
			applyBackgroundStyle(context.getResources(), textView);
		}
	}
}
