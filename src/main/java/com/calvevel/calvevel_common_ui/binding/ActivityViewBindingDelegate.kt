package com.calvevel.calvevel_common_ui.binding

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Inflates the activity's binding through its generated static inflate(LayoutInflater) on first
 * read, and sets its root as the content view.
 */
class ActivityViewBindingDelegate<T : ViewBinding>(bindingClass: Class<T>) : ReadOnlyProperty<Activity, T> {

    private val inflate = bindingClass.getMethod("inflate", LayoutInflater::class.java)
    private var binding: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Activity, property: KProperty<*>): T =
        binding ?: (inflate.invoke(null, thisRef.layoutInflater) as T).also {
            binding = it
            thisRef.setContentView(it.root)
        }
}
