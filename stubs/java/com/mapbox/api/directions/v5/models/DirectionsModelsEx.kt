// Part of the Mapbox Navigation SDK stand-in: the Directions model members of the modified SDK that the served
// mapbox-sdk-directions-models 5.8.0 lacks. The extra JSON fields of a route are kept beside its model objects
// (attached when a route is parsed) and read back by these extensions.
package com.mapbox.api.directions.v5.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Collections
import java.util.WeakHashMap

object DirectionsModelsExtras {
    private val extras: MutableMap<Any, JsonObject> = Collections.synchronizedMap(WeakHashMap())

    /** Parses a Directions route from its JSON and keeps the extra fields of the route, legs, steps and banners. */
    fun routeFromJson(json: String): DirectionsRoute = DirectionsRoute.fromJson(json).also { attach(it, JsonParser.parseString(json).asJsonObject) }

    fun attach(route: DirectionsRoute, json: JsonObject) {
        extras[route] = json
        route.legs()?.forEachIndexed { i, leg ->
            val legJson = json.getAsJsonArray("legs")?.get(i)?.asJsonObject ?: return@forEachIndexed
            extras[leg] = legJson
            leg.annotation()?.let { annotation -> legJson.getAsJsonObject("annotation")?.let { extras[annotation] = it } }
            leg.steps()?.forEachIndexed { j, step ->
                val stepJson = legJson.getAsJsonArray("steps")?.get(j)?.asJsonObject ?: return@forEachIndexed
                step.bannerInstructions()?.forEachIndexed { k, banner ->
                    val bannerJson = stepJson.getAsJsonArray("bannerInstructions")?.get(k)?.asJsonObject ?: return@forEachIndexed
                    extras[banner] = bannerJson
                    banner.primary()?.let { primary -> bannerJson.getAsJsonObject("primary")?.let { extras[primary] = it } }
                }
                step.voiceInstructions()?.forEachIndexed { k, voice ->
                    stepJson.getAsJsonArray("voiceInstructions")?.get(k)?.asJsonObject?.let { extras[voice] = it }
                }
            }
        }
    }

    internal fun field(model: Any, name: String): JsonElement? = extras[model]?.get(name)?.takeUnless { it.isJsonNull }
}

fun BannerText.exitNumber(): Int? = DirectionsModelsExtras.field(this, "exit_number")?.asInt

fun RouteLeg.provider(): String? = DirectionsModelsExtras.field(this, "provider")?.asString

fun RouteLeg.polylineStyle(): String? = DirectionsModelsExtras.field(this, "polyline_style")?.asString

fun LegAnnotation.polylineColor(): List<String>? =
    DirectionsModelsExtras.field(this, "polyline_color")?.asJsonArray?.map { it.asString }

fun DirectionsRoute.inLowEmissionZone(): Boolean? = DirectionsModelsExtras.field(this, "in_low_emission_zone")?.asBoolean

fun VoiceInstructions.instructionType(): String? = DirectionsModelsExtras.field(this, "instructionType")?.asString

