package com.calvevel.app.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockProtos;

/**
 * A list of texts, one text view each, on the block background when the block's style asks for it.
 */
public class BlockTextList extends Block {

	public BlockTextList(final Context context, LayoutInflater inflater, BlockProtos.Block.TextList textList,
			BlockProtos.Block.Style style) {
		mView = inflater.inflate(R.layout.block_text_list, null);
		final LinearLayout layout = (LinearLayout) mView.findViewById(R.id.block_text_list);
		for (String text : textList.getTextsList()) {
			final TextView textView = (TextView) inflater.inflate(R.layout.block_text_list_item, layout, false);
			textView.setText(text);
			if (style == BlockProtos.Block.Style.BACKGROUND) {
				applyBackgroundStyle(context.getResources(), textView);
			}
			layout.addView(textView);
		}
	}
}
