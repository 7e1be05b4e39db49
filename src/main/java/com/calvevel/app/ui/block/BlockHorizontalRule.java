/*
 * Block showing a horizontal rule. The constructor inflates a fixed layout and ignores the rule
 * message's contents. The no-argument constructor leaves mView null.
 */
package com.calvevel.app.ui.block;

import android.view.LayoutInflater;

import com.calvevel.app.R;
import com.calvevel.resource.proto.BlockHorizontalRuleProtos;

public class BlockHorizontalRule extends Block {
	/**
	 * default constructor
	 */
	public BlockHorizontalRule() {
	}

	/**
	 * Constructor
	 * 
	 * @param inflater
	 * @param protoBlockHorizontalRule
	 */
	public BlockHorizontalRule(LayoutInflater inflater,
			BlockHorizontalRuleProtos.BlockHorizontalRule protoBlockHorizontalRule) {
		// Load XML file
		mView = inflater.inflate(R.layout.block_horizontal_rule, null);
	}
}
