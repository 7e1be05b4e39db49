/*
 * Turns one protobuf Block message into the matching Block subclass by testing which payload field
 * is set, in a fixed order. It passes along the context, the inflater and whatever extras that
 * subclass needs, such as the location, the publisher tag data or the style. A message with none
 * of the tested fields yields a BlockDummy, whose view is null.
 */
package com.calvevel.app.ui.block;

import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;

import com.calvevel.app.tag.Tag;
import com.calvevel.resource.proto.BlockProtos;
import com.calvevel.resource.proto.LocationProtos;

public class BlockFactory {
	public static Block build(FragmentActivity context, LocationProtos.Location point, Tag.PublisherName pubName,
			String rubricId, String appId, LayoutInflater inflater, BlockProtos.Block block) {
		// The first set field wins. If a message carried several payloads, the earliest branch in
		// this chain decides the block type.
		if (block.hasHorizontalRule()) {
			return new BlockHorizontalRule(inflater, block.getHorizontalRule());
		} else if (block.hasImage()) {
			return new BlockImage(context, inflater, pubName, rubricId, appId, block.getImage());
		} else if (block.hasImageList()) {
			return new BlockImageList(context, inflater, block.getImageList());
		} else if (block.hasIndoorList()) {
			return new BlockIndoorList(context, inflater, block.getIndoorList(), point);
		} else if (block.hasImageList()) {
			return new BlockImageList(context, inflater, block.getImageList());
		} else if (block.hasKeyValues()) {
			return new BlockKeyValue(context, inflater, block.getKeyValues());
		} else if (block.hasLink()) {
			return new BlockLink(context, pubName, rubricId, appId, inflater, block.getLink());
		} else if (block.hasRating()) {
			return new BlockRating(context, inflater, block.getRating());
		} else if (block.hasServices()) {
			return new BlockServiceList(context, inflater, block.getServices());
		} else if (block.hasText()) {
			// Text, text list and title blocks are the only ones that also receive the
			// message-level style.
			return new BlockText(context, inflater, block.getText(), block.getStyle());
		} else if (block.hasTextList()) {
			return new BlockTextList(context, inflater, block.getTextList(), block.getStyle());
		} else if (block.hasTitle()) {
			return new BlockTitle(context, inflater, block.getTitle(), block.getStyle());
		}
		return new BlockDummy();
	}
}
