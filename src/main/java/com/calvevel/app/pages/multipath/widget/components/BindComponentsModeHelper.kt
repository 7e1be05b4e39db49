/*
 * Flattens several modes' components into one list for a components text view, with a new-line
 * component between consecutive modes, and can cap the view's line count.
 */
package com.calvevel.app.pages.multipath.widget.components

import com.calvevel.webservices.resource.utils.json.route.Components
import com.calvevel.webservices.resource.utils.json.route.Mode

object BindComponentsModeHelper {

    fun bindComponentsModes(componentsTextView: CalvevelComponentsTextView, modes: List<Mode>, oneLinePerMode: Boolean) {
        // Counts modes plus separators: for example, 3 modes add 2 separators, giving 5.
        var maxLines = modes.size
        val components = mutableListOf<Components>()

        modes.forEachIndexed { key, mode ->
            components.addAll(mode.components)

            // No separator follows the last mode, so the list never ends with a new line.
            if (key != modes.lastIndex) {
                components.add(Components.buildNewLineComponents())
                maxLines++
            }
        }

        // Without this flag the view's max lines are left untouched.
        if (oneLinePerMode) {
            componentsTextView.setMaxLines(maxLines)
        }

        componentsTextView.bindComponents(components)
    }
}
