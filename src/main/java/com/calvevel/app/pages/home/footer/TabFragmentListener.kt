/*
 * Marker interface that adds no members to the base page listener.
 */
package com.calvevel.app.pages.home.footer

import com.calvevel.app.common.CalvevelBasePageFragmentListener

interface TabFragmentListener : CalvevelBasePageFragmentListener {
}
