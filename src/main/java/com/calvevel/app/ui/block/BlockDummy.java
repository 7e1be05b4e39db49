/*
 * Fallback block that never sets mView, so its getView returns null.
 */
package com.calvevel.app.ui.block;

public class BlockDummy extends Block {
	/**
	 * Default constructor.
	 */
	public BlockDummy() {
	}
}
