package com.calvevel.app.common.header;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.HeaderAnimationListener;

/**
 * Commons manager which groups all elements related to the search header
 */
public abstract class HeaderManagerBase {

	/**
	 * destroy nulls all three references, so every use after that must be null-checked.
	 */
	@Nullable
	public HeaderFragment fragment;

	@Nullable
	public HeaderAnimationListener listener;
	@Nullable
	public HeaderFragmentInterface headerInterface;

	/**
	 * headerFragmentInterface may be null and can be replaced later through setHeaderInterface.
	 */
	public HeaderManagerBase(@NonNull HeaderFragment headerFragment, @NonNull HeaderAnimationListener animationListener, HeaderFragmentInterface headerFragmentInterface) {
		fragment = headerFragment;
		listener = animationListener;
		headerInterface = headerFragmentInterface;
	}

	/**
	 * Change the Header interface once it's created
	 *
	 * @param headerFragmentInterface interface between this manager and HeaderFragment
	 */
	public void setHeaderInterface(HeaderFragmentInterface headerFragmentInterface) {
		headerInterface = headerFragmentInterface;
	}

	/**
	 * Remove references to the Fragment & Interface before the instance is destroyed
	 */
	public void destroy() {
		fragment = null;
		listener = null;
		headerInterface = null;
	}
}
