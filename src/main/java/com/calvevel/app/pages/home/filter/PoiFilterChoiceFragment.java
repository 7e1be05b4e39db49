/*
 * Base for the per-filter fragments: each child knows its filter only by index, and on create it
 * takes the filter either from its saved state or from the host's list at that index. The host is
 * found on attach as the parent fragment, or as the activity when there is none, and must
 * implement FilterValueListener. The host supplies the list and receives value changes. The filter
 * object is saved in the instance state so it survives recreation.
 */
package com.calvevel.app.pages.home.filter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;

import java.util.List;

public abstract class PoiFilterChoiceFragment<T extends CalvevelPoiFilter> extends CalvevelBaseFragment {

    public static final String className = PoiFilterChoiceFragment.class.getName();
    public static final String filterIndexKey = PoiFilterChoiceFragment.className + ".FilterIndex";
    public static final String filterKey = PoiFilterChoiceFragment.className + ".Filter";

    public T filter;
    public int filterIndex;
    public FilterValueListener listener;

    /**
     * Holds only the index, so the filter object is never stored in the fragment arguments.
     */
    public static Bundle createArguments(final int filterIndex){
        final Bundle b = new Bundle();
        b.putInt(PoiFilterChoiceFragment.filterIndexKey, filterIndex);
        return b;
    }

    public PoiFilterChoiceFragment() {
        // Required empty public constructor
    }

    public void onOrientationChanged() {
        // To implement: for sub classes
    }

    /**
     * Compares the index with the last position of the host's list: four filters give a last index
     * of 3, so only index 3 returns true. A null list gives false. It reads the listener, so it
     * must be called while attached.
     */
    public final boolean isLastFilter() {
        boolean isLastFilter = false;
        final List<CalvevelPoiFilter> poiFilters = this.listener.getCalvevelPoiFilters();
        if (poiFilters != null) {
            final int filterSize = poiFilters.size() - 1;
            isLastFilter = this.filterIndex == filterSize;
        }
        return isLastFilter;
    }

    // Interface implemented by the parent fragment or by the activity
    public interface FilterValueListener {

        @Nullable
        List<CalvevelPoiFilter> getCalvevelPoiFilters();

        void onValueChanged(final CalvevelPoiFilter poiFilter, boolean isUserAction);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null) {
            // The cast throws ClassCastException if the host does not implement
            // FilterValueListener.
            this.listener = (FilterValueListener) parentFragment;
        } else {
            this.listener = (FilterValueListener) this.getActivity();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the index, as set by createArguments in each subclass's
        // newInstance.
        this.filterIndex = this.getArguments().getInt(PoiFilterChoiceFragment.filterIndexKey);

        // If the activity was kill in the background
        // We use the filter object created in the activity saved in the bundle
        // We use the filter object created in the activity to select the proper filter object
        if ((savedInstanceState != null) && savedInstanceState.containsKey(PoiFilterChoiceFragment.filterKey)) {
            this.filter = (T) savedInstanceState.getParcelable(PoiFilterChoiceFragment.filterKey);
        } else {
            // If the list is null or shorter than the index, filter stays null.
            final List<CalvevelPoiFilter> poiFilters = this.listener.getCalvevelPoiFilters();
            if ((poiFilters != null) && (poiFilters.size() > this.filterIndex)) {
                this.filter = (T) poiFilters.get(this.filterIndex);
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; the subclasses' notifyValueChanged checks for null before using it.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PoiFilterChoiceFragment.filterKey, this.filter);
    }
}
