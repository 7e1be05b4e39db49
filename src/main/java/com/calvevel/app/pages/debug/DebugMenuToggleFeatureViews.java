/*
 * Builds one row per toggle feature into a given LinearLayout. Boolean features get a row whose
 * tap flips a checkbox, and enum features get a spinner over their allowed values. Each change is
 * written back through the feature's saveValue. inflateItem supplies the title, description and
 * separator shared by both row kinds. A toast asks for a restart when a changed feature reports
 * that it needs one.
 */
package com.calvevel.app.pages.debug;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import com.calvevel.app.R;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.ToggleFeature;
import com.calvevel.utils.ToggleFeatureBoolean;
import com.calvevel.utils.ToggleFeatureEnum;

import java.util.List;

public final class DebugMenuToggleFeatureViews
{
	/**
	 * Only shows the restart toast; the spinner path calls this after a save.
	 */
	public static void notifyFeatureChanged(View view, ToggleFeature feature)
	{
		showRestartMessageIfNeeded(view, feature);
	}

	/**
	 * The decision comes from the feature itself, so a feature whose needRestartApplication
	 * returns false changes silently.
	 */
	public static void showRestartMessageIfNeeded(View view, ToggleFeature feature)
	{
		if (feature.needRestartApplication())
		{
			CalvevelToast.makeText(view.getContext(), "Redémarrer l'application pour tenir compte des changements", Toast.LENGTH_SHORT).show();
		}
	}

	public static void populateToggleFeatures(LinearLayout innerView, List<ToggleFeature<?>> features)
	{
		LayoutInflater inflater = LayoutInflater.from(innerView.getContext());

		int nbFeatures = features.size();

		for (int i = 0; i < nbFeatures; i++)
		{
			ToggleFeature feature = features.get(i);
			// isLast is judged by list position, so if the final entry is of neither supported
			// type, no row hides its separator.
			boolean isLast = i == nbFeatures - 1;

			if (feature instanceof ToggleFeatureBoolean)
			{
				addBooleanItem(inflater, innerView, (ToggleFeatureBoolean) feature, isLast);
			}
			else if (feature instanceof ToggleFeatureEnum)
			{
				addEnumItem(inflater, innerView, (ToggleFeatureEnum) feature, isLast);
			}
			else
			{
				// An unsupported feature type gets a toast instead of a row, and the loop goes on.
				CalvevelToast.makeText(innerView.getContext(), "Unknown Toggle Feature type", Toast.LENGTH_LONG).show();
			}
		}
	}

	public static void addBooleanItem(LayoutInflater inflater, LinearLayout innerView, ToggleFeatureBoolean feature, boolean isLast)
	{
		LinearLayout inflatedView = inflateItem(inflater, innerView, R.layout.fragment_debug_menu_toggle_features_item_checkbox, feature, isLast);
		View checkbox = inflatedView.findViewById(R.id.debug_menu_toggle_features_item_checkbox);
		checkbox.setSelected(feature.getValue(innerView.getContext()));

		// The listener sits on the whole row, not on the checkbox. The new value is the inverse of
		// what the checkbox shows (shown selected gives false), and it is saved before the
		// checkbox is updated.
		inflatedView.findViewById(R.id.debug_menu_toggle_features_item).setOnClickListener(view -> {
			boolean value = !checkbox.isSelected();
			feature.saveValue(view.getContext(), value);
			checkbox.setSelected(value);
			showRestartMessageIfNeeded(view, feature);
		});

		innerView.addView(inflatedView);
	}

	public static void addEnumItem(LayoutInflater inflater, LinearLayout innerView, ToggleFeatureEnum feature, boolean isLast)
	{
		LinearLayout inflatedView = inflateItem(inflater, innerView, R.layout.fragment_debug_menu_toggle_features_item_spinner, feature, isLast);
		Spinner spinner = inflatedView.findViewById(R.id.debug_menu_toggle_features_item_spinner);

		List<String> values = feature.getValues();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
				android.R.layout.simple_spinner_item,
				values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		String currentValue = feature.getValue(innerView.getContext());

		// With no stored value, the spinner keeps its default first position.
		if (null != currentValue)
		{
			int index = values.indexOf(currentValue);
			spinner.setSelection(index);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
			{
				// A null item view is skipped, so nothing is saved in that case.
				if (null == view)
				{
					return;
				}

				String oldValue = feature.getValue(adapter.getContext());
				String newValue = (String) adapter.getAdapter().getItem(position);

				// Saves only on a real change. Android also calls this listener for the initial
				// selection. With a stored value, that selection equals it. With none, the spinner
				// sits at position 0, which is treated as unchanged. For example, with nothing
				// stored, picking position 2 saves that item; with B stored, reselecting B saves
				// nothing.
				if (!(null == oldValue ? position == 0 : oldValue.equals(newValue)))
				{
					feature.saveValue(view.getContext(), newValue);
					notifyFeatureChanged(view, feature);
				}
		    }

	    	@Override
	    	public void onNothingSelected(AdapterView<?> adapter) {}
		});
			
		innerView.addView(inflatedView);
	}

	public static LinearLayout inflateItem(LayoutInflater inflater, LinearLayout parent, @LayoutRes int itemLayoutId, ToggleFeature feature, boolean isLast)
	{
		// Inflated without attaching, so the caller adds the row with addView after wiring it.
		LinearLayout inflatedView = (LinearLayout) inflater.inflate(itemLayoutId, parent, false);
		((TextView) inflatedView.findViewById(R.id.debug_menu_toggle_features_item_title)).setText(feature.getTitle());
		((TextView) inflatedView.findViewById(R.id.debug_menu_toggle_features_item_description)).setText(feature.getDescription());

		// The last item of the list has no separator below it
		if (isLast)
		{
			inflatedView.findViewById(R.id.debug_menu_toggle_features_item_separator).setVisibility(View.GONE);
		}

		return inflatedView;
	}
}
