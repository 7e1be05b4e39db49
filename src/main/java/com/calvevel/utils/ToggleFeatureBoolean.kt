package com.calvevel.utils

/**
 * A feature that is on or off.
 */
abstract class ToggleFeatureBoolean(title: String, description: String) : ToggleFeature<Boolean>(title, description)
