package com.calvevel.app.ui.search;

import android.text.TextUtils;
import android.util.Log;

import com.calvevel.app.suggestion.Suggestion;
import com.calvevel.common.StringHelper;
import com.calvevel.resource.proto.LocationProtos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Internal class that gathers search input dataset and update logic.
 *
 * Caller should feed searches and suggestions. Getting dataset will trigger dataset update if needed.
 *
 */
class DatasetProcessor {

    private final static String TAG = DatasetProcessor.class.getSimpleName();

    /**
     * With a non-empty constraint, at most this many matching searches are shown first;
     * suggestions then fill the list up to MAX_LIST_SIZE.
     */
    private final static int MAX_SEARCHES_WITH_CONSTRAINT = 3;
    private final static int MAX_LIST_SIZE = 20;

    private final List<String> mRawSearches = new ArrayList<String>();
    private boolean mShouldRecomputeSearches;

    private final List<Suggestion> mSuggestions = new ArrayList<Suggestion>();
    private final List<LocationProtos.Location> mAmbiguities = new ArrayList<LocationProtos.Location>();

    private final List<String> mFilteredSearches = new ArrayList<String>();
    private final List<Object> mDataset = new ArrayList<Object>();

    private CharSequence mConstraint;

    /**
     * True when results must be recomputed (when data change)
     */
    private boolean mShouldRecomputeDataset;

    /**
     * Update searches
     */
    synchronized void updateSearches(List<String> searches) {
        Log.v(TAG, "updateSearches");
        // Any new input drops the ambiguities, so the dropdown falls back to searches and
        // suggestions until updateAmbiguities is called again.
        mAmbiguities.clear();
        mRawSearches.clear();
        mRawSearches.addAll(searches);
        // Filtering is deferred to the next getDataset call, so several updates in a row cost one
        // recompute.
        mShouldRecomputeSearches = true;
        mShouldRecomputeDataset = true;
    }

    /**
     * Update suggestions
     */
    synchronized void updateSuggestions(List<Suggestion> suggestions) {
        Log.v(TAG, "updateSuggestions");
        mAmbiguities.clear();

        mSuggestions.clear();
        if (suggestions != null) {
            mSuggestions.addAll(suggestions);
        }
        mShouldRecomputeDataset = true;
    }

    /**
     * Update ambiguities
     */
    synchronized void updateAmbiguities(List<LocationProtos.Location> ambiguities) {
        Log.v(TAG, "updateAmbiguities");
        mAmbiguities.clear();

        if (ambiguities != null) {
            mAmbiguities.addAll(ambiguities);
        }
        mShouldRecomputeDataset = true;
    }

    /**
     * Update constraint
     * 
     * @param constraint constraint used to filter searches
     */
    synchronized void updateConstraint(CharSequence constraint) {
        Log.v(TAG, "updateConstraint:" + constraint);
        mConstraint = constraint;
        mAmbiguities.clear();
        mShouldRecomputeSearches = true;
        mShouldRecomputeDataset = true;
    }

    /**
     * Returns a list of objects [String | Suggestion | Location] ready to be displayed into the
     * dropdown
     */
    synchronized List<Object> getDataset() {
        Log.v(TAG, "getDataset");
        // Filtering must run before computeDataset, which reads mFilteredSearches.
        if (mShouldRecomputeSearches) {
            computeFilteredSearches();
            mShouldRecomputeSearches = false;
        }

        if (mShouldRecomputeDataset) {
            computeDataset();
            mShouldRecomputeDataset = false;
        }

        // This is the internal list, not a copy; it is cleared and refilled in place on the next
        // recompute.
        return mDataset;
    }

    /**
     * Computes filtered search from registered searches and the last constraint
     */
    private void computeFilteredSearches() {
        Log.v(TAG, "computeFilteredSearches");

        mFilteredSearches.clear();

        // A null or empty constraint keeps every raw search, in its original order.
        if (TextUtils.isEmpty(mConstraint)) {
            mFilteredSearches.addAll(mRawSearches);

        } else {
            try {
                Pattern pattern = computePattern(mConstraint);

                for (String search : mRawSearches) {
                    // Both the search and the constraint go through StringHelper.normalize, so
                    // they are compared in the same form.
                    Matcher m = pattern.matcher(StringHelper.normalize(search));
                    if (m.find()) {
                        mFilteredSearches.add(search);
                    }
                }
            } catch (PatternSyntaxException e) {
                /*
                 * Pattern creation failure is only logged.
                 */
                Log.d(TAG, "Cannot compute pattern", e);
            }
        }
    }

    /**
     * Computes object list that will be displayed dropdown
     */
    private void computeDataset() {
        Log.v(TAG, "computeDataset");
        mDataset.clear();

        // suggestions & searches
        if (mAmbiguities.isEmpty()) {

            // With no constraint, suggestions are left out and up to 20 raw searches are shown.
            if (TextUtils.isEmpty(mConstraint)) {
                addSome(mDataset, mRawSearches, MAX_LIST_SIZE);

            } else {
                // Searches are added first, so suggestions only get the remaining room. For
                // example, 3 searches leave 17 slots.
                addSome(mDataset, mFilteredSearches, MAX_SEARCHES_WITH_CONSTRAINT);
                addSome(mDataset, mSuggestions, MAX_LIST_SIZE);
            }

            // ambiguities
        } else {
            addSome(mDataset, mAmbiguities, MAX_LIST_SIZE);
        }
    }

    /**
     * Computes regex pattern from constraint: matches the constraint at the start of the text or
     * after a space, dash or apostrophe.
     */
    private static Pattern computePattern(CharSequence constraint)
        throws PatternSyntaxException {
        Log.v(TAG, "computePattern:" + constraint);
        // Quoting makes regex characters in the typed text match literally. For example, "denis"
        // matches "saint denis" after the space, but does not match inside "adenis".
        String lowerCaseConstraint = Pattern.quote(StringHelper.normalize(constraint.toString()));
        String stringPattern = "^(" + lowerCaseConstraint + ")|[ \\-']+(" + lowerCaseConstraint + ")";
        return Pattern.compile(stringPattern);
    }

    /**
     * Adds some items from source to destination. Number of added items depends on maxDestinationSize.
     */
    private <T> void addSome(Collection<T> destination, Collection<? extends T> source,
        int maxDestinationSize) {
        Log.v(TAG, "addSome");
        // The limit caps the destination's total size, not the number of items added. For example,
        // with 3 already present, a max of 20 and 30 in source, 17 are added.
        if (destination.size() < maxDestinationSize) {

            int sizeToAdd;
            if (source.size() + destination.size() >= maxDestinationSize) {
                sizeToAdd = maxDestinationSize - destination.size();

            } else {
                sizeToAdd = source.size();
            }

            Iterator<? extends T> itr = source.iterator();
            // The first sizeToAdd items are taken, in the source's iteration order.
            for (int i = 0; i < sizeToAdd; i++) {
                destination.add(itr.next());
            }
        }
    }
}
