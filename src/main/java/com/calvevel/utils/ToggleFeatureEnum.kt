package com.calvevel.utils

/**
 * A feature set to one of a list of values.
 */
abstract class ToggleFeatureEnum(title: String, description: String) : ToggleFeature<String>(title, description) {

    abstract fun getValues(): List<String>
}
