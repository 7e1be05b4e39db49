/*
 * Pairs a type-list name with a flag marking whether it is an array.
 */
package com.calvevel.lib.sdkbundle

internal data class TypeList(val typeListName: String, val isArray: Boolean)
