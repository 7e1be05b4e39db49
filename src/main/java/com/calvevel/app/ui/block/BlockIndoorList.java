/*
 * Block that adds one BlockIndoor per indoor entry of the message to a container, in message
 * order. Each entry gets its zero-based position, so a tap opens the matching panorama.
 */
package com.calvevel.app.ui.block;

import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockIndoorListProtos;
import com.calvevel.resource.proto.BlockIndoorProtos;
import com.calvevel.resource.proto.LocationProtos;

public class BlockIndoorList extends Block {
	
	public BlockIndoorList(final FragmentActivity context,
			final LayoutInflater inflater, BlockIndoorListProtos.BlockIndoorList protoBlockIndoorList,
			LocationProtos.Location point) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_indoor_list, null);
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.block_indoor_list);
		int i = 0;

		for (BlockIndoorProtos.BlockIndoor block : protoBlockIndoorList.getIndoorsList()) {
			// i++ hands out 0, 1, 2 and so on in message order. With an empty list the container
			// stays empty.
			BlockIndoor blockIndoor = new BlockIndoor(context, inflater, block, point, i++);
			View view = blockIndoor.getView();
			layout.addView(view);
		}
	}
}
