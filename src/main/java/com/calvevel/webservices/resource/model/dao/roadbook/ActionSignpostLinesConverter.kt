/*
 * Flattens the signpost "lines" array of a Jackson payload into one list of signpost items.
 * Jackson first binds the raw JSON to a list of untyped values, as getInputType declares, then
 * passes that list to convert and binds the result as RoadBookActionSignpostItem values.
 */
package com.calvevel.webservices.resource.model.dao.roadbook

import com.fasterxml.jackson.databind.type.CollectionLikeType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter

class ActionSignpostLinesConverter : Converter<List<*>?, List<RoadBookActionSignpostItem>> {

    override fun convert(linesList: List<*>?): List<RoadBookActionSignpostItem> {
        return if (linesList != null) {
            buildList<RoadBookActionSignpostItem> {
                // Each map line gives the items under its "items" key, and the lists for all lines
                // are joined in order; for example, lines [{items:[a,b]}, {items:[c]}] become
                // [a,b,c].
                linesList
                    .map<Any?, List<RoadBookActionSignpostItem>> { line ->
                        if (line is Map<*, *>) {
                            (line["items"] as? List<*>)?.map { item ->
                                item as Map<*, *>
                                // If an item is not a map, or one of its fields is not a string,
                                // the cast throws ClassCastException.
                                RoadBookActionSignpostItem(
                                    backgroundColor = item["background_color"] as String?,
                                    style = item["style"] as String?,
                                    type = item["type"] as String?,
                                    value = item["value"] as String?,
                                    foregroundColor = item["foreground_color"] as String?
                                )
                            } ?: emptyList()
                        } else {
                            // A line that is not a map adds nothing, and so does a map with no
                            // list under "items".
                            emptyList()
                        }
                    }
                    .forEach { addAll(it) }
            }
        } else {
            // A null input gives an empty list.
            emptyList()
        }
    }

    override fun getInputType(typeFactory: TypeFactory): CollectionLikeType {
        return typeFactory.constructCollectionLikeType(MutableList::class.java, Any::class.java)
    }

    override fun getOutputType(typeFactory: TypeFactory): CollectionLikeType {
        return typeFactory.constructCollectionLikeType(MutableList::class.java, RoadBookActionSignpostItem::class.java)
    }
}
