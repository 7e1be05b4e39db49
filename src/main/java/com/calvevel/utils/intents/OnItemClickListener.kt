/*
 * Callback that receives the ResolveInfo of a clicked chooser entry.
 */
package com.calvevel.utils.intents

import android.content.pm.ResolveInfo

interface OnItemClickListener {
    fun onItemClick(info: ResolveInfo)
}
