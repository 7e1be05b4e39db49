/*
 * Debug screen listing the toggles returned by ToggleFeatureHelper.getFridayTechs, built by
 * DebugMenuToggleFeatureViews into the content view. Each resume tells the listener that the
 * screen is displayed.
 */
package com.calvevel.app.pages.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.utils.ToggleFeatureHelper;

public class DebugMenuFridayTechsFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> {

	public DebugMenuFridayTechsFragment() {

		super( DebugMenuCommonListener.class );
	}

	public static DebugMenuFridayTechsFragment newInstance() {

		final DebugMenuFridayTechsFragment fragment = new DebugMenuFridayTechsFragment();
		fragment.setArguments( new Bundle() );
		return fragment;
	}

	@Override
	public int getContentViewLayoutId() {

		// No layout id is given here, and onContentViewCreated casts the view it receives to
		// LinearLayout, so whatever view reaches it must be a LinearLayout.
		return 0;
	}

	@Override
	public void onContentViewCreated( final View view, @Nullable final Bundle savedInstanceState ) {

		LinearLayout layout = ( LinearLayout ) view;
		DebugMenuToggleFeatureViews.populateToggleFeatures( layout, ToggleFeatureHelper.getFridayTechs() );
	}

	@Override
	public void onResume() {

		super.onResume();

		if ( mListener != null )
			mListener.onDisplayed();
	}

	@NonNull
	@Override
	public String getTitle() {

		return "Friday Techs";
	}

}
