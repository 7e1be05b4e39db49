package com.calvevel.app.common.search;

/**
 * Receives events from SearchEngineHeaderLayout: button clicks, banner animation start and end,
 * query edits and submits.
 */
public interface SearchHeaderListener {
    void onAnimationHeaderEnd();

    void onAnimationHeaderStart();

    void onBackPressed();

    void onClear();

    void onContactPermissionAccepted();

    void onContactPermissionRefused();

    void onMicroClicked();

    /**
     * @param newQuery given query
     * @param silent   is a silent search
     */
    void onQueryTextChange(String newQuery, boolean silent);

    /**
     * @param query given query
     * @return true if the submit has been consumed
     */
    boolean onQueryTextSubmit(String query);
}
