package com.calvevel.app.pages.categoriesmenu;

/**
 * A callback to notify the state of the categories menu update
 */
public interface CategoriesMenuUpdateCallback {
    /**
     * See {@link CategoriesMenuHelper#updateCategories(android.content.Context, CategoriesMenuUpdateCallback)}
     */
    void onCategoriesMenuUpdateError();

    /**
     * See {@link CategoriesMenuHelper#updateCategories(android.content.Context, CategoriesMenuUpdateCallback)}
     */
    void onCategoriesMenuUpdateNoChange();

    /**
     * See {@link CategoriesMenuHelper#updateCategories(android.content.Context, CategoriesMenuUpdateCallback)}
     */
    void onCategoriesMenuUpdateSuccess();
}
