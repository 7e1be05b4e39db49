/*
 * Lists the toggle features from ToggleFeatureHelper.getToggleFeatures as editable rows, built
 * into this screen's root view by DebugMenuToggleFeatureViews, and tells the listener on each
 * resume that the screen is displayed.
 */
package com.calvevel.app.pages.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.utils.ToggleFeatureHelper;

import java.util.List;

public class DebugMenuToggleFeaturesFragment extends BaseGreenScreenFragment<DebugMenuCommonListener>
{
	@Override
	public int getContentViewLayoutId()
	{
		return 0;
	}

	@NonNull
	@Override
	public String getTitle()
	{
		return "Toggle Features";
	}

	@Override
	public void onContentViewCreated(View innerView, @Nullable Bundle savedInstanceState)
	{
		// The raw List cast lets the helper's list pass as List<ToggleFeature<?>>; the root view
		// must be a LinearLayout.
		DebugMenuToggleFeatureViews.populateToggleFeatures((LinearLayout) innerView, (List) ToggleFeatureHelper.getToggleFeatures());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (null != mListener)
		{
			mListener.onDisplayed();
		}
	}

	public DebugMenuToggleFeaturesFragment()
	{
		super(DebugMenuCommonListener.class);
	}

	public static DebugMenuToggleFeaturesFragment newInstance()
	{
		DebugMenuToggleFeaturesFragment fragment = new DebugMenuToggleFeaturesFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}
}
