/*
 * Shows one slider filter: a seek bar up to the filter's maximum, min and max labels, and a value
 * label that floats above the thumb. The initial progress is set while no change listener is
 * attached. A one-shot layout callback then applies it with fromUser false, once the thumb has
 * real bounds. While the fragment is resumed, each progress change rewrites the label, recentres
 * it over the thumb, stores the value on the filter and reports it to the listener.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.view.FloatingValueSeekBar;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterSlider;

public class PoiFilterSliderFragment extends PoiFilterChoiceFragment<CalvevelFilterSlider> {

	
	public TextView valueLabel;
	public String unit;
	public FloatingValueSeekBar seekBar;

	/*
     * Life cycle
     */

	public static PoiFilterSliderFragment newInstance(final int position) {
		final PoiFilterSliderFragment fragment = new PoiFilterSliderFragment();
		fragment.setArguments(createArguments(position));
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_poi_filter_slider, container, false);
	}

	@Override
    public void onDestroyView() {
		// View references are dropped here, and pending layout callbacks check for null before
		// using them.
		valueLabel = null;
		seekBar = null;
	    super.onDestroyView();
    }

	@Override
	public void onOrientationChanged() {
		// The thumb's bounds change with the new width, so the label is placed again after the
		// next layout.
		syncProgressOnLayout();
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both values go through an int cast before reaching the seek bar, which takes
		// whole-number progress.
		final int max = (int) filter.getMax();
		final int selectedValue = (int) filter.getSelectedValue();
		unit = filter.getUnit();

		final TextView sectionTitleView = view.findViewById(R.id.poi_filter_slider_section_title);
		final TextView sectionSubtitleView = view.findViewById(R.id.poi_filter_slider_section_subtitle);
		TextUtil.setText(sectionTitleView, filter.getLabel());
		TextUtil.setText(sectionSubtitleView, filter.getSubLabel());

		seekBar = view.findViewById(R.id.poi_filter_slider_bar);
		valueLabel = view.findViewById(R.id.poi_filter_slider_popup_value);

		seekBar.setMax(max);
		// No change listener is attached yet, so this call does not reach applySliderValue;
		// syncProgressOnLayout applies the value instead.
		seekBar.setProgress(selectedValue);

		final TextView min = view.findViewById(R.id.poi_filter_slider_min);
		min.setText(String.valueOf((int) filter.getMin()));

		final TextView maxTextView = view.findViewById(R.id.poi_filter_slider_max);
		maxTextView.setText(getString(R.string.filter_slider_max_label, (int) filter.getMax()));

		syncProgressOnLayout();

		view.findViewById(R.id.poi_filter_slider_separator).setVisibility(isLastFilter() ? View.GONE : View.VISIBLE);
	}

	@Override
    public void onPause() {
		// Detaching the listener while paused stops progress changes from reaching the filter or
		// listener until onResume attaches a new one.
		seekBar.setOnSeekBarChangeListener(null);
	    super.onPause();
    }

	@Override
    public void onResume() {
	    super.onResume();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				applySliderValue(progress, true);
			}
		});
    }

    /*
     * Utils
     */

	private void positionPopup(final int width) {
		final int centerX = seekBar.getSeekBarThumb().getBounds().centerX();
		// The thumb centre is relative to the seek bar, so the bar's left edge is added to move it
		// into the parent's coordinates, and the extra pixel shifts it one to the right. Example:
		// a centre of 100 and a left edge of 20 give 121, and a 60 px label then gets a left
		// margin of 91.
		final int thumbPosX = centerX + seekBar.getLeft() + 1;

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valueLabel.getLayoutParams();
		params.setMargins(thumbPosX - width / 2, 0, 0, 0);
		valueLabel.setLayoutParams(params);
	}

	private void applySliderValue(final int value, final boolean fromUser) {
		if (valueLabel != null) {
			valueLabel.setText(getString(R.string.filter_slider_value, value, unit));
			// This is still the width of the previous text, because the new text has not been
			// measured yet.
			final int width = valueLabel.getMeasuredWidth();
			positionPopup(width);

			// Re-position once the label has been measured with its new text
			valueLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removed on its first call, so each update repositions the label at most once
					// more.
					valueLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					final int newWidth = valueLabel.getMeasuredWidth();
					if (newWidth != width) {
						positionPopup(newWidth);
					}
				}
			});

			if (listener != null) {
				filter.setSelectedValue(value);
				listener.onValueChanged(filter, fromUser);
			}
		}
	}

	private void syncProgressOnLayout() {
		seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Skips the work if onDestroyView ran before the layout pass.
				if (seekBar != null) {
					seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					applySliderValue(seekBar.getProgress(), false);
				}
			}
		});
	}

}
