package com.calvevel.utils

/**
 * The first entry whose key and value match, or null.
 */
inline fun <K, V> Map<K, V>.find(predicate: (K, V) -> Boolean): Map.Entry<K, V>? = entries.firstOrNull { predicate(it.key, it.value) }
