/*
 * Callback the Kubernetes URL debug screen invokes after a row's URL override is applied.
 */
package com.calvevel.app.pages.debug

interface DebugMenuKubernetesUrlListener : DebugMenuCommonListener {
    fun onKubernetesUrlSelected()
}
