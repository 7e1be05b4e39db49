/*
 * Screen that edits the filters of one category. On create it loads the list from saved state or
 * from the host. It then adds one child fragment per filter, chosen by the filter's type string,
 * and each child reads its filter from that list by index. Children report changes through
 * onValueChanged, which marks a filter as used only for user actions. The validate button sends a
 * stats event with the used filters' labels and hands the list to the host, while mosaic item
 * clicks go to the host as a brand filter. The status bar gets the default colour while the screen
 * is shown, and the earlier colour is restored on exit.
 */
package com.calvevel.app.pages.home.filter;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.app.common.BaseGreenScreenFragmentListener;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.utils.StatusBarUtil;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the filters of one category, with one child fragment per filter. Children reach
 * their filter by index through getCalvevelPoiFilters.
 */
public class PoiFilterListFragment extends BaseGreenScreenFragment<PoiFilterListFragment.PoiFilterListFragmentInterface>
        implements PoiFilterMosaicFragment.MosaicItemListener, PoiFilterChoiceFragment.FilterValueListener {

    public static final String className = PoiFilterListFragment.class.getName();

    public static final String categoryLabelKey = PoiFilterListFragment.className + ".CategoryLabel";

    public static final String filterListKey = PoiFilterListFragment.className + ".FilterList";

    /**
     * Placeholder written in the stats array for filters the user did not touch.
     */
    public static final String notAvailable = "NA";

    /**
     * Filled in onCreate, before the children are created. Children hold indexes into it, so its
     * order must match the order used in onContentViewCreated.
     */
    public final ArrayList<CalvevelPoiFilter> poiFilters = new ArrayList<>();

    /**
     * Tags of the children added by this instance, used by onOrientationChanged; emptied in
     * onDestroyView.
     */
    public final List<String> childFragmentTags = new ArrayList<>();

    // Saved value of the status bar color in order to restore it on exit
    public Integer statusBarColor;

    public interface PoiFilterListFragmentInterface extends BaseGreenScreenFragmentListener {
        @Nullable
        List<CalvevelPoiFilter> getPoiFilters();

        void onFilterChoiceValid(final ArrayList<CalvevelPoiFilter> poiFilters);

        void onBrandFilter(final CalvevelFilterChoiceValue filterChoiceValue);
    }

    public PoiFilterListFragment() {
        super(PoiFilterListFragmentInterface.class);
    }

    /**
     * Only the category label is stored; getTitle reads it back, with an empty string if it is
     * absent.
     */
    public static PoiFilterListFragment newInstance(final CalvevelCategoryMenu category) {
        final PoiFilterListFragment fragment = new PoiFilterListFragment();
        final Bundle args = new Bundle();
        args.putString(PoiFilterListFragment.categoryLabelKey, category.getLabel());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentViewLayoutId() {
        return 0;
    }

    @Override
    public Integer getCalvevelMenuLayoutResId() {
        // An empty list also counts as brand-only, so it keeps the search button.
        if (this.hasOnlyBrandFilters()) {

            //Keep search button
            return super.getCalvevelMenuLayoutResId();
        }

        //Override search button by validate button
        return R.layout.calvevel_menu_validate;
    }

    private boolean hasOnlyBrandFilters() {
        for (final CalvevelPoiFilter item : this.poiFilters) {
            if (!item.isBrandFilter()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<CalvevelPoiFilter> getCalvevelPoiFilters() {
        return this.poiFilters;
    }

    @Override
    @NonNull
    public String getTitle() {
        return this.getArguments().getString(PoiFilterListFragment.categoryLabelKey, "");
    }

    @Override
    public void onContentViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        final FragmentManager childFragmentManager = this.getChildFragmentManager();
        final FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
        final int filterSize = this.poiFilters.size();

        // The index passed to each child is its position in poiFilters, which
        // getCalvevelPoiFilters exposes to it.
        for (int filterIndex = 0; filterIndex < filterSize; ++filterIndex) {
            this.addFilterFragment(childFragmentManager, childTransaction, this.poiFilters.get(filterIndex), filterIndex);
        }

        // Commit the transaction even if the state was already saved
        childTransaction.commitAllowingStateLoss();
        this.showIconBackText(true);
        new StatsBuilder().sendDisplayStat(R.id.poi_filter_display);
    }

    private void addFilterFragment(final FragmentManager childFragmentManager,
                                   final FragmentTransaction childTransaction,
                                   final CalvevelPoiFilter poiFilter,
                                   final int filterIndex) {
        PoiFilterChoiceFragment fragment = null;
        // A type outside these six adds no child, so that filter is not shown but still keeps its
        // index.
        switch (poiFilter.getType()) {
            case "slider":
                fragment = PoiFilterSliderFragment.newInstance(filterIndex);
                break;
            case "checkbox":
                fragment = PoiFilterCheckBoxFragment.newInstance(filterIndex);
                break;
            case "combobox":
                fragment = PoiFilterComboBoxFragment.newInstance(filterIndex);
                break;
            case "multicombobox":
                fragment = PoiFilterMultiComboBoxFragment.newInstance(filterIndex);
                break;
            case "mosaic":
                fragment = PoiFilterMosaicFragment.newInstance(filterIndex);
                break;
            case "multidatepicker":
                fragment = PoiFilterMultiDatePickerFragment.newInstance(filterIndex);
                break;
            default:
                break;
        }

        if (fragment != null) {
            // The lookup skips children that the fragment manager already restored after
            // recreation, so they are not added twice. Two filters of the same kind with the same
            // label get the same tag, so only the first is added.
            final String fragmenTag = fragment.getClass().getName() + "_" + poiFilter.getLabel();
            if (childFragmentManager.findFragmentByTag(fragmenTag) == null) {
                this.childFragmentTags.add(fragmenTag);
                childTransaction.add(this.content.getId(), fragment, fragmenTag);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // Saved only once, on the first animation, so the colour from before this screen is the
        // one restored.
        if (this.statusBarColor == null) {
            this.statusBarColor = this.getActivity().getWindow().getStatusBarColor();
        }

        // With no animation the colour changes at once: the default colour on enter, the saved
        // colour on exit.
        if (nextAnim == 0) {
            if (enter) {
                StatusBarUtil.setStatusBarColor(this.getActivity(), ContextCompat.getColor(this.getContext(), R.color.cui_status_bar_default_color));
            } else {
                StatusBarUtil.setStatusBarColor(this.getActivity(), this.statusBarColor);
            }
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        // On exit the saved colour is restored before the animation runs; on enter the default
        // colour is applied only when the animation ends.
        if (!enter && (this.statusBarColor != null)) {
            StatusBarUtil.setStatusBarColor(this.getActivity(), this.statusBarColor);
        }

        final Animation animation = AnimationUtils.loadAnimation(this.getContext(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // Empty method body
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                if (enter) {
                    StatusBarUtil.setStatusBarColor(PoiFilterListFragment.this.getActivity(),
                            ContextCompat.getColor(PoiFilterListFragment.this.getContext(), R.color.cui_status_bar_default_color));
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Empty method body
            }
        });
        return animation;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.restoreFilters(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onContentViewCreated refills the tags, but only for the children it actually
        // adds.
        this.childFragmentTags.clear();
    }

    @Override
    public void onCalvevelMenuItemClick(final View view) {
        super.onCalvevelMenuItemClick(view);
        switch (view.getId()) {
            case R.id.green_screen_header_validate:
                if (this.mListener != null) {
                    // Stats are built from the filters marked as used before the list is handed to
                    // the host.
                    final String[] filterValues = this.getFilterValues();
                    this.sendFilterSearchStat(filterValues);
                    // The host receives this fragment's own list object.
                    this.mListener.onFilterChoiceValid(this.poiFilters);
                }
                break;
            default:
                break;
        }
    }

    private void sendFilterSearchStat(final String[] filterValues) {
        new StatsBuilder().setFilterValues(filterValues).sendClickStat(R.id.poi_filter_search);
    }

    @Override
    public void onMosaicItemClicked(final CalvevelFilterChoiceValue choiceValue, final int position) {
        // Without a host listener the click is ignored and no stats are sent.
        if (this.mListener != null) {
            final String[] filterValues = this.getFilterValues();
            // Replaces the entry at position with the chosen value's id. For example, with two
            // untouched filters and position 1, ["NA","NA"] becomes ["NA", id].
            filterValues[position] = choiceValue.getId();
            this.sendFilterSearchStat(filterValues);
            this.mListener.onBrandFilter(choiceValue);
        }
    }

    public void onOrientationChanged() {
        final FragmentManager childFragmentManager = this.getChildFragmentManager();
        for (final String fragmentManagerKey : this.childFragmentTags) {
            // Children missing from the fragment manager are skipped.
            final PoiFilterChoiceFragment childFragment = (PoiFilterChoiceFragment) childFragmentManager.findFragmentByTag(fragmentManagerKey);
            if (childFragment != null) {
                childFragment.onOrientationChanged();
            }
        }
    }

    // Label of each filter used by the user, "NA" for the others
    private String[] getFilterValues() {
        // Example: with filters A, B and C, where only B is used, the result is ["NA", B's label,
        // "NA"].
        final int filterSize = this.poiFilters.size();
        final String[] currentValues = new String[filterSize];

        for (int filterIndex = 0; filterIndex < filterSize; ++filterIndex) {
            final CalvevelPoiFilter poiFilter = this.poiFilters.get(filterIndex);
            if (poiFilter.isUsedByUser()) {
                currentValues[filterIndex] = poiFilter.getLabel();
            } else {
                currentValues[filterIndex] = PoiFilterListFragment.notAvailable;
            }
        }

        return currentValues;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Saved so restoreFilters can rebuild the list after recreation, keeping its order and
        // therefore the children's indexes.
        outState.putParcelableArrayList(PoiFilterListFragment.filterListKey, this.poiFilters);
        super.onSaveInstanceState(outState);
    }

    private void restoreFilters(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the saved list is used instead of asking the host again.
            this.poiFilters.addAll(savedInstanceState.getParcelableArrayList(PoiFilterListFragment.filterListKey));
        } else {
            // A fresh start rebuilds the list from the host; with no listener or a null list it
            // stays empty.
            this.poiFilters.clear();
            if (this.mListener == null) {
                return;
            }
            final List<CalvevelPoiFilter> poiFilters = this.mListener.getPoiFilters();
            if (poiFilters == null) {
                return;
            }
            for (final CalvevelPoiFilter poiFilter : poiFilters) {
                // Children edit the object returned by createPoiFilter for each host filter, not
                // the host's entry.
                this.poiFilters.add(CalvevelPoiFilter.Companion.createPoiFilter(poiFilter));
            }
        }
    }

    @Override
    public void setInAppContextView() {
        PushInAppManager.getInstance(this.getContext()).setUnknownContextView();
    }

    // FilterValueListener
    @Override
    public void onValueChanged(@NonNull final CalvevelPoiFilter poiFilter, boolean isUserAction) {
        // Only user actions set the flag. The calls with false made by children filling their
        // views leave it unchanged, and nothing here clears it once set.
        if (isUserAction){
            poiFilter.setUsedByUser(true);
        }
    }
}
