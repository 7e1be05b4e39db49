/*
 * Block rendering key/value pairs as table rows. Each pair with both fields set inflates one row,
 * fills its two text views and appends it to the table in message order.
 */
package com.calvevel.app.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockKeyValueProtos;
import com.calvevel.resource.proto.BlockKeyValuesProtos;

public class BlockKeyValue extends Block {
	/**
	 * default constructor
	 */
	public BlockKeyValue() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param inflater
	 * @param protoBlockKeyValue
	 */
	public BlockKeyValue(final Context context, LayoutInflater inflater,
			final BlockKeyValuesProtos.BlockKeyValues protoBlockKeyValue) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_key_value, null);

		final TableLayout tableLayout = (TableLayout) mView.findViewById(R.id.block_key_value);

		for (BlockKeyValueProtos.BlockKeyValueOrBuilder keyVal : protoBlockKeyValue.getKeyValuesOrBuilderList()) {
			// Pairs missing either field are skipped, so three pairs where one lacks a value yield
			// two rows.
			if (keyVal.hasKey() && keyVal.hasValue()) {
				// Each row is inflated without a parent and attached to the table only after both
				// texts are set.
				TableRow row = (TableRow) inflater.inflate(R.layout.block_key_value_item, null);

				TextView textKey = (TextView) row.findViewById(R.id.text_key);
				TextView textValue = (TextView) row.findViewById(R.id.text_value);

				textKey.setText(keyVal.getKey());
				textValue.setText(keyVal.getValue());

				tableLayout.addView(row);
			}
		}
	}
}
