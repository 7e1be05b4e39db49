package com.calvevel.calvevel_common_ui.mapping

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting

/** Util class to map an entry to its corresponding rID vector. */
object VectorMappingUtil {

    // Prefix for resources names
    const val PREFIX = "cui_"
    /**
     * Used only by getIcon to turn keys into valid resource names.
     */
    const val HYPHEN = "-"
    const val UNDERSCORE = "_"

    // Resource identifier
    @VisibleForTesting
    const val RUBRICS = "rubrics_"

    @VisibleForTesting
    const val SUGGEST = "suggest_"

    @VisibleForTesting
    const val BANNER = "banner_"

    @VisibleForTesting
    const val GENERIC = "generic_"

    @VisibleForTesting
    const val CATEGORIES = "categories_"

    // Generic resources
    @VisibleForTesting
    const val DEFAULT_RUBRIC_KEY = "default-rubric"

    /**
     * Returns vector ID corresponding to category banner icon, or 0 if the resource is not found.
     *
     * @param context Application context.
     * @param key Name of the vector representing the banner icon.
     * @return Vector ID to be used as the category banner icon.
     */
    @DrawableRes
    fun getBannerIcon(context: Context, key: String) = getIcon(context, BANNER, key)

    /**
     * Returns vector ID corresponding to category icon, or 0 if the resource is not found.
     *
     * @param context Application context.
     * @param key Name of the vector representing the icon.
     * @return Vector ID to be used as the category icon.
     */
    @DrawableRes
    fun getCategoryIcon(context: Context, key: String) = getIcon(context, CATEGORIES, key)

    /**
     * Returns vector ID corresponding to default rubric icon,
     *
     * @return Vector ID to be used as the default icon.
     */
    @DrawableRes
    fun getDefaultRubricIcon(context: Context) = getIcon(context, GENERIC, DEFAULT_RUBRIC_KEY)

    /**
     * Returns vector ID corresponding to generic icon, or 0 if the resource is not found.
     *
     * @param context Application context.
     * @param key Name of the vector representing the icon.
     * @return Vector ID to be used as the generic icon.
     */
    @DrawableRes
    fun getGenericIcon(context: Context, key: String) = getIcon(context, GENERIC, key)

    /**
     * Shared lookup behind every getter, exposed so tests can pass any prefix directly.
     */
    @DrawableRes
    @VisibleForTesting
    fun getIcon(context: Context, prefix: String, key: String): Int {
        // Android resource names cannot contain hyphens, so they become underscores. For example,
        // prefix GENERIC with key "default-rubric" gives "cui_generic_default_rubric", the name
        // getDefaultRubricIcon looks up.
        val vectorName = "$PREFIX$prefix${key.replace(HYPHEN, UNDERSCORE)}"
        // getIdentifier returns 0 when no drawable of that name exists in this package. Every
        // public getter passes that 0 through, so callers must check for it before using the ID.
        return context.resources.getIdentifier(vectorName, "drawable", context.packageName)
    }

    /**
     * Returns vector ID corresponding to rubrics icon, or 0 if the resource is not found.
     *
     * @param context Application context.
     * @param key Name of the vector representing the icon.
     * @return Vector ID to be used as the rubric icon.
     */
    @DrawableRes fun getRubricIcon(context: Context, key: String) = getIcon(context, RUBRICS, key)

    /**
     * Returns vector ID corresponding to suggest icon, or 0 if the resource is not found.
     *
     * @param context Application context.
     * @param key Name of the vector representing the icon.
     * @return Vector ID to be used as the suggest icon.
     */
    @DrawableRes fun getSuggestIcon(context: Context, key: String) = getIcon(context, SUGGEST, key)

}
