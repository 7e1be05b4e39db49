/*
 * Holds rubric colours that are looked up by rubric id, and writes or reads itself as JSON in a
 * cache file.
 */
package com.calvevel.webservices.resource.json.rubrics

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.calvevel.services.utils.calvevelObjectMapper
import com.calvevel.webservices.resource.json.Cachable
import java.io.File

@JsonIgnoreProperties(ignoreUnknown = true)
data class RubricColorsStore constructor(@JsonProperty("rubricColors") private val rubricColors: List<RubricColorJson>) : Cachable {
	/**
	 * Built once from the list. With duplicate ids the last colour wins, and JsonIgnore keeps this
	 * map out of the cached JSON.
	 */
	@JsonIgnore
	private val colorByRubricId = rubricColors.associateBy({ it.id }, { it.color })

	fun getColor(rubricId: String) = colorByRubricId[rubricId]

	override fun toCache(file: File) = calvevelObjectMapper().writeValue(file, this)

	companion object {
		fun fromCache(file: File) = calvevelObjectMapper().readValue(file, RubricColorsStore::class.java)
	}
}
