/*
 * Lets any AndroidViewModel read its Application as a plain Context.
 */
package com.calvevel.mappygps.utils.extensions

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

val AndroidViewModel.context: Context get() = getApplication<Application>()
